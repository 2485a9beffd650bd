/*
 * Holds eight nullable Integer answers whose JSON keys use the S5B prefix. It therefore reads and
 * writes the same key names as the first eight unprefixed fields of S5BModel. Unlike its
 * neighbours, this class carries no Table annotation.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S5DModel extends SectionHouseholdModel {

    @SerializedName("S5BQ1")
    @Expose
    public Integer s5bq1;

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

    @SerializedName("S5BQ6")
    @Expose
    public Integer s5bq6;

    @SerializedName("S5BQ7")
    @Expose
    public Integer s5bq7;

    @SerializedName("S5BQ8")
    @Expose
    public Integer s5bq8;

    /**
     * Stamps the inherited oid with the application username after super().
     */
    public S5DModel() {
        super();
        oid = CustomApplication.getUsername();
    }
}
