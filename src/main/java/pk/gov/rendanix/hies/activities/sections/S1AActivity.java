/*
 * Drives the household roster screen on top of MemberSection, supplying the S1AMap questions,
 * labels for section "1A" in the configured locale, and a SectionManager that fills the age from
 * the date of birth whenever a member is exported or updated. Both action buttons save through
 * saveMember. A new member is stored by extractStoreSectionModel, which also lists it in the
 * member spinner, and the add button then resets the form for the next member.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;
import android.widget.Spinner;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.maps.S1AMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.DateFormatter;

/**
 * Roster section. Members are added one by one: with no member picked in the spinner the questions
 * make a new member, which gets the next serial number; a member picked is edited.
 */
public class S1AActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 1A - Household Roster");
    }

    // every member of the household is in the roster
    @Override protected MemberFilter getMemberFilter() {
        // Accepts every member, so the member spinner lists the whole household.
        return new MemberFilter() {
            @Override public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return true;
            }
        };
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S1AMap(questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "1A", CustomApplication.getConfigurations().getLocale());
    }
    @Override protected QuestionnaireManager<S1AModel> constructQuestionnaireManager() {
        // Both the export and the update path are wrapped, so a new member and an edited one both
        // get the age set.
        return new SectionManager<S1AModel>(this, S1AModel.class) {
            @Override public S1AModel exportPrimaryModel() {
                return withAge(super.exportPrimaryModel());
            }
            @Override public S1AModel updatePrimaryModel() {
                return withAge(super.updatePrimaryModel());
            }
        };
    }

    // the age in completed years, from the date of birth
    private static S1AModel withAge(S1AModel member) {
        // All three date parts must be set; with any of them missing the stored age is left as it
        // was. Arguments go year, month, day: a birth on 15 June 2000 read on 10 March 2024 gives
        // 23.
        if (member.s1aq52a != null && member.s1aq52b != null && member.s1aq52c != null) {
            member.s1aq51 = DateFormatter.getDuration(DateFormatter.getCalendar(member.s1aq52c, member.s1aq52b, member.s1aq52a),
                    DateFormatter.getCalendarAtNow())[0];
        }
        return member;
    }

    // with no member picked, the questions add a new one
    @Override protected void determineCourseOfAction() {
        mNavigationToolkit.askNextQuestion();
    }

    /**
     * A new member goes in through the roster insert, which gives it its serial number, and is
     * listed in the spinner.
     */
    @Override public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Unanswered or invalid questions throw; saveMember turns that into the e110 alert.
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        RosterSection member = (RosterSection) mQuestionnaireManager.exportPrimaryModel();
        member.entry_status = section_status;
        // -1 from the insert means nothing was stored, and the member is then not added to the
        // list.
        if (mViewModel.insertSection(member) == -1) {
            return false;
        }
        mViewModel.getHouseholdMembersFiltered().add(member);
        // A failed context save only warns; the member is already inserted, so the method still
        // returns true.
        if (mViewModel.persistFormContext() == -1) {
            mUXToolkit.showToast("Failed to persist form context!");
        }
        refreshTopContainerSpinner();
        return true;
    }

    @Override public QuestionActor getActionQuestion() {
        return new QuestionActor(new ButtonInput[]{
                new ButtonInput("btn_add_member", view -> {
                    // After a save the spinner goes back to position 0 and the serial number and
                    // resume model are cleared, so loadQuestionnaire opens a blank form for a new
                    // member.
                    if (saveMember()) {
                        ((Spinner) findViewById(pk.gov.rendanix.formbuilder.R.id.spi_1)).setSelection(0);
                        mViewModel.getFormContext().setSNo(null);
                        mViewModel.setResumeModel(null);
                        loadQuestionnaire();
                    }
                }),
                new ButtonInput("btn_go_next", view -> {
                    if (saveMember()) {
                        gotoNextSection();
                    }
                })
        });
    }

    private boolean saveMember() {
        try {
            // Saves with status 2; a false result shows a toast and a question-state error shows
            // the e110 alert, and both return false so neither button goes on.
            if (saveOrUpdateModel(2)) {
                return true;
            }
            mUXToolkit.showToast("System failed to save data");
        } catch (InvalidQuestionStateException e) {
            mUXToolkit.alert(pk.gov.rendanix.formbuilder.R.string.e110);
        }
        return false;
    }
}
