/*
 * Record with an identifier, a description and a code, each exposed to Gson and marked not-null
 * and unique.
 */
package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Unique;

public class Annexure extends Table {

	@Expose @NotNull @Unique
	public String identifier;
	@Expose @NotNull @Unique
	public String desc;
	@Expose @NotNull @Unique
	public String code;
	
	public Annexure(){
		
	}
	
	public Annexure(String identifier, String desc, Long code){
		this.identifier = identifier;
		this.desc = desc;
		// The Long code is stored as its decimal text, so 42L becomes "42".
		this.code = String.format("%d", code);
	}
	
	public Annexure(String identifier, String desc, String code){
		this.identifier = identifier;
		this.desc = desc;
		this.code = code;
	}
}
