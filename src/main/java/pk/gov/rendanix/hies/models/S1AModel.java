package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.hies.CustomApplication;

/**
 * One household member of the roster (section 1A).
 */
public class S1AModel extends RosterSection {

    public S1AModel() {
        super();
        oid = CustomApplication.getUsername();
    }

    // name
    @Expose
    @SerializedName("S1AQ1")
    public String s1aq1;

    // relationship to the head of the household
    @Expose
    @SerializedName("S1AQ2")
    public Integer s1aq2;

    // gender
    @Expose
    @SerializedName("S1AQ3")
    public Integer s1aq3;

    // age in years
    @Expose
    @SerializedName("S1AQ51")
    public Integer s1aq51;

    // date of birth: day, month, year
    @Expose
    @SerializedName("S1AQ52a")
    public Integer s1aq52a;

    @Expose
    @SerializedName("S1AQ52b")
    public Integer s1aq52b;

    @Expose
    @SerializedName("S1AQ52c")
    public Integer s1aq52c;

    // marital status
    @Expose
    @SerializedName("S1AQ6")
    public Integer s1aq6;

    // serial numbers of the spouse, the father and the mother
    @Expose
    @SerializedName("S1AQ7")
    public Integer s1aq7;

    @Expose
    @SerializedName("S1AQ8")
    public Integer s1aq8;

    @Expose
    @SerializedName("S1AQ9")
    public Integer s1aq9;

    // later sections take only members with 1 here
    @Expose
    @SerializedName("S1AQ10")
    public Integer s1aq10;

    @Override
    public String getName() {
        return s1aq1;
    }

    @Override
    public Integer getAge() {
        return s1aq51;
    }

    @Override
    public Integer getGenderCode() {
        return s1aq3;
    }

    @Override
    public Integer getRelationCode() {
        return s1aq2;
    }

    @Override
    public Integer getMaritalStatus() {
        return s1aq6;
    }

    /** A member's roster entry is complete once its entry status is 2. */
    public boolean isEntryComplete() {
        return entry_status != null && entry_status == 2;
    }
}
