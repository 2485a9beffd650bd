/*
 * Builds the ordered questions of section s2ab for the current roster member, with conditions that
 * depend on the member's age and on earlier answers. PreCondition callbacks return "" or null
 * based on the member's age or the s2bq1 answer. PostCondition callbacks return an error statement
 * or move the range to the end. The s2bq1 question is held in qb1 so later conditions can branch
 * on its first answer; it must therefore be answered before those conditions run. The ageValue
 * store is rewritten before s2bq9 so that its range follows the member's age.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.utils.NullSafe;

public class S2ABMap extends QuestionnaireMap {

    public S2ABMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Filled with one option/identifier pair per multi-column question, then cleared before
        // the next so pairs do not carry over.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

        insertHeader("s2ab_header1").setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                RosterSection member = manager.getViewModel().getCurrentMember();
                // Members under 10 get "" here and in the following group's PreCondition, and null
                // from age 10 upward.
                if (member.getAge() < 10) {
                    return "";
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
        insertQuestion(__.makeGI("s2abg1_3", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s2aq1", new GroupInput[]{
                        __.prepareGI_RBI("s2aq2", ColumnCount.DOUBLE, new RequiredValidator()),
                }, new RequiredValidator()),
                __.prepareGI_RBI("s2aq3", ColumnCount.DOUBLE, new RequiredValidator()),
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                RosterSection member = manager.getViewModel().getCurrentMember();
                if (member.getAge() < 10) {
                    return "";
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] ans = self.getAnswers();
                // Compares the first two answers of the first row and the first answer of the
                // second row with 1; all three being 1 for a member under 5 returns the underage
                // literacy error, e.g. age 4 with all answers 1.
                if (NullSafe.equals(ans[0][0].toInt(), 1)
                        && NullSafe.equals(ans[0][1].toInt(), 1)
                        && NullSafe.equals(ans[1][0].toInt(), 1)
                        && manager.getViewModel().getCurrentMember().getAge() < 5) {
                    return ErrorStatements.underage_cant_be_literate;
                }
                return null;
            }
        });

        insertHeader("s2ab_header2");

        // Held in qb1 because the s2bq6, s2bq7, s2bq10 and s2bq11 conditions read its first
        // answer. Answer 2 jumps to s2bq3 and answer 3 jumps to s2bq7.
        final Question qb1 = insertQuestion(__.makeRBI("s2bq1", new RequiredValidator(
                new Jump[]{
                        new Jump(new ValueStore(2), "s2bq3"),
                        new Jump(new ValueStore(3), "s2bq7")
                }
        ))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                int opt = self.getAnswers()[0][0].toInt();
                int age = manager.getViewModel().getCurrentMember().getAge();
                // Option 1 at age 20 or over ends the section, e.g. age 25; at age 15 option 1
                // continues to s2bq2.
                if (opt == 1 && age >= 20) {
                    manager.changeQuestionRangeToEnd();
                }
                return null;
            }
        });
        // Option 17 of s2bq2 is paired with the identifier s2ab/qb2.
        specifiable.put(17, new DatumIdentifier("s2ab", "qb2"));
        insertQuestion(__.makeMultiColRBI("s2bq2", ColumnCount.DOUBLE, new RequiredValidator(), specifiable)).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[] ans = self.getAnswers()[0];
                // Any non-null first answer ends the section, so s2bq2 is the last question
                // whenever it is answered; the guards avoid a failure on a missing answer row.
                if (ans != null && ans.length > 0 && ans[0] != null) {
                    manager.changeQuestionRangeToEnd();
                }
                return null;
            }
        });
        specifiable.clear();

        specifiable.put(7, new DatumIdentifier("s2ab", "qb3"));
        // Answer 6 skips s2bq4 and goes to s2bq5; option 7 is paired with s2ab/qb3.
        insertQuestion(__.makeMultiColRBI(
                "s2bq3",
                ColumnCount.DOUBLE,
                new RequiredValidator(new Jump[]{
                        new Jump(new ValueStore(6), "s2bq5")
                }),
                specifiable
        ));
        specifiable.clear();

        specifiable.put(9, new DatumIdentifier("s2ab", "qb4"));
        insertQuestion(__.makeMultiColRBI("s2bq4", ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        insertHeader("s2ab_header3");
        specifiable.clear();
        specifiable.put(28, new DatumIdentifier("s2ab", "qb5"));
        // Three-column list whose option 28 is paired; answers 25 to 27 end the section.
        insertQuestion(__.makeMultiColRBI("s2bq5", ColumnCount.TRIPLE, new RequiredValidator(), specifiable)).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[] ans = self.getAnswers()[0];
                // Checks that the answer exists before reading its range, e.g. 26 ends the section
                // while 24 continues.
                if (ans != null && ans.length > 0 && ans[0] != null && ans[0].toInt() >= 25 && ans[0].toInt() <= 27) {
                    manager.changeQuestionRangeToEnd();
                }
                return null;
            }
        }).setCritical();

        specifiable.clear();
        specifiable.put(17, new DatumIdentifier("s2ab", "qb6"));
        insertQuestion(__.makeMultiColRBI("s2bq6", ColumnCount.DOUBLE, new RequiredValidator(), specifiable)).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                ValueStore b1 = qb1.getAnswers()[0][0];
                // s2bq6 applies only to members under 20 whose s2bq1 answer was 2. All others get
                // "", and for members aged 20 or over with s2bq1 = 2 the section ends here.
                if (b1.toInt() == 2) {
                    if (manager.getViewModel().getCurrentMember().getAge() < 20) {
                        return null;
                    }
                    manager.changeQuestionRangeToEnd();
                }
                return "";
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // With s2bq1 = 2 the section ends after this question; both branches return null,
                // so the only effect is the range change.
                ValueStore b1 = qb1.getAnswers()[0][0];
                if (b1.toInt() == 2) {
                    manager.changeQuestionRangeToEnd();
                    return null;
                }
                return null;
            }
        });
        specifiable.clear();

        specifiable.put(7, new DatumIdentifier("s2ab", "qb7"));
        // Answer 6 jumps to s2bq10; option 7 is paired with s2ab/qb7.
        insertQuestion(__.makeMultiColRBI("s2bq7", ColumnCount.DOUBLE, new RequiredValidator(new Jump[]{
                        new Jump(new ValueStore(6), "s2bq10")}),
                        specifiable)
        ).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Returns null only when s2bq1 is 3, which is also the value whose jump leads
                // here; any other value returns "".
                if (qb1.getAnswers()[0][0].toInt() == 3) {
                    return null;
                }
                return "";
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
        specifiable.clear();

        specifiable.put(9, new DatumIdentifier("s2ab", "qb8"));
        insertQuestion(__.makeMultiColRBI("s2bq8", ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        // The validator below was built with this store as its upper bound, starting at 99; the
        // PreCondition of s2bq9 overwrites it with the member's age, so for a member aged 34 the
        // bound becomes 34.
        final ValueStore ageValue = new ValueStore(99);
        insertQuestion(__.makeKBI("s2bq9", 2, new BetweenValidator(new ValueStore(1), ageValue))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                int age = manager.getViewModel().getCurrentMember().getAge();
                // Runs on each PreCondition call, so the bound follows whichever roster member is
                // current rather than the first one seen.
                ageValue.setValue(age);
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        specifiable.clear();
        specifiable.put(28, new DatumIdentifier("s2ab", "qb10"));
        insertQuestion(
                __.makeMultiColRBI(
                        "s2bq10",
                        ColumnCount.TRIPLE,
                        new RequiredValidator(),
                        specifiable
                )).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Like s2bq11, returns null only when s2bq1 is 3 and "" for every other answer.
                if (qb1.getAnswers()[0][0].toInt() != 3) {
                    return "";
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
        insertQuestion(__.makeMultiColRBI("s2bq11", ColumnCount.DOUBLE, new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                if (qb1.getAnswers()[0][0].toInt() != 3) {
                    return "";
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
    }
}
