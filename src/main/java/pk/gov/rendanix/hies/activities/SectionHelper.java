/*
 * Declares an empty helper class with no fields or methods.
 */
package pk.gov.rendanix.hies.activities;

public class SectionHelper {

}
