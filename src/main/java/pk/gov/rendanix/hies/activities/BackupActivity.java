/*
 * Builds one AP_Backup that holds both databases as JSON, then either writes it to a public file
 * or posts it to the web API, and after success records a BackupHistory row in the main database.
 * After each new row the history list is rebuilt from that table, with local and online entries in
 * separate containers. A backup is built afresh each time a button is tapped, so it holds the data
 * of that moment.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.BackupHistory;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.online.AP_Backup;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.web.GsonWebRequest;

/**
 * Backs up the main database and the enumerator's survey database, into a file on the device or
 * to the server (db_backup.php, as the upgrade does), and lists the backups made.
 */
public class BackupActivity extends CustomActivity {
    FormBuilderRepository mFormBuilderRepo;
    FormRepository mFormRepo;
    LinearLayout localBackupContainer, onlineBackupContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setActivityTitle("HIES Enumeration | Data Backup", "Backup");

        init();
    }

    private void init() {
        mFormBuilderRepo = FormBuilderRepository.getInstance(getApplication());
        mFormRepo = FormRepository.getInstance(getApplication());

        // The containers are looked up before populateHistory, which clears and refills them.
        localBackupContainer = findViewById(R.id.local_backup_container);
        onlineBackupContainer = findViewById(R.id.online_backup_container);
        findViewById(R.id.btn_backup_local).setOnClickListener(this::backupLocal);
        findViewById(R.id.btn_backup_online).setOnClickListener(this::backupOnline);

        populateHistory();
    }

    /**
     * All rows of the enumerator's survey database, keyed by model name.
     */
    static Map<String, List<?>> getUserData(FormRepository repository) {
        Map<String, List<?>> data = new HashMap<>();
        // The model list comes from MetaManifest, so a table not listed there is left out of the
        // backup.
        for (Class<?> model : MetaManifest.getInstance().getModels()) {
            List<?> rows = repository.getDatabase().selectRows(model);
            // A model with no rows gets no key at all, rather than an empty list.
            if (!rows.isEmpty())
                data.put(model.getSimpleName(), rows);
        }
        return data;
    }

    // a database in the form db_backup.php takes: {model: [row as json]}
    private static String toJson(Map<String, List<?>> data) {
        // Each row becomes its own JSON string, so the result is JSON whose values are lists of
        // JSON text, with the rows escaped inside it.
        Map<String, List<String>> db = new HashMap<>();
        for (String key : data.keySet())
            db.put(key, AppUpgradeActivity.convertObjectListToStringList(data.get(key)));
        return StaticUtils.getGson().toJson(db);
    }

    private AP_Backup createBackup() {
        AP_Backup backup = new AP_Backup();
        backup.oid = CustomApplication.getUsername();
        backup.version = CustomApplication.getApplicationVersion();
        // The creation timestamp also makes the local file name, as in backup_<ts>.json.
        backup.ts_created = SystemUtils.getUnixTs();
        backup.main_db_name = mFormBuilderRepo.getDatabase().getDatabaseName();
        backup.main_db_json = toJson(mFormBuilderRepo.getDatabase().getAllData());
        backup.user_db_name = mFormRepo.getDatabase().getDatabaseName();
        backup.user_db_json = toJson(getUserData(mFormRepo));
        return backup;
    }

    private void backupLocal(View v) {
        AP_Backup backup = createBackup();
        String file = "backup_" + backup.ts_created + ".json";
        // The file goes under the public path HIES/backups/local, the same relative path that the
        // history row and the alert show.
        FileManager.pathToFile("HIES", "backups", "local", file).inPublic().write(StaticUtils.getGson().toJson(backup));
        addHistory("local", "HIES/backups/local/" + file);
        mUXToolkit.alert("Backup Created", "Data is saved in <b>HIES/backups/local/" + file + "</b>");
    }

    private void backupOnline(View v) {
        mUXToolkit.showProgressDialogue("Uploading data backup to server...");
        // The backup is built and serialized on the calling thread as the request is queued; the
        // response is handled through StaticUtils' handler.
        StaticUtils.queueWebRequest(this, new GsonWebRequest<>(
                Request.Method.POST,
                CustomApplication.makeWebApiUrl("db_backup.php"),
                StaticUtils.getGson().toJson(createBackup()).getBytes(StandardCharsets.UTF_8),
                AP_Backup.class,
                response -> StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    // Only status 1 counts as success; a missing status or any other value shows
                    // the server's message. For an online backup the history path holds the id the
                    // server returned.
                    if (response.status != null && response.status == 1) {
                        addHistory("online", String.valueOf(response.id));
                        mUXToolkit.alert("Backup Created", "Data backup is uploaded to server.");
                    } else {
                        mUXToolkit.alert("Backup Failed", "Failed to upload data backup to server, err: " + response.message);
                    }
                }),
                error -> SupportCentreActivity.alertError(mUXToolkit, error)));
    }

    private void addHistory(String location, String path) {
        BackupHistory history = new BackupHistory();
        history.type = 0; // made by hand
        history.location = location;
        history.path = path;
        history.setupDataIntegrity();
        // populateHistory then reads the table again, so the new row is shown at the top.
        mFormBuilderRepo.getDatabase().insert(history);
        populateHistory();
    }

    private void populateHistory() {
        localBackupContainer.removeAllViews();
        onlineBackupContainer.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        // Newest first; rows with the same timestamp are ordered by aid, the later insert first.
        for (BackupHistory history : mFormBuilderRepo.getDatabase().selectRowsBySQL(BackupHistory.class,
                "SELECT * FROM BackupHistory ORDER BY ts_created DESC, aid DESC", null)) {
            // Any location other than "online" is listed with the local backups.
            LinearLayout container = "online".equals(history.location) ? onlineBackupContainer : localBackupContainer;
            // The row text joins the creation time (seconds times 1000, since Date takes
            // milliseconds), the backup type name and the path, separated by " | ".
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_backup_row, container, false);
            // rows migrated from version 2 may have no type
            row.setText(format.format(new Date(history.ts_created * 1000)) + " | "
                    + (history.type != null ? MetaManifest.backupType[history.type] : "-") + " | " + history.path);
            container.addView(row);
        }
    }
}
