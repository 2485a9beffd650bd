/*
 * Holds one household's answers for items S5BQ1 to S5BQ18 as nullable Integer fields, each bound
 * by Gson to its SerializedName key. Four items also have a double-underscore twin key stored in
 * its own field. The constructor stamps the inherited oid with the current application username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S5BModel extends SectionHouseholdModel {

    @SerializedName("S5BQ1")
    @Expose
    public Integer s5bq1;

    /**
     * Here each double-underscore field follows its unprefixed pair, the reverse of the order in
     * S5AModel. Both are still independent keys.
     */
    @SerializedName("__S5BQ1")
    @Expose
    public Integer __s5bq1;

    @SerializedName("S5BQ2")
    @Expose
    public Integer s5bq2;

    @SerializedName("S5BQ3")
    @Expose
    public Integer s5bq3;

    @SerializedName("S5BQ4")
    @Expose
    public Integer s5bq4;

    @SerializedName("S5BQ5")
    @Expose
    public Integer s5bq5;

    @SerializedName("__S5BQ5")
    @Expose
    public Integer __s5bq5;

    @SerializedName("S5BQ6")
    @Expose
    public Integer s5bq6;

    @SerializedName("S5BQ7")
    @Expose
    public Integer s5bq7;

    @SerializedName("S5BQ8")
    @Expose
    public Integer s5bq8;

    @SerializedName("S5BQ9")
    @Expose
    public Integer s5bq9;

    @SerializedName("S5BQ10")
    @Expose
    public Integer s5bq10;

    @SerializedName("__S5BQ10")
    @Expose
    public Integer __s5bq10;

    @SerializedName("S5BQ11")
    @Expose
    public Integer s5bq11;

    @SerializedName("S5BQ12")
    @Expose
    public Integer s5bq12;

    @SerializedName("S5BQ13")
    @Expose
    public Integer s5bq13;

    @SerializedName("__S5BQ13")
    @Expose
    public Integer __s5bq13;

    @SerializedName("S5BQ14")
    @Expose
    public Integer s5bq14;

    @SerializedName("S5BQ15")
    @Expose
    public Integer s5bq15;

    @SerializedName("S5BQ16")
    @Expose
    public Integer s5bq16;

    @SerializedName("__S5BQ16")
    @Expose
    public Integer __s5bq16;

    /**
     * S5BQ17 is split into a and b parts, the only item in this class with letter suffixes.
     */
    @SerializedName("S5BQ17a")
    @Expose
    public Integer s5bq17a;

    @SerializedName("S5BQ17b")
    @Expose
    public Integer s5bq17b;

    @SerializedName("S5BQ18")
    @Expose
    public Integer s5bq18;

    /**
     * This runs the base constructor first, then overwrites oid with the application username.
     * Gson parsing goes through this path too.
     */
    public S5BModel() {
        super();
        oid = CustomApplication.getUsername();
    }
}
