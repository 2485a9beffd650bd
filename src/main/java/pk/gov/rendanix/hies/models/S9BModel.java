/*
 * Holds one coded row per household with two Integer values, A and B. It carries no Table
 * annotation.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

public class S9BModel extends SectionHouseholdModel {

    /**
     * Code is both Unique and NotNull here, unlike the Code field in S9AModel, which is only
     * Unique.
     */
    @SerializedName("Code")
    @Expose
    @Unique
    @NotNull
    public Integer code;

    @SerializedName("A")
    @Expose
    public Integer a;

    @SerializedName("B")
    @Expose
    public Integer b;

    public S9BModel() {
        super();
        oid = CustomApplication.getUsername();
    }
}
