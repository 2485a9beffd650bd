/*
 * Holds one section's answers as nullable Integer fields, all marked @Expose for Gson.
 * @SerializedName binds each field to a JSON key that capitalises its section prefix, so s4dq11b
 * maps to S4DQ11b. The constructor sets the inherited oid to the current username, both for new
 * records and for those Gson rebuilds through it.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S4DModel extends SectionMemberModel {
    /**
     * __S4DQ10, __S4DQ12, __S4DQ3 and __S4DQ9 are keys of their own. They are held apart from
     * S4DQ10, S4DQ12, S4DQ3 and S4DQ9 rather than aliasing them.
     */
    @Expose
    @SerializedName("__S4DQ10")
    public Integer __s4dq10;

    @Expose
    @SerializedName("__S4DQ12")
    public Integer __s4dq12;

    @Expose
    @SerializedName("__S4DQ3")
    public Integer __s4dq3;

    @Expose
    @SerializedName("__S4DQ9")
    public Integer __s4dq9;

    @Expose
    @SerializedName("S4DQ0")
    public Integer s4dq0;

    @Expose
    @SerializedName("S4DQ1")
    public Integer s4dq1;

    @Expose
    @SerializedName("S4DQ10")
    public Integer s4dq10;

    @Expose
    @SerializedName("S4DQ11a")
    public Integer s4dq11a;

    @Expose
    @SerializedName("S4DQ11b")
    public Integer s4dq11b;

    @Expose
    @SerializedName("S4DQ12")
    public Integer s4dq12;

    @Expose
    @SerializedName("S4DQ13")
    public Integer s4dq13;

    @Expose
    @SerializedName("S4DQ14")
    public Integer s4dq14;

    @Expose
    @SerializedName("S4DQ2a")
    public Integer s4dq2a;

    @Expose
    @SerializedName("S4DQ2b")
    public Integer s4dq2b;

    @Expose
    @SerializedName("S4DQ3")
    public Integer s4dq3;

    @Expose
    @SerializedName("S4DQ4")
    public Integer s4dq4;

    @Expose
    @SerializedName("S4DQ5")
    public Integer s4dq5;

    @Expose
    @SerializedName("S4DQ6")
    public Integer s4dq6;

    @Expose
    @SerializedName("S4DQ7")
    public Integer s4dq7;

    @Expose
    @SerializedName("S4DQ8")
    public Integer s4dq8;

    @Expose
    @SerializedName("S4DQ9")
    public Integer s4dq9;

    public S4DModel() {
        oid = CustomApplication.getUsername();
    }
}
