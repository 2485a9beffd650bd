/*
 * Lets the user pick a block from a spinner and then lists that block's households, each with its
 * progress and one action button. Picking a block saves it in the login payload. A database
 * operation then reads the block's assignments, activates more of them until a per-area quota is
 * met, and passes the active ones to displayBlocksInTable for rendering. Each row's
 * HouseholdStatus decides whether its button starts, resumes or updates a form, or is disabled. A
 * receiver registered in onCreate and removed in onDestroy shows a toast for each household sync
 * broadcast.
 */
package pk.gov.rendanix.hies.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.pojos.HouseholdStatus;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.utils.NullSafe;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;

public class SelectHouseholdActivity extends CustomActivity {

    private static final String TAG = "ViewHouseholdsActivity";
    /**
     * Repositories and the login payload are set in onCreate before any listener can fire, and are
     * shared by the spinner callback, the database operation and the row builders.
     */
    FormBuilderRepository formBuilderRepo;
    LayoutInflater inflater;
    FormRepository formRepository;
    LoginPayload loginPayload;

    /**
     * Handles only the household-synced action and shows a toast with the household id. It does
     * not redraw the table, so a row marked as unsynced stays that way until a block is selected
     * again.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("pk.gov.rendanix.BROADCAST_ACTION_HOUSEHOLD_SYNCED")) {
                // Guards against a broadcast arriving before onCreate has assigned the repository.
                if (formRepository == null) {
                    return;
                }

                String hhId = intent.getStringExtra("hh_identity");

                setSyncStatus(hhId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the spinner (spi) and the row container (container_hh) that the
        // code below looks up.
        setContentView(R.layout.activity_enlist_households);
        setActivityTitle("HIES Enumeration | Start Survey", "Specify Block and Household");
        formBuilderRepo = FormBuilderRepository.getInstance(getApplication());
        loginPayload = CustomApplication.getLoginPayload();
        formRepository = FormRepository.getInstance(getApplication());
        inflater = LayoutInflater.from(this);
        List<String> blockCodes = formRepository.getUtilsDao().getActiveBlockCodes();

        // Index 0 holds a placeholder label, so real block codes start at index 1. The selection
        // listener skips position 0 for this reason.
        ArrayList<String> bco = new ArrayList<>();
        bco.add("Block Codes");
        if (blockCodes != null) {
            bco.addAll(blockCodes);
        }

        Spinner sp = findViewById(R.id.spi);
        ArrayAdapter<String> ad = new ArrayAdapter<String>(SelectHouseholdActivity.this,
                pk.gov.rendanix.formbuilder.R.layout.item_list_sp, bco);

        ad.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        sp.setAdapter(ad);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. Selecting it, including the spinner's first
                // selection, neither loads nor clears the table.
                if (position != 0) {
                    mUXToolkit.showProgressDialogue(pk.gov.rendanix.formbuilder.R.string.pd_label_please_wait);

                    // If there is a change in selected block
                    if (loginPayload.getSelectedBlock() == null || !((String) parent.getSelectedItem()).equalsIgnoreCase(loginPayload.getSelectedBlock())) {
                        loginPayload.setSelectedBlock(parent.getSelectedItem().toString());
                        formBuilderRepo.getLoginDao().setLoginPayload(loginPayload);
                        CustomApplication.setLoginPayload(loginPayload);
                    }

                    // execute does the database work and returns only the rows with status 1.
                    // postExecute builds the table from that list and dismisses the progress
                    // dialog opened above.
                    formRepository.executeDatabaseOperation(new IDatabaseOperation<List<PCD_FO>>() {
                        @Override
                        public List<PCD_FO> execute(ModelBasedDatabaseHelper db) {
                            // The assignment query gets the selected block code without its first
                            // three characters.
                            List<PCD_FO> pcdFos = formRepository.getAssignmentDao().getAllAssignmentsByBlockCode(parent.getSelectedItem().toString().substring(3));
                            // activeHH counts the active households that still count toward the
                            // block quota. Rows whose form_status is 5 are not counted.
                            int activeHH = 0;
                            for (PCD_FO pcd : pcdFos) {
                                HouseholdStatus hhs = formRepository.getUtilsDao().getHouseholdStatus(pcd.PCode, pcd.HHNo);
                                // Copies form_status from InformationModel into S0Model for
                                // finished entries that lack one. hhs is then read again, so the
                                // checks below see the copied form_status.
                                if (hhs != null && Objects.equals(hhs.final_entry_status, 2) && hhs.form_status == null) {
                                    // The table names come from the model class names. Parameters
                                    // bind in order: pcode and hhno for the subquery, then pcode
                                    // and hhno for the outer WHERE.
                                    String sql = "update " + S0Model.class.getSimpleName() + " set `form_status`=(select `form_status` from " + InformationModel.class.getSimpleName() + " where `pcode`=? and `hhno`=?) where `pcode`=? and `hhno`=?";
                                    formRepository.getDatabase().getWritableDatabase().execSQL(sql, new Object[]{pcd.PCode, pcd.HHNo, pcd.PCode, pcd.HHNo});
                                    hhs = formRepository.getUtilsDao().getHouseholdStatus(pcd.PCode, pcd.HHNo);
                                }
                                // A row already active counts unless its form is status 5.
                                // Example: three status-1 rows, one with form_status 5, give
                                // activeHH = 2.
                                if (pcd.status == 1) {
                                    if (hhs != null && Objects.equals(hhs.form_status, 5))
                                        continue;
                                    activeHH++;
                                }
                                // A status-0 row that already has household data is activated and
                                // saved. It counts only when its form_status is set and is not 5,
                                // so a record with no form_status is activated but not counted.
                                if (hhs != null && pcd.status == 0) {
                                    pcd.status = 1;
                                    formRepository.getDatabase().replace(pcd);
                                    if (hhs.form_status != null && hhs.form_status != 5) activeHH++;
                                }
                            }
                            // Strategy to unlock household numbers until the required count of active households is reached
                            if (pcdFos.get(0).Urban_Rural == 1) {
                                if (activeHH >= 8) {
                                } else {
                                    int neededHouseholds = 8 - activeHH;
                                    int hhUnlocked = 0;
                                    for (PCD_FO pcd : pcdFos) {
                                        if (hhUnlocked == neededHouseholds)
                                            break;
                                        if (pcd.status == 0) {
                                            pcd.status = 1;
                                            formRepository.getDatabase().replace(pcd);
                                            hhUnlocked++;
                                        }
                                    }
                                }
                            } else if (pcdFos.get(0).Urban_Rural == 2) {
                                if (activeHH >= 6) {
                                } else {
                                    int neededHouseholds = 6 - activeHH;
                                    int hhUnlocked = 0;
                                    for (PCD_FO pcd : pcdFos) {
                                        if (hhUnlocked == neededHouseholds)
                                            break;
                                        if (pcd.status == 0) {
                                            pcd.status = 1;
                                            formRepository.getDatabase().replace(pcd);
                                            hhUnlocked++;
                                        }
                                    }
                                }
                            }
                            // Built after the unlocking so that rows activated in either pass
                            // above are shown.
                            List<PCD_FO> activePCD = new ArrayList<>();
                            for (PCD_FO pcd : pcdFos) {
                                if (pcd.status == 1) {
                                    activePCD.add(pcd);
                                }
                            }
                            return activePCD;
                        }

                        @Override
                        public void postExecute(List<PCD_FO> result) {
                            displayBlocksInTable(result);
                            mUXToolkit.dismissProgressDialogue();
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restore the previously selected block in the spinner
        if (loginPayload.getSelectedBlock() != null) {
            int pos = -1;
            for (int i = 0; i < bco.size(); i++) {
                if (bco.get(i).equalsIgnoreCase(loginPayload.getSelectedBlock())) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                sp.setSelection(pos, true);
            }
        }
        IntentFilter filter = new IntentFilter("pk.gov.rendanix.BROADCAST_ACTION_HOUSEHOLD_SYNCED");
        // On API 33 and later, registration must state whether the receiver is exported.
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(syncReceiver);
    }

    private void setSyncStatus(String hhId) {
        mUXToolkit.toast("From SelectHouseholdActivity: Household Synced : " + hhId);
    }

    /**
     * Rebuilds the whole list on every call. Clearing the container first stops rows from piling
     * up when the block changes. Each row's status is read again from the database, one lookup per
     * household.
     */
    private void displayBlocksInTable(List<PCD_FO> dataSet) {
        LinearLayout hhItemsContainer = findViewById(R.id.container_hh);
        hhItemsContainer.removeAllViews();
        for (PCD_FO obj : dataSet) {
            View tableRow = inflater.inflate(R.layout.item_hh_begin, hhItemsContainer, false);
            hhItemsContainer.addView(tableRow);
            // The tag stores the household as "HHNo@PCode", for example "12@345".
            tableRow.setTag(R.id.hh_item_tag_id, obj.HHNo + "@" + obj.PCode);

            ((TextView) tableRow.findViewById(R.id.th_pc)).setText("PC-" + obj.PCode);
            ((TextView) tableRow.findViewById(R.id.th_hhsno)).setText("HH-" + obj.HHSNo);
            ((TextView) tableRow.findViewById(R.id.td_name)).setText(obj.getHeadName());
            ((TextView) tableRow.findViewById(R.id.td_hhno)).setText(String.valueOf(obj.HHNo));
            ((TextView) tableRow.findViewById(R.id.td_st)).setText(String.valueOf(obj.StructureNo));
            ((TextView) tableRow.findViewById(R.id.td_unit)).setText(String.valueOf(obj.UnitNo));
            ((TextView) tableRow.findViewById(R.id.td_total_members)).setText(String.valueOf(obj.totalMembers));
            ((TextView) tableRow.findViewById(R.id.td_males)).setText(String.valueOf(obj.maleMembers));
            ((TextView) tableRow.findViewById(R.id.td_females)).setText(String.valueOf(obj.femaleMembers));
            ((TextView) tableRow.findViewById(R.id.td_trangender)).setText(String.valueOf(obj.transgenderMembers));
            ((TextView) tableRow.findViewById(R.id.td_phone)).setText(String.valueOf(obj.getPhoneNumber()));
            ((TextView) tableRow.findViewById(R.id.td_cnic)).setText(String.valueOf(obj.cnic));
            ((TextView) tableRow.findViewById(R.id.td_address)).setText(obj.getAddress());
            Button btnAction = tableRow.findViewById(R.id.btn_begin);
            Button btnVerify = tableRow.findViewById(R.id.btn_verify);
            ImageView imgStatus = tableRow.findViewById(R.id.img_status);
            TextView tvStatus = tableRow.findViewById(R.id.th_status);
            // The verify button is disabled for every row here and is never enabled in this
            // method.
            btnVerify.setEnabled(false);
            HouseholdStatus hhs = formRepository.getUtilsDao().getHouseholdStatus(obj.PCode, obj.HHNo);
            if (hhs != null) {
                // The branch for finished households needs final_entry_status 2 and a non-null
                // form_status. A finished household with no form_status falls through to the
                // initial_entry_status check, or else to the pending state.
                if (hhs.form_status != null && NullSafe.equals(hhs.final_entry_status, 2)) {
                    if (hhs.form_status == 1 || hhs.form_status == 5) {
                        ViewGroup codeContainer = tableRow.findViewById(R.id.container_completion_code);
                        // The completion code appears only when the logged-in user's gender is 1.
                        // It adds the label's current text to five upper-cased characters (indices
                        // 1 to 5) of an MD5 of the user name, EBCode, HHNo and form_status.
                        if (CustomApplication.getLoginPayload().gender == 1) {
                            codeContainer.setVisibility(View.VISIBLE);
                            TextView code = codeContainer.findViewById(R.id.td_completion_code);
                            String codeText = code.getText().toString() + "<em><b>" + SystemUtils.MD5(CustomApplication.getLoginPayload().userName + obj.EBCode + obj.HHNo + hhs.form_status).substring(1, 6).toUpperCase() + "</b></em>";
                            code.setText(Html.fromHtml(codeText));
                        }
                    }
                    // Any positive sid marks the household as synced. Its button becomes a
                    // disabled details button and no click handler is set.
                    if (hhs.sid != null && hhs.sid > 0) {
                        tvStatus.setText("Synced");
                        imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_done_all);
                        btnAction.setText(pk.gov.rendanix.formbuilder.R.string.label_btn_details);
                        btnAction.setEnabled(false);
                        continue;
                    } else if (hhs.form_status != null && hhs.form_status > 0) {
                        if (hhs.final_entry_status == null) {
                            hhs.final_entry_status = 2;
                        }
                        switch (hhs.form_status) {
                            case 1 -> {
                                // The label index is final_entry_status + form_status. Example: 2
                                // + 1 reads form_status[3], and 2 + 5 reads form_status[7].
                                tvStatus.setText(MetaManifest.form_status[hhs.final_entry_status + hhs.form_status]);
                                imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_done);
                            }
                            case 2 -> {
                                tvStatus.setText(MetaManifest.form_status[hhs.final_entry_status + hhs.form_status]);
                                imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_incomplete);
                            }
                            case 3, 4, 5 -> {
                                tvStatus.setText(MetaManifest.form_status[hhs.final_entry_status + hhs.form_status]);
                                imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_close);
                            }
                        }
                        btnAction.setText(pk.gov.rendanix.formbuilder.R.string.label_btn_update);
                        // Opens the form menu for this household. finish() removes this screen
                        // from the back stack, so returning does not show a stale table.
                        btnAction.setOnClickListener(v -> {
                            Intent intent = new Intent(this, FormMenuActivity.class);
                            intent.putExtra("form_section_context", new FormContext(obj.PCode, obj.HHNo, MetaManifest.getInstance().getSectionNumberFromClass(FormMenuActivity.class)));
                            startActivity(intent);
                            finish();
                        });
                        // Status 5 replaces the update label with a disabled "replaced" button.
                        // The click handler set above stays attached but cannot fire.
                        if (hhs.form_status == 5) {
                            btnAction.setText(pk.gov.rendanix.formbuilder.R.string.label_btn_replaced);
                            btnAction.setEnabled(false);
                        }
                        continue;
                    }
                } else if (hhs.initial_entry_status != 0) {
                    // Here initial_entry_status is used directly as the label index, so a status
                    // of 1 reads form_status[1].
                    tvStatus.setText(MetaManifest.form_status[hhs.initial_entry_status]);
                    imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_book);
                    btnAction.setText(pk.gov.rendanix.formbuilder.R.string.label_btn_resume);
                    // Posted through a handler so the row's details open only after this pass has
                    // finished adding rows.
                    StaticUtils.getHandler().post(() -> toggleDetails(tableRow.findViewById(R.id.header)));
                    btnAction.setOnClickListener(v -> {
                        // Resumes from the saved form context when one exists. Otherwise an
                        // initial_entry_status of 2 opens the form menu and any other value opens
                        // the zero section. A saved context without a section also falls back to
                        // the form menu.
                        FormContext fcs = formRepository.getUtilsDao().getFCS(new FormContext(obj.PCode, obj.HHNo));
                        if (fcs == null) {
                            int section;
                            if (hhs.initial_entry_status == 2) {
                                section = MetaManifest.getInstance().getSectionNumberFromClass(FormMenuActivity.class);
                            } else {
                                section = MetaManifest.getInstance().getSectionNumberFromClass(ZeroSectionActivity.class);
                            }
                            fcs = new FormContext(obj.PCode, obj.HHNo, section);
                        }
                        if (fcs.getSection() == null) {
                            fcs.setSeNo(MetaManifest.getInstance().getSectionNumberFromClass(FormMenuActivity.class));
                        }
                        // The activity class to start is looked up from the section number, so a
                        // resumed household reopens the section where it stopped.
                        Intent intent = new Intent(this, MetaManifest.getInstance().getSection(fcs.getSection()));
                        intent.putExtra("form_section_context", fcs);
                        startActivity(intent);
                        finish();
                    });

                    continue;
                }
            }
            // Pending state. This is reached when there is no status record, or when a record
            // matches none of the cases above, for example a finished entry with form_status 0 and
            // no sid.
            tvStatus.setText(MetaManifest.form_status[0]);
            imgStatus.setImageResource(pk.gov.rendanix.formbuilder.R.drawable.ic_pending);
            btnAction.setOnClickListener(v -> {
                Intent intent = new Intent(this, FormBeginnerActivity.class);
                intent.putExtra("form_section_context", new FormContext(obj.PCode, obj.HHNo));
                startActivity(intent);
                finish();
            });

        }
    }

    /**
     * Expects the view's grandparent to be the row that holds both the content and the button
     * containers. The visibility of the content decides the new state, and the buttons always
     * follow it, so the two stay in step.
     */
    public void toggleDetails(View view) {
        ViewGroup container = (ViewGroup) view.getParent().getParent();

        ViewGroup viewGroup = container.findViewById(R.id.container_content);
        ViewGroup btns = container.findViewById(R.id.container_buttons);

        if (viewGroup.getVisibility() == View.VISIBLE) {
            viewGroup.setVisibility(View.GONE);
            btns.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            btns.setVisibility(View.VISIBLE);
        }
    }
}
