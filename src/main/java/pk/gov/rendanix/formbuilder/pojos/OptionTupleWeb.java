/*
 * Gson-mapped holder whose sid and aid are serialized as SID and APID, plus fields c, s and v
 * under C, S and V.
 */
package pk.gov.rendanix.formbuilder.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTupleWeb {
	
	@Expose @SerializedName("SID")
	public Long sid;
	
	@Expose @SerializedName("APID")
	public Long aid;
	
	@Expose @SerializedName("C")
	public String c;
	

	@Expose @SerializedName("S") 
	public Integer s;
	
	@Expose @SerializedName("V")
	public Integer v;
	
}
