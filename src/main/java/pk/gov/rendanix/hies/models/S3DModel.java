/*
 * Holds one section's answers as nullable Integer fields, each marked @Expose for Gson.
 * @SerializedName binds each field to a JSON key that capitalises its section prefix, so s3dq15
 * maps to S3DQ15. It extends SectionMemberIterativeModel rather than SectionMemberModel, unlike
 * S3BModel and S3CModel. The constructor sets the inherited oid to the current username, both for
 * new records and for ones Gson rebuilds through the no-argument constructor.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S3DModel extends SectionMemberIterativeModel {
    /**
     * The three double-underscore keys __S3DQ5 to __S3DQ7 are separate from S3DQ5 to S3DQ7, so
     * each pair is stored and serialized as two independent values.
     */
    @Expose
    @SerializedName("__S3DQ5")
    public Integer __s3dq5;

    @Expose
    @SerializedName("__S3DQ6")
    public Integer __s3dq6;

    @Expose
    @SerializedName("__S3DQ7")
    public Integer __s3dq7;

    @Expose
    @SerializedName("S3DQ1")
    public Integer s3dq1;

    @Expose
    @SerializedName("S3DQ10")
    public Integer s3dq10;

    @Expose
    @SerializedName("S3DQ11")
    public Integer s3dq11;

    @Expose
    @SerializedName("S3DQ12")
    public Integer s3dq12;

    @Expose
    @SerializedName("S3DQ13")
    public Integer s3dq13;

    @Expose
    @SerializedName("S3DQ14")
    public Integer s3dq14;

    @Expose
    @SerializedName("S3DQ15")
    public Integer s3dq15;

    @Expose
    @SerializedName("S3DQ16")
    public Integer s3dq16;

    @Expose
    @SerializedName("S3DQ17")
    public Integer s3dq17;

    @Expose
    @SerializedName("S3DQ18")
    public Integer s3dq18;

    @Expose
    @SerializedName("S3DQ19")
    public Integer s3dq19;

    @Expose
    @SerializedName("S3DQ2")
    public Integer s3dq2;

    @Expose
    @SerializedName("S3DQ20")
    public Integer s3dq20;

    @Expose
    @SerializedName("S3DQ3")
    public Integer s3dq3;

    @Expose
    @SerializedName("S3DQ4")
    public Integer s3dq4;

    @Expose
    @SerializedName("S3DQ5")
    public Integer s3dq5;

    @Expose
    @SerializedName("S3DQ6")
    public Integer s3dq6;

    @Expose
    @SerializedName("S3DQ7")
    public Integer s3dq7;

    @Expose
    @SerializedName("S3DQ8")
    public Integer s3dq8;

    @Expose
    @SerializedName("S3DQ9")
    public Integer s3dq9;

    public S3DModel() {
        oid = CustomApplication.getUsername();
    }
}
