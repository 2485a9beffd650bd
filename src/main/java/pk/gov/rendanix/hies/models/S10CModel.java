/*
 * Section 10C answers for one section member: Integer answers Q1, Q2 and the lettered Q3a to Q3d,
 * each under its Gson key. The constructor stamps oid from CustomApplication.getUsername(), and
 * every answer stays null until it is assigned.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S10CModel extends SectionMemberModel {


    @SerializedName("S10CQ1")
    @Expose
    public Integer s10cq1;
    @SerializedName("S10CQ2")
    @Expose
    public Integer s10cq2;
    @SerializedName("S10CQ3a")
    @Expose
    public Integer s10cq3a;
    @SerializedName("S10CQ3b")
    @Expose
    public Integer s10cq3b;
    @SerializedName("S10CQ3c")
    @Expose
    public Integer s10cq3c;
    @SerializedName("S10CQ3d")
    @Expose
    public Integer s10cq3d;

    public S10CModel() {
        oid = CustomApplication.getUsername();
    }
}
