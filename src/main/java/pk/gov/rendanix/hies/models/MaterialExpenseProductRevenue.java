/*
 * Iterative member row for one coded material-expense or product-revenue item. It has no
 * constructor of its own, so oid is set by MemberIterativeModel's constructor.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;

@Table(version = 3)
public class MaterialExpenseProductRevenue extends MemberIterativeModel {

    @SerializedName("Code")
    @Expose
    @Unique
    public Integer code;

    /**
     * Q1 is stored as text and is paired with an Integer under the __Q1 key.
     */
    @SerializedName("Q1")
    @Expose
    public String q1;

    @SerializedName("__Q1")
    @Expose
    public Integer __q1;

    @SerializedName("Q2a")
    @Expose
    public Integer q2a;

    @SerializedName("Q2b")
    @Expose
    public Integer q2b;

    @SerializedName("Q2c")
    @Expose
    public Integer q2c;
}
