/*
 * Section 10B answers for one section member: three Integer fields, Q0 to Q2, under their Gson
 * keys. The constructor stamps oid from CustomApplication.getUsername().
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 3)
public class S10BModel extends SectionMemberModel {


    @SerializedName("S10BQ0")
    @Expose
    public Integer s10bq0;
    @SerializedName("S10BQ1")
    @Expose
    public Integer s10bq1;
    @SerializedName("S10BQ2")
    @Expose
    public Integer s10bq2;

    public S10BModel() {
        oid = CustomApplication.getUsername();
    }
}
