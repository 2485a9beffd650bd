/*
 * Builds the ordered question list for section s1b and wires branching that depends on earlier
 * answers. Questions are registered in display order with insertQuestion. Later behaviour is
 * driven by validator jumps, PostCondition callbacks that call changeQuestionRange, and
 * state-change listeners that lock or unlock single inputs. Several callbacks read answers through
 * the captured locals q1, q2 and q5, so those questions must already hold answers when the
 * dependent callbacks run. The specifiable map is filled, passed to a builder call, then cleared
 * and refilled for a later question.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.AnnexValidator;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.NaturalNumberValidator;
import pk.gov.rendanix.formbuilder.validator.OptionalValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;

public class S1BMap extends QuestionnaireMap {

    public S1BMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Maps an option value to the DatumIdentifier passed along with a multi-column question;
        // the same instance is reused for s1bq2 and s1bq15.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        Question q2;
        // Kept in a local because the s1bq2 state listener reads its first answer to decide which
        // half of the s1bq2 options to enable.
        Question q1 = __.makeMultiColRBI("s1bq1", ColumnCount.DOUBLE, new RequiredValidator());
        insertQuestion(q1).setCritical();
        // Option 18 of s1bq2 is paired with the identifier s1b/q2.
        specifiable.put(18, new DatumIdentifier("s1b", "q2"));
        // Answer 16 jumps straight to s1bq13 through the validator's Jump, so the range change in
        // PostCondition never needs to handle 16.
        q2 = __.makeMultiColRBI("s1bq2",
                ColumnCount.DOUBLE,
                new RequiredValidator(new Jump[]{
                    new Jump(new ValueStore(16), "s1bq13")
                }),
                specifiable
        );
        insertQuestion(q2).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Reads only the first answer; this assumes the question is answered, since toInt
                // is called without a null check.
                int ans = self.getAnswers()[0][0].toInt();
                // Answers 11 to 15, 17 and 18 move the range to s1bq14, for example 12 or 17; any
                // other value except 16 continues in order.
                if ((ans >= 11 && ans <= 15) || ans == 17 || ans == 18) {
                    manager.changeQuestionRange("s1bq14");
                }
                return null;
            }
        }).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Only the transition into UNLOCKED reconfigures the options, so re-entering the
                // question re-applies the split using q1's current answer.
                if (toState == QuestionStates.UNLOCKED) {
                    Askable[] askableList = self.getAdapter().getAskables();
                    // When q1 is 1, options 0 to 9 stay usable and 10 onward are cleared and
                    // locked; otherwise the split is reversed, e.g. with q1 = 2 option 3 is reset
                    // and locked while option 12 is unlocked.
                    if (q1.getAnswers()[0][0].toInt() == 1) {
                        for (int i = 0; i < askableList.length; i++) {
                            if (i > 9) {
                                // Resetting before locking drops answers left from the other
                                // branch, so a stale option cannot stay selected after q1 changes.
                                if (askableList[i].hasAnswer()) {
                                    askableList[i].reset();
                                }
                                askableList[i].lock();
                            } else {
                                askableList[i].unlock();
                            }
                        }
                    } else {
                        for (int i = 0; i < askableList.length; i++) {
                            if (i < 10) {
                                if (askableList[i].hasAnswer()) {
                                    askableList[i].reset();
                                }
                                askableList[i].lock();
                            } else {
                                askableList[i].unlock();
                            }
                        }
                    }
                }
            }
        });

        insertQuestion(__.makeAI("s1bq3", new DatumIdentifier("occupation"), new AnnexValidator(1, 4)));
        insertQuestion(__.makeAI("s1bq4", new DatumIdentifier("industry"), new AnnexValidator(1, 4))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Unlike the other callbacks this one checks for a null answer before calling
                // toInt.
                ValueStore q2ans = q2.getAnswers()[0][0];
                // An s1bq2 answer of 6 jumps from here to group s1bg2, skipping s1bq5 and group
                // s1bg1.
                if (q2ans != null && q2ans.toInt() == 6) {
                    manager.changeQuestionRange("s1bg2");
                }
                return null;
            }
        });

        // Optional value limited to 1 to 12; one final instance is shared by the s1bq7 input and
        // the s1bg1 listener, which restores it when q5 is 1.
        final Validator monthValidator = new OptionalValidator(new BetweenValidator(new ValueStore(1), new ValueStore(12)));

        // Answer 3 jumps to s1bg2, skipping group s1bg1.
        Question q5 = __.makeMultiColRBI(
                "s1bq5",
                ColumnCount.DOUBLE,
                new RequiredValidator(
                        new Jump[]{
                                new Jump(new ValueStore(3), "s1bg2")
                        }
                )
        );
        insertQuestion(q5);
        insertQuestion(__.makeGI("s1bg1", new GroupInput[]{
                __.prepareGI_KBI("s1bq6", 2),
                __.prepareGI_KBI("s1bq7", 2, monthValidator),
                __.prepareGI_KBI("s1bq8", 2, new RequiredValidator()),
        }, (manager, askables) -> {
            // When s1bq5 is 2 the third input is typed directly, so no product is computed.
            if (q5.getAnswers()[0][0].toInt() == 2) {
                return;
            }
            ValueStore a = askables[0].getAnswer(0);
            ValueStore b = askables[1].getAnswer(0);
            ValueStore c = askables[2].getAnswer(0);
            // The third input becomes the product of the first two, e.g. 5 and 12 give 60; it is
            // written only when empty or different, which avoids overwriting an equal value and
            // redrawing the view needlessly.
            if (a != null && b != null) {
                int total = a.toInt() * b.toInt();
                if (c == null || c.isEmpty() || c.toInt() != total) {
                    askables[2].setAnswer(0, new ValueStore(total));
                    // Pushes the computed value into the visible input so the display matches the
                    // stored answer.
                    askables[2].loadAnswerIntoInputView(null);
                }
            }
        })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState == QuestionStates.UNLOCKED) {
                    // Values of s1bq5 other than 1 and 2 leave the inputs' lock state and
                    // validators unchanged.
                    int q5ans = q5.getAnswers()[0][0].toInt();
                    // first two inputs are entered, the third is computed from them
                    if (q5ans == 1) {
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[0].setValidator(new RequiredValidator());
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[1].setValidator(monthValidator);
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[0].unlock();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[1].unlock();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[2].lock();
                    }
                    // only the third input is entered
                    else if (q5ans == 2) {
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[0].setValidator(null);
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[1].setValidator(null);
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[0].reset();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[0].lock();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[1].reset();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[1].lock();
                        ((GroupInputAdapter) self.getAdapter()).getAskables()[2].unlock();
                    }
                }
            }
        });

        // group input
        insertQuestion(__.makeGI("s1bg2", new GroupInput[]{
                __.prepareGI_RadioCheckedInput(
                        "s1bq9",
                        ColumnCount.DOUBLE,
                        new GroupInput[]{
                                __.prepareGI_RBI("s1bq91"),
                                __.prepareGI_KBI("s1bq10", 2, new RequiredValidator()),
                                __.prepareGI_KBI("s1bq11", 2, new RequiredValidator()),
                        },
                        new RequiredValidator()
                ),
        }));

        insertQuestion(__.makeKBI("s1bq12", 2, new RequiredValidator()));
        // Also the jump target for s1bq2 answer 16.
        insertQuestion(__.makeKBI("s1bq13", 2, new RequiredValidator()));
        // Target of the range change from s1bq2; answers above 3, e.g. 4, end the section here,
        // while 1 to 3 continue to s1bq15.
        insertQuestion(__.makeRBI("s1bq14", new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                if (self.getAnswers()[0][0].toInt() > 3) {
                    manager.changeQuestionRangeToEnd();
                }
                return null;
            }
        }).setCritical();
        // Clearing removes option 18 so that only option 12 is paired for s1bq15.
        specifiable.clear();
        specifiable.put(12, new DatumIdentifier("s1b", "q15"));
        insertQuestion(__.makeMultiColCBI("s1bq15",
                ColumnCount.DOUBLE,
                new RequiredValidator(),
                specifiable
        ));
        // Accepts a natural number of up to 2 digits as the last question of the section.
        insertQuestion(__.makeKBI("s1bq16", 2, new NaturalNumberValidator()));
    }
}
