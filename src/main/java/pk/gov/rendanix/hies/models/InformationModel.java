/*
 * Closing record of a household interview: remarks, language, form status, replacement details and
 * the device location at the time the form was closed. Callers pass an Android Location to
 * setClosingLocation, which copies that fix into the Close fields. Gson then writes those fields
 * under the keys LatClose through LocTimeClose.
 */
package pk.gov.rendanix.hies.models;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.SqlDataType;
import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 4)
public class InformationModel extends SectionHouseholdModel {

    public InformationModel() {
        oid = CustomApplication.getUsername();

    }

    /**
     * A null location throws NullPointerException. The primitive getters are boxed into the
     * nullable fields, so after this call only lpClose can still be null. Under the Location API,
     * a fix without altitude or accuracy puts 0.0 in those fields.
     */
    public void setClosingLocation(Location location) {
        this.latClose = location.getLatitude();
        this.lonClose = location.getLongitude();
        this.altClose = location.getAltitude();
        this.accuracyClose = location.getAccuracy();
        this.lpClose = location.getProvider();
        this.locTimeClose = location.getTime();
    }

    @SerializedName("ClosingRemarks")
    @SqlDataType("[VARCHAR] (1024)")
    @Expose
    public String remarks;

    @SerializedName("Language")
    @Expose
    public Integer language;

    @SerializedName("__Language")
    @Expose
    public Integer __language;

    @SerializedName("LatClose")
    @Expose
    public Double latClose;

    @SerializedName("LonClose")
    @Expose
    public Double lonClose;

    @SerializedName("AltClose")
    @Expose
    public Double altClose;

    @SerializedName("LocAccuracyClose")
    @Expose
    public Float accuracyClose;

    @SerializedName("LocProviderClose")
    @Expose
    public String lpClose;

    /**
     * Milliseconds since the epoch in UTC, as returned by Location.getTime().
     */
    @SerializedName("LocTimeClose")
    @Expose
    public Long locTimeClose;


    @SerializedName("distance")
    @Expose
    public Integer distance;

    @SerializedName("FStatus")
    @Expose
    public Integer form_status;

    @SerializedName("RBehaviour")
    @Expose
    public Integer rbehaviour;

    @SerializedName("ReplacingHH")
    @Expose
    public Integer replacingHH;

    @SerializedName("ReplacementReason")
    @Expose
    public Integer replacement_reason;

    @SerializedName("__ReplacementReason")
    @Expose
    public Integer __replacement_reason;


}
