/*
 * Runs section 3D as a repeating per-member questionnaire, where each member chosen in the spinner
 * can hold several S3DModel entries. Each entry is listed in an iterations spinner under a caption
 * built from its answers. Export fills s3dq3 with the current member's ID and may force s3dq4. A
 * custom action question offers three buttons: repeat for another entry, jump to the next eligible
 * member, or confirm and move to the next section. An answer listener locks buttons according to
 * the current member, the selected spinner position and any zero entry already saved.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.activities.MemberSectionIterative;
import pk.gov.rendanix.hies.maps.S3DMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S3DModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.UXEvent;

public class S3DActivity extends MemberSectionIterative {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 3D - Health Expenditures");
    }

    @Override
    protected MemberSection.MemberFilter getMemberFilter() {
        return new MemberSection.MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModelSection) {
                return isMemberEligible(member, viewModelSection);
            }
        };
    }

    /**
     * Returns false when member is null. member must be an S1AModel; the codes checked
     * are the same as in section 3C.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModelSection) {
        if (member == null) {
            return false;
        }

        S1AModel member1 = (S1AModel) member;
        return (member.entry_status == 2 && member.status == 1 && member1.s1aq10 == 1);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S3DMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "3D", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S3DModel> constructQuestionnaireManager() {
        // Anonymous SectionManager, so the exported model can be adjusted after the base export
        // builds it.
        return new SectionManager<S3DModel>(this, S3DModel.class) {
            @Override
            public S3DModel exportPrimaryModel() {
                S3DModel model = super.exportPrimaryModel();
                // s3dq3 is always overwritten with the member currently selected in the view
                // model, whatever the question held.
                model.s3dq3 = getViewModel().getCurrentMemberID();

                // Objects.equals keeps this null-safe for unanswered Integer fields. With s3dq1=2
                // and s3dq2=1, s3dq4 is forced to 3. With s3dq1=2 and s3dq2 null, s3dq4 is left as
                // exported.
                if (Objects.equals(model.s3dq1, 2) && Objects.equals(model.s3dq2, 1)) {
                    model.s3dq4 = 3;

                }

                return model;
            }
        };
    }

    @Override
    public SpinnerItemMember.LabelMaker getLabelMakerSpinnerIterations() {
        // Builds the caption for one saved iteration. An entry with s3dq1 and s3dq2 both 2 is
        // shown as "Zero Entry". Otherwise the caption is the item number followed by the labels
        // of s3dq4 to s3dq7, joined by " | " and skipping null fields. For example, ino 2 with
        // only s3dq4 and s3dq6 set gives "2. A | B" for their labels A and B; with all four null
        // it stays "2. ".
        return iterativeMemberSection -> {
            S3DModel model = (S3DModel) iterativeMemberSection;
            if (model.s3dq1 != null && model.s3dq1 == 2 && model.s3dq2 != null && model.s3dq2 == 2) {
                return "Zero Entry";
            }

            StringBuilder sb = new StringBuilder();
            sb.append(model.ino).append(". ");
            if (model.s3dq4 != null) {
                sb.append(getLabel("s3dq4", model.s3dq4)).append(" | ");
            }
            if (model.s3dq5 != null) {
                sb.append(getLabel("s3dq5", model.s3dq5)).append(" | ");
            }
            if (model.s3dq6 != null) {
                sb.append(getLabel("s3dq6", model.s3dq6)).append(" | ");
            }
            if (model.s3dq7 != null) {
                sb.append(getLabel("s3dq7", model.s3dq7)).append(" | ");
            }
            // Drops the trailing " | " when at least one field was appended.
            if (sb.toString().endsWith(" | ")) {
                sb.delete(sb.length() - 3, sb.length());
            }
            return sb.toString();
        };
    }

    /**
     * Looks up the label stored under col_value, e.g. "s3dq5_4" for s3dq5 = 4. It keeps only the
     * text before the first '<', so "Clinic<br>more" becomes "Clinic". A null value or a missing
     * key yields "", which the caller still follows with a separator.
     */
    private String getLabel(String col, Integer value) {
        if (value != null && mLabelProvider.hasLabel(col + "_" + value)) {
            String label = mLabelProvider.getLabel(col + "_" + value);
            if (label.indexOf('<') != -1) {
                return label.substring(0, label.indexOf('<'));
            }
            return label;
        }
        return "";
    }

    @Override
    public QuestionActor getActionQuestion() {
        // Three buttons are built in this order and wrapped together in one QuestionActor.
        List<ButtonInput> inputList = new ArrayList<>();

        // Saves the current entry with status 2, then refreshes the member spinner and restarts
        // the section for a new entry. A false save only shows a toast. A question in an invalid
        // state shows alert e110 and is reported.
        inputList.add(new ButtonInput("btn_repeat_for_next_iteration", view -> {
            try {
                if (saveOrUpdateModel(2)) {
                    refreshTopContainerSpinner();
                    repeatSection();
                } else {
                    mUXToolkit.showToast("System failed to insert data");
                }
            } catch (InvalidQuestionStateException e) {
                mUXToolkit.alert(pk.gov.rendanix.formbuilder.R.string.e110);
                ExceptionReporter.handle(e);
            }
        }));

        // Read once when the action question is built. The jump button and the lock rule for -1
        // both use this captured value, so it does not follow later roster changes.
        int nextSNo = mViewModel.getNextEligibleSNo();
        inputList.add(new ButtonInput("btn_repeat_for_next_member", view -> {
            //goto next member
            for (int i = 1; i < mAdapterSpinnerMembers.getCount(); i++) {
                if (mAdapterSpinnerMembers.getItem(i).getModel().getMemberId() == nextSNo) {
                    mSpinnerMembers.setSelection(i);
                    break;
                }
            }
        }));

        // After the user confirms, saves with status 2 and moves to the next section; a false save
        // only shows a toast.
        inputList.add(new ButtonInput("btn_go_next", view -> {
            mUXToolkit.confirm(
                    pk.gov.rendanix.formbuilder.R.string.alert_goto_next_section_message,
                    new UXEvent.ConfirmDialogue() {
                        @Override
                        public void onCancel(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onOK(DialogInterface dialog, int which) {
                            try {
                                if (saveOrUpdateModel(2)) {
                                    gotoNextSection();
                                } else {
                                    mUXToolkit.showToast("System failed to insert data");
                                }
                            } catch (InvalidQuestionStateException e) {
                                // If saving finds questions in an invalid state, the user may lock
                                // every askable question that is still UNLOCKED, leaving other
                                // states as they are. Saving is retried only if
                                // verifyQuestionsStatuses then passes; otherwise nothing further
                                // happens here.
                                mUXToolkit.confirm(
                                        "Lock all questions",
                                        "One or more question are unlocked (i.e has unconfirmed answer). " +
                                                "Click 'Lock All Questions' to lock all questions and proceed or click 'Cancel' to abort.",
                                        "Lock All Questions",
                                        "Let me check",
                                        new UXEvent.ConfirmDialogue() {
                                            @Override
                                            public void onCancel(DialogInterface dialog, int which) {

                                            }

                                            @Override
                                            public void onOK(DialogInterface dialog, int which) {
                                                for (Question question : getMap().getAskableQuestions()) {
                                                    if (question.getState() == QuestionStates.UNLOCKED) {
                                                        question.lock();
                                                    }
                                                }

                                                if (getNavigationToolkit().verifyQuestionsStatuses()) {
                                                    try {
                                                        if (saveOrUpdateModel(2)) {
                                                            gotoNextSection();
                                                        } else {
                                                            mUXToolkit.toast("System failed to save data, Please report the issue to DP Center and try again later.");
                                                        }
                                                    } catch (InvalidQuestionStateException ex) {
                                                        ExceptionReporter.handle(ex);
                                                    }
                                                }
                                            }
                                        });

                            }
                        }
                    });
        }));

        ButtonInput[] buttons = new ButtonInput[inputList.size()];
        inputList.toArray(buttons);

        QuestionActor actionQuestion = new QuestionActor(buttons);

        // Looked up once here and captured by the listener, which reads their first answer each
        // time it fires.
        Question q1 = getQuestionnaireManager().getQuestion("s3dq1");
        Question q2 = getQuestionnaireManager().getQuestion("s3dq2");


        // This listener only ever calls lock, so any one rule is enough. askables[0] locks when
        // s3dq1 and s3dq2 currently both answer 2, when a saved entry for the current member has
        // both at 2, when no member is current, or when spinner position 0 is selected.
        // askables[1] locks when nextSNo is -1.
        actionQuestion.getAdapter().setOnAnswerEventListener((parentQuestion, askables) -> {
            // The null checks cover lookups that found no question. getAnswers()[0][0] is the
            // first value of the first answer.
            if (q1 != null
                    && q1.getAnswers()[0][0].toInt() == 2
                    && q2 != null
                    && q2.getAnswers()[0][0].toInt() == 2) {

                askables[0].lock();
            }

            if (getViewModel().getCurrentMember() != null) {
                // Scans the current member's saved entries. The first zero entry (s3dq1 = 2 and
                // s3dq2 = 2) is enough to lock, so the loop stops there.
                List<SectionModel> entries = getViewModel().getSectionEntriesFor(getViewModel().getCurrentMember().sno);
                if (!entries.isEmpty()) {
                    for (SectionModel m : entries) {
                        S3DModel model = (S3DModel) m;
                        if (model.s3dq1 != null && model.s3dq1 == 2
                                && model.s3dq2 != null && model.s3dq2 == 2) {
                            askables[0].lock();
                            break;
                        }
                    }
                }
            } else {
                askables[0].lock();
            }


            if (mSpinnerMembers.getSelectedItemPosition() == 0) {
                askables[0].lock();
            }

            if (nextSNo == -1) {
                askables[1].lock();
            }
        });

        return actionQuestion;
    }

}
