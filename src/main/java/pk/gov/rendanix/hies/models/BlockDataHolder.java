/*
 * Gathers per-section model lists into one IntegralDataHolder subclass so Gson can read or write a
 * whole block under keys S0 through S4F. The lists are package-private and have no accessors, so
 * outside reflection-based serialization they can be reached only from this package.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import pk.gov.rendanix.formbuilder.models.IntegralDataHolder;

public class BlockDataHolder extends IntegralDataHolder {

    @SerializedName("S0")
    @Expose
    List<S0Model> s0;
    @SerializedName("S1A")
    @Expose
    List<S1AModel> s1a;
    @SerializedName("S1B")
    @Expose
    List<S1BModel> s1b;
    @SerializedName("S2AB")
    @Expose
    List<S2ABModel> s2ab;
    @SerializedName("S2C")
    @Expose
    List<S2CModel> s2c;
    @SerializedName("S3A")
    @Expose
    List<S3AModel> s3a;
    @SerializedName("S3B")
    @Expose
    List<S3BModel> s3b;
    @SerializedName("S3C")
    @Expose
    List<S3CModel> s3c;
    @SerializedName("S3D")
    @Expose
    List<S3DModel> s3d;
    /**
     * S4A through S4F are declared with element type S3DModel, so Gson builds S3DModel objects for
     * those arrays.
     */
    @SerializedName("S4A")
    @Expose
    List<S3DModel> s4a;
    @SerializedName("S4B")
    @Expose
    List<S3DModel> s4b;
    @SerializedName("S4C")
    @Expose
    List<S3DModel> s4c;
    @SerializedName("S4D")
    @Expose
    List<S3DModel> s4d;
    @SerializedName("S4E")
    @Expose
    List<S3DModel> s4e;
    @SerializedName("S4F")
    @Expose
    List<S3DModel> s4f;

}
