/*
 * Plain holder of ids, pcode, form status, hhno and initial and final entry statuses.
 */
package pk.gov.rendanix.formbuilder.pojos;

public class HouseholdStatus {

	public Long aid;
	public Long sid;
	public String pcode;
	public Integer form_status;
	public Integer hhno;
	public Integer initial_entry_status;
	public Integer final_entry_status;
}
