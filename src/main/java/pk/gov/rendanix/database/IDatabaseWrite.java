/*
 * Write operation on a ModelBasedDatabaseHelper that returns a Long result to its caller.
 */
package pk.gov.rendanix.database;

public interface IDatabaseWrite {

    public Long doDatabaseWriteOperation(ModelBasedDatabaseHelper databaseHelper);

}
