/*
 * Runs the information section of a form. It plugs a ZeroMap, a "Zero" label provider and a
 * ZygoteManager into the Section base. When no model is supplied, it resumes the first stored
 * section entry. It saves the primary S0Model by updating its row with the given status. The
 * intent extra "action_close_form_status" picks which action button is shown. At 0 or absent, a
 * next button saves with status 2 and opens the following section. Otherwise a refuse button saves
 * the same way and returns to household selection.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.ZeroMap;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.qmanger.ZygoteManager;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.latest.ExceptionReporter;

public class ZeroSectionActivity extends Section {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Information Section");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new ZeroMap(questionnaireBuilder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "Zero", CustomApplication.getConfigurations().getLocale());
    }

    /**
     * Left empty: this section registers no label placeholders, so labels are used as the provider
     * returns them.
     */
    @Override
    protected void specifyLabelPlaceholders() {

    }

    @Override
    protected QuestionnaireManager constructQuestionnaireManager() {
        return new ZygoteManager(this);
    }

    /**
     * A form resumed from the household list carries no model, so its saved row is resumed.
     */
    @Override
    protected SectionModel findResumeModel() {
        SectionModel model = super.findResumeModel();
        // The base model wins when it is non-null. Otherwise the first stored entry is used, and
        // null only when the list is also empty. For example, base null with two stored rows
        // returns row 0.
        return model != null || mViewModel.getSectionEntries().isEmpty() ? model : mViewModel.getSectionEntries().get(0);
    }

    /**
     * Writes through the repository's update, never an insert, so this save always targets an
     * existing S0 row. A future value of -1 means failure and any other value means success.
     */
    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Unconfirmed questions abort the save with an exception; the next button catches it to
        // offer locking every question.
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        S0Model model = (S0Model) mQuestionnaireManager.updatePrimaryModel();
        // The status is set on the model before the write so the stored row carries it. The action
        // buttons pass 2.
        model.entry_status = section_status;
        Future<Integer> future = ((SectionViewModel) mViewModel).getFormRepository().update(model);
        Integer result = DatabaseUtils.getFutureValue(future);
        return result != -1;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        S0Model model = (S0Model) mQuestionnaireManager.updatePrimaryModel();
        model.entry_status = section_status;
        Future<Integer> future = ((SectionViewModel) mViewModel).getFormRepository().update(model);
        Integer result = DatabaseUtils.getFutureValue(future);
        return result != -1;
    }

    @Override
    protected void gotoNextSection() {
        // The next section number is written into the form context and persisted before anything
        // else. A resumed form then reopens at that section. For section n, the context gets n+1
        // and the intent opens the activity registered for n+1.
        mViewModel.getFormContext().setSeNo(getSectionNumber() +1);
        // A persist result of -1 keeps the user here with an alert; no activity is started.
        if(mViewModel.persistFormContext() != -1){
            Intent nextSection = new Intent(this, mMetaDataManifest.getSection(getSectionNumber() + 1));
            nextSection.putExtra("form_section_context", mViewModel.getFormContext().cloneWithSection(getSectionNumber() + 1));
            startActivity(nextSection);
            // This screen is finished so it is not left on the back stack under the next section.
            finish();
        } else {
            mUXToolkit.alert("Failed to persist form context, Please 'Force Exit' the form and try again.");
        }
    }

    @Override
    public QuestionActor getActionQuestion() {
        // An absent extra reads as 0, so a normal entry gets the next button.
        if (getIntent().getIntExtra("action_close_form_status", 0) == 0) {
            return new QuestionActor(new ButtonInput[]{new ButtonInput(
                    "btn_go_next",
                    view -> {
                        try {
                            if (extractStoreSectionModel(2)) {
                                gotoNextSection();
                            } else {
                                mUXToolkit.showToast("System failed to save data");
                            }
                        } catch (InvalidQuestionStateException e) {
                            // Verification failed before anything was written, so the user may
                            // lock all questions and retry or cancel and stay.
                            mUXToolkit.confirm("Lock all questions",
                                    "One or more question are unlocked (i.e has unconfirmed answer). " +
                                            "Click <b>'Lock All Questions'</b> to lock all questions and proceed or " +
                                            "click <b>'Let me check'</b> to abort.",
                                    "Lock All Questions", "Let me check", new UXEvent.ConfirmDialogue() {
                                        @Override
                                        public void onCancel(DialogInterface dialog, int which) {}

                                        @Override
                                        public void onOK(DialogInterface dialog, int which) {
                                            // Only askable questions in UNLOCKED state are locked;
                                            // other states are left alone.
                                            for (Question question : getMap().getAskableQuestions()) {
                                                if (question.getState() == QuestionStates.UNLOCKED) {
                                                    question.lock();
                                                }
                                            }
                                            // If verification still fails after locking, nothing
                                            // further happens and no message is shown.
                                            if (getNavigationToolkit().verifyQuestionsStatuses()) {
                                                try {
                                                    // The retry goes through saveOrUpdateModel with
                                                    // status 2 rather than the direct extract call used
                                                    // above.
                                                    if (saveOrUpdateModel(2)) {
                                                        gotoNextSection();
                                                    } else {
                                                        mUXToolkit.toast("System failed to save data, Please report the issue to DP Center and try again later.");
                                                    }
                                                } catch (InvalidQuestionStateException ex) {
                                                    // An exception here is reported, not shown to the
                                                    // user.
                                                    ExceptionReporter.handle(ex);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
            )});
        } else {
            // Close-form mode replaces navigation with a refuse button that saves with status 2
            // and returns to the household list.
            return new QuestionActor(new ButtonInput[]{new ButtonInput(
                    "btn_refuse",
                    view -> {
                        try {
                            if (extractStoreSectionModel(2)) {
                                Intent intent = new Intent(this, SelectHouseholdActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                mUXToolkit.showToast("System failed to save data");
                            }
                        } catch (InvalidQuestionStateException e) {
                            // Unlike the next button, no lock dialog is offered here. An unlocked
                            // question keeps the user on this screen with a message.
                            mUXToolkit.alert("One or more question are unlocked (i.e has unconfirmed answer). Please confirm all answers and try again.");
                        }
                    }
            )});
        }
    }
}
