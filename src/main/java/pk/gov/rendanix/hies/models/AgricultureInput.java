/*
 * Row model for one coded agriculture-input entry of a section member, holding Code, Section and
 * answer A under their Gson keys. The constructor fills the inherited oid from
 * CustomApplication.getUsername(), so each new instance starts attributed.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class AgricultureInput extends SectionMemberModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    @SerializedName("Section")
    @Expose
    @Unique
    public String section;


    @SerializedName("A")
    @Expose
    public Integer a;


    public AgricultureInput() {
        oid = CustomApplication.getUsername();
    }
}
