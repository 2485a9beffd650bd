/*
 * Serializable record of one household assignment: prcode, household number hh, male and female
 * enumerator NIC and name, several date strings, foId, assigner and block code. It is annotated as
 * a table at version 2. Its id is the primary key with autogenerate turned off, so id has to be
 * filled in by the caller or by the full constructor.
 */
package pk.gov.rendanix.hies.models.online;

import java.io.Serializable;

import pk.gov.rendanix.database.annotations.PrimaryKey;
import pk.gov.rendanix.database.annotations.Table;

@Table(version = 2)
public class Assignment implements Serializable {
    @PrimaryKey(autogenerate = false)
    public Integer id;
    public String prcode;
    public Integer hh;
    public String maleEnumeratorNic;
    public String maleEnumeratorName;
    public String femaleEnumeratorNic;
    public String femaleEnumeratorName;
    public String assignedDate;
    public String assignedDate2;
    public String foId;
    public String assignmentDate;
    public String assignedBy;
    public String blockCode;

    public Assignment() {
    }

    /**
     * Sets all thirteen fields from arguments of the same names, in declaration order; since every
     * field is boxed or a String, any argument may be null.
     */
    public Assignment(Integer id, String prcode, Integer hh, String maleEnumeratorNic, String maleEnumeratorName, String femaleEnumeratorNic, String femaleEnumeratorName, String assignedDate, String assignedDate2, String foId, String assignmentDate, String assignedBy, String blockCode) {
        this.id = id;
        this.prcode = prcode;
        this.hh = hh;
        this.maleEnumeratorNic = maleEnumeratorNic;
        this.maleEnumeratorName = maleEnumeratorName;
        this.femaleEnumeratorNic = femaleEnumeratorNic;
        this.femaleEnumeratorName = femaleEnumeratorName;
        this.assignedDate = assignedDate;
        this.assignedDate2 = assignedDate2;
        this.foId = foId;
        this.assignmentDate = assignmentDate;
        this.assignedBy = assignedBy;
        this.blockCode = blockCode;
    }
}
