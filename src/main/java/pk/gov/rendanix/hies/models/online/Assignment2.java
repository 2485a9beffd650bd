/*
 * Serializable household record whose primary key is the String householdUid, with autogenerate
 * turned off. It holds population counts by sex, location names, start coordinates kept as
 * strings, and structure and unit identifiers. It is annotated as a table at version 3 and has
 * only the default constructor, so callers fill the public fields directly.
 */
package pk.gov.rendanix.hies.models.online;

import java.io.Serializable;

import pk.gov.rendanix.database.annotations.PrimaryKey;
import pk.gov.rendanix.database.annotations.Table;

@Table(version = 3)
public class Assignment2 implements Serializable {
    @PrimaryKey(autogenerate = false)
    public String householdUid;
    public String phoneNumber;
    public Integer pCodes;//Number of PCodes Available
    public String blockcode;
    public String markedGeo;
    public String startaltitude;

    public Integer unittype;

    public Integer totalpop;
    public Integer trangender;
    public String streetName;
    public Integer ur;
    public String area;
    public Integer female;
    public String tehsil;
    public Integer male;
    public Integer structureType;// Structural
    public String startlatitude;

    public String startlongitude;
    public String structureUid;
    public String status;

    public String division;
    public String quarter;
    public String unitUid;
    public String currentGeo;
    public String district;
    public String headName;
    public String province;
    public String cnic;

}
