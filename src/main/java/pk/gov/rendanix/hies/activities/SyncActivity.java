/*
 * Screen that moves survey data between the device and a web API: it imports household assignments
 * and block boundaries into the local database and uploads completed households. Each action
 * starts from a button wired in init, shows a progress dialog, and queues a request on the shared
 * Volley queue. Its response listener writes results through FormRepository, then dismisses the
 * dialog and alerts through handler posts. Assignment import also refreshes the imported-blocks
 * table, which populateImportedBlocksTable fills from the database at startup. Upload writes
 * server ids back onto local rows.
 */
package pk.gov.rendanix.hies.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.database.HouseholdDataProvider;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.online.Assignment3;
import pk.gov.rendanix.hies.models.online.BlockBoundary;
import pk.gov.rendanix.hies.models.online.SyncResponse;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.web.GsonWebRequest;

public class SyncActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init's findViewById calls would
        // otherwise return null.
        super.setContentView(R.layout.activity_sync);

        this.setActivityTitle("HIES Enumeration | Data Import & Export", "Data Management");

        init();
    }

    /**
     * Single Volley queue created in init and shared by the upload, assignment and boundary
     * requests.
     */
    RequestQueue webRequestQueue;
    FormBuilderRepository mFormBuilderRepo;
    /**
     * Repository for every local read and write on this screen: household selection, PCD_FO rows,
     * boundaries and sid updates.
     */
    FormRepository mFormRepo;
    Button btnImportGeo, btnBackupLocal, btnUpload, btnImport, btnBackupOnline;

    /**
     * Creates the queue and repositories before wiring the buttons, since the click handlers and
     * the table population read these fields.
     */
    private void init() {

        webRequestQueue = Volley.newRequestQueue(this);
        mFormBuilderRepo = FormBuilderRepository.getInstance(getApplication());
        mFormRepo = FormRepository.getInstance(getApplication());

        btnImport = this.findViewById(R.id.btn_import);
        btnImport.setOnClickListener(this::importAssignment);

        btnImportGeo = this.findViewById(R.id.btn_import_geo);
        btnImportGeo.setOnClickListener(this::importGeo);

        btnUpload = findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this::upload);

        // finish() after starting BackupActivity removes this screen, so leaving the backup screen
        // does not come back here.
        this.findViewById(R.id.btn_backup).setOnClickListener(v -> {
            Intent intent = new Intent(this, BackupActivity.class);
            startActivity(intent);
            finish();
        });

        // Shows already stored assignments, so the table is filled before any import.
        populateImportedBlocksTable();
    }

    /**
     * Collects completed households, asks for confirmation, and POSTs them as one JSON array. The
     * server answers with an array of SyncResponse entries, each reported by its message as
     * HH-<message>.
     */
    private void upload(View btn) {

        List<Map<String, List<?>>> allData = HouseholdDataProvider.getAllCompletedHH(mFormRepo);

        // Null and empty both mean nothing to send, so no dialog or request is started.
        if (allData == null || allData.isEmpty()) {
            mUXToolkit.alert("No Data", "There is no household ready <small>(Refused, Non-Contacted or any other status)</small> in any block to upload.");
            return;
        }


        mUXToolkit.confirm("Upload Data", "Are you sure you want to upload all of the completed households data to server? it will include Households marked <u>Refused</u> and <u>Non-Contacted</u>. Once data is synced you won't be able to Update any household data.", new UXEvent.ConfirmDialogue() {
            @Override
            public void onOK(DialogInterface dialog, int which) {

                mUXToolkit.showProgressDialogue("Uploading data...");

                // allData was captured at the click, so households completed between the tap and
                // OK are not included; the body is sent as UTF-8 bytes.
                Gson gson = StaticUtils.getGson(true);
                String requestBodyString = gson.toJson(allData);
                byte[] requestBody = requestBodyString.getBytes(StandardCharsets.UTF_8);

                String url = CustomApplication.getHostWebAPI() + "sync_entries_multi.php/";

                GsonWebRequest<SyncResponse[]> geoRequest = new GsonWebRequest<>(
                        Request.Method.POST,
                        url,
                        requestBody,
                        SyncResponse[].class,
                        response -> {

                            // An empty array means the server synced nothing, and it gets its own
                            // alert in the else branch.
                            if (response.length > 0) {


                                // Each entry lands in exactly one of ok or failed, so the three
                                // alert branches below cover every non-empty response.
                                List<String> ok = new ArrayList<>();
                                List<String> failed = new ArrayList<>();
                                for (SyncResponse sr : response) {
                                    if (sr.status == 1) {  // successfully synced household

                                        // store the server ids against the local ids of each synced row
                                        for (String tbl : sr.ids.keySet()) {
                                            // Each pair is [local aid, server id]. For example,
                                            // [5, 901] sets sid = 901 on the row of table tbl
                                            // whose aid is 5. A null array for a table is skipped.
                                            int[][] ids = sr.ids.get(tbl);
                                            if (ids != null) {
                                                for (int[] id : ids) {
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("sid", id[1]);
                                                    mFormRepo.getDatabase().getWritableDatabase().update(tbl, cv, "aid = ?", new String[]{String.valueOf(id[0])});
                                                }
                                            }
                                        }
                                        ok.add("HH-" + sr.message);
                                    } else {
                                        // Failures keep the server backtrace, so the alert shows
                                        // why each household was rejected.
                                        failed.add("<u><b>HH-" + sr.message + "</b></u> : " + sr.backtrace);
                                    }
                                }

                                // The sid updates above have all run before this posted block
                                // dismisses the dialog.
                                StaticUtils.getHandler().post(() -> {

                                    mUXToolkit.dismissProgressDialogue();

                                    // Example: 3 entries with 2 ok and 1 failed skip this branch
                                    // and show the partial alert; 3 ok entries show success.
                                    if (ok.size() == response.length) {
                                        String msg = "Request is completed successfully.<br /><br /><b>Below Households are synced</b><br />" + String.join(", ", ok);
                                        mUXToolkit.alert("Operation Successful", msg);
                                    } else if (!ok.isEmpty() && !failed.isEmpty()) {
                                        String msg = "Request is partially successful. <br /><br /><b>Below Households are synced</b><br />"
                                                + String.join(", ", ok)
                                                + "<br /><br /><b>Below Household failed to sync</b><br />"
                                                + String.join("<br />", failed);
                                        mUXToolkit.alert("Operation Partially Completed", msg);
                                    } else if (ok.isEmpty() && failed.size() == response.length) {
                                        mUXToolkit.alert("Operation Failed", "Failed to sync any household. Reason(s) of failure specified below <br /></br />" + String.join("<br />", failed));
                                    }
                                });

                            } else {
                                StaticUtils.getHandler().post(() -> {
                                    mUXToolkit.dismissProgressDialogue();
                                    mUXToolkit.alert("No Response", "No data returned from server, Kindly make sure if there is any candidate block in which all households are completed and not synced.");
                                });
                            }
                        }, error -> {
                    // Errors are sorted by message substring (timeout, unresolved host), otherwise
                    // the raw error text is shown; a null message falls to the last branch.
                    StaticUtils.getHandler().post(() -> {
                        mUXToolkit.dismissProgressDialogue();
                        if (error.getMessage() != null && error.getMessage().contains("timeout")) {
                            mUXToolkit.alert("Connection Timeout", "Please check your internet connection and try again.");
                        } else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                            mUXToolkit.alert("No Internet Connection", "Please check your internet connection and try again.");
                        } else {
                            mUXToolkit.alert("Request Failed", "err code: " + error.toString() + " | " + error.getMessage());
                        }
                    });
                });

                webRequestQueue.add(geoRequest);
            }

            // Cancelling sends nothing and leaves local data untouched.
            @Override
            public void onCancel(DialogInterface dialog, int which) {
            }
        });

    }

    /**
     * Downloads this user's assignments as Assignment3 records and turns each new household into a
     * PCD_FO row. It then decides which rows start active in each block, stores them and refreshes
     * the table. Token and user name are read from CustomApplication.getLoginPayload() at the
     * moment of the tap.
     */
    private void importAssignment(View btn) {

        mUXToolkit.showProgressDialogue("Importing Assignments...");

        String url = "http://survey-api.example/Home/GetAssigments?" +
                "Token=" + CustomApplication.getLoginPayload().token +
                "&nic=" + CustomApplication.getLoginPayload().userName +
                "&role=1&version=" + CustomApplication.getApplicationVersionCode();

        GsonWebRequest<Assignment3[]> assignmentRequest = new GsonWebRequest<>(
                Request.Method.GET,
                url,
                null,
                Assignment3[].class,
                response -> {

                    // One-element arrays keep the counts mutable while staying effectively final,
                    // which the nested alert lambda needs in order to read them.
                    int[] newFetchedAssignmentCount = {0};
                    int[] receivedCount = {response.length};

                    if (response.length > 0) {

                        // assignments groups new rows by block code, activeAssignments counts
                        // status-1 rows per block, and reImports caches each block's
                        // ALLOW_RE_IMPORT as read before it is cleared.
                        Map<String, List<PCD_FO>> assignments = new HashMap<>();
                        Map<String, Integer> activeAssignments = new HashMap<>();
                        Map<String, Boolean> reImports = new HashMap<>();

                        for (Assignment3 asgn : response) {

                            // The configuration is read and cleared only on a block's first record
                            // in this response, so later records of that block still see the
                            // original flag through reImports.
                            if (!reImports.containsKey(asgn.blockcode)) {
                                Constants.AppConfigurations blockConf = CustomApplication.getConfigurations(asgn.blockcode);
                                reImports.put(asgn.blockcode, blockConf.ALLOW_RE_IMPORT);
                                // setting false after once list is populated for this cycle
                                blockConf.ALLOW_RE_IMPORT = false;
                                CustomApplication.setConfigurations(blockConf);
                            }

                            // A household already exists when a PCD_FO row has the same EBCode and
                            // HHNo (the record's hhCid).
                            PCD_FO pcd = mFormRepo.getDatabase().selectRow(PCD_FO.class, "EBCode = ? AND HHNo = ?", new String[]{asgn.blockcode, String.valueOf(asgn.hhCid)});
                            // Existing households are skipped unless their block allowed
                            // re-import; in that case they are rebuilt and written again.
                            if (pcd != null && Boolean.FALSE.equals(reImports.get(asgn.blockcode))) {
                                continue;
                            }
                            newFetchedAssignmentCount[0]++;

                            // Position among the block's new rows so far; households skipped above
                            // do not advance it.
                            int assignmentCounter = 0;
                            if (assignments.get(asgn.blockcode) != null) {
                                assignmentCounter = Objects.requireNonNull(assignments.get(asgn.blockcode)).size();
                            }

                            // Example: a block's first new household gets 0, the second 1, the
                            // third 0, so about half of each block starts active.
                            int status = assignmentCounter % 2; // alternate households: 1 active, 0 locked

                            PCD_FO obj = new PCD_FO();
                            obj.sid = asgn.id;
                            obj.Province = asgn.province;
                            obj.District = asgn.district;
                            obj.Tehseel = asgn.tehsil;
                            obj.Urban_Rural = asgn.ur;
                            // Four parts are joined with commas; a null part appears as the text
                            // null, per Java string concatenation.
                            obj.Address = asgn.village + ", " + asgn.circle + ", " + asgn.area + ", " + asgn.streetNam;
                            obj.FO_Office = asgn.foId;

                            obj.currentGeo = asgn.currentGeo;
                            obj.markedGeo = asgn.markedGeo;
                            obj.Latitude = asgn.y;
                            obj.Longitude = asgn.x;

                            obj.startLongitude = asgn.startlongi;
                            obj.startLatitude = asgn.startlatit;
                            obj.startAltitude = asgn.startaltit;

                            obj.HeadName = asgn.headName;
                            obj.cnic = asgn.cnic;
                            obj.PhoneNumber = asgn.phoneNumb;
                            obj.maleMembers = asgn.male;
                            obj.femaleMembers = asgn.female;
                            obj.transgenderMembers = asgn.trangender;
                            obj.totalMembers = asgn.totalpop;
                            obj.PCode = asgn.prcode;
                            obj.EBCode = asgn.blockcode;
                            // Assignee holds a small JSON object with the male and female
                            // enumerator NICs.
                            obj.Assignee = "{\"male\":\"" + asgn.maleEnumeratorNic + "\",\"female\":\"" + asgn.femaleEnumeratorNic + "\"}";
                            obj.Assigner = asgn.assignedBy;
                            obj.DBegin = asgn.assignedDate;
                            obj.DEnd = asgn.assignedDate2;
                            obj.DAssigned = asgn.assignmentDate;
                            obj.HHSNo = asgn.hhSno;
                            obj.HHNo = asgn.hhCid;
                            obj.StructureNo = asgn.structurCid;
                            obj.UnitNo = asgn.unitCid;
                            obj.UnitType = asgn.unittype;
                            obj.Quarter = asgn.quarter;
                            obj.status = status;
                            obj.householdUid = asgn.householdUid;

                            if (assignments.containsKey(obj.getEBCode())) {
                                Objects.requireNonNull(assignments.get(obj.getEBCode())).add(obj);
                            } else {
                                List<PCD_FO> pcdFos = new ArrayList<>();
                                pcdFos.add(obj);
                                assignments.put(obj.getEBCode(), pcdFos);
                            }

                            // Active counts are taken here, before the unlock pass, which reads
                            // them as each block's starting active total.
                            if (obj.status == 1) {
                                if (activeAssignments.containsKey(obj.getEBCode())) {
                                    int activeCount = Objects.requireNonNull(activeAssignments.get(obj.getEBCode()));
                                    activeAssignments.put(obj.getEBCode(), activeCount + 1);
                                } else {
                                    activeAssignments.put(obj.getEBCode(), 1);
                                }
                            }
                        }

                        // Second pass per block. Urban (Urban_Rural 1) and rural (2) blocks get
                        // extra locked households unlocked when they start with too few active
                        // ones. The type is read from the block's first row, and a null value
                        // there throws NullPointerException.
                        for (String bc : assignments.keySet()) {

                            List<PCD_FO> pcdFos = assignments.get(bc);
                            Integer activeInBlock = activeAssignments.get(bc);
                            int activeAssignmentCount = activeInBlock != null ? activeInBlock : 0;

                            // unlock alternate locked households until the block has enough active ones
                            if (Objects.requireNonNull(pcdFos.get(0).Urban_Rural) == 1 && activeAssignmentCount < (response.length > 16 ? 16 : 8)) {

                                // Example: an urban block of 10 new rows in a 20-record response
                                // starts with 5 active. 5 < 16, so the pass runs, and desired = 8
                                // - 5 = 3 because the block itself has no more than 16 rows.
                                int desired = (pcdFos.size() > 16 ? 16 : 8) - activeAssignmentCount;

                                int hh_unlocked = 0;
                                int hh_counter = 0;

                                // Only every other locked row is unlocked. With locked rows at
                                // positions 0, 2, 4, 6, 8, the counter hits the odd values 1, 3, 5
                                // at positions 0, 4, 8. That unlocks 3 rows and leaves 8 active.
                                for (PCD_FO pcd : pcdFos) {
                                    if (hh_unlocked == desired) break;
                                    if (pcd.status == 0) {
                                        hh_counter++;
                                        if (hh_counter % 2 != 0) {
                                            pcd.status = 1;
                                            hh_unlocked++;
                                        }
                                    }
                                }
                            }
                            // Rural blocks use the same scheme with limits 12 and 6 instead of 16
                            // and 8; other Urban_Rural values keep their alternating statuses.
                            if (Objects.requireNonNull(pcdFos.get(0).Urban_Rural) == 2 && activeAssignmentCount < (response.length > 12 ? 12 : 6)) {

                                int desired = (pcdFos.size() > 12 ? 12 : 6) - activeAssignmentCount;

                                int hh_unlocked = 0;
                                int hh_counter = 0;

                                for (PCD_FO pcd : pcdFos) {
                                    if (hh_unlocked == desired) break;
                                    if (pcd.status == 0) {
                                        hh_counter++;
                                        if (hh_counter % 2 != 0) {
                                            pcd.status = 1;
                                            hh_unlocked++;
                                        }
                                    }
                                }
                            }
                        }

                        // Rows are written only after both passes, so stored statuses include the
                        // unlocks. Each block's table row is refreshed after its rows are written,
                        // so its count includes them.
                        for (List<PCD_FO> pcdFos : assignments.values()) {
                            for (PCD_FO pcd : pcdFos) {
                                mFormRepo.getDatabase().replace(pcd);
                            }
                            showImportedBlocksInTable(pcdFos);
                        }

                        StaticUtils.getHandler().post(() -> {

                            mUXToolkit.dismissProgressDialogue();

                            // The received count covers every record in the response. The new
                            // count excludes records skipped as existing but includes re-imported
                            // ones.
                            String msg = String.valueOf(receivedCount[0]) + " households fetched from server from which " + String.valueOf(newFetchedAssignmentCount[0]) + " new assignments are created.";
                            mUXToolkit.alert("Operation Successful", msg);
                        });

                    } else {
                        StaticUtils.getHandler().post(() -> {
                            mUXToolkit.dismissProgressDialogue();
                            mUXToolkit.alert("No New Assignment", "No new assignment received from server, Kindly contact supervisor for assignments.");
                        });
                    }

                }, error -> {
            StaticUtils.getHandler().post(() -> {
                mUXToolkit.dismissProgressDialogue();
                if (error.getMessage() != null && error.getMessage().contains("timeout")) {
                    mUXToolkit.alert("Connection Timeout", "Please check your internet connection and try again.");
                } else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                    mUXToolkit.alert("No Internet Connection", "Please check your internet connection and try again.");
                } else {
                    // Shows the HTTP status when a network response exists, otherwise the text
                    // null.
                    mUXToolkit.alert("Failed to import assignments", "err code: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.networkResponse) + " | " + error.getMessage());
                }
            });

        });

        webRequestQueue.add(assignmentRequest);

    }

    /**
     * Fetches boundaries for every block already stored locally, in one request, and writes them
     * with replace.
     */
    private void importGeo(View view) {

        mUXToolkit.showProgressDialogue("Importing boundaries...");

        List<String> blockCodes = mFormRepo.getUtilsDao().getSimpleBlockCodes();
        // Without local blocks there is nothing to ask for, so the dialog is closed and a toast
        // asks for blocks to be imported first.
        if (blockCodes == null || blockCodes.isEmpty()) {
            mUXToolkit.dismissProgressDialogue();
            mUXToolkit.toast("Import block first before importing boundaries.");
            return;
        }

        // Block codes are joined into one query parameter; for example, A1 and B2 become
        // blockCodes=A1,B2.
        String url = "http://survey-api.example/Home/GetGeoJsonByBlockCodes?" +
                "Token=" + CustomApplication.getLoginPayload().token +
                "&blockCodes=" + String.join(",", blockCodes) +
                "&version=" + CustomApplication.getApplicationVersionCode();

        GsonWebRequest<BlockBoundary[]> geoRequest = new GsonWebRequest<>(
                Request.Method.GET,
                url,
                null,
                BlockBoundary[].class,
                response -> {

                    // A null or empty array stores nothing and is reported as no response.
                    if (response != null && response.length > 0) {
                        mFormRepo.getDatabase().replace(response);

                        StaticUtils.getHandler().post(() -> {

                            mUXToolkit.dismissProgressDialogue();
                            mUXToolkit.alert("Operation Successful", "Boundaries imported successfully.");
                        });

                    } else {
                        StaticUtils.getHandler().post(() -> {
                            mUXToolkit.dismissProgressDialogue();
                            mUXToolkit.alert("No Response", "No data returned from server, Kindly make sure if you have latest version of the application");
                        });
                    }
                }, error -> {
            StaticUtils.getHandler().post(() -> {
                mUXToolkit.dismissProgressDialogue();
                if (error.getMessage() != null && error.getMessage().contains("timeout")) {
                    mUXToolkit.alert("Connection Timeout", "Please check your internet connection and try again.");
                } else if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
                    mUXToolkit.alert("No Internet Connection", "Please check your internet connection and try again.");
                } else {
                    mUXToolkit.alert("Failed to download boundaries", "err code: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.networkResponse) + " | " + error.getMessage());
                }
            });

        });

        webRequestQueue.add(geoRequest);

    }

    /**
     * Builds one table row per stored block code, with a household count from getCount and dates
     * from one PCD_FO row of that block. Called from init; showImportedBlocksInTable later updates
     * these rows after imports.
     */
    private void populateImportedBlocksTable() {

        List<String> blocks = mFormRepo.getUtilsDao().getSimpleBlockCodes();
        if (blocks == null || blocks.isEmpty()) return;

        TableLayout container = this.findViewById(R.id.table_hh_data);

        for (String bc : blocks) {

            long count = mFormRepo.getDatabase().getCount(PCD_FO.class, "EBCode = ?", bc);
            // LIMIT 1 is appended to the where clause, so only one row's dates are read and shown
            // for the block.
            PCD_FO pcd = mFormRepo.getDatabase().selectRow(PCD_FO.class, "EBCode = ? LIMIT 1", new String[]{bc});
            // Inflated with attachToRoot false and then added explicitly with addView below.
            TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.item_row_imported_blocks, container, false);

            ((TextView) tr.findViewById(R.id.td_bc)).setText(bc);
            ((TextView) tr.findViewById(R.id.td_assign_date)).setText(String.valueOf(pcd.DAssigned));
            ((TextView) tr.findViewById(R.id.td_start_date)).setText(String.valueOf(pcd.DBegin));
            ((TextView) tr.findViewById(R.id.td_end_date)).setText(String.valueOf(pcd.DEnd));
            ((TextView) tr.findViewById(R.id.td_households)).setText(String.valueOf(count));

            container.addView(tr);
        }
    }

    /**
     * Groups the given rows by block. For each block it updates the matching table row or adds a
     * new one, so re-importing a block does not duplicate its row.
     */
    private void showImportedBlocksInTable(List<PCD_FO> newAssignments) {

        TableLayout container = this.findViewById(R.id.table_hh_data);

        Map<String, List<PCD_FO>> asmtMap = new HashMap<>();

        for (PCD_FO pcd : newAssignments) {
            if (asmtMap.containsKey(pcd.EBCode)) {
                Objects.requireNonNull(asmtMap.get(pcd.EBCode)).add(pcd);
            } else {
                List<PCD_FO> pcdList = new ArrayList<>();
                pcdList.add(pcd);
                asmtMap.put(pcd.EBCode, pcdList);
            }
        }

        for (String bc : asmtMap.keySet()) {

            // The count comes from the database, not from the list, so it includes households
            // stored by earlier imports.
            long count = mFormRepo.getDatabase().getCount(PCD_FO.class, "EBCode = ?", bc);
            // Dates are taken from the group's first row.
            PCD_FO pcd = Objects.requireNonNull(asmtMap.get(bc)).get(0);

            TableRow tr = null;
            // Linear search matching on td_bc text; children without that view are passed over by
            // the null check.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                TextView td = child.findViewById(R.id.td_bc);
                if (child instanceof TableRow && td != null && bc.contentEquals(td.getText())) {
                    tr = (TableRow) child;
                    break;
                }
            }
            boolean isNewRow = tr == null;
            if (isNewRow) {
                tr = (TableRow) getLayoutInflater().inflate(R.layout.item_row_imported_blocks, container, false);
            }
            ((TextView) tr.findViewById(R.id.td_bc)).setText(bc);
            ((TextView) tr.findViewById(R.id.td_assign_date)).setText(String.valueOf(pcd.DAssigned));
            ((TextView) tr.findViewById(R.id.td_start_date)).setText(String.valueOf(pcd.DBegin));
            ((TextView) tr.findViewById(R.id.td_end_date)).setText(String.valueOf(pcd.DEnd));
            ((TextView) tr.findViewById(R.id.td_households)).setText(String.valueOf(count));

            // An existing row is already in the container and only has its text updated.
            if (isNewRow) {
                container.addView(tr);
            }
        }
    }
}
