/*
 * Row model for one coded domestic-animal entry of a section member, holding answers Q1, Q2 and
 * Q3a to Q3d as nullable Integers.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class DomesticAnimalValue extends SectionMemberModel {

    @SerializedName("Code")
    @NotNull
    @Expose
    @Unique
    public Integer code;

    @SerializedName("Q1")
    @Expose
    public Integer q1;

    @SerializedName("Q2")
    @Expose
    public Integer q2;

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

    /**
     * Gson also constructs through this no-argument constructor, so deserialized rows get oid
     * before their JSON fields are applied.
     */
    public DomesticAnimalValue() {
        oid = CustomApplication.getUsername();
    }
}
