/*
 * Iterative member row for one coded transaction, with three Integer answers A, B and C. It
 * declares no constructor, so its implicit one calls MemberIterativeModel's, which sets oid.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;

@Table(version = 3)
public class GeneralTransaction extends MemberIterativeModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    @SerializedName("A")
    @Expose
    public Integer a;

    @SerializedName("B")
    @Expose
    public Integer b;

    @SerializedName("C")
    @Expose
    public Integer c;
}
