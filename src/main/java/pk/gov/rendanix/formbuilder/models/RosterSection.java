/*
 * Member section whose subclasses supply name, age, gender code, relation code and marital status.
 */
package pk.gov.rendanix.formbuilder.models;

public abstract class RosterSection extends SectionMemberModel {

	public abstract String getName();
	public abstract Integer getAge();
	public abstract Integer getGenderCode();
	public abstract Integer getRelationCode();
	public abstract Integer getMaritalStatus();
}
