/*
 * Stored model holding only Table's key and timestamp fields.
 */
package pk.gov.rendanix.formbuilder.models;

public class Option extends Table {
}
