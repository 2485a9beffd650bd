/*
 * Wide record under a Long id primary key with autogenerate off, annotated as a table at version
 * 3. It repeats many fields of Assignment and Assignment2, sometimes under shortened names
 * (phoneNumb, streetNam, blockcode), and adds fields such as x, y, geom, sid, circle and charge.
 * Unlike those two classes, it is not Serializable.
 */
package pk.gov.rendanix.hies.models.online;

import pk.gov.rendanix.database.annotations.PrimaryKey;
import pk.gov.rendanix.database.annotations.Table;

@Table(version = 3)
public class Assignment3 {
    @PrimaryKey(autogenerate = false)
    public Long id;
    public Integer ur;
    public String province;
    public String district;
    public String tehsil;
    public String quarter;
    public String phoneNumb;
    public Integer trangender;
    public Integer male;
    public Integer hhSno;
    public String assignedDate;
    public Integer female;
    public String assignedDate2;
    public Integer totalpop;
    /**
     * These start coordinates are Double here, while Assignment2 keeps them as strings.
     */
    public Double startlongi;
    public Double startlatit;
    public Double startaltit;
    public Integer hhCid;
    public Integer unitCid;
    public Integer structurCid;
    public String unitUid;
    public Double x;
    public String assignedBy;
    public String village;
    public String area;
    public String foId;
    public String assignmentDate;
    public Double y;
    /**
     * geom is a String, held apart from the numeric x and y fields.
     */
    public String geom;
    public String sid;
    public String structureUid;
    public String prcode;
    public String objectid;
    public String maleEnumeratorName;
    public String femaleEnumeratorNic;
    public String maleEnumeratorNic;
    public Integer unittype;
    public String streetNam;
    public String currentGeo;
    public String blockcode;
    public String markedGeo;
    public String structure1;
    public String circle;
    public String householdUid;
    public String femaleEnumeratorName;
    public String division;
    public String cnic;
    public String headName;
    public String charge;
}
