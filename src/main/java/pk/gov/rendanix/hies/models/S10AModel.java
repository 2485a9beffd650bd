/*
 * Section 10A answers for one section member, held as nullable Integer and Double fields. Gson
 * maps each field to the S10AQ key named in its annotation. The question numbers jump from 14 to
 * 39, and the constructor stamps oid from CustomApplication.getUsername().
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

/**
 * At version 6, this is the highest table version among the models in this package.
 */
@Table(version = 6)
public class S10AModel extends SectionMemberModel {


    @SerializedName("S10AQ1")
    @Expose
    public Integer s10aq1;
    @SerializedName("S10AQ2")
    @Expose
    public Double s10aq2;
    @SerializedName("S10AQ3")
    @Expose
    public Integer s10aq3;
    @SerializedName("S10AQ4")
    @Expose
    public Double s10aq4;
    @SerializedName("S10AQ5")
    @Expose
    public Integer s10aq5;
    @SerializedName("S10AQ6")
    @Expose
    public Integer s10aq6;
    @SerializedName("S10AQ7")
    @Expose
    public Integer s10aq7;
    @SerializedName("S10AQ8a")
    @Expose
    public Integer s10aq8a;
    @SerializedName("S10AQ8b")
    @Expose
    public Integer s10aq8b;
    @SerializedName("S10AQ8c")
    @Expose
    public Integer s10aq8c;
    @SerializedName("S10AQ8d")
    @Expose
    public Integer s10aq8d;
    /**
     * Q9a to Q9d and Q11a to Q11c are Double, while the lettered Q8 and Q41 groups are Integer.
     */
    @SerializedName("S10AQ9a")
    @Expose
    public Double s10aq9a;
    @SerializedName("S10AQ9b")
    @Expose
    public Double s10aq9b;
    @SerializedName("S10AQ9c")
    @Expose
    public Double s10aq9c;
    @SerializedName("S10AQ9d")
    @Expose
    public Double s10aq9d;
    @SerializedName("S10AQ10")
    @Expose
    public Double s10aq10;
    @SerializedName("S10AQ11a")
    @Expose
    public Double s10aq11a;
    @SerializedName("S10AQ11b")
    @Expose
    public Double s10aq11b;
    @SerializedName("S10AQ11c")
    @Expose
    public Double s10aq11c;
    @SerializedName("S10AQ12")
    @Expose
    public Double s10aq12;
    @SerializedName("S10AQ13")
    @Expose
    public Integer s10aq13;
    @SerializedName("S10AQ14")
    @Expose
    public Integer s10aq14;
    @SerializedName("S10AQ39")
    @Expose
    public Integer s10aq39;
    @SerializedName("S10AQ40")
    @Expose
    public Integer s10aq40;
    @SerializedName("S10AQ41a")
    @Expose
    public Integer s10aq41a;
    @SerializedName("S10AQ41b")
    @Expose
    public Integer s10aq41b;
    @SerializedName("S10AQ41c")
    @Expose
    public Integer s10aq41c;
    @SerializedName("S10AQ41d")
    @Expose
    public Integer s10aq41d;

    /**
     * Gson also runs this no-argument constructor, so deserialized instances get oid before their
     * JSON fields are applied.
     */
    public S10AModel() {
        oid = CustomApplication.getUsername();
    }
}
