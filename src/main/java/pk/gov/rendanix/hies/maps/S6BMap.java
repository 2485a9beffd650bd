/*
 * Builds section 6 part B the same way as part A: ten grouped expenditure questions over keys
 * s6bq1 to s6bq80, then a totals question s6bq81. Each group reuses S6AMap's calculator and a
 * state listener. On LOCKED, the listener rewrites the locked question's multiplication entries
 * and sums four value columns across all but the last question. It then loads those sums into the
 * totals question and locks it.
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

public class S6BMap extends QuestionnaireMap {

    public S6BMap(QuestionnaireBuilder qBuilder) {
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        Question totalsQuestion = __.makeGI(
                __.newLabel("TOTALS SECTION 6 PART B"),
                new GroupInput[]{__.prepareGI_CheckedExpenditureKBI8x("s6bq81", 2, new RequiredValidator())}
        );

        // The nested calculator from S6AMap is reused, so entry rewriting behaves identically in
        // both parts.
        final AskableAdapter.OnAnswerEvent calcValue = new S6AMap.S6ValueCalculatorKBI8x();
        final Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Only a move into LOCKED recomputes the totals.
                if(toState != QuestionStates.LOCKED) return;

                // A null manager lets entries containing '*' be evaluated even without a closing
                // '#'.
                calcValue.onAnswer(null, self.getAdapter().getAskables());

                S6Model totals = new S6Model();
                totals.v2 = totals.v4 = totals.v6 = totals.v8 = 0;

                // The totals question is inserted last, so stopping one short keeps it out of its
                // own sums.
                int qCount = getQuestionCount() - 1;
                ValueStore [][] answers;
                for (int i=0; i < qCount; i++) {
                    answers = getQuestion(i).getAnswers();
                    if(answers == null) continue;

                    for (ValueStore [] ans : answers) {
                        // Null rows, empty rows and rows starting with the value 2 contribute
                        // nothing.
                        if(ans == null || ans.length <= 0 || ans[0].toInt() == 2) continue;

                        int ppOffset = 0;
                        // A 10-value row has one extra leading value, which shifts the reads to
                        // indices 3, 5, 7 and 9; other rows use 2, 4, 6 and 8.
                        if(ans.length == 10) ppOffset = 1;

                        totals.v2 += extract(ans[ppOffset + 2]);
                        totals.v4 += extract(ans[ppOffset + 4]);
                        totals.v6 += extract(ans[ppOffset + 6]);
                        totals.v8 += extract(ans[ppOffset + 8]);
                    }
                }
                // Any exception while loading, showing or locking the totals is swallowed, and the
                // remaining steps are skipped.
                try {
                    totalsQuestion.loadAnswer("s6bq81", new ValueStore(1),
                            null, totals.get("v2"),
                            null, totals.get("v4"),
                            null, totals.get("v6"),
                            null, totals.get("v8")
                    );

                    totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);

                    // The totals input is locked only after the view shows the new sums.
                    totalsQuestion.getAdapter().getAskables()[0].lock();
                }catch (Exception ignore){}
            }
        };

        insertQuestion(
                __.makeGI("s6b_header1",  constructInputs("s6bq",  1, 20, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header2",  constructInputs("s6bq", 21, 26, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header3",  constructInputs("s6bq", 27, 29, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header4",  constructInputs("s6bq", 30, 33, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header5",  constructInputs("s6bq", 34, 46, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header6",  constructInputs("s6bq", 47, 59, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header7",  constructInputs("s6bq", 60, 65, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header8",  constructInputs("s6bq", 66, 70, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header9",  constructInputs("s6bq", 71, 74, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6b_header10",  constructInputs("s6bq", 75, 80, 2, null), calcValue)
        ).setOnStateChangeListener(stateChange);

        // The totals question carries the listener too, so locking it recomputes the sums from the
        // other questions.
        insertQuestion(totalsQuestion).setOnStateChangeListener(stateChange);

    }

    /**
     * A null value adds zero.
     */
    private int extract(ValueStore ans) {
        if(ans != null) return ans.toInt();
        return 0;
    }

    /**
     * Every call here passes a null validator, unlike the length limit in part A. For example,
     * ("s6bq", 21, 26, 2, null) gives six inputs, s6bq21 to s6bq26, each plain or WithPP according
     * to Section6.isPPExcludedCode on its extras.
     */
    private GroupInputChecked[] constructInputs(String abIndex, int aStart, int aEnd, int inputType, Validator validator) {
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
