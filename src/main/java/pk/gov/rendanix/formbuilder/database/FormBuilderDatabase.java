/*
 * Keeps one SQLite database with a table for each model class in a fixed list, and can export
 * those tables' rows grouped by model name. The file name and schema version both come from a base
 * number plus each model's table version, so raising any model's version opens a different file.
 * Creation and upgrade call the parent helper's createTable and dropTable for each model in list
 * order.
 */
package pk.gov.rendanix.formbuilder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.database.exceptions.UnsupportedDataType;
import pk.gov.rendanix.formbuilder.models.Annexure;
import pk.gov.rendanix.formbuilder.models.BackupHistory;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.models.Option;
import pk.gov.rendanix.formbuilder.models.UsageStatistics;
import pk.gov.rendanix.utils.latest.ExceptionReporter;

public class FormBuilderDatabase extends ModelBasedDatabaseHelper implements IModelClassProvider {
	private static FormBuilderDatabase INSTANCE;
	private static final String dbName = "Main.db";
	private static final int dbVersion = 52;

	public FormBuilderDatabase(Context context, String name, int version) {
		super(context, name, version);
	}

	private FormBuilderDatabase(Context context){
		// If none of the five models carries @Table, the sum is 52 + 5 = 57, giving file
		// "Main.db_v57" at version 57.
		super(context, dbName+"_v" + evaluateVersion(), evaluateVersion());
	}

	public final static Class<?>[] MAIN_MODELS = {
			Annexure.class,
			Option.class,
			BackupHistory.class,
			LoginPayload.class,
			UsageStatistics.class
	};

	// Base version plus each model's table version (1 for models without @Table)
	protected static int evaluateVersion(){
		int sumTableVersion = 0;
		for (Class<?> c : MAIN_MODELS){
			Table table = c.getAnnotation(Table.class);
			if (table != null)
				sumTableVersion += table.version();
			else sumTableVersion++;
		}
		return dbVersion + sumTableVersion;
	}

	// Reopens the instance when the versioned database name no longer matches
	public synchronized static FormBuilderDatabase getInstance(Context context){
		if (INSTANCE == null)
			INSTANCE = new FormBuilderDatabase(context);
		else if (!INSTANCE.getDatabaseName().equals(dbName+"_v" + evaluateVersion())){
			// The old connection is closed before the shared reference is replaced, so it is not
			// left open.
			INSTANCE.close();
			INSTANCE = null;
			INSTANCE = new FormBuilderDatabase(context);
		}
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			for (Class<?> model : MAIN_MODELS){
				createTable(model, db);
			}
		} catch (UnsupportedDataType unsupportedDataType) {
			ExceptionReporter.handle(unsupportedDataType);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every existing row, since all tables are dropped and rebuilt empty.
		for (Class<?> model : MAIN_MODELS){
			dropTable(model, db);
		}
		onCreate(db);
	}

	public Map<String, List<?>> getAllData(Class<?>... excludeModels){
		return getAllData(false, excludeModels);
	}

	public Map<String, List<?>> getAllData(boolean excludeSyncedData, Class<?>... excludeModels){
		Map<String, List<?>> db = new HashMap<>();
		for (Class<?> model : MAIN_MODELS){
			boolean exclude = false;
			// A null exclusion array exports every model.
			if (excludeModels != null) {
				for (Class<?> ex : excludeModels) {
					if (model.equals(ex))
						exclude = true;
				}
			}
			if (!exclude){
				String criteria;
				// Only rows whose `sid` column is null are exported.
				if (excludeSyncedData)
					criteria = "`sid` is null";
				else criteria = null;

				List<?> data = selectRows(model, criteria, null);
				// Models with no matching rows get no key at all, not an empty list.
				if (!data.isEmpty())
					db.put(model.getSimpleName(), data);
			}
		}
		return db;
	}

	@Override
	public Class<?> getModelClassByName(String modelName){
		for (Class<?> model : MAIN_MODELS)
			if (model.getSimpleName().equals(modelName))
				return model;

		return null;
	}
}
