/*
 * Wraps the helper's write and query calls from getDatabase() in tasks on one cached thread pool,
 * so each call returns a Future at once and the work runs off the calling thread. Callers block
 * with get() on the Future, or hand it to DatabaseUtils.getFutureValue, which reports a failure
 * and gives null. The column queries read column 0 of each row through DatabaseUtils.readColumn.
 * executeDatabaseOperation is the one call that runs on the caller's thread.
 */
package pk.gov.rendanix.database;

import android.app.Application;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pk.gov.rendanix.utils.latest.ExceptionReporter;

/**
 * Runs the database calls of its helper on an executor and hands back their Futures.
 */
public abstract class ModelBasedRepository {

    /**
     * A cached pool starts a new thread whenever no idle one is free, so tasks submitted together
     * may run in parallel.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public ModelBasedRepository(Application application) {
    }

    public abstract ModelBasedDatabaseHelper getDatabase();

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    /**
     * Goes straight to the helper on the calling thread, not through the executor.
     */
    public <T> void executeDatabaseOperation(IDatabaseOperation<T> operation) {
        getDatabase().executeDatabaseOperation(operation);
    }

    public Future<Long> insert(Object model) {
        return mExecutorService.submit(() -> getDatabase().insert(model));
    }

    public Future<Long> replace(Object model) {
        return mExecutorService.submit(() -> getDatabase().replace(model));
    }

    public Future<List<Long>> replace(Object[] models) {
        return mExecutorService.submit(() -> getDatabase().replace(models));
    }

    /** A failed write is reported and gives -1. */
    public Future<Long> replaceOrThrow(Object model) {
        // Only SQLException is caught, inside the task, so get() returns -1 instead of throwing;
        // any exception in the array form below reaches get() wrapped in an ExecutionException.
        return mExecutorService.submit(() -> {
            try {
                return getDatabase().replaceOrThrow(model);
            } catch (SQLException e) {
                ExceptionReporter.handle(e);
                return -1L;
            }
        });
    }

    public Future<List<Long>> replaceOrThrow(Object[] models) {
        return mExecutorService.submit(() -> getDatabase().replaceOrThrow(models));
    }

    public Future<Integer> update(Object model) {
        return mExecutorService.submit(() -> getDatabase().update(model));
    }

    public <T> Future<T> selectRowAs(Class<T> type, String sql, String[] args) {
        return mExecutorService.submit(() -> getDatabase().selectRowBySQL(type, sql, args));
    }

    public <T> Future<List<T>> selectRowMultiAs(Class<T> type, String sql, String[] args) {
        return mExecutorService.submit(() -> getDatabase().selectRowsBySQL(type, sql, args));
    }

    /** The first column of the first row, or null when there is no row. */
    public <T> Future<T> selectColAs(Class<T> type, String sql, String[] args) {
        return mExecutorService.submit(() -> {
            List<T> values = selectColumn(type, sql, args);
            // A null result means either no row, or a first row whose column 0 is NULL or of a
            // type readColumn does not handle.
            return values.isEmpty() ? null : values.get(0);
        });
    }

    public <T> Future<List<T>> selectColMultiAs(Class<T> type, String sql, String[] args) {
        return mExecutorService.submit(() -> selectColumn(type, sql, args));
    }

    private <T> List<T> selectColumn(Class<T> type, String sql, String[] args) {
        List<T> values = new ArrayList<>();
        // The query runs on the pool thread, and try-with-resources closes the cursor even when a
        // cast throws.
        try (android.database.Cursor c = getDatabase().getReadableDatabase().rawQuery(sql, args)) {
            // Pass boxed classes such as Integer.class, because Class.cast rejects any non-null
            // value for a primitive class like int.class.
            while (c.moveToNext())
                values.add(type.cast(DatabaseUtils.readColumn(c, 0, type)));
        }
        return values;
    }
}
