/*
 * Plain holder of two Long ids, sid and aid, and a description.
 */
package pk.gov.rendanix.formbuilder.pojos;

public class OptionTuple {

	public Long sid;
	public Long aid;
	public String desc;
}
