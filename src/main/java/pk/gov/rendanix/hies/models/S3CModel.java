/*
 * Holds one section's answers as nullable Integer fields that Gson binds to the JSON keys given in
 * each @SerializedName. Each key is the field name with its section prefix capitalised, so s3cq510
 * maps to S3CQ510. Every field carries @Expose and so survives a Gson setup that drops unexposed
 * fields. New records start with the inherited oid set to the current username, and so do records
 * Gson rebuilds from JSON through the no-argument constructor.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 5)
public class S3CModel extends SectionMemberModel {
    /**
     * Keys with a double underscore, such as __S3CQ127, are distinct from their plain counterparts
     * like S3CQ127, so both values are kept and serialized side by side.
     */
    @Expose
    @SerializedName("__S3CQ127")
    public Integer __s3cq127;

    @Expose
    @SerializedName("__S3CQ911")
    public Integer __s3cq911;

    @Expose
    @SerializedName("S3CQ1")
    public Integer s3cq1;

    /**
     * Fields follow the string order of their keys, so S3CQ10 to S3CQ13 sit between S3CQ1 and
     * S3CQ2. Gson matches by key, not position, so this order has no effect on parsing.
     */
    @Expose
    @SerializedName("S3CQ10")
    public Integer s3cq10;

    @Expose
    @SerializedName("S3CQ11")
    public Integer s3cq11;

    @Expose
    @SerializedName("S3CQ121")
    public Integer s3cq121;

    @Expose
    @SerializedName("S3CQ122")
    public Integer s3cq122;

    @Expose
    @SerializedName("S3CQ123")
    public Integer s3cq123;

    @Expose
    @SerializedName("S3CQ124")
    public Integer s3cq124;

    @Expose
    @SerializedName("S3CQ125")
    public Integer s3cq125;

    @Expose
    @SerializedName("S3CQ126")
    public Integer s3cq126;

    @Expose
    @SerializedName("S3CQ127")
    public Integer s3cq127;

    @Expose
    @SerializedName("S3CQ128")
    public Integer s3cq128;

    @Expose
    @SerializedName("S3CQ13")
    public Integer s3cq13;

    @Expose
    @SerializedName("S3CQ2")
    public Integer s3cq2;

    @Expose
    @SerializedName("S3CQ3")
    public Integer s3cq3;

    @Expose
    @SerializedName("S3CQ4")
    public Integer s3cq4;

    @Expose
    @SerializedName("S3CQ51")
    public Integer s3cq51;

    @Expose
    @SerializedName("S3CQ510")
    public Integer s3cq510;

    @Expose
    @SerializedName("S3CQ52")
    public Integer s3cq52;

    @Expose
    @SerializedName("S3CQ53")
    public Integer s3cq53;

    @Expose
    @SerializedName("S3CQ54")
    public Integer s3cq54;

    @Expose
    @SerializedName("S3CQ55")
    public Integer s3cq55;

    @Expose
    @SerializedName("S3CQ56")
    public Integer s3cq56;

    @Expose
    @SerializedName("S3CQ57")
    public Integer s3cq57;

    @Expose
    @SerializedName("S3CQ58")
    public Integer s3cq58;

    @Expose
    @SerializedName("S3CQ59")
    public Integer s3cq59;

    @Expose
    @SerializedName("S3CQ6")
    public Integer s3cq6;

    @Expose
    @SerializedName("S3CQ7")
    public Integer s3cq7;

    @Expose
    @SerializedName("S3CQ8")
    public Integer s3cq8;

    @Expose
    @SerializedName("S3CQ91")
    public Integer s3cq91;

    @Expose
    @SerializedName("S3CQ910")
    public Integer s3cq910;

    @Expose
    @SerializedName("S3CQ911")
    public Integer s3cq911;

    @Expose
    @SerializedName("S3CQ92")
    public Integer s3cq92;

    @Expose
    @SerializedName("S3CQ93")
    public Integer s3cq93;

    @Expose
    @SerializedName("S3CQ94")
    public Integer s3cq94;

    @Expose
    @SerializedName("S3CQ95")
    public Integer s3cq95;

    @Expose
    @SerializedName("S3CQ96")
    public Integer s3cq96;

    @Expose
    @SerializedName("S3CQ97")
    public Integer s3cq97;

    @Expose
    @SerializedName("S3CQ98")
    public Integer s3cq98;

    @Expose
    @SerializedName("S3CQ99")
    public Integer s3cq99;

    public S3CModel() {
        oid = CustomApplication.getUsername();
    }
}
