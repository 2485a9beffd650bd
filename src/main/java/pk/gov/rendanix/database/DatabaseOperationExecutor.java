/*
 * Runs an IDatabaseOperation as an AsyncTask. preExecute and postExecute run on the main thread,
 * and execute runs on a background thread with the helper passed to execute().
 */
package pk.gov.rendanix.database;

import android.os.AsyncTask;

public class DatabaseOperationExecutor<T> extends AsyncTask<ModelBasedDatabaseHelper, Integer, T> {

    IDatabaseOperation<T> dbOperation;

    public DatabaseOperationExecutor(IDatabaseOperation<T> databaseOperation){
        super();
        this.dbOperation = databaseOperation;
    }

    /**
     * final keeps subclasses from replacing the delegation to dbOperation.
     */
    @Override
    protected final void onPreExecute() {
        dbOperation.preExecute();
    }

    @Override
    protected final T doInBackground(ModelBasedDatabaseHelper... modelBasedDatabaseHelpers) {
        // Only the first helper is used. Calling with no helper makes this index throw.
        ModelBasedDatabaseHelper databaseHelper = modelBasedDatabaseHelpers[0];
        return dbOperation.execute(databaseHelper);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dbOperation.onProgressUpdate(values);
    }

    @Override
    protected final void onPostExecute(T list){
        dbOperation.postExecute(list);
    }
}
