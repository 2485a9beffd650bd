/*
 * Builds section 6 part A as nine grouped expenditure questions over keys s6aq1 to s6aq66,
 * followed by a totals question s6aq94. All groups share one S6ValueCalculatorKBI8x, which
 * rewrites multiplication entries such as "3*4#" in odd-indexed text fields into their rounded
 * product, and one state listener. When any of these questions reaches LOCKED, the listener runs
 * the calculator over that question's inputs and sums four value columns from every counted row in
 * all questions but the last. It then loads the sums into the totals question and locks it. The
 * totals question must stay the last one inserted for that exclusion to hold.
 */
package pk.gov.rendanix.hies.maps;

import android.widget.EditText;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups.SGExpenditureKBI8x;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.LimitLengthValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.Section6;
import pk.gov.rendanix.hies.models.S6Model;

public class S6AMap extends QuestionnaireMap {

    public S6AMap(QuestionnaireBuilder qBuilder) {
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // The totals question is created before the listener so the listener can capture it, but
        // it is inserted only at the end, which keeps it at the last index.
        Question totalsQuestion = __.makeGI(
                __.newLabel("TOTALS <u>SECTION 6 PART A</u>"),
                new GroupInput[]{__.prepareGI_CheckedExpenditureKBI8x("s6aq94", 2, new RequiredValidator())}
        );

        // One instance serves every group; it keeps no state between calls.
        final AskableAdapter.OnAnswerEvent calcValue = new S6ValueCalculatorKBI8x();
        final Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Only a move into LOCKED triggers the recalculation; every other transition
                // returns at once.
                if(toState != QuestionStates.LOCKED) return;

                // The null manager widens what the calculator rewrites: an entry containing '*' is
                // evaluated even without a trailing '#', so a pending "2*5" becomes "10" when the
                // question locks.
                calcValue.onAnswer(null, self.getAdapter().getAskables());

                S6Model totals = new S6Model();
                totals.v2 = totals.v4 = totals.v6 = totals.v8 = 0;

                // Subtracting one leaves out the totals question, which is inserted last, so its
                // own values are not added into the sums.
                int qCount = getQuestionCount() - 1;
                ValueStore [][] answers;
                for (int i=0; i < qCount; i++) {
                    answers = getQuestion(i).getAnswers();
                    if(answers == null) continue;

                    for (ValueStore [] ans : answers) {
                        // Null rows, empty rows and rows whose first value is 2 add nothing to any
                        // total.
                        if(ans == null || ans.length <= 0 || ans[0].toInt() == 2) continue;

                        int ppOffset = 0;
                        // A row of length 10 holds one extra value ahead of the amounts, so the
                        // reads move from indices 2, 4, 6, 8 to 3, 5, 7, 9.
                        if(ans.length == 10) ppOffset = 1;

                        totals.v2 += extract(ans[ppOffset + 2]);
                        totals.v4 += extract(ans[ppOffset + 4]);
                        totals.v6 += extract(ans[ppOffset + 6]);
                        totals.v8 += extract(ans[ppOffset + 8]);
                    }
                }
                // The leading value 1 is followed by null/sum pairs. Any exception while loading,
                // showing or locking is swallowed and skips the remaining steps.
                try {
                    totalsQuestion.loadAnswer("s6aq94", new ValueStore(1),
                            null, totals.get("v2"),
                            null, totals.get("v4"),
                            null, totals.get("v6"),
                            null, totals.get("v8")
                    );

                    // Copies the loaded sums into the input's view before the input is locked.
                    totalsQuestion.getAdapter().getAskables()[0].loadAnswerIntoInputView(null);

                    totalsQuestion.getAdapter().getAskables()[0].lock();
                }catch (Exception ignore){}
            }
        };

        insertQuestion(
                __.makeGI("s6a_header1",  constructInputs("s6aq",  1, 10, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header2",  constructInputs("s6aq", 11, 14, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header3",  constructInputs("s6aq", 15, 16, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header4",  constructInputs("s6aq", 17, 27, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header5",  constructInputs("s6aq", 28, 29, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header6",  constructInputs("s6aq", 30, 42, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header7",  constructInputs("s6aq", 43, 50, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header8",  constructInputs("s6aq", 51, 60, 2), calcValue)
        ).setOnStateChangeListener(stateChange);

        insertQuestion(
                __.makeGI("s6a_header9",  constructInputs("s6aq", 61, 66, 2), calcValue)
        ).setOnStateChangeListener(stateChange);


        // The totals question also carries the listener, so locking it recomputes the sums; it
        // stays out of them because it sits at the last index.
        insertQuestion(totalsQuestion).setOnStateChangeListener(stateChange);
    }

    /**
     * A missing value counts as zero.
     */
    private int extract(ValueStore ans) {
        if(ans != null) return ans.toInt();
        return 0;
    }

    /**
     * Builds aEnd - aStart + 1 inputs keyed by abIndex followed by each number, so ("s6aq", 11,
     * 14, 2) yields s6aq11 to s6aq14. A key whose extras Section6.isPPExcludedCode accepts gets
     * the plain variant, and any other key gets the WithPP variant. Each input is given a
     * LimitLengthValidator(12).
     */
    private GroupInputChecked[] constructInputs(String abIndex, int aStart, int aEnd, int inputType) {
        GroupInputChecked[] askables = new GroupInputChecked[aEnd - aStart + 1];
        int i = 0;

        for (int j = aStart; j <= aEnd; j++)
            if(Section6.isPPExcludedCode(__.getExtras(abIndex + j)))
                askables[i++] = __.prepareGI_CheckedExpenditureKBI8x(abIndex + j, inputType, new LimitLengthValidator(12));
            else
                askables[i++] = __.prepareGI_CheckedExpenditureKBI8xWithPP(abIndex + j, inputType, new LimitLengthValidator(12));

        return askables;
    }


    /**
     * Evaluates multiplication shorthand typed into the odd-indexed fields of each checked
     * expenditure input and writes the rounded product back into the same field.
     */
    public static class S6ValueCalculatorKBI8x implements AskableAdapter.OnAnswerEvent {

        @Override
        public void onAnswer(IQuestionnaireManager manager, Askable[] askables) {
            for (Askable ab : askables) {
                GroupInput[] inputs = ((GroupInputChecked) ab).getSubInputs();
                // When a checked input has two sub-inputs, the expenditure group is the second
                // one; otherwise it is the first.
                SGExpenditureKBI8x expenses = (SGExpenditureKBI8x) ((inputs.length == 2) ? inputs[1] : inputs[0]);

                // Inputs whose field views are not available are skipped.
                if(expenses.getSubInputsViews() == null) continue;

                for (int subIndex = 0; subIndex < expenses.getSubInputsViews().length; subIndex++) {
                    // Only odd-indexed fields are rewritten; the even field just before each one
                    // supplies a factor for a leading '*'.
                    if(subIndex % 2 != 1) continue;

                    EditText et = expenses.getSubInputsViews()[subIndex]; String ans = et.getText().toString();
                    // Empty entries are always skipped. With a manager, only entries ending in '#'
                    // are handled; with a null manager, entries containing '*' are handled as
                    // well.
                    if(ans.isEmpty() || ans.charAt(ans.length() - 1) != '#' && (manager != null || !ans.contains("*"))) continue;

                    // Runs of '*' collapse to one and every '#' is dropped, so "3**4#" becomes
                    // "3*4".
                    String cleanStr = ans.replaceAll("\\*+", "*").replaceAll("#", "");
                    // A leading '*' takes the preceding field's text as the first factor when that
                    // text starts with a digit: "5" beside "*20#" gives "5*20" and then 100.
                    if(!cleanStr.isEmpty() && cleanStr.charAt(0) == '*' && expenses.getSubInputsViews()[subIndex -1] != null) {
                        String qty = expenses.getSubInputsViews()[subIndex -1].getText().toString();
                        if(!qty.isEmpty() && Character.isDigit(qty.charAt(0))) cleanStr = qty + cleanStr;
                    }
                    String[] parts = cleanStr.split("\\*");

                    // Multiplies every non-empty part and rounds the product to a whole number.
                    // For example, "2*3.5" gives 7.0, which is written back as "7" with the cursor
                    // at the end.
                    if (parts.length > 1) {
                        double total = 1;
                        try {
                            for (String n : parts) if(!n.isEmpty()) total *= Double.parseDouble(n);
                        } catch (NumberFormatException e) {
                            // A malformed number is rejected: the entry is cleared.
                            et.setText("");
                            continue;
                        }
                        long lTotal = Math.round(total);
                        String totalStr = String.valueOf(lTotal);
                        et.setText(totalStr);
                        et.setSelection(totalStr.length());
                    }

                    // A single part is written back without '#' or '*': "12#" cleans to "12", and
                    // "5*" also ends up as "5" because split drops the trailing empty part.
                    if(parts.length == 1) {
                        et.setText(parts[0]);
                        et.setSelection(parts[0].length());
                    }
                }
            }
        }
    }
}
