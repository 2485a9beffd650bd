package pk.gov.rendanix.formbuilder.models;

import pk.gov.rendanix.database.annotations.Default;
import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.Unique;

/**
 * Where a household's form stands: the household (PCode, HHNo), the section number and the
 * member and iteration being filled. One stored row per household, kept while status is 1.
 */
public class FormContext extends Table {

	@NotNull @Unique
	public String PCode;
	@NotNull @Unique
	public Integer HHNo;
	public Integer SeNo;
	public Integer SNo;
	public Integer INo;
	@Default("1")
	public Integer status = 1;

	public FormContext() {
	}

	public FormContext(String pcode, Integer hhno) {
		this(pcode, hhno, null, null, null);
	}

	public FormContext(String pcode, Integer hhno, Integer section) {
		this(pcode, hhno, section, null, null);
	}

	public FormContext(String pcode, Integer hhno, Integer section, Integer sno, Integer ino) {
		this.PCode = pcode;
		this.HHNo = hhno;
		this.SeNo = section;
		this.SNo = sno;
		this.INo = ino;
	}

	/** The same household in another section, for the given member. */
	public FormContext cloneWith(int section, Integer sno) {
		return new FormContext(PCode, HHNo, section, sno, null);
	}

	/** The same household at the start of another section. */
	public FormContext cloneWithSection(int section) {
		return new FormContext(PCode, HHNo, section);
	}

	public String getPCode() {
		return PCode;
	}

	public Integer getHHNo() {
		return HHNo;
	}

	public Integer getSection() {
		return SeNo;
	}

	public Integer getMemberID() {
		return SNo;
	}

	public Integer getIterationNumber() {
		return INo;
	}

	public void setSeNo(int section) {
		this.SeNo = section;
	}

	public void setSNo(Integer sno) {
		this.SNo = sno;
	}

	public void setINo(Integer ino) {
		this.INo = ino;
	}
}
