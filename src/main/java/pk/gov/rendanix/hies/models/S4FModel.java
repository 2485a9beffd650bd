/*
 * Holds one section's answers as nullable Integer fields, all marked @Expose, that Gson maps to
 * the keys in their @SerializedName annotations. The constructor stamps the inherited oid with the
 * current username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S4FModel extends SectionMemberModel {
    /**
     * __S4FQ2 and __S4FQ5 are distinct keys from S4FQ2 and S4FQ5, so each pair carries two
     * separate values.
     */
    @Expose
    @SerializedName("__S4FQ2")
    public Integer __s4fq2;

    @Expose
    @SerializedName("__S4FQ5")
    public Integer __s4fq5;
    @Expose
    @SerializedName("S4FQ1")
    public Integer s4fq1;

    @Expose
    @SerializedName("S4FQ2")
    public Integer s4fq2;

    @Expose
    @SerializedName("S4FQ31")
    public Integer s4fq31;

    @Expose
    @SerializedName("S4FQ32")
    public Integer s4fq32;

    @Expose
    @SerializedName("S4FQ4")
    public Integer s4fq4;

    @Expose
    @SerializedName("S4FQ5")
    public Integer s4fq5;

    @Expose
    @SerializedName("S4FQ6")
    public Integer s4fq6;

    @Expose
    @SerializedName("S4FQ7")
    public Integer s4fq7;

    public S4FModel() {
        oid = CustomApplication.getUsername();
    }
}
