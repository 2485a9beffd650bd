package pk.gov.rendanix.formbuilder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.database.exceptions.UnsupportedDataType;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.utils.latest.ExceptionReporter;

/**
 * The survey database of the logged-in enumerator, one table per model of the meta manifest. The
 * file is named "<user>_<gender>_v<manifest version>.db" and versioned 52 plus the manifest version,
 * so a change of user or of the models opens another file.
 */
public class FormDatabase extends ModelBasedDatabaseHelper {
	private static FormDatabase INSTANCE;
	private static final int dbVersion = 52;
	private final Class<?>[] mModels;

	private FormDatabase(Context context, String name, int version, Class<?>[] models) {
		super(context, name, version);
		mModels = models;
	}

	private static String getDbName(LoginPayload payload, IMetaManifest manifest) {
		return payload.userName + "_" + payload.gender + "_v" + manifest.getVersion() + ".db";
	}

	// Reopens the instance when the name for this login and manifest differs from the open one
	public synchronized static FormDatabase getInstance(Context context, LoginPayload payload, IMetaManifest manifest) {
		if (INSTANCE != null && !INSTANCE.getDatabaseName().equals(getDbName(payload, manifest))) {
			INSTANCE.close();
			INSTANCE = null;
		}
		if (INSTANCE == null)
			INSTANCE = new FormDatabase(context, getDbName(payload, manifest), dbVersion + manifest.getVersion(), manifest.getModels());
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> model : mModels) {
			try {
				createTable(model, db);
			} catch (UnsupportedDataType unsupportedDataType) {
				ExceptionReporter.handle(unsupportedDataType);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> model : mModels) {
			dropTable(model, db);
		}
		onCreate(db);
	}
}
