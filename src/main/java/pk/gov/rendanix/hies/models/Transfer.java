/*
 * Holds one coded row per household with Integer values A and B, under the same three JSON keys as
 * S9BModel.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class Transfer extends SectionHouseholdModel {

    /**
     * Code is marked Unique but, unlike in S9BModel, not NotNull.
     */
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

    public Transfer() {
        super();
        oid = CustomApplication.getUsername();
    }
}
