/*
 * Builds section 6 part C: five grouped expenditure questions over keys s6cq1 to s6cq21, then a
 * totals question s6cq22. As in parts A and B, each group uses S6AMap's calculator and a state
 * listener. When a group question locks, the listener rewrites its multiplication entries and sums
 * four value columns over all but the last question, then loads those sums into the totals
 * question and locks it. Unlike those parts, the totals question gets no listener, and each row is
 * summed inside its own try block.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.activities.Section6;
import pk.gov.rendanix.hies.models.S6Model;

public class S6CMap extends QuestionnaireMap {

    public S6CMap(QuestionnaireBuilder qBuilder) {
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        Question totalsQuestion = __.makeGI(
                __.newLabel("TOTALS SECTION 6 PART C"),
                new GroupInput[]{__.prepareGI_CheckedExpenditureKBI8x("s6cq22", 2, new RequiredValidator())}
        );

        final AskableAdapter.OnAnswerEvent calcValue = new S6AMap.S6ValueCalculatorKBI8x();
        final Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Only a transition into LOCKED recomputes the totals.
                if(toState != QuestionStates.LOCKED) return;

                // A null manager makes entries with '*' count even without a trailing '#'.
                calcValue.onAnswer(null, self.getAdapter().getAskables());

                S6Model totals = new S6Model();
                totals.v2 = totals.v4 = totals.v6 = totals.v8 = 0;

                // Stops before the totals question, which sits last.
                int qCount = getQuestionCount() - 1;
                ValueStore [][] answers;
                for (int i=0; i < qCount; i++) {
                    answers = getQuestion(i).getAnswers();
                    // Empty answer arrays are skipped as well as null ones.
                    if(answers == null || answers.length <= 0) continue;

                    for (ValueStore [] ans : answers) {
                        if(ans == null || ans.length <= 0 || ans[0].toInt() == 2) continue;

                        int ppOffset = 0;
                        // Ten-value rows shift the reads by one, to indices 3, 5, 7 and 9.
                        if(ans.length == 10) ppOffset = 1;
                        // The per-row try keeps whatever was already added. For example, a row of
                        // length 5 adds indices 2 and 4, then ans[6] throws, so only its v6 and v8
                        // are lost and the loop moves on to the next row.
                        try {
                            totals.v2 += extract(ans[ppOffset + 2]);
                            totals.v4 += extract(ans[ppOffset + 4]);
                            totals.v6 += extract(ans[ppOffset + 6]);
                            totals.v8 += extract(ans[ppOffset + 8]);
                        }catch (Exception ignore){}
                    }
                }
                // Failures while loading, showing or locking the totals are swallowed.
                try {
                    totalsQuestion.loadAnswer("s6cq22", new ValueStore(1),
                            null, totals.get("v2"),
                            null, totals.get("v4"),
                            null, totals.get("v6"),
                            null, totals.get("v8")
                    );

                    totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);

                    totalsQuestion.getAdapter().getAskables()[0].lock();
                }catch (Exception ignore){}
            }
        };

        insertQuestion(
                __.makeGI("s6c_header1",  constructInputsCKBI8x("s6cq",  1, 8, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6c_header2",  constructInputsCKBI8x("s6cq", 9, 10, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6c_header3",  constructInputsCKBI8x("s6cq", 11, 12, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6c_header4",  constructInputsCKBI8x("s6cq", 13, 14, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6c_header5",  constructInputsCKBI8x("s6cq", 15, 21, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        // Inserted without the state listener, so locking the totals question does not trigger a
        // recomputation.
        insertQuestion(totalsQuestion);

    }

    /**
     * A null value becomes zero.
     */
    private int extract(ValueStore ans) {
        if(ans != null) return ans.toInt();
        return 0;
    }

    /**
     * Builds aEnd - aStart + 1 inputs. For example, ("s6cq", 15, 21, 2, null) gives seven, s6cq15
     * to s6cq21, each plain or WithPP according to Section6.isPPExcludedCode on its extras, all
     * with the given validator, which every call here passes as null.
     */
    private GroupInputChecked[] constructInputsCKBI8x(String abIndex, int aStart, int aEnd, int inputType, Validator validator) {
        GroupInputChecked[] askables = new GroupInputChecked[aEnd - aStart + 1];
        int i = 0;

        for (int j = aStart; j <= aEnd; j++)
            if(Section6.isPPExcludedCode(__.getExtras(abIndex + j)))
                askables[i++] = __.prepareGI_CheckedExpenditureKBI8x(abIndex + j, inputType, validator);
            else
                askables[i++] = __.prepareGI_CheckedExpenditureKBI8xWithPP(abIndex + j, inputType, validator);

        return askables;
    }

}
