/*
 * Row model for one coded livestock-expense entry of a section member, with two Integer answers, A
 * and B, under matching Gson keys. The constructor stamps the inherited oid with
 * CustomApplication.getUsername().
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class LivestockExpense extends SectionMemberModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    @SerializedName("A")
    @Expose
    public Integer a;

    @SerializedName("B")
    @Expose
    public Integer b;

    public LivestockExpense() {
        oid = CustomApplication.getUsername();
    }

}
