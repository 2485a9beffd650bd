/*
 * Holds one iterated member record of four boxed integers, each read from and written to JSON by
 * Gson under the key named in its annotation.
 */
package pk.gov.rendanix.hies.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.annotations.Unique;

@Table(version = 7)
public class S11AModel extends MemberIterativeModel {

	@Unique
	@Expose
	@SerializedName("OcpType")
	public Integer ocpType;

	@Expose
	@SerializedName("IndCode")
	public Integer indCode;


	@Expose
	@SerializedName("S11AQ3")
	public Integer s11aq3;

	@Expose
	@SerializedName("S11AQ4")
	public Integer s11aq4;



}
