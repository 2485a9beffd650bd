/*
 * Extends the household entry with the member's serial number, which joins the unique fields and
 * the FormContext.
 */
package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Unique;

/**
 * A section entry of one household member, identified by the member's serial number.
 */
public class SectionMemberModel extends SectionHouseholdModel {

	@Expose @SerializedName("SNo")
	@Unique
	public Integer sno;

	public Integer getMemberId() {
		return sno;
	}

	@Override
	public FormContext getFormContext() {
		// Section and iteration are null; only household and member identify this entry.
		return new FormContext(pcode, hhno, null, sno, null);
	}

	@Override
	public void setFormContext(FormContext formContext) {
		// The household is set by the superclass first; the member id comes from the context's
		// SNo.
		super.setFormContext(formContext);
		this.sno = formContext.getMemberID();
	}
}
