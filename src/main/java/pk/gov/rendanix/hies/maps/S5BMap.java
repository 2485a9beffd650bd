/*
 * Builds the section's questions in order, routing past parts of the list through two mechanisms.
 * Jump entries on the validators of s5bq4, s5bq10, s5bq11 and s5bq12 move by value. The
 * PostConditions of s5bq1 and s5bq2 call changeQuestionRange, both branching on the answer to
 * s5bq1, which is held in q1. Specify keys are written as option-minus-one expressions and reuse
 * one map.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.Range;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.LessThanValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S5BMap extends QuestionnaireMap{


    public S5BMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        // (20-1) evaluates to key 19.
        specifiable.put((20-1), new DatumIdentifier("s5b", "q1"));
        Question q1 = insertQuestion(__.makeMultiColRBI("s5bq1"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        int ans = self.getAnswers()[0][0].toInt();
                        // Answers of 14 or more, except 18, call changeQuestionRange("s5bq3"). For
                        // example, 15 takes that branch, while 13 and 18 continue in order.
                        if(ans >= 14 && ans != 18)
                            manager.changeQuestionRange("s5bq3");
                        return null;
                    }
                })
                .setCritical();

        insertQuestion(__.makeMultiColRBI("s5bq2"
                , ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Reads s5bq1's answer through the captured q1. This works because s5bq1
                        // was answered earlier in the list.
                        int ans1 = q1.getAnswers()[0][0].toInt();
                        // Calls setCritical on s5bq2 each time its PostCondition runs, before any
                        // branch.
                        self.setCritical();
                        // An s5bq1 answer of 7 or less calls changeQuestionRange("s5bq5"). For
                        // example, 7 takes this branch and 8 does not.
                        if(ans1 <= 7)
                            manager.changeQuestionRange("s5bq5");

                        return null;
                    }
                });
        insertQuestion(__.makeMultiColRBI("s5bq3"
                , ColumnCount.DOUBLE, new RequiredValidator()));

        // Answers 2 through 3 of s5bq4 are paired with the jump target s5bq6.
        insertQuestion(__.makeMultiColRBI("s5bq4"
                , ColumnCount.DOUBLE, new RequiredValidator(new Jump(new Range<>(2,3), "s5bq6"))));

        specifiable.clear();
        specifiable.put((9-1), new DatumIdentifier("s5b", "q5"));
        insertQuestion(__.makeMultiColRBI("s5bq5", ColumnCount.DOUBLE, new RequiredValidator(), specifiable));
        insertQuestion(__.makeMultiColRBI("s5bq6", ColumnCount.DOUBLE, new RequiredValidator()));
        // The radio input s5bq7 carries a nested keyboard input, s5bq8, with a LessThanValidator
        // bound of 50000.
        insertQuestion(__.makeGI("s5bq7-8"
                , __.prepareGI_RadioCheckedInput(
                "s5bq7", ColumnCount.DOUBLE,
                new GroupInput[]{__
                        .prepareGI_KBI("s5bq8", 2
                                , new LessThanValidator(new ValueStore(50000)))},
                new RequiredValidator()
        )));
        insertQuestion(__.makeMultiColRBI("s5bq9"
                , ColumnCount.DOUBLE, new RequiredValidator()));


        specifiable.clear();
        specifiable.put((10-1), new DatumIdentifier("s5b", "q10"));
        // Answers 4 through 8 are paired with s5bq12, and the values 2, 3 and 9 with s5bq14. The
        // specify key (10-1) is 9, which is also one of those jump values.
        insertQuestion(__.makeMultiColRBI("s5bq10"
                , ColumnCount.DOUBLE, new RequiredValidator(
                new Jump(new Range<>(4,8), "s5bq12")
                , new Jump(new ValueStore(2), "s5bq14")
                , new Jump(new ValueStore(3), "s5bq14")
                , new Jump(new ValueStore(9), "s5bq14")
                )
                , specifiable));

        specifiable.clear();
        // Key 3 is the specify key, and value 3 is also the jump to s5bq15.
        specifiable.put(( 4-1), new DatumIdentifier("s5b", "q11"));
        insertQuestion(__.makeMultiColRBI("s5bq11"
                , ColumnCount.DOUBLE,
                new RequiredValidator(
                        new Jump(new ValueStore(3), "s5bq15")
                ),
                specifiable));

        // s5bq12 and s5bq13 use makeRBI with no column count, unlike the double-column questions
        // around them.
        insertQuestion(__.makeRBI("s5bq12", new RequiredValidator(new Jump(new Range<>(4,6), "s5bq15"))));
        specifiable.clear();
        specifiable.put( (8-1), new DatumIdentifier("s5b", "q13"));
        insertQuestion(__.makeRBI("s5bq13", new RequiredValidator(), specifiable));
        insertQuestion(__.makeMultiColRBI("s5bq14", ColumnCount.DOUBLE, new RequiredValidator()));

        insertQuestion(__.makeMultiColRBI("s5bq15", ColumnCount.DOUBLE, new RequiredValidator()));

        specifiable.clear();
        // (13-1) evaluates to key 12 for s5bq16.
        specifiable.put(( 13-1), new DatumIdentifier("s5b", "q16"));
        insertQuestion(__.makeMultiColRBI("s5bq16"
                , ColumnCount.DOUBLE, new RequiredValidator()
                , specifiable));

        insertQuestion(__.makeGI("s5bq17",
                __.prepareGI_RBI("s5bq17a", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s5bq17b", ColumnCount.DOUBLE, new RequiredValidator())
                                              ));

        insertQuestion(__.makeMultiColRBI("s5bq18"
                , ColumnCount.DOUBLE, new RequiredValidator()));
    }
}
