/*
 * Adds the household number to SectionModel's fields and maps it to and from a FormContext.
 */
package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Default;
import pk.gov.rendanix.database.annotations.Unique;

/**
 * A section entry of one household. A row counts while its status is 1.
 */
public class SectionHouseholdModel extends SectionModel {

	@Expose @SerializedName("HHNo")
	@Unique
	public Integer hhno;

	@Expose @SerializedName("Status") @Default("1")
	public Integer status = 1;

	@Override
	public FormContext getFormContext() {
		// Carries only PCode and HHNo; section, member and iteration stay null.
		return new FormContext(pcode, hhno);
	}

	@Override
	public void setFormContext(FormContext formContext) {
		super.setFormContext(formContext);
		// The superclass handles its fields first; this copies the household number.
		this.hhno = formContext.getHHNo();
	}
}
