/*
 * Table row pairing an identifier with a json text field.
 */
package pk.gov.rendanix.formbuilder.models;

public class UsageStatistics extends Table{
	public String identifier;
	public String json;
}
