/*
 * Holds answers for items in the S8A and S8B groups, mapped by Gson from their SerializedName
 * keys. The constructor stamps the inherited oid with the application username.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 4)
public class S8Model  extends SectionHouseholdModel {

    @SerializedName("S8AQ2A")
    @Expose
    public Integer s8aq2a;

    /**
     * Each _desc String sits beside the Integer with the same key stem, so an item can keep both a
     * numeric code and free text. S8AQ6 and S8BQ6 have no such text field.
     */
    @SerializedName("S8AQ2A_desc")
    @Expose
    public String s8aq2a_desc;

    @SerializedName("S8AQ5")
    @Expose
    public Integer s8aq5;

    @SerializedName("S8AQ5_desc")
    @Expose
    public String s8aq5_desc;

    @SerializedName("S8AQ6")
    @Expose
    public Integer s8aq6;

    @SerializedName("S8BQ2A")
    @Expose
    public Integer s8bq2a;

    @SerializedName("S8BQ2A_desc")
    @Expose
    public String s8bq2a_desc;

    @SerializedName("S8BQ5")
    @Expose
    public Integer s8bq5;

    @SerializedName("S8BQ5_desc")
    @Expose
    public String s8bq5_desc;

    @SerializedName("S8BQ6")
    @Expose
    public Integer s8bq6;
    public S8Model() {
        super();
        oid = CustomApplication.getUsername();
    }
}
