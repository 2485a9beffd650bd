/*
 * Task run by DatabaseOperationExecutor; only execute must be implemented, and the other hooks
 * default to no-ops.
 */
package pk.gov.rendanix.database;

public interface IDatabaseOperation<T> {

    default void preExecute(){}

    T execute(ModelBasedDatabaseHelper instance);

    default void onProgressUpdate(Integer... progress){}

    default void postExecute(T result){}

}
