/*
 * Migrates a logged-in user's data from the older on-device databases into the current ones,
 * showing progress as a scrolling log. Creating the activity starts the chain when there is a
 * login payload: upgrade picks the old user database file, and upgradeV3 runs backupOnline inside
 * a database operation. backupOnline reads both old databases, caches the JSON request locally and
 * posts it to the server. Only when the server answers with status 1 does a callback run backupV2,
 * which dumps both databases to user.dat and main.dat, then restoreV3, which loads them into the
 * current repositories, then refreshLogin. The back button leaves only after restoreV3 has set
 * mUpgraded.
 */
package pk.gov.rendanix.hies.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderDatabase;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.database.IModelClassProvider;
import pk.gov.rendanix.formbuilder.models.Annexure;
import pk.gov.rendanix.formbuilder.models.BackupHistory;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.models.Option;
import pk.gov.rendanix.formbuilder.models.Table;
import pk.gov.rendanix.formbuilder.models.UsageStatistics;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.online.Assignment3;
import pk.gov.rendanix.hies.models.online.WebResponse;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.web.GsonWebRequest;

/**
 * Screen that drives the migration and collects its log lines in the container layout.
 */
public class AppUpgradeActivity extends CustomActivity {
    /**
     * Set to true only at the end of a restoreV3 run that threw nothing; returnToMainMenu lets the
     * user leave only when it is true.
     */
    boolean mUpgraded = false;
    FormBuilderRepository mFormBuilderRepo;
    FormRepository mFormRepo;
    /**
     * Login payload captured once in onCreate; getDbName and upgrade build the old user database
     * file name from its user name and gender, so it must be non-null before upgrade runs.
     */
    LoginPayload payload;
    /**
     * Parent view that log and its colour variant append one inflated log_entry line to per
     * message.
     */
    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_upgrade);
        container = findViewById(R.id.container);
        // The back button goes through returnToMainMenu, which refuses to leave until the
        // migration has finished.
        findViewById(R.id.btn_back).setOnClickListener(this::returnToMainMenu);
        mFormRepo = FormRepository.getInstance(getApplication());
        mFormBuilderRepo = FormBuilderRepository.getInstance(getApplication());
        payload = CustomApplication.getLoginPayload();
        // Without a payload no database file name can be built, so migration is skipped and only
        // an alert is shown.
        if (payload != null) {
            upgrade();
        } else {
            mUXToolkit.alert("Login Required", "Please login to initiate the migration process.");
        }
    }

    /**
     * Key passed to isCandidateForUpdate to select the version check, and also the
     * shared-preferences key that restoreV3 sets to 1 once data is restored.
     */
    public static final String v2_to_v3 = "FromV2ToV3";

    /**
     * Public shortcut for other screens to ask whether this migration applies to the current
     * login.
     */
    public static boolean isCandidateForUpdate() {
        return isCandidateForUpdate(v2_to_v3);
    }

    /**
     * Returns the file name and the opening version as text, or null when no database file with
     * that name exists. The version is metaCode plus 52, so metaCode 190 gives the name
     * u1_g_v190.db for user u1 and gender g, and the version "242".
     */
    private String[] getV2DbNameAndVersion(int metaCode) {
        if (this.getApplicationContext().getDatabasePath(getDbName(metaCode)).exists()) {
            return new String[]{getDbName(metaCode), String.valueOf(metaCode + 52)};
        }
        return null;
    }

    private String getDbName(int metaCode) {
        // The name is userName, gender and metaCode joined with underscores, a "_v" before the
        // code and ".db" at the end.
        return payload.getUserName() + "_" + payload.gender + "_v" + metaCode + ".db";
    }

    /**
     * Chooses which old user database to read, then starts upgradeV3; nothing happens when
     * isCandidateForUpdate is false.
     */
    private void upgrade() {
        if (isCandidateForUpdate(v2_to_v3)) {
            String mainDbName = "Main.db_v52";
            int mainDbVersion = 52;
            // Fallback name and version 187, used when the search below finds no file.
            String userDbName = payload.getUserName() + "_" + payload.gender + "_v" + 187 + ".db";
            int userDbVersion = 187;
            // Tries metaCodes 195 down to 166 and keeps the first one whose file exists, so the
            // newest matching file wins. If 195 is missing and 193 exists, the name ends in
            // _v193.db and the version is 245.
            for (int i = 0; i < 30; i++) {
                String[] userDbParams = getV2DbNameAndVersion(195 - i);
                if (userDbParams != null) {
                    userDbName = userDbParams[0];
                    userDbVersion = Integer.parseInt(userDbParams[1]);
                    break;
                }
            }
            upgradeV3(mainDbName, mainDbVersion, userDbName, userDbVersion);
        }
    }

    /**
     * Shows a non-cancellable progress dialog in preExecute and starts backupOnline inside the
     * operation. The dialog is dismissed by backupOnline on every path, including when a database
     * file is missing.
     */
    private void upgradeV3(String mainDbName, int mainDbVersion, String userDbName, int userDbVersion) {
        mFormBuilderRepo.getDatabase().executeDatabaseOperation(new IDatabaseOperation<Void>() {
            @Override
            public void preExecute() {
                mUXToolkit.showProgressDialogue("Upgrading application", false);
            }

            @Override
            public Void execute(ModelBasedDatabaseHelper db) {
                CustomApplication.getLoginPayload();
                log(">>> Upgrading application to V3 <<< <<");
                log("AppUpgradeActivity started");
                // The local backup, restore and login refresh run only from this callback, which
                // backupOnline starts after the server accepts the upload, so a failed upload
                // leaves the current databases untouched.
                backupOnline(mainDbName, mainDbVersion, userDbName, userDbVersion, () -> {
                    backupV2(mainDbName, mainDbVersion, userDbName, userDbVersion);
                    logSuccess("Backup done");
                    log("Migrating data in new DB");
                    restoreV3();
                    logSuccess("Migration done");
                    log("refreshing login");
                    refreshLogin();
                    logSuccess("Login refreshed");
                });
                return null;
            }
        });
    }

    /**
     * Writes the old user and main database rows to user.dat and main.dat under HIES/upgrade/v3 in
     * internal storage, which restoreV3 then reads. If the user database file is missing, or the
     * payload check fails, no backup files are written in this run.
     */
    private void backupV2(String mainDbName, int mainDbVersion, String userDbName, int userDbVersion) {
        LoginPayload payload = CustomApplication.getLoginPayload();
        if (payload != null) {
            if (isCandidateForUpdate(v2_to_v3)) {
                if (getApplicationContext().getDatabasePath(userDbName).exists()) {
                    // user database
                    try (ModelBasedDatabaseHelper db = new ModelBasedDatabaseHelper(this, userDbName, userDbVersion) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {

                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                        }
                    }) {
                        Map<String, List<String>> userDb = new HashMap<>();
                        // Every manifest model except Assignment3 is dumped. A model whose query
                        // throws is logged and skipped, and the loop moves on. Tables with no rows
                        // are left out of the map, so restoreV3 never sees them.
                        for (Class<?> model : MetaManifest.getInstance().getModels()) {
                            if (!model.equals(Assignment3.class)) {
                                try {
                                    List<?> result = db.selectRows(model);
                                    if (!result.isEmpty()) {
                                        userDb.put(model.getSimpleName(), convertObjectListToStringList(result));
                                        log("backed up  " + result.size() + " entries from " + model.getSimpleName());
                                    }
                                } catch (Exception e) {
                                    logError(e.getMessage());
                                    ExceptionReporter.handle(e);
                                }
                            }
                        }
                        log("UserDB-> backing up " + userDb.size() + " tables");
                        // The directory is created before the file write so the write has a parent
                        // folder to go to.
                        FileManager.pathToDirectory("HIES", "upgrade", "v3").inInternal().createIfNotExists();
                        // The map is serialised as table name to a list of JSON strings, one
                        // string per row, so each row is JSON encoded inside the outer JSON.
                        FileManager.pathToFile("HIES", "upgrade", "v3", "user.dat").inInternal().write(StaticUtils.getGson().toJson(userDb));
                        logSuccess("user db backup created");
                    } catch (Exception e) {
                        logError(e.getMessage());
                        ExceptionReporter.handle(e);
                    }

                    // main database
                    Class<?>[] MAIN_MODELS = new Class[]{
                            Annexure.class, Option.class, BackupHistory.class, LoginPayload.class, UsageStatistics.class,
                    };
                    // Same empty-override helper as above, here opening the main database file at
                    // the version upgrade passed in.
                    try (ModelBasedDatabaseHelper db = new ModelBasedDatabaseHelper(this, mainDbName, mainDbVersion) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {

                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                        }
                    }) {
                        Map<String, List<String>> mainDb = new HashMap<>();
                        for (Class<?> model : MAIN_MODELS) {
                            try {
                                List<?> result = db.selectRows(model);
                                if (!result.isEmpty()) {
                                    mainDb.put(model.getSimpleName(), convertObjectListToStringList(result));
                                    log("backed up  " + result.size() + " entries from " + model.getSimpleName());
                                }
                            } catch (Exception e) {
                                logError(e.getMessage());
                                ExceptionReporter.handle(e);
                            }
                        }
                        log("MainDB-> backing up " + mainDb.size() + " tables");
                        FileManager.pathToDirectory("HIES", "upgrade", "v3").inInternal().createIfNotExists();
                        FileManager.pathToFile("HIES", "upgrade", "v3", "main.dat").inInternal().write(StaticUtils.getGson().toJson(mainDb));
                        logSuccess("main db backup created");
                    } catch (Exception e) {
                        logError(e.getMessage());
                        ExceptionReporter.handle(e);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every row from user.dat into the FormRepository database and every row from
     * main.dat into the FormBuilder database. The first exception, such as a missing file or an
     * unknown table name, ends the whole method, so main.dat is not loaded after a user.dat
     * failure and mUpgraded stays false.
     */
    private void restoreV3() {
        try {
            {
                // user database
                String user_db_json = FileManager.pathToFile("HIES", "upgrade", "v3", "user.dat").inInternal().read();
                // Parsing with HashMap.class gives plain maps and lists, and each list element is
                // still a row's JSON string, so every row gets a second parse below with its real
                // class.
                HashMap<String, List<String>> userDatabase = StaticUtils.getGson().fromJson(user_db_json, HashMap.class);
                for (String key : userDatabase.keySet()) {
                    for (String modelAsString : userDatabase.get(key)) {
                        // The class is looked up from the table name, which backupV2 stored as the
                        // model's simple name.
                        Class<?> modelClass = MetaManifest.getInstance().getModelClassByName(key);
                        Object model = StaticUtils.getGson().fromJson(modelAsString, modelClass);
                        mFormRepo.getDatabase().replace(model);
                    }
                    log("restored " + userDatabase.get(key).size() + " entries in " + key);
                }
            }

            // main database
            {
                String main_db_json = FileManager.pathToFile("HIES", "upgrade", "v3", "main.dat").inInternal().read();
                HashMap<String, List<String>> mainDatabase = StaticUtils.getGson().fromJson(main_db_json, HashMap.class);
                for (String key : mainDatabase.keySet()) {
                    for (String modelAsString : mainDatabase.get(key)) {
                        // Main database classes come from the FormBuilder database itself, which
                        // is cast to IModelClassProvider; a failed cast or lookup is caught by the
                        // outer catch.
                        Class<?> modelClass = ((IModelClassProvider) mFormBuilderRepo.getDatabase()).getModelClassByName(key);
                        Object model = StaticUtils.getGson().fromJson(modelAsString, modelClass);
                        mFormBuilderRepo.getDatabase().replace(model);
                    }
                    log("restored " + mainDatabase.get(key).size() + " entries in " + key);
                }
            }

            //save migration state
            CustomApplication.getSharedPreferencesManager().edit().putInt(v2_to_v3, 1).apply();
            logSuccess("Data restored without and issue");
            // Set only after both restores and the preference write succeed.
            mUpgraded = true;
        } catch (Exception e) {
            logError(e.getMessage());
            ExceptionReporter.handle(e);
        }
    }

    /**
     * Rebuilds the stored login and the app configurations after the data is restored. It reads
     * the current payload from CustomApplication, so that payload must be present.
     */
    private void refreshLogin() {
        // update logged in data
        LoginPayload epl = CustomApplication.getLoginPayload();
        // Copies every field of the existing payload except two: the fifth argument becomes the
        // current Unix timestamp plus 324000, and the seventh becomes the running app's version
        // code.
        LoginPayload payload = new LoginPayload(
                epl.userName,
                epl.fullName,
                epl.designation,
                epl.gender,
                SystemUtils.getUnixTs() + 324000L,
                epl.token,
                CustomApplication.getApplicationVersionCode(),
                epl.mode
        );
        // Saves the new payload both in the login table and in the application's in-memory copy,
        // so later reads from either source agree.
        mFormBuilderRepo.getLoginDao().setLoginPayload(payload);
        CustomApplication.setLoginPayload(payload);

        // update configurations, make backups of important keys
        Constants.AppConfigurations oldConfigurations = CustomApplication.getConfigurations();
        // Starts from the default configurations and carries over only the API host, member count
        // per QR and map tile provider from the old ones; every other setting goes back to its
        // default.
        Constants.AppConfigurations configurations = Constants.getDefaultConfigurations();
        // copy important values
        configurations.WEB_API_HOST = oldConfigurations.WEB_API_HOST;
        configurations.MEMBER_COUNT_PER_QR = oldConfigurations.MEMBER_COUNT_PER_QR;
        configurations.MAP_TILES_PROVIDER = oldConfigurations.MAP_TILES_PROVIDER;
        CustomApplication.setConfigurations(configurations);
    }

    /**
     * After a successful migration it opens the main menu, and finishAffinity closes this screen
     * and the activities below it in the task. Before that, it shows a connectivity alert.
     */
    private void returnToMainMenu(View v) {
        if (mUpgraded) {
            startActivity(new Intent(this, MainMenuActivity.class));
            finishAffinity();
        } else {
            mUXToolkit.alert("App Not Upgraded", "Please ensure stable internet connectivity and restart application");
        }
    }

    /**
     * Only the v2_to_v3 key with a logged-in payload can return true. Then the stored appVersion
     * must be null or under 30000 and the running version code at least 30000. A stored 29500 with
     * a running 30100 gives true; a stored 30100 gives false.
     */
    private static boolean isCandidateForUpdate(String key) {
        if (key.equals(v2_to_v3) && CustomApplication.getLoginPayload() != null) {
            return (CustomApplication.getLoginPayload().appVersion == null ||
                            CustomApplication.getLoginPayload().appVersion < 30000) &&
                    CustomApplication.getApplicationVersionCode() >= 30000;
        } else {
            return false;
        }
    }

    /**
     * Uploads a full copy of both old databases before anything local changes, and calls
     * onSuccessCallback only if the server replies with status 1. When either database file is
     * missing, it dismisses the progress dialog and returns without calling the callback.
     */
    private void backupOnline(
            String mainDbName,
            int mainDbVersion,
            String userDbName,
            int userDbVersion,
            Runnable onSuccessCallback) {
        log("Creating online data backup...");
        if (!this.getApplicationContext().getDatabasePath(mainDbName).exists()) {
            log(mainDbName + " Database not found");
            StaticUtils.getHandler().post(() -> mUXToolkit.dismissProgressDialogue());
            return;
        }
        if (!this.getApplicationContext().getDatabasePath(userDbName).exists()) {
            log(userDbName + " Database not found");
            StaticUtils.getHandler().post(() -> mUXToolkit.dismissProgressDialogue());
            return;
        }
        // The cache file name is fixed here so the response listener deletes the same file that
        // the request was saved to.
        String requestCacheFile = "request_" + SystemUtils.getUnixTs() + ".json";
        mFormRepo.executeDatabaseOperation(new IDatabaseOperation<String[]>() {
            @Override
            public String[] execute(ModelBasedDatabaseHelper database) {
                Gson gson = new GsonBuilder().create();
                Map<String, String> request = new HashMap<>();
                // The request carries the user name, the app version, both database names, and
                // both databases as JSON text.
                request.put("oid", CustomApplication.getUsername());
                request.put("version", CustomApplication.getApplicationVersion());
                request.put("user_db_name", userDbName);
                request.put("main_db_name", mainDbName);

                // user database
                // get all saved data from the user database
                Map<String, List<String>> userDb = new HashMap<>();
                try (ModelBasedDatabaseHelper udb = new ModelBasedDatabaseHelper(AppUpgradeActivity.this.getApplicationContext(), userDbName, userDbVersion) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {

                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                }) {
                    for (Class<?> model : MetaManifest.getInstance().getModels()) {
                        if (!model.equals(Assignment3.class)) {   // exclude assignments
                            try {
                                // Same table dump as in backupV2; a failing model is logged and
                                // skipped, and empty tables are left out.
                                List<?> result = udb.selectRows(model, null, null);
                                if (!result.isEmpty()) {
                                    userDb.put(model.getSimpleName(), convertObjectListToStringList(result));
                                }
                            } catch (Exception e) {
                                logError(e.getMessage());
                                ExceptionReporter.handle(e);
                            }
                        }
                    }
                }
                // main database
                // get all saved data from the main database
                Map<String, List<String>> mainDbMap = new HashMap<>();
                try (FormBuilderDatabase mainDb = new FormBuilderDatabase(AppUpgradeActivity.this.getApplicationContext(), mainDbName, mainDbVersion)) {
                    try {
                        // The main database is read whole through getAllData rather than through a
                        // fixed model list; a failure leaves mainDbMap empty or partly filled and
                        // the upload still goes ahead.
                        Map<String, List<?>> mdb = mainDb.getAllData();
                        for (String key : mdb.keySet()) {
                            mainDbMap.put(key, convertObjectListToStringList(mdb.get(key)));
                        }
                    } catch (Exception e) {
                        logError(e.getMessage());
                        ExceptionReporter.handle(e);
                    }
                }

                request.put("user_db_json", gson.toJson(userDb));
                request.put("main_db_json", gson.toJson(mainDbMap));
                String dbJson = gson.toJson(request);

                // save the json locally
                try {
                    FileManager.pathToFile("HIES", "backups", "online", "cache", requestCacheFile).inInternal().createIfNotExists();
                    FileManager.pathToFile("HIES", "backups", "online", "cache", requestCacheFile).inInternal().write(dbJson);
                    log("http request saved locally");
                } catch (Exception e) {
                    log(e.getMessage());
                    ExceptionReporter.handle(e);
                }

                // upload to server
                log("Uploading data backup to server...");
                // Posts the JSON as UTF-8 bytes to db_backup.php and parses the reply as a
                // WebResponse.
                StaticUtils.queueWebRequest(
                        AppUpgradeActivity.this,
                        new GsonWebRequest<>(
                                Request.Method.POST,
                                CustomApplication.makeWebApiUrl("db_backup.php"),
                                dbJson.getBytes(StandardCharsets.UTF_8),
                                WebResponse.class,
                                new Response.Listener<WebResponse>() {
                                    @Override
                                    public void onResponse(WebResponse response) {
                                        if (response.status == 1) {
                                            log("Created backup (online) successfully");
                                            // erase local copy
                                            FileManager.FileOperator request = FileManager.pathToFile(
                                                    "HIES", "backups", "online", "cache", requestCacheFile).inInternal();
                                            if (request.exists()) {
                                                request.delete();
                                            }
                                            // proceed
                                            new Thread(onSuccessCallback).start();
                                        } else {
                                            StaticUtils.getHandler().post(() -> {
                                                log("Failed to upload data backup to server, err: " + response.message);
                                            });
                                        }
                                        // The progress dialog is dismissed for every reply, both
                                        // status 1 and failure.
                                        StaticUtils.getHandler().post(() -> {
                                            mUXToolkit.dismissProgressDialogue();
                                        });
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        StaticUtils.getHandler().post(() -> {
                                            mUXToolkit.dismissProgressDialogue();
                                            if (error.getMessage() != null && error.getMessage().contains("timeout")) {
                                                log("Please check your internet connection and try again.");
                                            } else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                                                log("Please check your internet connection and try again.");
                                            } else {
                                                log(error.getMessage());
                                            }
                                        });
                                    }
                                }));
                return null;
            }
        });
    }

    /**
     * Turns each row into one JSON string with the shared Gson instance, calling
     * setupDataIntegrity first on Table rows. An empty list gives an empty list, and the order of
     * the rows is kept.
     */
    public static List<String> convertObjectListToStringList(List<?> sourceList) {
        List<String> targetList = new ArrayList<>();
        for (Object obj : sourceList) {
            if (obj instanceof Table) {
                ((Table) obj).setupDataIntegrity();
            }
            targetList.add(StaticUtils.getGson().toJson(obj));
        }
        return targetList;
    }

    /**
     * Adds a log line to the container through the handler from StaticUtils.getHandler(), so it
     * can be called from the database operation and from the callback thread alike.
     */
    private void log(String msg) {
        StaticUtils.getHandler().post(() -> {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.log_entry, container, false);
            tv.setText(">>  " + msg);
            container.addView(tv);
        });
    }

    /**
     * Same as log but sets the text colour; logError and logSuccess use red and green.
     */
    private void log(String msg, @ColorInt int color) {
        StaticUtils.getHandler().post(() -> {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.log_entry, container, false);
            tv.setText(">>  " + msg);
            tv.setTextColor(color);
            container.addView(tv);
        });
    }

    private void logError(String msg) {
        log(msg, Color.RED);
    }

    private void logSuccess(String msg) {
        log(msg, Color.GREEN);
    }
}
