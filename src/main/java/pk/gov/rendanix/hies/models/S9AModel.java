/*
 * Holds one coded row per household with answers Q1 to Q6. Q2 and Q3 are split into lettered
 * parts, and Gson maps each field to its key.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S9AModel  extends SectionHouseholdModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    @SerializedName("Q1")
    @Expose
    public Integer q1;

    @SerializedName("Q2a")
    @Expose
    public Integer q2a;

    /**
     * Q2b is the only Double field here; every other answer is an Integer, so only Q2b keeps
     * fractions.
     */
    @SerializedName("Q2b")
    @Expose
    public Double q2b;

    @SerializedName("Q3a")
    @Expose
    public Integer q3a;

    @SerializedName("Q3b")
    @Expose
    public Integer q3b;

    @SerializedName("Q3c")
    @Expose
    public Integer q3c;

    @SerializedName("Q3d")
    @Expose
    public Integer q3d;

    @SerializedName("Q4")
    @Expose
    public Integer q4;

    @SerializedName("Q5")
    @Expose
    public Integer q5;

    @SerializedName("Q6")
    @Expose
    public Integer q6;

    /**
     * Stamps oid with the application username after the base constructor.
     */
    public S9AModel() {
        super();
        oid = CustomApplication.getUsername();
    }

}
