/*
 * Holds one section's answers as nullable Integer fields, all marked @Expose, that Gson reads and
 * writes under their @SerializedName keys. The inherited oid is set to the current username on
 * construction.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S4EModel extends SectionMemberModel {
    /**
     * __S4EQ3 is its own key, stored apart from S4EQ3; Gson keeps the two as separate fields.
     */
    @Expose
    @SerializedName("__S4EQ3")
    public Integer __s4eq3;

    @Expose
    @SerializedName("S4EQ0")
    public Integer s4eq0;

    @Expose
    @SerializedName("S4EQ1")
    public Integer s4eq1;

    @Expose
    @SerializedName("S4EQ2")
    public Integer s4eq2;

    @Expose
    @SerializedName("S4EQ3")
    public Integer s4eq3;

    @Expose
    @SerializedName("S4EQ4")
    public Integer s4eq4;

    @Expose
    @SerializedName("S4EQ5")
    public Integer s4eq5;

    @Expose
    @SerializedName("S4EQ6")
    public Integer s4eq6;

    @Expose
    @SerializedName("S4EQ71")
    public Integer s4eq71;

    @Expose
    @SerializedName("S4EQ72")
    public Integer s4eq72;

    @Expose
    @SerializedName("S4EQ73")
    public Integer s4eq73;

    @Expose
    @SerializedName("S4EQ74")
    public Integer s4eq74;

    public S4EModel() {
        oid = CustomApplication.getUsername();
    }
}
