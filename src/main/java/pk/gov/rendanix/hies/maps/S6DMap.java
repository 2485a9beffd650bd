/*
 * Builds Section 6 Part D. It has a heading, sixteen grouped blocks of checked expenditure items
 * s6dq1 to s6dq91, and a final totals question s6dq92. Every item block shares one answer handler,
 * S6ValueCalculatorKBI4x, which turns typed products such as 3*40# into their rounded result. When
 * an item block becomes LOCKED, its fields are evaluated once more. Then the four amount columns
 * of every row not answered 2 are summed over all questions except the last, and the sums are
 * written into the totals question, which is then locked. The totals question must stay the last
 * one inserted, because the sum loop stops one short of the question count.
 */
package pk.gov.rendanix.hies.maps;

import android.widget.EditText;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups.SGExpenditureKBI4x;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.Section6;
import pk.gov.rendanix.hies.models.S6Model;

public class S6DMap extends QuestionnaireMap {

    public S6DMap(QuestionnaireBuilder qBuilder) {
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Built first but inserted last, after the listener loop, so it never receives stateChange
        // itself; the listener fills it through loadAnswer.
        final Question totalsQuestion = __.makeGI(__.newLabel("TOTALS SECTION 6 PART D"),
                new GroupInput[]{__.prepareGI_CheckedExpenditureKBI4x("s6dq92", 2, new RequiredValidator())}
        );
        final AskableAdapter.OnAnswerEvent calcValue = new S6ValueCalculatorKBI4x();
        final Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState == QuestionStates.LOCKED) {
                    // A null manager makes the calculator also evaluate fields that contain a '*'
                    // but lack the trailing '#', so an unfinished entry such as 4*25 becomes 100
                    // before the sums below are taken.
                    calcValue.onAnswer(null, self.getAdapter().getAskables());
                    S6Model totals = new S6Model();
                    totals.v8 = 0;
                    totals.v6 = 0;
                    totals.v4 = 0;
                    totals.v2 = 0;
                    ValueStore[] ans;
                    int ppOffset=0;
                    //Auto-Calculate totals
                    for (int i = 0; i < getQuestionCount() - 1; i++) {
                        // The bound count-1 leaves out the totals question, which is last. Any
                        // question whose answers are null or empty, such as one without inputs,
                        // adds nothing.
                        ValueStore[][] answers = getQuestion(i).getAnswers();
                        if (answers != null && answers.length > 0) {
                            for (int j = 0; j < answers.length; j++) {
                                ans = answers[j];
                                // Rows whose first value is 2 are skipped; every other non-empty
                                // row contributes its four amounts.
                                if (ans != null && ans.length > 0 && ans[0].toInt() != 2) {
                                    // Rows of six values carry an extra value at index 1, so their
                                    // amounts sit at indexes 2 to 5; shorter rows keep them at 1
                                    // to 4. Example: [1, x, 100, 0, 50, 20] adds 100, 0, 50 and 20
                                    // to v2, v4, v6 and v8.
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
                        // The totals row is ValueStore(1) followed by v2, v4, v6 and v8 in that
                        // order; it is then shown in the view and locked.
                        totalsQuestion.loadAnswer("s6dq92", new ValueStore(1), totals.get("v2"), totals.get("v4"),
                                totals.get("v6"), totals.get("v8"));
                        totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);
                        totalsQuestion.getAdapter().getAskables()[0].lock();
                    } catch (Exception ex) {
                    }
                }
            }
        };
        insertQuestion(new QuestionHeader("heading_1"));
        insertQuestion(__.makeGI("s6d_header1", constructInputsCKBI4x("s6dq", 1, 10), calcValue));
        insertQuestion(__.makeGI("s6d_header2", constructInputsCKBI4x("s6dq", 11, 13), calcValue));
        insertQuestion(__.makeGI("s6d_header3", constructInputsCKBI4x("s6dq", 14, 18), calcValue));
        insertQuestion(__.makeGI("s6d_header4", constructInputsCKBI4x("s6dq", 19, 24), calcValue));
        insertQuestion(__.makeGI("s6d_header5", constructInputsCKBI4x("s6dq", 25, 28), calcValue));
        insertQuestion(__.makeGI("s6d_header6", constructInputsCKBI4x("s6dq", 29, 31), calcValue));
        insertQuestion(__.makeGI("s6d_header7", constructInputsCKBI4x("s6dq", 32, 38), calcValue));
        insertQuestion(__.makeGI("s6d_header8", constructInputsCKBI4x("s6dq", 39, 44), calcValue));
        insertQuestion(__.makeGI("s6d_header9", constructInputsCKBI4x("s6dq", 45, 48), calcValue));
        insertQuestion(__.makeGI("s6d_header10", constructInputsCKBI4x("s6dq", 49, 54), calcValue));
        insertQuestion(__.makeGI("s6d_header11", constructInputsCKBI4x("s6dq", 55, 63), calcValue));
        insertQuestion(__.makeGI("s6d_header12", constructInputsCKBI4x("s6dq", 64, 69), calcValue));
        insertQuestion(__.makeGI("s6d_header13", constructInputsCKBI4x("s6dq", 70, 73), calcValue));
        insertQuestion(__.makeGI("s6d_header14", constructInputsCKBI4x("s6dq", 74, 76), calcValue));
        insertQuestion(__.makeGI("s6d_header15", constructInputsCKBI4x("s6dq", 77, 78), calcValue));
        insertQuestion(__.makeGI("s6d_header16", constructInputsCKBI4x("s6dq", 79, 91), calcValue));
        // Starts at 1 to skip the heading, and runs before totalsQuestion is inserted, so only the
        // sixteen item blocks trigger the recalculation.
        for (int i = 1; i < getQuestionCount(); i++) {
            getQuestion(i).setOnStateChangeListener(stateChange);
        }
        insertQuestion(totalsQuestion);
    }

    /**
     * A missing value counts as 0 in the sums.
     */
    private int extract(ValueStore ans) {
        if (ans != null)
            return ans.toInt();
        else
            return 0;
    }

    /**
     * Builds one input per code from aStart to aEnd inclusive; for example 11..13 gives s6dq11,
     * s6dq12 and s6dq13. Codes for which Section6.isPPExcludedCode is true get the variant without
     * PP, the rest get the WithPP variant, and none gets a validator.
     */
    private GroupInputChecked[] constructInputsCKBI4x(String abIndex, int aStart, int aEnd) {
        GroupInputChecked[] askables = new GroupInputChecked[aEnd - aStart + 1];
        for (int i = 0, j = aStart; j <= aEnd; i++, j++) {
            if (Section6.isPPExcludedCode(__.getExtras(abIndex + j))) {
                askables[i] = __.prepareGI_CheckedExpenditureKBI4x(abIndex + j, 2, null);
            } else {
                askables[i] = __.prepareGI_CheckedExpenditureKBI4xWithPP(abIndex + j, 2, null);
            }
        }
        return askables;
    }


    /**
     * Rewrites expense fields in place, replacing a '*'-separated product with its rounded value.
     */
    public static class S6ValueCalculatorKBI4x implements AskableAdapter.OnAnswerEvent {

        @Override
        public void onAnswer(IQuestionnaireManager manager, Askable[] askables) {
            for (Askable ab : askables) {
                GroupInput[] inputs = ((GroupInputChecked) ab).getSubInputs();
                // With two sub-inputs the expense grid is taken from the second one, otherwise
                // from the first.
                SGExpenditureKBI4x expenses = (SGExpenditureKBI4x) (inputs.length == 2 ? inputs[1] : inputs[0]);
                if (expenses.getSubInputsViews() != null)
                    for (int i = 0; i < expenses.getSubInputsViews().length; i++) {
                        EditText et = expenses.getSubInputsViews()[i];
                        String ans = et.getText().toString();
                        // A field is evaluated when it ends with '#', or, only on the null-manager
                        // call from the lock listener, when it contains any '*'. Empty text is
                        // never touched.
                        if (!ans.isEmpty() && (ans.charAt(ans.length() - 1) == '#' || (manager==null && ans.contains("*")))) {
                            // Runs of '*' collapse to one and every '#' is dropped, so '2**3#'
                            // becomes '2*3'. split then discards trailing empty parts: '5*' yields
                            // one part, and '*' alone yields none, which leaves that field
                            // unchanged.
                            ans = ans.replaceAll("\\*+", "*").replaceAll("#", "");
                            String[] parts = ans.split("\\*");
                            if (parts.length > 1) {
                                // Example: '12*3.5' gives 12 × 3.5 = 42.0, which is written back
                                // as '42'.
                                double total = 1;
                                try {
                                    for (String n : parts) {
                                        if (!n.isEmpty()) {
                                            // Empty parts are skipped. A non-numeric part makes
                                            // parseDouble throw NumberFormatException, and the
                                            // entry is then rejected: it is cleared.
                                            total *= Double.parseDouble(n);
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    et.setText("");
                                    // Moves on to the next field of the same grid.
                                    continue;
                                }

                                // Math.round rounds half up to a long, so 2.5*3 = 7.5 becomes 8.
                                // The caret is then moved to the end of the new text.
                                long lTotal = Math.round(total);
                                String totalStr = String.valueOf(lTotal);
                                et.setText(totalStr);
                                et.setSelection(totalStr.length());
                            }
                            // A single part is a plain entry with its '#' removed: '45#' becomes
                            // '45', and a lone '#' clears the field.
                            if (parts.length == 1) {
                                et.setText(parts[0]);

                                et.setSelection(parts[0].length());
                            }
                        }
                    }
            }
        }

    }


}
