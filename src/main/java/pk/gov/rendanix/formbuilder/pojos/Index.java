/*
 * Holds five package-private strings: PG, Q, S, SG and TG.
 */
package pk.gov.rendanix.formbuilder.pojos;

public class Index {

	String PG;
	String Q;
	String S;
	String SG;
	String TG;
}
