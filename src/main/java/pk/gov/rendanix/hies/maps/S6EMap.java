/*
 * Builds Section 6 Part E from eight grouped blocks of checked expenditure items s6eq1 to s6eq27,
 * followed by the totals question s6eq28. Every block reuses S6DMap's S6ValueCalculatorKBI4x as
 * its answer handler. Every question, the totals one included, gets a listener that runs when the
 * question becomes LOCKED. It re-evaluates that question's fields and sums the four amount columns
 * of each row not answered 2 over all questions but the last. The sums are loaded into the totals
 * question, which is then disabled rather than locked.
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

public class S6EMap extends QuestionnaireMap {

    public S6EMap(QuestionnaireBuilder qBuilder) {
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        final Question totalsQuestion = __.makeGI(__.newLabel("TOTALS SECTION 6 PART E"),
                new GroupInput[]{__.prepareGI_CheckedExpenditureKBI4x("s6eq28", 2, new RequiredValidator())}
        );
        final AskableAdapter.OnAnswerEvent calcValue = new S6DMap.S6ValueCalculatorKBI4x();
        final Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState == QuestionStates.LOCKED) {
                    // The null manager also evaluates fields holding a '*' without a trailing '#',
                    // before the sums are read.
                    calcValue.onAnswer(null, self.getAdapter().getAskables());
                    S6Model totals = new S6Model();
                    totals.v8 =0;
                    totals.v6 =0;
                    totals.v4 =0;
                    totals.v2 =0;
                    ValueStore[] ans;
                    int ppOffset=0;
                    //Auto-Calculate totals
                    for (int i = 0; i < getQuestionCount() - 1; i++) {
                        // Stops before the last question, the totals one, so it never adds into
                        // itself. Rows of six values shift the amounts one place right; for
                        // example [1, x, 10, 20, 30, 40] adds 10, 20, 30 and 40 to v2, v4, v6 and
                        // v8.
                        ValueStore[][] answers = getQuestion(i).getAnswers();
                        if (answers != null && answers.length > 0) {
                            for (int j = 0; j < answers.length; j++) {
                                ans = answers[j];
                                if (ans != null && ans.length > 0 && ans[0].toInt() != 2) {
                                    ppOffset = ans.length==6?1:0;
                                    totals.v2 = totals.v2 + extract(ans[ppOffset+1]);
                                    totals.v4 = totals.v4 + extract(ans[ppOffset+2]);
                                    totals.v6 = totals.v6 + extract(ans[ppOffset+3]);
                                    totals.v8 = totals.v8 + extract(ans[ppOffset+4]);
                                }
                            }
                        }
                    }
                    //set totals
                    try {
                        // The row is ValueStore(1) followed by v2, v4, v6 and v8. Unlike Part D,
                        // the totals input is disabled, not locked.
                        totalsQuestion.loadAnswer("s6eq28", new ValueStore(1), totals.get("v2"), totals.get("v4"),
                                totals.get("v6"), totals.get("v8"));
                        totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);
                        totalsQuestion.getAdapter().getAskables()[0].disable();
                    } catch (Exception ex) {
                    }
                }
            }
        };
        insertQuestion(__.makeGI("s6e_header1", constructInputsCKBI4x(1, 3, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header2", constructInputsCKBI4x(4, 7, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header3", constructInputsCKBI4x(8, 13,2,null), calcValue));
        insertQuestion(__.makeGI("s6e_header4", constructInputsCKBI4x(14, 20, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header5", constructInputsCKBI4x(21, 21, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header6", constructInputsCKBI4x(22, 22, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header7", constructInputsCKBI4x(23, 25, 2, null), calcValue));
        insertQuestion(__.makeGI("s6e_header8", constructInputsCKBI4x(26, 27, 2, null), calcValue));
        insertQuestion(totalsQuestion);
        // Runs after totalsQuestion is inserted, so the totals question gets stateChange too. When
        // it is LOCKED, the handler recomputes the sums from the item blocks and reloads them.
        for (int i = 0; i < getQuestionCount(); i++) {
            getQuestion(i).setOnStateChangeListener(stateChange);
        }
    }


    private int extract(ValueStore ans) {
        if (ans != null)
            return ans.toInt();
        else
            return 0;
    }

    /**
     * Inclusive range: (14, 20, ...) makes seven inputs, s6eq14 to s6eq20, and (21, 21, ...) makes
     * one. inputType and validator go unchanged to whichever variant Section6.isPPExcludedCode
     * selects.
     */
    private GroupInputChecked[] constructInputsCKBI4x(int aStart, int aEnd, int inputType, Validator validator) {
        GroupInputChecked[] askables = new GroupInputChecked[aEnd - aStart + 1];
        for (int i = 0, j = aStart; j <= aEnd; i++, j++) {
            if (Section6.isPPExcludedCode(__.getExtras("s6eq" + j))) {
                askables[i] = __.prepareGI_CheckedExpenditureKBI4x("s6eq" + j, inputType, validator);
            } else {
                askables[i] = __.prepareGI_CheckedExpenditureKBI4xWithPP("s6eq" + j, inputType, validator);
            }

        }
        return askables;
    }

}
