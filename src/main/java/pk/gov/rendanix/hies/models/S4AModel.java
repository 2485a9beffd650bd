/*
 * Holds one section's answers as nullable Integer fields that Gson reads and writes under the JSON
 * keys in their @SerializedName annotations. Each key is the field name with its section prefix
 * capitalised, so s4aq71a maps to S4AQ71a. Every field is marked @Expose, and the constructor
 * stamps the inherited oid with the current username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S4AModel extends SectionMemberModel {
    /**
     * Integer rather than int keeps an unanswered question null instead of 0.
     */
    @Expose
    @SerializedName("S4AQ0")
    public Integer s4aq0;

    @Expose
    @SerializedName("S4AQ1")
    public Integer s4aq1;

    @Expose
    @SerializedName("S4AQ10")
    public Integer s4aq10;

    @Expose
    @SerializedName("S4AQ11")
    public Integer s4aq11;

    @Expose
    @SerializedName("S4AQ2")
    public Integer s4aq2;

    @Expose
    @SerializedName("S4AQ3")
    public Integer s4aq3;

    @Expose
    @SerializedName("S4AQ4")
    public Integer s4aq4;

    @Expose
    @SerializedName("S4AQ5")
    public Integer s4aq5;

    @Expose
    @SerializedName("S4AQ6a")
    public Integer s4aq6a;

    @Expose
    @SerializedName("S4AQ6b")
    public Integer s4aq6b;

    @Expose
    @SerializedName("S4AQ6c")
    public Integer s4aq6c;

    @Expose
    @SerializedName("S4AQ71a")
    public Integer s4aq71a;

    @Expose
    @SerializedName("S4AQ71b")
    public Integer s4aq71b;

    @Expose
    @SerializedName("S4AQ72a")
    public Integer s4aq72a;

    @Expose
    @SerializedName("S4AQ72b")
    public Integer s4aq72b;

    @Expose
    @SerializedName("S4AQ8")
    public Integer s4aq8;

    @Expose
    @SerializedName("S4AQ9a")
    public Integer s4aq9a;

    @Expose
    @SerializedName("S4AQ9b")
    public Integer s4aq9b;

    public S4AModel() {
        oid = CustomApplication.getUsername();
    }
}
