/*
 * Adds the iteration number INo to a member's entry, so household, member and iteration together
 * locate the row and its FormContext.
 */
package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pk.gov.rendanix.database.annotations.Unique;

/**
 * A member's section entry that repeats; each repetition has its own iteration number.
 */
public class SectionMemberIterativeModel extends SectionMemberModel {

	@Expose @SerializedName("INo")
	@Unique
	public Integer ino;

	public Integer getIterationNumber() {
		return ino;
	}

	@Override
	public FormContext getFormContext() {
		// Builds the context in full; the section is left null, as in the other section models.
		return new FormContext(pcode, hhno, null, sno, ino);
	}

	@Override
	public void setFormContext(FormContext formContext) {
		// The chain sets household and member first; this adds the iteration.
		super.setFormContext(formContext);
		this.ino = formContext.getIterationNumber();
	}
}
