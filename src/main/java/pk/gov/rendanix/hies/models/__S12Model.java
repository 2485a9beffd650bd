/*
 * Holds four Integer values, two plain keys and two double-underscore keys, with the usual
 * oid-stamping constructor. It also has a constructor that fills all four fields directly.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 5)
public class __S12Model extends SectionHouseholdModel {

    @SerializedName("C1000")
    @Expose
    public Integer c1000;

    @SerializedName("C2000")
    @Expose
    public Integer c2000;

    @SerializedName("__GrandX")
    @Expose
    public Integer __grandX;

    @SerializedName("__GrandY")
    @Expose
    public Integer __grandY;

    public __S12Model() {
        super();
        oid = CustomApplication.getUsername();
    }

    /**
     * Fills the four fields directly and relies on the implicit base no-argument constructor. It
     * does not assign oid, so oid keeps whatever that constructor leaves.
     */
    public __S12Model(Integer __grandX, Integer __grandY, Integer c1000, Integer c2000) {
        this.__grandX = __grandX;
        this.__grandY = __grandY;
        this.c1000 = c1000;
        this.c2000 = c2000;
    }
}
