/*
 * Builds the section 4B questionnaire, which links a child to the current household member: a
 * presence question, a choice from household members younger than that member (or a died /
 * not-a-member option), then date of birth, alive-or-age and living-with questions. initQuestions
 * inserts the questions in a fixed order, and the condition callbacks run by the questionnaire
 * manager share two pieces of instance state. The cached section 4A entry keeps the presence
 * answer consistent across sections. The cached roster member chosen in s4bq8 is used to prefill
 * the later questions and to reject answers that contradict the roster. The birth year entered in
 * s4bg1 also sets the upper bound for the age-in-years field of s4bg2.
 */
package pk.gov.rendanix.hies.maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.singular.HouseholdMembersSpinnerInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.LessThanValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4BModel;
import pk.gov.rendanix.hies.models.__S1AModel;
import pk.gov.rendanix.utils.DateFormatter;

public class S4BMap extends QuestionnaireMap {

    /**
     * Used only to obtain the label maker for the members spinner.
     */
    private final ActivitySection mContext;
    private final ViewModelSection mViewModel;
    /**
     * The roster row picked in s4bq8, or null when the picked item's model is not an S1AModel. It
     * is set by s4bq8's PostCondition or lazily by getSelectedMember, and it is read by every
     * later question's conditions.
     */
    private S1AModel mSelectedMember;
    /**
     * Section 4A entry for the current member. The presence conditions reload it whenever none is
     * cached or its sno no longer matches the current member ID.
     */
    private S4AModel s4a;

    /**
     * Both fields are assigned before construct(qBuilder) runs, so anything construct triggers can
     * already read the view model.
     */
    public S4BMap(ActivitySection context, QuestionnaireBuilder qBuilder) {
        mContext = context;
        mViewModel = context.getViewModel();
        construct(qBuilder);
    }

    /**
     * Insertion order matters: the members spinner must be the second inserted question, because
     * getSelectedMember reads it through getQuestion(1). Nothing is inserted while there is no
     * current member.
     */
    @Override
    protected void initQuestions() {
        //current member not ready yet
        if (mViewModel.getCurrentMember() == null)
            return;

        // Shared by reference with the years BetweenValidator of s4bq6, so later setValue calls
        // change that bound. It starts at 99 and is reset in s4bg2's PreCondition.
        final ValueStore childAge = new ValueStore(99);

        // s4bq0 records presence. Its answer must agree with section 4A and with any 4B entry
        // already saved for this member, and answer 2 ends the section.
        Question q0 = insertQuestion(
                __.makeMultiColRBI("s4bq0", ColumnCount.DOUBLE, new RequiredValidator())
        ).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                ViewModelSection mViewModel = manager.getViewModel();

                //load from section 4A entry if available
                //OR from this section's entries
                if(s4a == null
                || s4a.sno.intValue() != mViewModel.getCurrentMemberID().intValue())
                {
                    // The 4A entry is found by cloning the form context with 4A's section number
                    // (looked up from S4AActivity) and the current member ID.
                    s4a = (S4AModel) mViewModel.getSectionEntryByFormContext(
                            mViewModel.getFormContext().cloneWith(MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class)
                                    , mViewModel.getCurrentMemberID())
                    );
                }
                // Drops a 4A entry that belongs to another member, so the code below falls back to
                // this section's saved entries instead.
                if(s4a != null && s4a.sno.intValue() != mViewModel.getCurrentMemberID().intValue())
                    s4a = null;



                // Without a 4A presence answer, the first saved 4B entry for which
                // nseCurrentMemberId holds supplies it. The option key is "s4bq0_" plus the stored
                // value, e.g. stored 1 loads "s4bq0_1".
                if (s4a == null || s4a.s4aq0 == null) {
                    for (SectionModel m : mViewModel.getSectionEntries()) {
                        S4BModel table = (S4BModel) m;

                        if (mViewModel.nseCurrentMemberId(table.sno))
                        {
                            self.loadAnswer("s4bq0" +
                                    "_" + table.s4bq0, new ValueStore(table.s4bq0.intValue()));
                            break;
                        }
                    }
                } else {
                    self.loadAnswer("s4bq0" +
                            "_" + s4a.s4aq0, new ValueStore(s4a.s4aq0.intValue()));
                }
                // Returning null lets the question be asked normally.
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ViewModelSection mViewModel = manager.getViewModel();
                // Same refresh as in PreCondition, but Objects.equals treats a null sno as a
                // mismatch and so triggers a reload.
                if( s4a == null || !Objects.equals(s4a.sno,mViewModel.getCurrentMemberID()))
                        {
                            s4a = (S4AModel) mViewModel.getSectionEntryByFormContext(
                                    mViewModel.getFormContext().cloneWith(MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class)
                                            , mViewModel.getCurrentMemberID())
                            );
                        }

                //presence must match the one declared in section 4A
                if(s4a != null
                        && s4a.s4aq0 != null
                        && s4a.s4aq0 != self.getAnswers()[0][0].toInt()
                        )
                    return ErrorStatements.getInstance().presence_can_not_be_changed;

                //or one already present
                for (SectionModel m : mViewModel.getSectionEntries()) {
                    // Every saved 4B entry for this member must carry the same presence value,
                    // e.g. a saved 1 with a new answer of 2 returns the error.
                    S4BModel table = (S4BModel) m;

                    if (mViewModel.nseCurrentMemberId(table.sno))
                    {
                        if( self.getAnswers()[0][0].toInt() != table.s4bq0)
                            return ErrorStatements.getInstance().presence_can_not_be_changed;
                    }
                }

                //answer 2: skip the remaining questions
                if (self.getAnswers()[0][0].toInt() == 2)
                    manager.changeQuestionRangeToEnd();
                return null;
            }
        });

        SpinnerItemMember.LabelMaker membersConversion = mContext.getDefaultLabelMakerForItemSpinnerRoster();
        // Spinner items in display order: a text-only item first, then qualifying rows from both
        // sources, then the two fixed choices.
        List<SpinnerItemRoster> M_members = new ArrayList<>();
        // Candidates come from the __S1AModel entries of the current form context and from the
        // view model's household members. The two lists are filtered by different rules.
        List<RosterSection> male_family = new ArrayList<>(mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext()));
        List<RosterSection> female_family = mViewModel.getHouseholdMembers();

        M_members.add(new SpinnerItemRoster("Household Members"));

        // A row is offered when its age is known, it is younger than the current member, and no
        // saved 4B entry already points at it through s4bq8. For example, a current member aged 40
        // gets an unlinked 12-year-old listed.
        for (RosterSection member : male_family) {

            //keep the member selected in the entry being resumed
            if(mViewModel.getResumeModel()!=null)
            {
                S4BModel model = (S4BModel) mViewModel.getResumeModel();
                if(model.s4bq8!= null) {
                    if(model.s4bq8.equals(member.sno)){
                        M_members.add(new SpinnerItemRoster(member, membersConversion));
                        continue;
                    }
                }
            }

            if (member.getAge() != null
                && member.getAge() < mViewModel.getCurrentMember().getAge()
                && (member.sno == null || getExistingEntry(member.sno) == null)
            )
                M_members.add(new SpinnerItemRoster(member, membersConversion));
        }
        // Household members must also have entry_status 2 and must not be the current member. The
        // resume and age rules are the same as in the loop above.
        for (RosterSection member : female_family) {
            //keep the member selected in the entry being resumed
            if(mViewModel.getResumeModel()!=null)
            {
                S4BModel model = (S4BModel) mViewModel.getResumeModel();
                if(model.s4bq8!= null) {
                    if(model.s4bq8.equals(member.sno)){
                        M_members.add(new SpinnerItemRoster(member, membersConversion));
                        continue;
                    }
                }
            }

            if (
                    Objects.equals(member.entry_status, Integer.valueOf(2))
                    && !Objects.equals(member.getMemberId(), mViewModel.getCurrentMemberID())
                    && member.getAge() != null
                    && member.getAge() < mViewModel.getCurrentMember().getAge()
                    && (member.sno == null || getExistingEntry(member.sno) == null)
            )
                M_members.add(new SpinnerItemRoster(member, membersConversion));
        }
        // The first of two fixed choices appended after the roster rows. It has member ID 98 and
        // returns null for every other attribute.
        M_members.add(new SpinnerItemRoster(new RosterSection() {

            @Override
            public String getName() {
                return "Member has Died";
            }

            @Override
            public Integer getRelationCode() {
                return null;
            }

            @Override
            public Integer getGenderCode() {
                return null;
            }

            @Override
            public Integer getMemberId() {
                return 98;
            }

            @Override
            public Integer getAge() {
                return null;
            }

            @Override
            public Integer getMaritalStatus() {
                return null;
            }
        }));
        // Second fixed choice, with member ID 99 and no other attributes.
        M_members.add(new SpinnerItemRoster(new RosterSection() {
                    @Override
                    public String getName() {
                return "Not Member of Household";
                            }

                    @Override
                    public Integer getRelationCode() {
                        return null;
                    }

                    @Override
                    public Integer getGenderCode() {
                        return null;
                    }

                    @Override
                    public Integer getMemberId() {
                    return 99;
                    }

                    @Override
                    public Integer getAge() {
                        return null;
                    }

                    @Override
                    public Integer getMaritalStatus() {
                        return null;
                    }
                            }
        ));

        // The spinner is marked critical. Its PostCondition refreshes mSelectedMember from the
        // item currently shown, so changing the pick also changes what the later questions prefill
        // and enforce.
        insertQuestion(__.makeHouseholdMembers_SI("s4bq8", M_members, new RequiredValidator()))
                .setConditions(
                        new Question.Conditions() {
                            @Override
                            public String PreCondition(IQuestionnaireManager manager, Question self) {
                                return null;
                            }

                            @Override
                            public String PostCondition(IQuestionnaireManager manager, Question self) {
                                // The view is read directly because the later questions need the
                                // chosen roster object, not just the stored answer.
                                HouseholdMembersSpinnerInput ab = (HouseholdMembersSpinnerInput) self.getAdapter().getAskables()[0];
                                SpinnerItemRoster item = (SpinnerItemRoster) ab.getView().getSelectedItem();

                                if (item.getModel() != null && item.getModel() instanceof S1AModel)
                                    mSelectedMember = (S1AModel) item.getModel();
                                else
                                    mSelectedMember = null;
                                return null;
                            }
                        }
                ).setCritical();

        //DOB
        Question q1 =
                insertQuestion(
                        __.makeGI("s4bg1", new GroupInput[]{__.prepareGI_KBI("s4bq2", 8192, new RequiredValidator()),
                                __.prepareGI_RBI("s4bq3", ColumnCount.DOUBLE, new RequiredValidator()),
                                __.prepareGI_KBI2x("s4bq4", 2,
                                        new Validator[]{new BetweenValidator(new ValueStore(0), new ValueStore(12)),
                                        new LessThanValidator(new ValueStore(DateFormatter.calendar.get(Calendar.YEAR)+1))}
                                )}
                        )
                )
                .setConditions(new Question.Conditions() {
                    // The group holds a keyboard input (s4bq2), a radio (s4bq3) and a two-field
                    // input (s4bq4). The first s4bq4 field is bounded 0 to 12 and the second must
                    // be below next year.
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Prefilled only for a roster member, from s1aq1, s1aq3, s1aq52b and
                        // s1aq52c. For a fixed choice or the heading the interviewer types the
                        // values.
                        if(getSelectedMember() != null)
                        {
                            self.getAdapter().getAskables()[0].setAnswers(new ValueStore(getSelectedMember().s1aq1));
                            self.getAdapter().getAskables()[1].setAnswers(new ValueStore(getSelectedMember().s1aq3.intValue()));
                            // The two values go into the fields in order, so s1aq52c lands in the
                            // field the PostCondition and s4bg2 read as the year.
                            self.getAdapter().getAskables()[2].setAnswers(
                                    new ValueStore(getSelectedMember().s1aq52b.intValue())
                                    ,new ValueStore(getSelectedMember().s1aq52c.intValue())
                            );
                        }
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        ValueStore answers[][] = self.getAnswers();
                        // The birth date is built from year answers[2][1] and month answers[2][0]
                        // on day 1. Any negative part of the duration from that date to now marks
                        // a date after the current one, such as a later month of the current year.
                        int[] diff = DateFormatter.getDuration(DateFormatter.getCalendar(answers[2][1].toInt(), answers[2][0].toInt(), 1), DateFormatter.getCalendarAtNow());
                        if (diff[0] < 0 || diff[1] < 0 || diff[2] < 0) {
                            return ErrorStatementProvider.Make.newStatement("Specified date of birth is in future, Please enter appropriate month and year with respect to current month and year.");
                        }

                        return null;
                    }
                });

        //age gi
        insertQuestion(
                __.makeGI("s4bg2",
                        new GroupInput[]{__.prepareGI_RadioCheckedInput("s4bq5", answers -> answers[0] != null && answers[0].toInt() == 2
                                        , __.prepareGI_KBI3x("s4bq6", 2
                                        , new Validator[]{new BetweenValidator(new ValueStore(0), childAge)
                                        , new BetweenValidator(new ValueStore(0), new ValueStore(12))
                                        , new BetweenValidator(new ValueStore(0), new ValueStore(31))})
                                , new RequiredValidator()
                        )}
                ))

                .setConditions(new Question.Conditions() {
                    // s4bq6 takes years (0 to childAge), months (0 to 12) and days (0 to 31). It
                    // is attached to s4bq5 by a predicate that holds only when s4bq5's answer is
                    // 2.
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {

                        // Reads the year field of s4bg1's month/year input. A birth year seven
                        // years before the current one caps s4bq6's years at 7.
                        int year = q1.getAdapter().getAskables()[2].getAnswers()[1].toInt();
                        childAge.setValue( DateFormatter.calendar.get(Calendar.YEAR) - year );

                        //a member taken from the roster must be alive
                        if(getSelectedMember() != null)
                            self.loadAnswer("s4bq5", new ValueStore(1));
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Mirrors the prefill above: a roster member with s4bq5 answered 2 is
                        // rejected.
                        ValueStore answers[][] = self.getAnswers();

                        //a member taken from the roster must be alive
                        if(getSelectedMember() != null
                                && answers[0][0].toInt() == 2)
                            return ErrorStatementProvider.Make.newStatement("Child being added must be live because s/he is part of household Roster.");

                        return null;
                    }
                })
        ;


        //living with
        insertQuestion(
                __.makeMultiColRBI("s4bq7", ColumnCount.DOUBLE, new RequiredValidator())
        )
        .setConditions(new Question.Conditions() {
            // This question follows s4bg2, and its PreCondition reads s4bg2's first answer through
            // the manager.
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {

                //a member taken from the roster lives with the respondent
                if(getSelectedMember() != null)
                    self.loadAnswer("s4bq7" +
                            "_1", new ValueStore(1));

                //gray it if s/he is not living
                if(manager.getAnswerFrom("s4bg2")[0][0].toInt() == 2)
                    return "";
                else
                    return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Rejects answer 2 for a roster member, matching the option 1 preloaded in
                // PreCondition.
                ValueStore answers[][] = self.getAnswers();

                //a member taken from the roster must be living with the respondent
                if(getSelectedMember() != null
                        && answers[0][0].toInt() == 2)
                    return ErrorStatementProvider.Make.newStatement("Child must be living with you because s/he is part of household Roster.");

                return null;
            }
        })
        ;

        //chain
        q0.addDependentQuestion(q1);

    }

    /**
     * Returns the cached member when set. Otherwise it reads the spinner of question index 1,
     * caches the result and returns it. It returns null when fewer than two questions exist or the
     * spinner view is not built yet. Only s4bq8's PostCondition clears a non-null cache.
     */
    private S1AModel getSelectedMember()
    {
        if (mSelectedMember != null)
            return mSelectedMember;
        else
        if(getQuestions().size()>1)
        {
            //read the selection from the members spinner
            HouseholdMembersSpinnerInput ab = (HouseholdMembersSpinnerInput) getQuestion(1).getAdapter().getAskables()[0];
            if (ab != null && ab.getView() != null)
            {
                SpinnerItemRoster item = (SpinnerItemRoster) ab.getView().getSelectedItem();

                if (item.getModel() != null && item.getModel() instanceof S1AModel)
                    mSelectedMember = (S1AModel) item.getModel();
                else
                    mSelectedMember = null;

                return mSelectedMember;
            }
        }
        return null;
    }

    /**
     * Linear scan of the saved 4B entries. It returns the first entry whose s4bq8 equals sno, or
     * null if there is none, and it is used to hide roster rows that are already linked to an
     * entry.
     */
    @SuppressWarnings("ConstantConditions")
    public S4BModel getExistingEntry(int sno) {
        for (SectionModel m : mViewModel.getSectionEntries()) {
            S4BModel table = (S4BModel) m;
            // The null test comes first because comparing the Integer s4bq8 with an int unboxes
            // it.
            if (table.s4bq8 != null && table.s4bq8 == sno)
                return (S4BModel) m;
        }
        return null;
    }
}
