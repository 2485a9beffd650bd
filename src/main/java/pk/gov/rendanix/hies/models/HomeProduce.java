/*
 * Row model for one coded home-produce item of a section member: a unit string plus Integer
 * answers A, B and C under their Gson keys. The constructor stamps the inherited oid with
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
public class HomeProduce extends SectionMemberModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    /**
     * Unit is held as free text, unlike the Integer answers.
     */
    @SerializedName("Unit")
    @Expose
    public String unit;

    @SerializedName("A")
    @Expose
    public Integer a;

    @SerializedName("B")
    @Expose
    public Integer b;

    @SerializedName("C")
    @Expose
    public Integer c;

    public HomeProduce() {
        oid = CustomApplication.getUsername();
    }
}
