/*
 * Holds one section's answers as nullable Integer fields, all marked @Expose, that Gson maps to
 * the JSON keys in their @SerializedName annotations. Each key is the field name with its section
 * prefix capitalised, so s4cq2j maps to S4CQ2j. The lettered groups S4CQ1a to S4CQ1j, S4CQ2a to
 * S4CQ2j and S4CQ3a to S4CQ3j each hold ten fields with matching suffixes. The constructor gives
 * the inherited oid the current username, both for new records and for those Gson rebuilds through
 * it.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S4CModel extends SectionMemberModel {
    /**
     * The four double-underscore keys, __S4CQ10, __S4CQ4, __S4CQ5 and __S4CQ8, are separate from
     * S4CQ10, S4CQ4, S4CQ5 and S4CQ8. Each pair therefore holds two independent values in memory
     * and in JSON.
     */
    @Expose
    @SerializedName("__S4CQ10")
    public Integer __s4cq10;

    @Expose
    @SerializedName("__S4CQ4")
    public Integer __s4cq4;

    @Expose
    @SerializedName("__S4CQ5")
    public Integer __s4cq5;

    @Expose
    @SerializedName("__S4CQ8")
    public Integer __s4cq8;

    /**
     * Boxed Integer keeps a skipped question null; a non-integer JSON value for any key here fails
     * the Gson parse.
     */
    @Expose
    @SerializedName("S4CQ0")
    public Integer s4cq0;

    @Expose
    @SerializedName("S4CQ10")
    public Integer s4cq10;

    @Expose
    @SerializedName("S4CQ11")
    public Integer s4cq11;

    /**
     * Gson matches JSON keys exactly, case included, so the lowercase suffix letters in keys like
     * S4CQ1a must match the incoming JSON exactly or the field stays null.
     */
    @Expose
    @SerializedName("S4CQ1a")
    public Integer s4cq1a;

    @Expose
    @SerializedName("S4CQ1b")
    public Integer s4cq1b;

    @Expose
    @SerializedName("S4CQ1c")
    public Integer s4cq1c;

    @Expose
    @SerializedName("S4CQ1d")
    public Integer s4cq1d;

    @Expose
    @SerializedName("S4CQ1e")
    public Integer s4cq1e;

    @Expose
    @SerializedName("S4CQ1f")
    public Integer s4cq1f;

    @Expose
    @SerializedName("S4CQ1g")
    public Integer s4cq1g;

    @Expose
    @SerializedName("S4CQ1h")
    public Integer s4cq1h;

    @Expose
    @SerializedName("S4CQ1i")
    public Integer s4cq1i;

    @Expose
    @SerializedName("S4CQ1j")
    public Integer s4cq1j;

    @Expose
    @SerializedName("S4CQ2a")
    public Integer s4cq2a;

    @Expose
    @SerializedName("S4CQ2b")
    public Integer s4cq2b;

    @Expose
    @SerializedName("S4CQ2c")
    public Integer s4cq2c;

    @Expose
    @SerializedName("S4CQ2d")
    public Integer s4cq2d;

    @Expose
    @SerializedName("S4CQ2e")
    public Integer s4cq2e;

    @Expose
    @SerializedName("S4CQ2f")
    public Integer s4cq2f;

    @Expose
    @SerializedName("S4CQ2g")
    public Integer s4cq2g;

    @Expose
    @SerializedName("S4CQ2h")
    public Integer s4cq2h;

    @Expose
    @SerializedName("S4CQ2i")
    public Integer s4cq2i;

    @Expose
    @SerializedName("S4CQ2j")
    public Integer s4cq2j;

    @Expose
    @SerializedName("S4CQ3a")
    public Integer s4cq3a;

    @Expose
    @SerializedName("S4CQ3b")
    public Integer s4cq3b;

    @Expose
    @SerializedName("S4CQ3c")
    public Integer s4cq3c;

    @Expose
    @SerializedName("S4CQ3d")
    public Integer s4cq3d;

    @Expose
    @SerializedName("S4CQ3e")
    public Integer s4cq3e;

    @Expose
    @SerializedName("S4CQ3f")
    public Integer s4cq3f;

    @Expose
    @SerializedName("S4CQ3g")
    public Integer s4cq3g;

    @Expose
    @SerializedName("S4CQ3h")
    public Integer s4cq3h;

    @Expose
    @SerializedName("S4CQ3i")
    public Integer s4cq3i;

    @Expose
    @SerializedName("S4CQ3j")
    public Integer s4cq3j;

    @Expose
    @SerializedName("S4CQ4")
    public Integer s4cq4;

    @Expose
    @SerializedName("S4CQ5")
    public Integer s4cq5;

    @Expose
    @SerializedName("S4CQ6")
    public Integer s4cq6;

    @Expose
    @SerializedName("S4CQ7")
    public Integer s4cq7;

    @Expose
    @SerializedName("S4CQ8")
    public Integer s4cq8;

    @Expose
    @SerializedName("S4CQ9")
    public Integer s4cq9;

    public S4CModel() {
        oid = CustomApplication.getUsername();
    }
}
