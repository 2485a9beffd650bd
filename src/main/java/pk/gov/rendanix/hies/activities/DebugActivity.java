/*
 * Debug screen that fetches an issue record by id, from a private cache file when one exists or
 * else from the web API, and keeps its db_json text for a later restore. init prefills the host,
 * CNIC and gender fields from the app configuration and login payload, and handleImportResponse
 * then overwrites CNIC and gender with the issue's oid and enum_gender. The restore button only
 * proceeds once a loaded issue has set mIssueDbJson, and then shows a not-in-debug-mode toast.
 * DataImportOperation also uses this activity's progress dialogs, alerts and import button.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.models.online.IssueResponse;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.web.GsonWebRequest;

public class DebugActivity extends CustomActivity {
    FormRepository mRepository;
    FormBuilderRepository mFormBuilder;
    Button btnImport, btnRestore;
    EditText iid, host, cnic, gender;
    /**
     * Database JSON of the last loaded issue; it stays null until handleImportResponse runs, and
     * the restore button checks for that.
     */
    String mIssueDbJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setActivityTitle("TDS HIES | Debug Issue", "Import Database");

        init();
    }

    protected void init() {
        mRepository = FormRepository.getInstance(getApplication());
        mFormBuilder = FormBuilderRepository.getInstance(getApplication());

        iid = findViewById(R.id.et_issue_id);
        host = findViewById(R.id.et_host);
        host.setText(CustomApplication.getConfigurations().WEB_API_HOST);
        cnic = findViewById(R.id.et_cnic);
        cnic.setText(CustomApplication.getLoginPayload().userName);
        gender = findViewById(R.id.et_gender);
        gender.setText(String.valueOf(CustomApplication.getLoginPayload().gender));

        btnImport = findViewById(R.id.btnImport);
        btnRestore = findViewById(R.id.btnApply);

        btnImport.setOnClickListener(v -> {
            String issue = iid.getText().toString();
            // Only an empty id is rejected here; Integer.parseInt throws NumberFormatException for
            // text that is not a whole number.
            if (issue.isEmpty()) {
                mUXToolkit.toast("Specify issue id");
                return;
            }
            downloadIssue(Integer.parseInt(issue));
        });

        btnRestore.setOnClickListener(v -> {
            if (mIssueDbJson == null) {
                mUXToolkit.toast("No db_json data imported");
                return;
            }
            host.getText().toString();
            cnic.getText().toString();
            gender.getText().toString();
            mUXToolkit.toast("App not in debug mode");
        });
    }

    private static void applyApiHost(String apiHost, Constants.AppConfigurations conf) {
        conf.WEB_API_HOST = apiHost;
    }

    private void exitApplication(DialogInterface dialog, int which) {
        finishAffinity();
        System.exit(0);
    }

    // uses the locally cached issue if present, otherwise downloads it from the server
    private void downloadIssue(final int issue) {
        String json = null;
        // The cache file is HIES/.temp/issue_<id>.dat in private storage, e.g. issue_42.dat for id
        // 42.
        if (FileManager.pathToFile(new String[]{"HIES", ".temp", "issue_" + issue + ".dat"}).inPrivate().exists()) {
            json = FileManager.pathToFile(new String[]{"HIES", ".temp", "issue_" + issue + ".dat"}).inPrivate().read();
        }
        IssueResponse resp;
        // A cached file is used only if it is non-empty and parses to a response; otherwise the
        // download runs.
        if (json != null && !json.isEmpty() && (resp = StaticUtils.getGson().fromJson(json, IssueResponse.class)) != null) {
            handleImportResponse(issue, resp);
            return;
        }
        mUXToolkit.showProgressDialogue("Downloading issue from server");
        GsonWebRequest<IssueResponse> geoRequest = new GsonWebRequest<IssueResponse>(Request.Method.GET, CustomApplication.getHostWebAPI() + "get_issue.php?iid=" + issue, null, IssueResponse.class,
                (IssueResponse response) -> {
                    // Only a response with status 1 is cached and applied, so a later request for
                    // the same id is served from the file without the network.
                    if (response.status == 1) {
                        FileManager.pathToFile(new String[]{"HIES", ".temp", "issue_" + issue + ".dat"}).inPrivate().write(StaticUtils.getGson().toJson(response));
                        handleImportResponse(issue, response);
                        // Dialog and toast work is posted to the shared handler.
                        StaticUtils.getHandler().post(() -> {
                            mUXToolkit.dismissProgressDialogue();
                            mUXToolkit.toast("Issue imported from server");
                        });
                    } else {
                        StaticUtils.getHandler().post(() -> {
                            mUXToolkit.dismissProgressDialogue();
                            mUXToolkit.toast("Invalid ID or no issue exists");
                        });
                    }
                }, error -> {
            // Errors are matched in order: a timeout, then HTTP 404, then an unresolvable host;
            // any other error is shown with its own message.
            StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    if (error.getMessage() != null && error.getMessage().contains("timeout"))
                        mUXToolkit.alert("Connection Timeout", "Please check your internet connection and try again.");
                    else if (error.networkResponse != null && error.networkResponse.statusCode == 404)
                        mUXToolkit.alert("Not Found (404)", "Endpoint not found on server.");
                    else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host"))
                        mUXToolkit.alert("No Internet Connection", "Please check your internet connection and try again.");
                    else
                        mUXToolkit.alert("Unknown issue", error.getMessage());
                });
        });
        // Adding the request to the shared Volley queue sends it; the callbacks above run when it
        // completes.
        StaticUtils.getVolleyWebQueue(this).add(geoRequest);
    }

    private void handleImportResponse(int issue, IssueResponse response) {
        cnic.setText(response.oid);
        gender.setText(response.enum_gender);

        mIssueDbJson = response.db_json;
    }
}
