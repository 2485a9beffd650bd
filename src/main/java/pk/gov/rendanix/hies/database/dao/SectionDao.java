/*
 * Abstract, empty class with no members for subclasses to inherit.
 */
package pk.gov.rendanix.hies.database.dao;

public abstract class SectionDao {

}
