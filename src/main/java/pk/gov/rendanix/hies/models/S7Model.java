/*
 * Holds one coded row per household with three Integer values, A, B and C. It has no Table
 * annotation.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S7Model extends SectionHouseholdModel {

    /**
     * Only Code carries the Unique annotation in this class; it is not marked NotNull.
     */
    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    @SerializedName("A")
    @Expose
    public Integer a;

    @SerializedName("B")
    @Expose
    public Integer b;

    @SerializedName("C")
    @Expose
    public Integer c;

    public S7Model() {
        super();
        oid = CustomApplication.getUsername();
    }
}
