/*
 * Row model for one coded crop-production entry of a section member, with one Q1 answer and five
 * Q2 sub-answers, a through e. Gson maps each field to the JSON key named in its annotation, and
 * the constructor stamps the inherited oid with CustomApplication.getUsername().
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 3)
public class CropProduction extends SectionMemberModel {

    @SerializedName("Code")
    @Unique
    @Expose
    public Integer code;

    @SerializedName("Q1")
    @Expose
    public Integer q1;

    @SerializedName("Q2a")
    @Expose
    public Integer q2a;

    @SerializedName("Q2b")
    @Expose
    public Integer q2b;

    @SerializedName("Q2c")
    @Expose
    public Integer q2c;

    @SerializedName("Q2d")
    @Expose
    public Integer q2d;

    @SerializedName("Q2e")
    @Expose
    public Integer q2e;

    public CropProduction() {
        oid = CustomApplication.getUsername();
    }

}
