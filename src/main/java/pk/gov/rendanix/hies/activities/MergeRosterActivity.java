/*
 * Handles the result of a QR scan that merges household roster data into the current form, and
 * picks one of two import paths by the logged-in user's gender value. With gender 2, each row
 * becomes a new __S1AModel. Rows identical to entries already stored for this form context are
 * dropped, and the rest go to the form repository in one replaceOrThrow call. With gender 1, each
 * row updates the relationship-related fields of an existing S1AModel household member in place.
 * Both paths first require the scan's header row to match the current block code and household
 * number. Every user message is posted through the shared handler.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.MergeRosterMap;
import pk.gov.rendanix.hies.maps.__MergeRosterMap;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.__S1AModel;
import pk.gov.rendanix.utils.DateFormatter;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.UXEvent;

public class MergeRosterActivity extends Section {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActivityTitle("HIES 2024-25", "Merge Roster & Balance Sheet Data");
    }

    @Override
    protected void loadTopContainer() {
        if (mViewModel != null && mViewModel.getAssignment() != null) {
            ViewGroup containerTop = findViewById(R.id.container_toolbox);
            ViewGroup toolbox_section = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbox_form_household_section_filter_spi, containerTop);
            // The whole layout that contains spi_1 is hidden, not just spi_1, while the section
            // info below is still filled into the same inflated toolbox.
            ViewGroup motherContainer = (ViewGroup) toolbox_section.findViewById(R.id.spi_1).getParent();
            motherContainer.setVisibility(View.GONE);
            this.loadTopContainerSectionInfo(toolbox_section);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing returns null here when the request code is not its scanner's, so any other
        // activity result falls through to the superclass at the end.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // Got result back from camera
            if (scanResult.getContents() == null) {
                // Null contents means the scanner came back without data, for example when
                // cancelled, so nothing is parsed or stored.
                StaticUtils.getHandler().post(() -> mUXToolkit.alert(
                        "Scan Cancelled",
                        "Unable to complete scan, please try again.<br /><b>Note : </b>Please make sure that QR code is in front of camera and clearly visible. You can tap on QR code in camera to adjust focus."
                ));
            } else {
                String scannedData = scanResult.getContents();
                // Member rows: aid | sno | s1aq1 | s1aq2 | s1aq3 | s1aq52a | s1aq52b | s1aq52c | s1aq6 | s1aq8
                if (CustomApplication.getLoginPayload().gender == 2) {
                    // A short row, a non-numeric column or a failing repository call lands in the
                    // single catch below. Because parsing finishes before the write, a bad row
                    // stops the import before anything is stored.
                    try {
                        // Parse scanned data
                        String[] dataRows = scannedData.split("\n");
                        // First row holds block code and household number
                        String[] formContext = dataRows[0].split("\\|");
                        // The header must have exactly two '|' fields: the block code equal to
                        // getPCode() and the household number as decimal text. For example,
                        // "1234|7" passes only when PCode is "1234" and HHNo is 7; anything else
                        // shows the Incorrect Form alert.
                        if (formContext.length == 2 && formContext[0].equals(this.getFormContext().getPCode()) && formContext[1].equals(String.valueOf(this.getFormContext().getHHNo()))) {
                            List<__S1AModel> importedMembers = new ArrayList<>();
                            // All good, let's continue
                            // Skip first row
                            for (int i = 1; i < dataRows.length; i++) {
                                // Split columns
                                String[] vars = dataRows[i].split("\\|");
                                // Start importing data
                                __S1AModel model = new __S1AModel();
                                model.setFormContext(this.getFormContext()); // important form context load
                                model.entry_status = 1;
                                // Columns are positional, so every row needs at least ten fields.
                                // Fewer fields throws ArrayIndexOutOfBoundsException, and a
                                // non-numeric value throws NumberFormatException; either one
                                // aborts the whole scan.
                                model.aid = Long.valueOf(vars[0]);
                                model.sno = Integer.valueOf(vars[1]);
                                // s1aq1 is the only column kept as text; every other column is
                                // parsed as a number.
                                model.s1aq1 = vars[2];
                                model.s1aq2 = Integer.valueOf(vars[3]);
                                model.s1aq3 = Integer.valueOf(vars[4]);
                                model.s1aq52a = Integer.valueOf(vars[5]);
                                model.s1aq52b = Integer.valueOf(vars[6]);
                                model.s1aq52c = Integer.valueOf(vars[7]);
                                model.s1aq6 = Integer.valueOf(vars[8]);
                                model.s1aq8 = Integer.valueOf(vars[9]);
                                // Calculate age
                                int[] age = DateFormatter.getDuration(DateFormatter.getCalendar(model.s1aq52c, model.s1aq52b, model.s1aq52a), DateFormatter.getCalendarAtNow());
                                // The birth date is built from s1aq52c, s1aq52b and s1aq52a in
                                // that order, and only the first element of its duration up to now
                                // is stored in s1aq51.
                                model.s1aq51 = age[0];
                                importedMembers.add(model);
                            }

                            // Check duplicates
                            List<__S1AModel> alreadyImported = this.getViewModel().getSectionEntriesFor(__S1AModel.class, this.getFormContext());
                            // Matches are collected here and removed after both loops, so
                            // importedMembers is never modified while it is being iterated.
                            List<__S1AModel> toBeRemoved = new ArrayList<>();
                            // With no stored entries for this form context, every parsed row is
                            // kept.
                            if (alreadyImported != null && !alreadyImported.isEmpty()) {
                                for (__S1AModel existingMember : alreadyImported) {
                                    for (__S1AModel importedMember : importedMembers) {
                                        // Check sno equality
                                        if (Objects.equals(existingMember.sno, importedMember.sno)) {
                                            // Check any difference in any question
                                            if (this.isSameMember(existingMember, importedMember)) {
                                                // A scanned row is dropped only when a stored member
                                                // has the same sno and isSameMember agrees. For
                                                // example, stored sno 3 with s1aq6 = 1 and scanned
                                                // sno 3 with s1aq6 = 2 stays in the list and is
                                                // passed to replaceOrThrow.
                                                toBeRemoved.add(importedMember);
                                            }
                                        }
                                    }
                                }
                            }
                            importedMembers.removeAll(toBeRemoved);

                            if (!importedMembers.isEmpty()) {
                                // There are some entries to be inserted
                                Future<List<Long>> ids = this.getViewModel().getFormRepository().replaceOrThrow(importedMembers.toArray(new __S1AModel[]{}));
                                // get() blocks until the repository call finishes. Its checked
                                // exceptions also reach the catch below and show the Invalid QR
                                // Code alert.
                                List<Long> insertedIds = ids.get();
                                // The count shown is the number of ids returned by the repository.
                                StaticUtils.getHandler().post(() -> {
                                    // Show user message that data have been imported
                                    mUXToolkit.alert("Data Imported Successfully", "<b>" + insertedIds.size() + "</b> member's data imported successfully.<br /><b>Note: </b>System only imports new entries and updated entries. So if any member was already imported, it will not be imported again.");
                                });
                            } else {
                                // An empty list has two causes: a QR holding only the header row,
                                // or rows that all matched stored members.
                                if (dataRows.length > 1) {
                                    StaticUtils.getHandler().post(() -> {
                                        // Show user message that data have been imported (But they were already there)
                                        mUXToolkit.alert("No New/Updated Member Data", "Scan was successful but there is no new or updated member data to import. The scanned QR Code has already been imported.");
                                    });
                                } else {
                                    StaticUtils.getHandler().post(() -> {
                                        mUXToolkit.alert("Shallow QR Code", "There is no Household Member data in QR code. Please make sure all member entries are complete before proceeding to merge Roster");
                                    });
                                }
                            }
                        } else {
                            // On a header mismatch no row is parsed and nothing is stored.
                            StaticUtils.getHandler().post(() -> mUXToolkit.alert("Incorrect Form", "Scanned data does not match the current block <b>(PC-" + this.getFormContext().getPCode() + ")</b> and household <b>(HH-" + this.getFormContext().getHHNo() + ")</b>."));
                        }
                    } catch (Exception e) {
                        StaticUtils.getHandler().post(() -> {
                            mUXToolkit.alert(
                                    "Invalid QR Code",
                                    "Scanned data is not in correct or data is malformed.<br /><b>Note : </b>Please make sure that QR code is in front of camera and clearly visible. You can tap on QR code in camera to adjust focus."
                            );
                        });
                        // The alert is posted first, and the exception is then passed to the
                        // reporter.
                        ExceptionReporter.handle(e);
                    }
                } else if (CustomApplication.getLoginPayload().gender == 1) {
                    // Scanned rows update existing S1A members
                    String[] dataRows = scannedData.split("\\|");
                    // First row holds block code and household number
                    String[] formContext = dataRows[0].split(",");
                    // In this format rows are separated by '|' and columns by ','. The header row
                    // "block,household" is checked the same way as in the other branch.
                    if (formContext.length == 2 && formContext[0].equals(this.getFormContext().getPCode()) && formContext[1].equals(String.valueOf(this.getFormContext().getHHNo()))) {
                        // All good, let's continue
                        // Import roster members
                        List<RosterSection> members = this.getViewModel().getHouseholdMembers();
                        // Each row updates at most one member, the first whose sno matches. A row
                        // whose sno is not in the roster changes nothing.
                        for (int i = 1; i < dataRows.length; i++) {
                            try {
                                // Split columns
                                String[] vars = dataRows[i].split(",");
                                // Columns are sno, relationship, s1aq7, s1aq8 and s1aq9. Only the
                                // third may be the literal text "null", which is stored as null.
                                Integer sno = Integer.valueOf(vars[0]);
                                Integer rel = Integer.valueOf(vars[1]);
                                Integer sps = vars[2].equals("null") ? null : Integer.valueOf(vars[2]);
                                Integer fat = Integer.valueOf(vars[3]);
                                Integer q9 = Integer.valueOf(vars[4]);
                                for (RosterSection member : members) {
                                    if (member.sno.equals(sno)) {
                                        // The cast requires each household member here to be an
                                        // S1AModel; any other type throws and ends the import
                                        // through the catch.
                                        S1AModel model = (S1AModel) member;
                                        model.s1aq2 = rel;
                                        model.s1aq7 = sps;
                                        model.s1aq8 = fat;
                                        model.s1aq9 = q9;
                                        model.ts_updated = SystemUtils.getUnixTs();
                                        // Each member is written at once, so rows processed before
                                        // a failing row stay saved.
                                        this.getViewModel().getFormRepository().getDatabase().update(model);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // The alert shows the raw exception message, and the early return
                                // skips both the success alert and the move to the next question.
                                StaticUtils.getHandler().post(() -> mUXToolkit.alert("err: " + e.getMessage()));
                                ExceptionReporter.handle(e);
                                return;
                            }
                        }
                        StaticUtils.getHandler().post(() -> {
                            // The count is the number of data rows in the scan, not the number of
                            // members actually updated. Three rows with one unknown sno still
                            // report 3.
                            mUXToolkit.alert("Data Imported Successfully", "<b>" + (dataRows.length - 1) + "</b> member's data imported back successfully. If there is change in the roster then merging process will again be followed in order to complete new entries.", new UXEvent.AlertDialogue() {
                                // Navigation to the next question happens only after the user
                                // confirms this alert.
                                @Override
                                public void onOK(DialogInterface dialog, int which) {
                                    // Go to next question
                                    MergeRosterActivity.this.getNavigationToolkit().askNextQuestion();
                                }
                            });
                        });
                    } else {
                        // Data mismatch
                        StaticUtils.getHandler().post(() -> mUXToolkit.alert("Incorrect Form", "Scanned data does not match the current block <b>(PC-" + this.getFormContext().getPCode() + ")</b> and household <b>(HH-" + this.getFormContext().getHHNo() + ")</b>."));
                    }
                }
            }
        } else {
            // Non-scanner results are handled by the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Objects.equals treats two nulls as equal. s1aq1 and the derived s1aq51 are not compared, so
     * a scanned row that differs only in those is treated as already present.
     */
    private boolean isSameMember(__S1AModel member1, __S1AModel member2) {
        // Compares the imported fields; sno is checked by the caller
        return Objects.equals(member1.aid, member2.aid) &&
                Objects.equals(member1.s1aq2, member2.s1aq2) &&
                Objects.equals(member1.s1aq3, member2.s1aq3) &&
                Objects.equals(member1.s1aq52a, member2.s1aq52a) &&
                Objects.equals(member1.s1aq52b, member2.s1aq52b) &&
                Objects.equals(member1.s1aq52c, member2.s1aq52c) &&
                Objects.equals(member1.s1aq6, member2.s1aq6) &&
                Objects.equals(member1.s1aq8, member2.s1aq8);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        // Gender 1 gets MergeRosterMap, and any other value gets __MergeRosterMap, matching the
        // two branches in onActivityResult.
        if (CustomApplication.getLoginPayload().gender == 1) {
            return new MergeRosterMap(this, questionnaireBuilder);
        } else {
            // Roster is imported to S1A
            return new __MergeRosterMap(this, questionnaireBuilder);
        }
    }

    @Override
    protected boolean shouldLoadSectionEntries() {
        // Returns true unconditionally, so the base class is always asked to load section entries
        // for this activity.
        return true;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // Labels are looked up under the "Merge" key in the locale from the application
        // configuration.
        return new LabelProvider(
                this,
                "Merge",
                CustomApplication.getConfigurations().getLocale()
        );
    }

    @Override
    protected void specifyLabelPlaceholders() {

    }

    @Override
    protected QuestionnaireManager<S12Model> constructQuestionnaireManager() {
        // The manager exposes no primary model; exportPrimaryModel always returns null.
        return new QuestionnaireManager<S12Model>(this) {
            @Override
            public S12Model exportPrimaryModel() {
                return null;
            }
        };
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Nothing is stored here, since the scan handlers write their own data; returning true
        // lets the section flow treat saving as successful.
        return true;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Updating goes through the same no-op, so it also always succeeds.
        return this.extractStoreSectionModel(section_status);
    }

    @Override
    protected void gotoNextSection() {
        // Leaving this section returns the user to the form menu rather than to another section.
        this.gotoFormMenuActivity();
    }
}
