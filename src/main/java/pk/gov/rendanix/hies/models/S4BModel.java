/*
 * Holds one section's answers for Gson, each field bound by @SerializedName to its JSON key and
 * marked @Expose. It extends SectionMemberIterativeModel, and its constructor sets the inherited
 * oid to the current username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table
public class S4BModel extends SectionMemberIterativeModel {
    @Expose
    @SerializedName("S4BQ0")
    public Integer s4bq0;

    /**
     * S4BQ2 is the only String field in this class, so its JSON value is kept as text while the
     * other answers are nullable Integers.
     */
    @Expose
    @SerializedName("S4BQ2")
    public String s4bq2;

    @Expose
    @SerializedName("S4BQ3")
    public Integer s4bq3;

    @Expose
    @SerializedName("S4BQ4a")
    public Integer s4bq4a;

    @Expose
    @SerializedName("S4BQ4b")
    public Integer s4bq4b;

    @Expose
    @SerializedName("S4BQ5")
    public Integer s4bq5;

    @Expose
    @SerializedName("S4BQ6a")
    public Integer s4bq6a;

    @Expose
    @SerializedName("S4BQ6b")
    public Integer s4bq6b;

    @Expose
    @SerializedName("S4BQ6c")
    public Integer s4bq6c;

    @Expose
    @SerializedName("S4BQ7")
    public Integer s4bq7;

    @Expose
    @SerializedName("S4BQ8")
    public Integer s4bq8;
    public S4BModel() {
        oid = CustomApplication.getUsername();
    }
}
