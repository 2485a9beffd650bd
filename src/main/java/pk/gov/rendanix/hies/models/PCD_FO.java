/*
 * Table row for one household assignment, holding location names, block and household numbers, the
 * head and member counts, coordinates and assignment dates as public fields. The support centre
 * lists the HHNo values of the rows for a chosen block. Getters return fields as stored, except
 * getRegion, which reads Urban_Rural, and getPosition, which builds a map point.
 */
package pk.gov.rendanix.hies.models;

import org.osmdroid.util.GeoPoint;

import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.formbuilder.models.Table;

/**
 * One assigned household of a block, as imported from the server (sid is the assignment id).
 * Status 1 is an active household, 0 a reserved one.
 */
public class PCD_FO extends Table {

    public String Province;
    public String District;
    public String Tehseel;
    public String VIL_MAUZA_DEH_MC_TC;
    public String Locality;
    public String Address;
    public String FO_Office;
    public Integer Urban_Rural;
    public String Quarter;

    public String PCode;
    @Unique
    public String EBCode;
    @Unique
    public Integer HHNo;
    public Integer HHSNo;
    public Integer StructureNo;
    public Integer UnitNo;
    public Integer UnitType;
    public String householdUid;

    public String HeadName;
    public String cnic;
    public String PhoneNumber;
    public Integer maleMembers;
    public Integer femaleMembers;
    public Integer transgenderMembers;
    /**
     * Counts are boxed Integers, so a row without them holds null rather than 0.
     */
    public Integer totalMembers;

    /**
     * Boxed, so either coordinate can be null; getPosition checks both before unboxing.
     */
    public Double Latitude;
    public Double Longitude;
    public String currentGeo;
    public String markedGeo;
    public Double startLatitude;
    public Double startLongitude;
    public Double startAltitude;

    public String Assignee;
    public String Assigner;
    public String DAssigned;
    public String DBegin;
    public String DEnd;
    public String Remarks;
    /**
     * Boxed as well, so besides 1 and 0 the status can be null.
     */
    public Integer status;

    public String getProvince() {
        return Province;
    }

    public String getDistrict() {
        return District;
    }

    public String getTehseel() {
        return Tehseel;
    }

    public String getVIL_MAUZA_DEH_MC_TC() {
        return VIL_MAUZA_DEH_MC_TC;
    }

    public String getLocality() {
        return Locality;
    }

    public String getAddress() {
        return Address;
    }

    public String getFO_Office() {
        return FO_Office;
    }

    /** 1 rural, 2 urban. */
    public Integer getRegion() {
        return Urban_Rural;
    }

    public String getPCode() {
        return PCode;
    }

    public String getEBCode() {
        return EBCode;
    }

    public Integer getHHNo() {
        return HHNo;
    }

    public String getHeadName() {
        return HeadName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    /** The household's position, or null when it has no coordinates. */
    public GeoPoint getPosition() {
        // A point needs both coordinates; a row with a latitude but no longitude returns null
        // rather than failing on unboxing.
        return Latitude == null || Longitude == null ? null : new GeoPoint(Latitude, Longitude);
    }

    public String getDateBegin() {
        return DBegin;
    }

    public String getDateEnd() {
        return DEnd;
    }

    public String getRemarks() {
        return Remarks;
    }
}
