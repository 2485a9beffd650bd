/*
 * Runs section 4B as a repeating per-member questionnaire over S4BModel entries. A member
 * qualifies only once a saved S4A entry for them has s4aq5 equal to 1, so section 4A must be
 * stored before this section lists that member. The member's presence answer, taken from a saved
 * entry or from the first question, decides whether the action question's first askable is locked
 * as it unlocks. When the navigation toolkit counts exactly two questions, both store methods
 * report success without calling the base class.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.activities.MemberSectionIterative;
import pk.gov.rendanix.hies.maps.S4BMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S4BActivity extends MemberSectionIterative {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 4B - Maternity History");
    }

    @Override
    protected MemberSection.MemberFilter getMemberFilter() {
        return new MemberSection.MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }

    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModelSection) {
        if (member == null) {
            return false;
        }

        S4AModel s4AEntry = null;

        // Loads the S4A entries in the member's form context, filtered by a condition string on
        // `sno`, e.g. "`sno`=4". Only the first result is used, and a null or empty list leaves no
        // entry.
        List<S4AModel> s4AEntries = viewModelSection.getSectionEntriesFor(
                S4AModel.class,
                member.getFormContext(),
                "`sno`=" + member.getMemberId()
        );

        if (s4AEntries != null && !s4AEntries.isEmpty()) {
            s4AEntry = s4AEntries.get(0);
        }

        S1AModel member1 = (S1AModel) member;
        // Requires entry_status 2, status 1, s1aq10 1, s4aq5 1 on the S4A entry, marital status 2
        // to 5 and age 15 to 49, all inclusive. For example, age 30 with marital status 6 fails.
        return (member1.entry_status == 2 && member.status == 1 && member1.s1aq10 == 1
                && s4AEntry != null && s4AEntry.s4aq5 != null && s4AEntry.s4aq5 == 1
                && member.getMaritalStatus() >= 2 && member.getMaritalStatus() <= 5
                && member.getAge() >= 15 && member.getAge() <= 49);
    }

    @Override
    public QuestionActor getActionQuestion() {
        QuestionActor question = super.getActionQuestion();

        // presence answer of the current member, from its saved entry or else from the first question
        int isPresent = 0;

        // Takes s4bq0 from the first saved entry whose sno nseCurrentMemberId accepts. A result of
        // 0 triggers the fallback below.
        for (SectionModel s : mViewModel.getSectionEntries()) {
            S4BModel model = (S4BModel) s;
            if (mViewModel.nseCurrentMemberId(model.sno)) {
                isPresent = model.s4bq0;
                break;
            }
        }

        // Falls back to the first value of the first question's answer when no saved entry gave a
        // nonzero value and the manager has questions.
        if (isPresent == 0 && mQuestionnaireManager.getQuestions().size() > 0) {

            Question q0 = mQuestionnaireManager.getQuestion(0);
            if (q0 != null) {
                isPresent = q0.getAnswers()[0][0].toInt();
            }
        }

        // Only for presence answer 2, when the action question moves from PENDING to UNLOCKED, its
        // first askable is locked at once. Other answers add no listener.
        if (isPresent == 2) {
            question.setOnStateChangeListener((self, fromState, toState) -> {
                if (fromState == QuestionStates.PENDING && toState == QuestionStates.UNLOCKED) {
                    self.getAdapter().getAskables()[0].lock();
                }
            });
        }
        return question;
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S4BMap(this, builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "4B", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    public SpinnerItemMember.LabelMaker getLabelMakerSpinnerIterations() {
        return iterativeMemberSection -> {
            S4BModel model = (S4BModel) iterativeMemberSection;
            // An iteration whose s4bq0 is 2 is captioned "Absent Entry". Otherwise the caption is
            // the item number, ". " and s4bq2, e.g. "2. " followed by s4bq2.
            if (model.s4bq0 == 2) {
                return "Absent Entry";
            }
            return model.ino + ". " + model.s4bq2;
        };
    }

    @Override
    protected QuestionnaireManager<S4BModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S4BModel.class);
    }


    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // With exactly two questions counted, returns true without calling the base method, so
        // nothing is extracted or stored here. Any other count goes through the base class.
        if (mNavigationToolkit.getQuestionsOnlyCount() == 2) {
            return true;
        } else {
            return super.extractStoreSectionModel(section_status);
        }
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Uses the same two-question rule as the extract path: true without calling the base
        // update.
        if (mNavigationToolkit.getQuestionsOnlyCount() == 2) {
            return true;
        } else {
            return super.updateStoreSectionModel(section_status);
        }
    }

}
