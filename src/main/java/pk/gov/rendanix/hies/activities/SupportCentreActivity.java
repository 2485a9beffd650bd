/*
 * Runs the support screen, which reports issues to the web API and fetches, stores and applies
 * server fixes. init wires the views: a block code selection refills the household spinner from
 * that block's assignments, and the first issue type shows the household and screen pickers that
 * submitIssue reads. submitIssue saves the contact number, packs the form and all of the user's
 * survey data into one JSON body and posts it. scanOnline downloads the fixes, writes them to
 * FIXES_FILE and lists them, and the scan-fixes button lists that same file without a network
 * call. Each listed fix, once confirmed, goes through applyFix.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.models.Table;
import pk.gov.rendanix.formbuilder.toolkits.UXToolkit;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.online.FixResponse;
import pk.gov.rendanix.hies.models.online.IssueResponse;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.web.GsonWebRequest;

/**
 * Reports an issue to the server, with the enumerator's survey data so that it can be looked into,
 * and applies the fixes the server has for this enumerator: a change of configurations (conf_fix,
 * for a block when it names a TARGET) and rows to write in the survey database (db_fix).
 */
public class SupportCentreActivity extends CustomActivity {
    // fixes received from the server, kept on the device
    private static final String[] FIXES_FILE = {"HIES", ".temp", "fixes.dat"};

    /**
     * Set in init and used for block codes, assignments, the user data sent with an issue and the
     * rows a fix writes.
     */
    FormRepository mFormRepo;
    Spinner spIssueType, spEbc, spHh, spScreen;
    EditText etSubject, etDescription, etContactNumber;
    /**
     * Both containers are toggled together by the issue type; submitIssue reads the visibility of
     * containerSpEbHh to decide whether the household fields belong in the report.
     */
    View containerSpEbHh, containerSpScreen;
    LinearLayout containerFixes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_centre);
        setActivityTitle("HIES Enumeration | Support Centre", "Report Issue");

        init();
    }

    private void init() {
        mFormRepo = FormRepository.getInstance(getApplication());

        etSubject = findViewById(R.id.et_issue_subject);
        etDescription = findViewById(R.id.et_issue_description);
        etContactNumber = findViewById(R.id.et_contact_number);
        // Pre-filled from the global string under the same key that submitIssue stores the number
        // under.
        etContactNumber.setText(CustomApplication.getGlobalString("PhoneNumber_" + CustomApplication.getUsername()));
        containerSpEbHh = findViewById(R.id.container_spEbHh);
        containerSpScreen = findViewById(R.id.container_spScreen);
        containerFixes = findViewById(R.id.container_fixes);

        // a problem is about a household and a screen, a query is not
        spIssueType = findViewById(R.id.sp_issue_type);
        spIssueType.setAdapter(makeAdapter(getResources().getStringArray(R.array.issue_categories)));
        spIssueType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first entry of the issue_categories array; every other
                // position hides both pickers, and their selections are then left out of the
                // report.
                containerSpEbHh.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                containerSpScreen.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spHh = findViewById(R.id.sp_hh);
        spEbc = findViewById(R.id.sp_ebc);
        // Each block code selection rebuilds the household spinner, so the household list always
        // belongs to the block shown.
        spEbc.setAdapter(makeAdapter(mFormRepo.getUtilsDao().getSimpleBlockCodes().toArray(new String[0])));
        spEbc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<String> households = new ArrayList<>();
                // One entry per assignment of the chosen block, in the order the DAO returns them;
                // a null HHNo would show as the text "null" through String.valueOf.
                for (PCD_FO pcd : mFormRepo.getAssignmentDao().getAllAssignmentsByBlockCode(parent.getItemAtPosition(position).toString()))
                    households.add(String.valueOf(pcd.getHHNo()));
                spHh.setAdapter(makeAdapter(households.toArray(new String[0])));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spScreen = findViewById(R.id.sp_screen);
        spScreen.setAdapter(makeAdapter(MetaManifest.getInstance().getSectionIdentifiers()));

        findViewById(R.id.btn_issue_submit).setOnClickListener(this::submitIssue);
        findViewById(R.id.btn_scan_fixes).setOnClickListener(v -> {
            // Offline path: reads the copy that scanOnline saved in private storage under the path
            // parts in FIXES_FILE, so fixes fetched once can be listed again without a connection.
            FileManager.FileOperator file = FileManager.pathToFile(FIXES_FILE).inPrivate();
            if (file.exists()) {
                // The file holds the JSON array scanOnline wrote, so it parses back into the same
                // FixResponse array.
                showFixes(StaticUtils.getGson().fromJson(file.read(), FixResponse[].class));
            } else {
                // Without the file showFixes is not called, so rows listed earlier stay on screen.
                mUXToolkit.toast("No fix on the device, scan online");
            }
        });
        findViewById(R.id.btn_scan_online).setOnClickListener(this::scanOnline);
    }

    private ArrayAdapter<String> makeAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, pk.gov.rendanix.formbuilder.R.layout.item_list_sp, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Builds and posts an issue report; only the subject is required, and the progress dialog it
     * opens is closed by either the response handler or alertError.
     */
    private void submitIssue(View v) {
        String subject = etSubject.getText().toString().trim();
        // Trimmed first, so a subject of only spaces, such as "   ", becomes "" and is rejected
        // before anything is saved or sent.
        if (subject.isEmpty()) {
            mUXToolkit.toast("Specify subject of the issue");
            return;
        }
        String contact = etContactNumber.getText().toString();
        // The number is saved before the request, so it is kept even when the report then fails.
        CustomApplication.getSharedPreferencesManager().edit().putString("PhoneNumber_" + CustomApplication.getUsername(), contact).apply();

        IssueResponse issue = new IssueResponse();
        issue.type = spIssueType.getSelectedItem().toString();
        issue.subject = subject;
        issue.description = etDescription.getText().toString();
        issue.contact = contact;
        // Block and household may be null when their spinners are empty; for example a block with
        // no assignments leaves the household spinner without items.
        if (containerSpEbHh.getVisibility() == View.VISIBLE) {
            issue.ebcode = spEbc.getSelectedItem() != null ? spEbc.getSelectedItem().toString() : null;
            issue.hhno = spHh.getSelectedItem() != null ? spHh.getSelectedItem().toString() : null;
            issue.section = spScreen.getSelectedItem().toString();
        }
        issue.oid = CustomApplication.getUsername();
        issue.enum_gender = String.valueOf(CustomApplication.getLoginPayload().gender);
        issue.version = CustomApplication.getApplicationVersion();
        // The whole user data set from BackupActivity.getUserData is serialized to a JSON string
        // and carried as one field, so the body is JSON with a JSON string inside.
        issue.db_json = StaticUtils.getGson().toJson(BackupActivity.getUserData(mFormRepo));

        mUXToolkit.showProgressDialogue("Reporting issue...");
        // The POST body is the issue as UTF-8 JSON bytes; the reply is parsed into the same
        // IssueResponse class and read for status, id and message.
        StaticUtils.queueWebRequest(this, new GsonWebRequest<>(
                Request.Method.POST,
                CustomApplication.makeWebApiUrl("report_issue.php"),
                StaticUtils.getGson().toJson(issue).getBytes(StandardCharsets.UTF_8),
                IssueResponse.class,
                response -> StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    // status is boxed, so the null check comes first to avoid unboxing null;
                    // anything other than 1, including a missing status, counts as failure.
                    if (response.status != null && response.status == 1) {
                        // Only subject and description are cleared; the contact number and the
                        // pickers keep their values for the next report.
                        etSubject.setText("");
                        etDescription.setText("");
                        mUXToolkit.alert("Issue Reported", "Your issue is reported with ID <b>" + response.id + "</b>, please quote it when you contact support.");
                    } else {
                        mUXToolkit.alert("Request Failed", "Failed to report the issue, err: " + response.message);
                    }
                }),
                error -> alertError(mUXToolkit, error)));
    }

    private void scanOnline(View v) {
        // GET with the username and version code in the query string and no body; the reply is an
        // array of fixes.
        mUXToolkit.showProgressDialogue("Scanning fixes on server...");
        StaticUtils.queueWebRequest(this, new GsonWebRequest<>(
                Request.Method.GET,
                CustomApplication.getHostWebAPI() + "get_fixes.php?oid=" + CustomApplication.getUsername()
                        + "&version=" + CustomApplication.getApplicationVersionCode(),
                null,
                FixResponse[].class,
                response -> StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    // Written before showing, so the scan-fixes button later lists exactly this
                    // reply; an empty array is written too, replacing older fixes.
                    FileManager.pathToFile(FIXES_FILE).inPrivate().write(StaticUtils.getGson().toJson(response));
                    showFixes(response);
                }),
                error -> alertError(mUXToolkit, error)));
    }

    /**
     * Static with the toolkit passed in, so it needs no activity instance. It matches the error
     * message by substring in a fixed order: a message containing "timeout" gives the timeout
     * alert even if it also names an unresolved host, and a null message skips both checks and
     * falls to the generic alert.
     */
    static void alertError(UXToolkit ux, VolleyError error) {
        StaticUtils.getHandler().post(() -> {
            ux.dismissProgressDialogue();
            if (error.getMessage() != null && error.getMessage().contains("timeout")) {
                ux.alert("Connection Timeout", "Please check your internet connection and try again.");
            } else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                ux.alert("No Internet Connection", "Please check your internet connection and try again.");
            } else {
                ux.alert("Request Failed", "err code: " + error.toString() + " | " + error.getMessage());
            }
        });
    }

    private void showFixes(FixResponse[] fixes) {
        // Cleared first, so a new scan replaces the list rather than adding to it, also when the
        // new list is empty.
        containerFixes.removeAllViews();
        if (fixes.length == 0) {
            mUXToolkit.toast("No fix available");
            return;
        }
        for (FixResponse fix : fixes) {
            View item = getLayoutInflater().inflate(R.layout.item_fix, containerFixes, false);
            ((TextView) item.findViewById(R.id.tv_title)).setText(fix.title);
            ((TextView) item.findViewById(R.id.tv_desc)).setText(fix.description);
            // Each row's lambda captures its own fix and button, so confirming applies only that
            // fix.
            item.findViewById(R.id.btn_fix).setOnClickListener(btn -> mUXToolkit.confirm("Apply Fix",
                    "Are you sure you want to apply <b>" + fix.title + "</b>?", new UXEvent.ConfirmDialogue() {
                        @Override
                        public void onOK(DialogInterface dialog, int which) {
                            // The button is disabled only after a successful apply; a failed fix
                            // stays clickable for another try, and a rescan rebuilds every row
                            // with enabled buttons.
                            if (applyFix(fix)) btn.setEnabled(false);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog, int which) {
                        }
                    }));
            containerFixes.addView(item);
        }
    }

    /**
     * Applies the configuration part first, then the database part; either may be absent, and a
     * fix with neither still reports success. Any exception ends the attempt with a Fix Failed
     * alert and false, but a configuration change already set, or rows written before the failing
     * one, stay in place.
     */
    private boolean applyFix(FixResponse fix) {
        try {
            if (fix.conf_fix != null && !fix.conf_fix.isEmpty()) {
                // the fix's values over the current configurations
                JsonObject conf = StaticUtils.getGson().toJsonTree(CustomApplication.getConfigurations()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : StaticUtils.getGson().fromJson(fix.conf_fix, JsonObject.class).entrySet())
                    conf.add(entry.getKey(), entry.getValue());
                // Keys that match no AppConfigurations field are dropped when Gson maps the tree
                // back.
                CustomApplication.setConfigurations(StaticUtils.getGson().fromJson(conf, Constants.AppConfigurations.class));
            }
            if (fix.db_fix != null && !fix.db_fix.isEmpty()) {
                // db_fix maps a model name to a list of row objects; with Object as the value
                // type, Gson reads JSON numbers as Double.
                Map<String, List<Map<String, Object>>> database = StaticUtils.getGson().fromJson(fix.db_fix,
                        new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
                for (String model : database.keySet()) {
                    for (Map<String, Object> row : database.get(model)) {
                        // The class is looked up by model name and created through its no-argument
                        // constructor for every row, then filled from the row map before
                        // replaceOrThrow writes it.
                        Table table = (Table) MetaManifest.getInstance().getModelClassByName(model).newInstance();
                        table.init(row);
                        mFormRepo.getDatabase().replaceOrThrow(table);
                    }
                }
            }
            mUXToolkit.alert("Fix Applied", "<b>" + fix.title + "</b> is applied.");
            return true;
        } catch (Exception e) {
            mUXToolkit.alert("Fix Failed", e.getMessage());
            return false;
        }
    }
}
