/*
 * Imports a household's income and expense totals from a scanned QR code as a balance-sheet
 * record. For users whose login gender is 1, constructMap builds MergeBalanceSheetMap and
 * pre-fills its "bs_manual" question from the first loaded section entry. onActivityResult parses
 * the scan's JSON into a __S12Model, checks that it matches the current block and household, and
 * stores it through the form repository. Other users get __MergeBalanceSheetMap, and their scans
 * are ignored. extractStoreSectionModel and updateStoreSectionModel store nothing, so in this
 * class the record is written only by the scan path. Finishing the section returns to the form
 * menu.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.concurrent.Future;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.MergeBalanceSheetMap;
import pk.gov.rendanix.hies.maps.__MergeBalanceSheetMap;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.UXEvent;

public class MergeBalanceSheetActivity extends Section {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("HIES 2024-25", "Merge Roster & Balance Sheet Data");
    }

    @Override
    protected void loadTopContainer() {
        // Without a view model or an assignment, no toolbox is inflated at all.
        if(mViewModel==null) return;
        if(mViewModel.getAssignment()==null) return;
        final ViewGroup containerTop = findViewById(pk.gov.rendanix.formbuilder.R.id.container_toolbox);
        final ViewGroup toolBox = (ViewGroup) getLayoutInflater().inflate(pk.gov.rendanix.formbuilder.R.layout.toolbox_form_household_section_filter_spi, containerTop);
        /*Section filter not required for this section so hide this spinner*/
        ((ViewGroup)toolBox.findViewById(pk.gov.rendanix.formbuilder.R.id.spi_1).getParent()).setVisibility(View.GONE);

        // The section info is still shown even though the filter spinner is hidden.
        loadTopContainerSectionInfo(toolBox);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not scans; those go to the
        // superclass.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult!=null) {
            // Null contents mean the scan was cancelled or produced nothing.
            if(scanResult.getContents()==null) {
                // Alerts are posted through the shared handler rather than shown directly.
                StaticUtils.getHandler().post(()->mUXToolkit.alert("Scan Cancelled", "Unable to scan QR Code, please " +
                        "try again.<br /><b>Note : </b>Please make sure that QR code is in front of camera and " +
                        "clearly visible. You can tap on QR code in camera to adjust focus."));

            } else {
                final String scannedData = scanResult.getContents();
                // Only users with login gender 1 process scans; for everyone else a successful
                // scan is silently ignored.
                if(CustomApplication.getLoginPayload().gender==1) {
                    try {
                        __S12Model model = StaticUtils.getGson().fromJson(scannedData, __S12Model.class);
                        // The status is set to 2, the same value exportPrimaryModel uses when the
                        // totals question exists.
                        model.entry_status=2;

                        // A null pcode or hhno in the JSON throws here, and the catch below
                        // reports it as an invalid QR code.
                        if(model.pcode.equals(getFormContext().getPCode()) && model.hhno.equals(getFormContext().getHHNo())) {
                            // All four totals must be present; one missing value rejects the whole
                            // scan.
                            if(model.__grandX==null || model.__grandY==null || model.c1000==null || model.c2000==null){
                                StaticUtils.getHandler().post(()->mUXToolkit.alert("Invalid Data", "Scanned data is empty " +
                                        "or data is malformed. Please scan again.")
                                );
                                return;
                            }
                            // Any existing record is replaced; id.get() blocks until the write
                            // finishes.
                            Future<Long> id = getViewModel().getFormRepository().replaceOrThrow(model);

                            // Only a positive row id counts as saved; pressing OK on the success
                            // alert moves on to the next question.
                            if(id.get().longValue() > 0){
                                StaticUtils.getHandler().post(()->mUXToolkit.alert("Scan Successful", "Income and Expenses data scanned and imported successfully.", new UXEvent.AlertDialogue() {
                                    @Override
                                    public void onOK(DialogInterface dialog, int which) {
                                        MergeBalanceSheetActivity.this.getNavigationToolkit().askNextQuestion();
                                    }
                                }));
                            } else {
                                StaticUtils.getHandler().post(()-> mUXToolkit.alert("Failed ", "Data scanned completed, but failed to save imported data in the database"));
                            }
                        } else {
                            StaticUtils.getHandler().post(()->mUXToolkit.alert("Incorrect Form", "Scanned data does not match the current block <b>(PC-"+getFormContext().getPCode()+")</b> and household <b>(HH-"+getFormContext().getHHNo()+")</b>."));
                        }
                    } catch (Exception e){
                        StaticUtils.getHandler().post(()->
                                mUXToolkit.alert("Invalid QR Code", "Scanned data is not in correct or data is malformed."
                        )
                        );
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        if(CustomApplication.getLoginPayload().gender==1) {
            return new MergeBalanceSheetMap(this, questionnaireBuilder)
                    .setTradeStrategy(new QuestionnaireMap.ImportStrategy() {
                        @Override
                        public void importStrategy(final QuestionnaireMap map) {
                            // The import strategy only acts when the map actually contains the
                            // "bs_manual" question.
                            Question q = map.getQuestion("bs_manual");
                            if(q!=null) {
                                if(MergeBalanceSheetActivity.this.getViewModel().getSectionEntries()!=null &&
                                        !MergeBalanceSheetActivity.this.getViewModel().getSectionEntries().isEmpty()) {
                                    // Only the first loaded entry is used, and it must be a
                                    // __S12Model.
                                    __S12Model exported = (__S12Model)
                                            MergeBalanceSheetActivity.this.getViewModel().getSectionEntries().get(0);

                                    // Row "income" gets __grandX and __grandY, and row "expenses"
                                    // gets c1000 and c2000; null fields stay unanswered.
                                    q.loadAnswer("income",
                                            exported.__grandX!=null?
                                                    new ValueStore(exported.__grandX):null,
                                            exported.__grandY!=null?
                                                    new ValueStore(exported.__grandY):null);
                                    q.loadAnswer("expenses",
                                            exported.c1000!=null?
                                                    new ValueStore(exported.c1000):null,
                                            exported.c2000!=null?
                                                    new ValueStore(exported.c2000):null);
                                }
                                // The question is set to PENDING even when there were no entries
                                // to pre-fill.
                                q.setState(QuestionStates.PENDING);
                            }
                        }
                    });
        }
        // Reached by every user whose login gender is not 1.
        return new __MergeBalanceSheetMap(this, questionnaireBuilder);
    }

    @Override
    protected boolean shouldLoadSectionEntries() {
        // Entries must be loaded so the import strategy can pre-fill from the stored record.
        return true;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "Merge",
                CustomApplication.getConfigurations()
                        .getLocale()
        );
    }

    /**
     * This section uses no label placeholders.
     */
    @Override
    protected void specifyLabelPlaceholders() {

    }

    @Override
    protected QuestionnaireManager<__S12Model> constructQuestionnaireManager()
    {
        return new QuestionnaireManager<__S12Model>(MergeBalanceSheetActivity.this) {
            @Override
            public __S12Model exportPrimaryModel()
            {
                __S12Model model = new __S12Model();
                model.setFormContext(MergeBalanceSheetActivity.this.getFormContext());
                // The status stays 1 unless the totals question exists.
                model.entry_status = 1;

                Question bsQuestion = getQuestion(
                        "bs_manual");
                if(bsQuestion!=null) {
                    // Row 0 holds the income pair and row 1 the expenses pair; toInt is called on
                    // each cell directly, so all four cells must be filled.
                    ValueStore[][] ans = bsQuestion.getAnswers();

                    model.__grandX = ans[0][0].toInt();
                    model.__grandY = ans[0][1].toInt();
                    model.c1000 = ans[1][0].toInt();
                    model.c2000= ans[1][1].toInt();
                    model.entry_status = 2;
                }
                return model;
            }
        };
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException
    {
        // Returns success without writing, because the record is saved when the scan is imported.
        return true;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException
    {
        // Update behaves exactly like extract: it stores nothing and returns true.
        return this.extractStoreSectionModel(section_status);
    }

    @Override
    protected void gotoNextSection()
    {
        // There is no following section; the user goes back to the form menu.
        this.gotoFormMenuActivity();
    }
}
