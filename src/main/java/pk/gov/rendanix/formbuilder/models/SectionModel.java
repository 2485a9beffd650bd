/*
 * Section row with a required, unique PCode, an optional unique oid stored as VARCHAR(16), and a
 * required entry status. Gson reads and writes these fields under the serialized names.
 */
package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.SqlDataType;
import pk.gov.rendanix.database.annotations.Unique;

public class SectionModel extends Table {

	@Expose @SerializedName("PCode") @NotNull
	@Unique
	public String pcode;
	
	@Expose @SerializedName("oid") @SqlDataType("[VARCHAR](16)")
	@Unique
	public String oid;
	
	@Expose @SerializedName("EntryStatus") @NotNull
	public Integer entry_status;
	
	/**
	 * Builds a context from pcode alone and passes null for the other four arguments. The setter
	 * copies back only the PCode.
	 */
	public FormContext getFormContext() {
		return new FormContext(pcode, null, null, null, null);
	}

	public void setFormContext(FormContext formContext) {
		this.pcode = formContext.getPCode();
	}
}
