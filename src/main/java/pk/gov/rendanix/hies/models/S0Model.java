/*
 * Opening record of a household interview: area identifiers, enumerator, enumeration block code,
 * form status, opening remarks and the device location at the start. setBeginningLocation copies
 * an Android Location fix into the Begin fields. Gson serializes those fields under the keys
 * LatBegin through LPBegin, alongside the other keys.
 */
package pk.gov.rendanix.hies.models;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.SqlDataType;
import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 3)
public class S0Model extends SectionHouseholdModel {

    public S0Model() {
        oid = CustomApplication.getUsername();
    }

    /**
     * A null location throws NullPointerException. Unlike InformationModel.setClosingLocation,
     * this method copies no fix time, so lTime keeps whatever value it already had.
     */
    public void setBeginningLocation(Location location) {
        this.latBegin = location.getLatitude();
        this.lonBegin = location.getLongitude();
        this.altBegin = location.getAltitude();
        this.accuracyBegin = location.getAccuracy();
        this.lpBegin = location.getProvider();
    }

    @SerializedName("Region")
    @Expose
    public Integer region;

    @SerializedName("Province")
    @Expose
    public String province;

    @Expose
    @SerializedName("District")
    public String district;

    @SerializedName("Tehsil")
    @Expose
    public String tehsil;

    @SerializedName("Address")
    @Expose
    public String address;

    @SerializedName("Mouza")
    @Expose
    public String mouza;

    @SerializedName("Locality")
    @Expose
    public String locality;


    @SerializedName("EnumID")
    @Expose
    public String enumerator;

    @SerializedName("HHHCNo")
    @Expose
    public String hhhcno;

    @SerializedName("EBCode")
    @NotNull
    @Expose
    public String ebcode;

    @SerializedName("LTime")
    @Expose
    public Long lTime;

    @SerializedName("LatBegin")
    @Expose
    public Double latBegin;

    @SerializedName("LonBegin")
    @Expose
    public Double lonBegin;

    @SerializedName("AltBegin")
    @Expose
    public Double altBegin;

    @SerializedName("AccuracyBegin")
    @Expose
    public Float accuracyBegin;

    @SerializedName("LPBegin")
    @Expose
    public String lpBegin;


    @SerializedName("FStatus")
    @Expose
    public Integer form_status;

    @SerializedName("OpeningRemarks")
    @SqlDataType("[VARCHAR] (1024)")
    @Expose
    public String remarks;
}
