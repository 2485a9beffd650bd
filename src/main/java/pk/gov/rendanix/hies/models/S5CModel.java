/*
 * Holds four nullable Integer answers, S5CQ1 to S5CQ4, and double-underscore twins for items 1 and
 * 3. Each field is bound by Gson to its SerializedName key.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S5CModel extends SectionHouseholdModel {

    @SerializedName("S5CQ1")
    @Expose
    public Integer s5cq1;

    @SerializedName("__S5CQ1")
    @Expose
    public Integer __s5cq1;

    @SerializedName("S5CQ2")
    @Expose
    public Integer s5cq2;

    @SerializedName("S5CQ3")
    @Expose
    public Integer s5cq3;

    @SerializedName("__S5CQ3")
    @Expose
    public Integer __s5cq3;

    @SerializedName("S5CQ4")
    @Expose
    public Integer s5cq4;

    /**
     * Sets oid from the application username after the base constructor has run.
     */
    public S5CModel() {
        super();
        oid = CustomApplication.getUsername();
    }
}
