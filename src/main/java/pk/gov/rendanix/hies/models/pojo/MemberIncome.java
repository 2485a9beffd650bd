/*
 * Empty class: declares no fields, constructors or methods beyond the default.
 */
package pk.gov.rendanix.hies.models.pojo;

public class MemberIncome {

}
