/*
 * Reuses every field of S1AModel under its own Table annotation, version 2.
 */
package pk.gov.rendanix.hies.models;

import pk.gov.rendanix.database.annotations.Table;

@Table(version = 2)
public class __S1AModel extends S1AModel {

}
