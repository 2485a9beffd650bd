/*
 * Builds Section 7 from four grouped blocks of item inputs s7q1 to s7q35 and a totals question
 * s7q36, each with three keyboard fields. Every question, totals included, shares one listener.
 * When a question becomes LOCKED, the listener sums the value at index 3 of each row whose first
 * value is 1, across all questions but the last. It loads that sum as the third amount of the
 * totals question, with the first two set to 0, and then locks that input.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.GreaterThanValidator;
import pk.gov.rendanix.formbuilder.validator.OptionalValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.models.S7Model;

public class S7Map extends QuestionnaireMap {
    private final ActivitySection context;

    public S7Map(ActivitySection context, QuestionnaireBuilder qBuilder) {
        this.context = context;
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        final Question totalsQuestion = __.makeGI(__.newLabel("TOTAL AMOUNT OF SOLD ITEMS"),
                new GroupInput[]{__.prepareGI_ItemsOwnedKBI3x("s7q36", 2, null)}
        );
        Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState == QuestionStates.LOCKED) {
                    // Only c is accumulated; a and b stay 0 and are loaded that way.
                    S7Model totals = new S7Model();
                    totals.c = 0;
                    totals.b = 0;
                    totals.a = 0;
                    ValueStore[] ans;
                    //Auto-Calculate totals
                    for (int i = 0; i < getQuestionCount() - 1; i++) {
                        // count-1 leaves out the totals question. For example, rows [1, 2, 3, 500]
                        // and [1, 1, 0, 250] give c = 750, while a row whose first value is not 1
                        // adds nothing.
                        ValueStore[][] answers = getQuestion(i).getAnswers();
                        if (answers != null && answers.length > 0) {
                            for (int j = 0; j < answers.length; j++) {
                                ans = answers[j];
                                if (ans != null && ans.length > 0 && ans[0].toInt() == 1) { //Yes
                                    totals.c = totals.c + extract(ans[3]);

                                }
                            }
                        }
                    }

                    try {
                        // The totals row is ValueStore(1) followed by a, b and c; loading, showing
                        // and locking all run inside one try block.
                        totalsQuestion.loadAnswer("s7q36", new ValueStore(1), totals.get("a"), totals.get("b"),
                                totals.get("c"));

                        totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);

                        totalsQuestion.getAdapter().getAskables()[0].lock();
                    } catch (Exception ex) {
                    }
                }
            }
        };
        // insertQuestion returns the inserted question, so the listener is attached in the same
        // statement.
        insertQuestion(__.makeGI("s7qi", constructInputs("s7q", 1, 10))).setOnStateChangeListener(stateChange);
        // The third argument is a count, not an end code: start 11 with 10 items yields s7q11 to
        // s7q20, and the fourth block yields s7q31 to s7q35.
        insertQuestion(__.makeGI("s7qii", constructInputs("s7q", 11, 10))).setOnStateChangeListener(stateChange);
        insertQuestion(__.makeGI("s7qiii", constructInputs("s7q", 21, 10))).setOnStateChangeListener(stateChange);
        insertQuestion(__.makeGI("s7qiv", constructInputs("s7q", 31, 5))).setOnStateChangeListener(stateChange);

        // The totals question also gets the listener, so locking it recomputes and reloads the
        // sum.
        insertQuestion(totalsQuestion).setOnStateChangeListener(stateChange);
    }

    private int extract(ValueStore ans) {
        if (ans != null)
            return ans.toInt();
        else
            return 0;
    }

    /**
     * Each item is a required grouped input whose first sub-input is cast to GroupInputGridKBI.
     * The grid's first two KeyboardInputs get a BetweenValidator from 0 to 99, and the third gets
     * an optional greater-than-0 check. These casts throw ClassCastException if
     * prepareGI_ItemsOwnedKBI3x ever returns a different structure.
     */
    private GroupInputChecked[] constructInputs(String abIndex, int aStart, int noItem) {
        GroupInputChecked[] askables = new GroupInputChecked[noItem];
        for (int i = 0, j = aStart; i < noItem; i++, j++) {
            askables[i] = __.prepareGI_ItemsOwnedKBI3x(abIndex + j, 2, new RequiredValidator());
            ((KeyboardInput) ((GroupInputGridKBI) askables[i].getSubInputs()[0]).getSubInputs()[0]).
                    setValidator(new BetweenValidator(new ValueStore(0), new ValueStore(99)));
            ((KeyboardInput) ((GroupInputGridKBI) askables[i].getSubInputs()[0]).getSubInputs()[1]).
                    setValidator(new BetweenValidator(new ValueStore(0), new ValueStore(99)));
            ((KeyboardInput) ((GroupInputGridKBI) askables[i].getSubInputs()[0]).getSubInputs()[2]).
                    setValidator(new OptionalValidator(new GreaterThanValidator(new ValueStore(0))));
        }
        return askables;
    }
}
