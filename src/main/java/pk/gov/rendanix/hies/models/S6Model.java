/*
 * Holds one coded row per household: a Code and a Section, a Unit string, four Double quantities,
 * four Integer values and a PP Integer. Gson maps each field to its SerializedName key, and the
 * constructor stamps oid with the application username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 3)
public class S6Model extends SectionHouseholdModel {

    /**
     * Code and Section are the only fields here marked Unique and NotNull. Code is an Integer and
     * section a String.
     */
    @SerializedName("Code")
    @Expose
    @Unique
    @NotNull
    public Integer code;

    @SerializedName("Section")
    @Expose
    @Unique
    @NotNull
    public String section;

    @SerializedName("Unit")
    @Expose
    public String unit;

    /**
     * Q fields are Double and V fields are Integer, alternating from Q1 to V8, so only the Q
     * fields can keep fractional values.
     */
    @SerializedName("Q1")
    @Expose
    public Double q1;

    @SerializedName("V2")
    @Expose
    public Integer v2;

    @SerializedName("Q3")
    @Expose
    public Double q3;

    @SerializedName("V4")
    @Expose
    public Integer v4;

    @SerializedName("Q5")
    @Expose
    public Double q5;

    @SerializedName("V6")
    @Expose
    public Integer v6;

    @SerializedName("Q7")
    @Expose
    public Double q7;

    @SerializedName("V8")
    @Expose
    public Integer v8;

    @SerializedName("PP")
    @Expose
    public Integer  pp;

    public S6Model() {
        super();
        oid = CustomApplication.getUsername();
    }
}
