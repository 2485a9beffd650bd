/*
 * Builds the question list for a section in insertion order, made mostly of required double-column
 * radio inputs, several with one specify key each. The checkbox group s5aq11 is kept in a local
 * variable. The conditions of s5aq11b, s5aq12 and s5aq13 read its answers, so their results depend
 * on what was entered there. The last two questions are groups in which a radio input carries
 * nested required radio inputs.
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
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S5AMap extends QuestionnaireMap{


    public S5AMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // One map is cleared and refilled before each question that takes a specify mapping, so
        // each of those questions gets exactly one key.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

        insertQuestion(__.makeMultiColRBI("s5aq1"
                , ColumnCount.DOUBLE, new RequiredValidator()));

        insertQuestion(__.makeMultiColRBI("s5aq2"
                , ColumnCount.DOUBLE, new RequiredValidator()));

        // Key 5 with the section tag "s5a", unlike the short tags used in the section-4 maps.
        specifiable.put(5, new DatumIdentifier("s5a", "q3"));
        insertQuestion(__.makeMultiColRBI("s5aq3"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        // s5aq4 is a keyboard input and takes no specify map. Key 5 stays in the map until the
        // clear below.
        insertQuestion(__.makeKBI("s5aq4", 2, new RequiredValidator()));

        // From here each clear-then-put pair gives the next question a single key: 7, 5, 6, 9, 11
        // and 8 for s5aq5 to s5aq10.
        specifiable.clear();
        specifiable.put(7, new DatumIdentifier("s5a", "q5"));
        insertQuestion(__.makeMultiColRBI("s5aq5"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        specifiable.clear();
        specifiable.put(5, new DatumIdentifier("s5a", "q6"));
        insertQuestion(__.makeMultiColRBI("s5aq6"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        specifiable.clear();
        specifiable.put(6, new DatumIdentifier("s5a", "q7"));
        insertQuestion(__.makeMultiColRBI("s5aq7"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        specifiable.clear();
        specifiable.put(9, new DatumIdentifier("s5a", "q8"));
        insertQuestion(__.makeMultiColRBI("s5aq8"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        specifiable.clear();
        specifiable.put(11, new DatumIdentifier("s5a", "q9"));
        insertQuestion(__.makeMultiColRBI("s5aq9"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));

        specifiable.clear();
        specifiable.put(8, new DatumIdentifier("s5a", "q10"));
        insertQuestion(__.makeMultiColRBI("s5aq10"
                , ColumnCount.DOUBLE, new RequiredValidator(), specifiable));


        // Row i of q11's answers is the i-th checkbox item. Row 0 is s5aq111 and row 8 is s5aq119,
        // and the conditions below read column 0 of those rows.
        Question q11 = insertQuestion(__.makeGI("s5aq11",
                __.prepareGI_CKBI("s5aq111"),
                __.prepareGI_CKBI("s5aq112"),
                __.prepareGI_CKBI("s5aq113"),
                __.prepareGI_CKBI("s5aq114"),
                __.prepareGI_CKBI("s5aq115"),
                __.prepareGI_CKBI("s5aq116"),
                __.prepareGI_CKBI("s5aq117"),
                __.prepareGI_CKBI("s5aq118"),
                __.prepareGI_CKBI("s5aq119")
                                                              ))
                .setCritical();

        insertQuestion(__.makeMultiColCBI("s5aq11b", ColumnCount.DOUBLE,
                new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Returns "" when the ninth item, s5aq119, reads 2, and null otherwise.
                        if(q11.getAnswers()[8][0].toInt() == 2)
                            return "";
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        insertQuestion(__.makeGI("s5aq12",
                __.prepareGI_CKBI("s5aq121"),
                __.prepareGI_CKBI("s5aq122"),
                __.prepareGI_CKBI("s5aq123")
                                              ))
                .setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Reads the first item, s5aq111. A value of 2 returns "".
                if(q11.getAnswers()[0][0].toInt() == 2)
                    return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        specifiable.clear();
        // Key 10 is paired with a third argument, ValueStore(10), that the other specify entries
        // in this file lack.
        specifiable.put(10, new DatumIdentifier("s5a", "q13", new ValueStore(10)));
        insertQuestion(__.makeMultiColCBI("s5aq13", ColumnCount.DOUBLE,
                new RequiredValidator(), specifiable))
        .setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {

                // This is the opposite test to s5aq12 on the same item. A value of 1 returns ""
                // here but null there, 2 does the reverse, and any other value gives null for
                // both.
                if(q11.getAnswers()[0][0].toInt() == 1)
                    return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        insertQuestion(__.makeMultiColRBI("s5aq14",
                ColumnCount.DOUBLE, new RequiredValidator()));

        // s5aq15 wraps one radio input, s5aq15a, that carries one nested required radio input,
        // s5aq15b.
        insertQuestion(__.makeGI("s5aq15", __.prepareGI_RadioCheckedInput(
                                                        "s5aq15a", ColumnCount.DOUBLE,
                                                        new GroupInput[]{__.prepareGI_RBI("s5aq15b"
                                                                                     , new RequiredValidator())},
                                                        new RequiredValidator() )));

        // Three parallel radio inputs, s5aq161a to s5aq163a, each carry nested required inputs
        // with the suffixes b and c.
        insertQuestion(__.makeGI("s5aq16", __.prepareGI_RadioCheckedInput(
                                                   "s5aq161a", ColumnCount.DOUBLE,
                                                   new GroupInput[]{__.prepareGI_RBI("s5aq161b"
                                                        , new RequiredValidator()),
                                                   __.prepareGI_RBI("s5aq161c"
                                                        , new RequiredValidator())},
                                                   new RequiredValidator())
                , __.prepareGI_RadioCheckedInput("s5aq162a"
                        , ColumnCount.DOUBLE,
                        new GroupInput[]{__.prepareGI_RBI("s5aq162b"
                                , new RequiredValidator()),
                        __.prepareGI_RBI("s5aq162c"
                                , new RequiredValidator())},
                        new RequiredValidator()),
                __.prepareGI_RadioCheckedInput("s5aq163a"
                        , ColumnCount.DOUBLE,
                        new GroupInput[]{__.prepareGI_RBI("s5aq163b"
                                , new RequiredValidator()),
                        __.prepareGI_RBI("s5aq163c"
                                , new RequiredValidator())},
                        new RequiredValidator())
        ));

    }
}
