/*
 * Declares the roster questions in asking order and the checks that tie them to the rest of the
 * household. Post-conditions return an error statement or null: the relationship question allows
 * one head across the household, the date of birth must not lie in the future, and a spouse must
 * be marked married. The only pre-condition gates the spouse number, which is asked when the
 * marital status is 2.
 */
package pk.gov.rendanix.hies.maps;

import java.util.Calendar;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.utils.DateFormatter;

/**
 * Roster questions for one household member: name, relationship to the head, gender, date of
 * birth (day s1aq52a, month s1aq52b, year s1aq52c), marital status, the serial numbers of spouse,
 * father and mother (98 not alive, 99 not in the roster) and presence (1 = present).
 */
public class S1AMap extends QuestionnaireMap {

    public S1AMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        insertQuestion(__.makeKBI("s1aq1", 1, new RequiredValidator()));

        // A household has one head (code 1).
        insertQuestion(__.makeMultiColRBI("s1aq2", ColumnCount.DOUBLE, 1, 14, new RequiredValidator(), null))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Only answer 1 is checked; the loop looks at every household member
                        // except the one being edited, which nseCurrentMemberId picks out by
                        // serial number, so re-saving the existing head passes. For example, with
                        // member 1 already head, answering 1 for member 4 returns an error naming
                        // member 1.
                        if (self.getAnswers()[0][0].toInt() != 1) return null;
                        for (RosterSection m : manager.getViewModel().getHouseholdMembers()) {
                            if (Objects.equals(m.getRelationCode(), 1) && !manager.getViewModel().nseCurrentMemberId(m.sno)) {
                                return ErrorStatementProvider.Make.newStatement("<u>" + m.getName() + "</u> is already the Head of the Household");
                            }
                        }
                        return null;
                    }
                }).setCritical();

        insertQuestion(__.makeMultiColRBI("s1aq3", ColumnCount.TRIPLE, 1, 3, new RequiredValidator(), null));

        // Day, month and year each get their own range: 1 to 31, 1 to 12, and 1900 up to the year
        // in DateFormatter.calendar when the questions are built; the post-condition then checks
        // the whole date.
        insertQuestion(__.makeGI("s1aq52", __.prepareGI_KBI3x("s1aq52", 2,
                new BetweenValidator(new ValueStore(1), new ValueStore(31)),
                new BetweenValidator(new ValueStore(1), new ValueStore(12)),
                new BetweenValidator(new ValueStore(1900), new ValueStore(DateFormatter.calendar.get(Calendar.YEAR))))))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        ValueStore[] dob = self.getAnswers()[0];
                        // The answer row holds day, month, year, passed to getCalendar as year,
                        // month, day; a date after today yields a negative year count and the
                        // future-date error.
                        int[] age = DateFormatter.getDuration(DateFormatter.getCalendar(dob[2].toInt(), dob[1].toInt(), dob[0].toInt()), DateFormatter.getCalendarAtNow());
                        return age[0] < 0 ? ErrorStatements.date_is_in_future : null;
                    }
                });

        // A spouse (relationship 2) is currently married (code 2).
        insertQuestion(__.makeMultiColRBI("s1aq6", ColumnCount.DOUBLE, 1, 6, new RequiredValidator(), null))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Relationship 2 with any marital status but 2 is rejected; for example
                        // relationship 2 with marital status 1 returns the marital-status error,
                        // while other relationships accept any status.
                        if (manager.getAnswerFrom("s1aq2")[0][0].toInt() == 2 && self.getAnswers()[0][0].toInt() != 2) {
                            return ErrorStatements.invalid_wrt_marital_status;
                        }
                        return null;
                    }
                }).setCritical();

        // The spouse is asked for the currently married only.
        insertQuestion(__.makeKBI("s1aq7", 2, new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Any marital status other than 2 returns a non-null empty string instead of null.
                return manager.getAnswerFrom("s1aq6")[0][0].toInt() == 2 ? null : "";
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
        // Father and mother have no conditions, so they are asked for every member.
        insertQuestion(__.makeKBI("s1aq8", 2, new RequiredValidator()));
        insertQuestion(__.makeKBI("s1aq9", 2, new RequiredValidator()));

        insertQuestion(__.makeMultiColRBI("s1aq10", ColumnCount.DOUBLE, 1, 2, new RequiredValidator(), null));
    }
}
