/*
 * Carries one section's answers as nullable Integer fields that Gson reads and writes under the
 * JSON keys in their @SerializedName annotations. Each key is the field name with its section
 * prefix capitalised, so s3bq4b1 is read and written as S3BQ4b1. Every field carries @Expose, so a
 * Gson instance set to skip unexposed fields still writes every answer. The constructor stamps the
 * inherited oid with the current username. Gson calls a no-argument constructor when one exists,
 * so records it rebuilds from JSON are stamped too.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;

@Table(version = 2)
public class S3BModel extends SectionMemberModel {
    /**
     * Boxed Integer lets an unanswered question stay null instead of reading as 0. Under Gson's
     * default settings a null field is left out of the JSON. A value that is not a whole number
     * makes the whole parse fail with a JsonSyntaxException.
     */
    @Expose
    @SerializedName("S3BQ1a")
    public Integer s3bq1a;

    @Expose
    @SerializedName("S3BQ1b")
    public Integer s3bq1b;

    @Expose
    @SerializedName("S3BQ2")
    public Integer s3bq2;

    @Expose
    @SerializedName("S3BQ3")
    public Integer s3bq3;

    @Expose
    @SerializedName("S3BQ4a")
    public Integer s3bq4a;

    @Expose
    @SerializedName("S3BQ4b1")
    public Integer s3bq4b1;

    @Expose
    @SerializedName("S3BQ4b2")
    public Integer s3bq4b2;

    @Expose
    @SerializedName("S3BQ4b3")
    public Integer s3bq4b3;

    @Expose
    @SerializedName("S3BQ4c1")
    public Integer s3bq4c1;

    @Expose
    @SerializedName("S3BQ4c2")
    public Integer s3bq4c2;

    @Expose
    @SerializedName("S3BQ4c3")
    public Integer s3bq4c3;

    @Expose
    @SerializedName("S3BQ4d0")
    public Integer s3bq4d0;

    @Expose
    @SerializedName("S3BQ4d1")
    public Integer s3bq4d1;

    @Expose
    @SerializedName("S3BQ4d2")
    public Integer s3bq4d2;

    @Expose
    @SerializedName("S3BQ4d3")
    public Integer s3bq4d3;

    @Expose
    @SerializedName("S3BQ4e1")
    public Integer s3bq4e1;

    @Expose
    @SerializedName("S3BQ4e2")
    public Integer s3bq4e2;

    @Expose
    @SerializedName("S3BQ4f1")
    public Integer s3bq4f1;

    @Expose
    @SerializedName("S3BQ4f2")
    public Integer s3bq4f2;

    @Expose
    @SerializedName("S3BQ4g")
    public Integer s3bq4g;

    @Expose
    @SerializedName("S3BQ4h1")
    public Integer s3bq4h1;

    @Expose
    @SerializedName("S3BQ4h2")
    public Integer s3bq4h2;

    @Expose
    @SerializedName("S3BQ51")
    public Integer s3bq51;

    @Expose
    @SerializedName("S3BQ52a")
    public Integer s3bq52a;

    @Expose
    @SerializedName("S3BQ52b")
    public Integer s3bq52b;

    @Expose
    @SerializedName("S3BQ52c")
    public Integer s3bq52c;

    @Expose
    @SerializedName("S3BQ6")
    public Integer s3bq6;

    @Expose
    @SerializedName("S3BQ71")
    public Integer s3bq71;

    @Expose
    @SerializedName("S3BQ72")
    public Integer s3bq72;

    @Expose
    @SerializedName("S3BQ73")
    public Integer s3bq73;

    @Expose
    @SerializedName("S3BQ74")
    public Integer s3bq74;

    @Expose
    @SerializedName("S3BQ75")
    public Integer s3bq75;

    @Expose
    @SerializedName("S3BQ76")
    public Integer s3bq76;

    @Expose
    @SerializedName("S3BQ77")
    public Integer s3bq77;

    @Expose
    @SerializedName("S3BQ78")
    public Integer s3bq78;

    @Expose
    @SerializedName("S3BQ79")
    public Integer s3bq79;

    @Expose
    @SerializedName("S3BQ8")
    public Integer s3bq8;

    @Expose
    @SerializedName("S3BQ9")
    public Integer s3bq9;
    @Expose
    @SerializedName("S3BQ10")
    public Integer s3bq10;
    @Expose
    @SerializedName("S3BQ11")
    public Integer s3bq11;

    /**
     * Keyed __S3BQ10, which is distinct from S3BQ10, so the two values are held and serialized
     * separately. The JSON key comes only from the annotation string: renaming the Java field
     * keeps the key, while editing the string changes it.
     */
    @Expose
    @SerializedName("__S3BQ10")
    public Integer __s3bq10;
    @Expose
    @SerializedName("__S3BQ51")
    public Integer __s3bq51;

    public S3BModel() {
        oid = CustomApplication.getUsername();
    }
}
