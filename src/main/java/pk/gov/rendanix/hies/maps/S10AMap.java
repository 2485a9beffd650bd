/*
 * Builds section s10a of the questionnaire as an ordered list of grouped questions, each with its
 * validators and, for some, condition, answer and state-change callbacks. A shared ValueStore,
 * val102, carries the Q2 amount from the first question's post-condition into the Q4 range check
 * and into the Q9 prefill and check of a later question. The Q8–Q12 question prefills Q9-A as Q2
 * minus Q4, keeps Q10 as the sum of Q9's four cells, and checks Q11 and Q12 against them. The crop
 * list and the Q28–Q38 list each add their checked rows into a totals row. Two post-conditions
 * read the current member's employment record (S1BModel) to reject answers that clash with codes 7
 * or 9 there.
 */
package pk.gov.rendanix.hies.maps;

import android.text.InputFilter;
import android.text.InputType;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.KeyboardInputFilters;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.utils.NullSafe;

public class S10AMap extends QuestionnaireMap {
    public S10AMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {

        // Holds Q2's amount while Q1 is 1, otherwise 0; it is final and shared by reference, so
        // the Q1 post-condition, the Q4 validator and both Q9 conditions all see the same value.
        final ValueStore val102 = new ValueStore(0);

        // One two-decimal filter object is reused by every decimal input in this section.
        InputFilter filter = new KeyboardInputFilters.DecimalNumber(2);

        insertHeader("s10a");

        // Q1 is a radio answer with Q2 as its keyed sub-input; it is marked critical, and its
        // post-condition both updates val102 and runs the employment cross-check.
        Question q12 = insertQuestion(__.makeGI("s10ag1", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s10aq1",
                        __.prepareGI_KBI("s10aq2", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new RequiredValidator(), filter),
                        new RequiredValidator())}))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Answers of group 0: index 0 is the Q1 choice, index 1 is Q2.
                        ValueStore[] ans = self.getAnswers()[0];

                        // A 1 on Q1 copies Q2 into val102, and any other answer resets it to 0.
                        if (ans[0].toInt() == 1) {
                            val102.setValue(self.getAnswers()[0][1]);
                        } else {
                            val102.setValue(new ValueStore(0));
                        }
                        // Looks up the employment entries whose sno is the current member's ID and
                        // uses the first one, so the check relies on that entry existing.
                        S1BModel emp = manager.getViewModel().getSectionEntriesFor(S1BModel.class, manager.getViewModel().getFormContext(),
                                "`sno`=" + manager.getViewModel().getCurrentMemberID()).get(0);

                        // Code 7 in either employment field means own cultivator, per the message.
                        // With that code, answering Q1 with 2 fails, and so does a Q2 of 0. Q1 is
                        // tested first, so Q2 is only read when Q1 is not 2.
                        if ((NullSafe.equals(emp.s1bq2, 7) || NullSafe.equals(emp.s1bq91, 7)) && (ans[0].toInt() == 2 || ans[1].toDouble() == 0)) {

                            return ErrorStatementProvider.Make.newStatement("Considering that current member is reported 'Own Cultivator' in employment section, given response to the question is inappropriate");
                        }

                        return null;
                    }
                }).setCritical();

        // Seeds val102 from a Q2 answer already held when the map is built. Without this, the Q4
        // bound and the Q9 prefill would start from 0 until Q1's post-condition ran again.
        if (q12.getAnswers()[0][1] != null)
            val102.setValue(q12.getAnswers()[0][1]);

        // Q4's upper bound is the val102 object itself, not a copy of its value. Its lower bound
        // of 0.001 excludes zero.
        Question q345 = insertQuestion(__.makeGI("s10ag2", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s10aq3", new GroupInput[]{
                        __.prepareGI_KBI("s10aq4", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new BetweenValidator(new ValueStore(0.001), val102),filter),
                        __.prepareGI_KBI("s10aq5", InputType.TYPE_CLASS_NUMBER,  new RequiredValidator())
                        },
                        new RequiredValidator())}));

        // Q6 and its Q7 sub-input carry no checks of their own; Q6's answer is read by the Q8–Q12
        // conditions, where 2 forces Q9-B to 0.
        Question q67 = insertQuestion(__.makeGI("s10ag3", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s10aq6",
                        __.prepareGI_KBI("s10aq7", InputType.TYPE_CLASS_NUMBER,  new RequiredValidator())
                        ,
                        new RequiredValidator())}))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        // Askable order matters to the callbacks below: 0 is Q8, 1 is Q9 (cells a–d), 2 is Q10, 3
        // is Q11 (a–c) and 4 is Q12.
        Question q8_12 = insertQuestion(__.makeGI("s10ag4", new GroupInput[]{
                __.prepareGI_GridKBI("s10aq8", ColumnCount.DOUBLE, InputType.TYPE_CLASS_NUMBER, "s10aq8a", "s10aq8b", "s10aq8c", "s10aq8d"),
                __.prepareGI_GridKBI("s10aq9", ColumnCount.DOUBLE, InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL,filter, "s10aq9a", "s10aq9b", "s10aq9c", "s10aq9d"),
                __.prepareGI_KBI("s10aq10", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,filter),
                __.prepareGI_GridKBI("s10aq11", ColumnCount.DOUBLE,  InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL,filter, "s10aq11a", "s10aq11b", "s10aq11c"),
                __.prepareGI_KBI("s10aq12", InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL,filter)
        }))
                .setOnAnswerEventListener(new AskableAdapter.OnAnswerEvent() {
                    @Override
                    public void onAnswer(IQuestionnaireManager manager, Askable[] askables) {
                        // While Q9 or Q10 has focus, Q10 is rewritten as the sum of Q9's four
                        // cells, with empty cells counted as 0. For example, 3 + 1.25 + empty +
                        // 0.75 gives 5.00.
                        if (askables[1].hasFocus() || askables[2].hasFocus()) {
                            ValueStore[] ans = askables[1].getAnswers();
                            double sum = getDouble(ans[0]) + getDouble(ans[1]) + getDouble(ans[2]) + getDouble(ans[3]);
                            askables[2].setAnswers(new ValueStore(sum,2));
                            askables[2].loadAnswerIntoInputView(null);
                        }
                    }
                }).setOnStateChangeListener(new Question.OnQuestionStateChange() {
                    @Override
                    public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                        // On unlocking, the same sum is written into Q10, which is then locked so
                        // it can only change through Q9.
                        if (toState.equals(QuestionStates.UNLOCKED)) {
                            ValueStore[] ans = self.getAnswers()[1];
                            double sum = getDouble(ans[0]) + getDouble(ans[1]) + getDouble(ans[2]) + getDouble(ans[3]);
                            self.getAdapter().getAskables()[2].setAnswers(new ValueStore(sum, 2));
                            self.getAdapter().getAskables()[2].loadAnswerIntoInputView(null);
                            self.getAdapter().getAskables()[2].lock();
                        }
                    }
                })
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Prefills Q9 before the question is shown. Q6 = 2 sets B to 0, and Q1 = 1
                        // sets A to Q2 minus Q4, with a missing Q4 taken as 0. For example, Q2 =
                        // 10 and Q4 = 2.5 give A = 7.50.
                        ValueStore[][] a12 = q12.getAnswers();
                        ValueStore[][] a345 = q345.getAnswers();
                        ValueStore[][] a67 = q67.getAnswers();
                        Double v9b = null;
                        if (a67[0][0].toInt() == 2) {
                            v9b = 0d;
                        }

                        // The whole Q9 row is replaced, C and D with null, and only when Q1 is 1;
                        // otherwise nothing is prefilled.
                        if (a12[0][0].toInt() == 1) {

                            double v102  = val102.toDouble();double v104;
                            if (a345[0][1] != null) {
                                        v104  = a345[0][1].toDouble();
                            } else
                                v104 = 0d;
                            double v9a = v102 - v104;

                            self.getAdapter().getAskables()[1].setAnswers(new ValueStore(v9a, 2),
                                    (v9b != null ? new ValueStore(v9b, 2) : null), null, null);
                        }
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        ValueStore[][] a67 = q67.getAnswers();
                        ValueStore[][] ans = self.getAnswers();

                        // The checks run in order and the first failure is returned. A Q6 of 2
                        // allows Q9-B only to be empty or 0.
                        if (a67[0][0].toInt() == 2 && ans[1][1] != null && ans[1][1].toDouble() != 0) {
                            return ErrorStatementProvider.Make.newStatement("Considering response in Q6 regarding land renting in, Value-B in Q9 must be 0 or empty");
                        }

                        // Q9-A is required and may not exceed val102. For example, with Q2 = 10,
                        // an A of 10.5 fails.
                        if (ans[1][0] == null || ans[1][0].toDouble() > val102.toDouble()) {
                            return ErrorStatementProvider.Make.newStatement("Total owned land under operation (Q9-A) must be less then or equal to total owned land reported in Q2");
                        }

                        S1BModel emp = manager.getViewModel().getSectionEntriesFor(S1BModel.class, manager.getViewModel().getFormContext(),
                                "`sno`=" + manager.getViewModel().getCurrentMemberID()).get(0);
                        // Code 7 (own cultivator) requires a non-zero Q9-A; code 9 (contract
                        // cultivator), below, requires a non-zero Q9-C.
                        if ((NullSafe.equals(emp.s1bq2, 7) || NullSafe.equals(emp.s1bq91, 7)) && (ans[1][0] == null || getDouble(ans[1][0]) == 0)) {
                            return ErrorStatementProvider.Make.newStatement("Considering that current member is reported 'Own Cultivator' in employment section, Q9-A must be greater than 0.");
                        }

                        if ((NullSafe.equals(emp.s1bq2, 9) || NullSafe.equals(emp.s1bq91, 9)) && (ans[1][2] == null || getDouble(ans[1][2]) == 0)) {
                            return ErrorStatementProvider.Make.newStatement("Considering that current member is reported 'Contract Cultivator' in employment section, Q9-C must be greater than 0.");
                        }


                        double v10 = ans[2][0].toDouble();
                        // Q11 A+B+C must equal Q10 to 2 decimals, with empty cells counted as 0. For
                        // example, 2 + 1.5 + 0.5 against 4 passes.
                        double v11 = getDouble(ans[3][0]) + getDouble(ans[3][1]) + getDouble(ans[3][2]);


                        if (Math.round(v11 * 100) != Math.round(v10 * 100)) {
                            return ErrorStatementProvider.Make.newStatement("Sum of Q11 (A+B+C) must be equal to Q10");
                        }

                        // Q12 is required and must equal Q11 A + B at two decimals. For example, A
                        // = 2 and B = 1.5 need Q12 = 3.5, and an empty Q12 fails even when A + B
                        // is 0.
                        if (ans[4][0] == null || (Math.round(getDouble(ans[4][0]) * 100) != Math.round((getDouble(ans[3][0]) + getDouble(ans[3][1])) * 100))) {
                            return ErrorStatementProvider.Make.newStatement("Total Cultivated land must be same in Q11 (A+B) and Q12");
                        }


                        return null;
                    }
                });

        // Q13 and Q14 are plain numeric fields with no validators or callbacks.
        insertQuestion(__.makeGI("s10ag5", new GroupInput[]{__.prepareGI_KBI("s10aq13", InputType.TYPE_CLASS_NUMBER), __.prepareGI_KBI("s10aq14", InputType.TYPE_CLASS_NUMBER)}));

        // Rows Q15–Q26 are built by constructCropInput. Q27, the last row, is a checked input with
        // a three-cell grid (c, d, e) and serves as the totals row.
        insertQuestion(__.makeGI("s10ag6", new GroupInput[]{
                constructCropInput("s10aq15", new RequiredValidator())
                , constructCropInput("s10aq16", new RequiredValidator())

                , constructCropInput("s10aq17", new RequiredValidator())

                , constructCropInput("s10aq18", new RequiredValidator())

                , constructCropInput("s10aq19", new RequiredValidator())

                , constructCropInput("s10aq20", new RequiredValidator())


                , constructCropInput("s10aq21", new RequiredValidator())

                , constructCropInput("s10aq22", new RequiredValidator())
                , constructCropInput("s10aq23", new RequiredValidator())

                , constructCropInput("s10aq24", new RequiredValidator())
                , constructCropInput("s10aq25", new RequiredValidator())
                , constructCropInput("s10aq26", new RequiredValidator())
                , __.prepareGI_CheckedInput("s10aq27",
                        __.prepareGI_GridKBI("s10aq27", ColumnCount.TRIPLE, InputType.TYPE_CLASS_NUMBER, new RequiredValidator(), "s10aq27c","s10aq27d","s10aq27e")
                        , new RequiredValidator())

        }))
                .setOnAnswerEventListener(new AskableAdapter.OnAnswerEvent() {
                    @Override
                    public void onAnswer(IQuestionnaireManager manager, Askable[] askables) {

                        // For the focused row, only a crop row, which has three sub-inputs, gets
                        // its e cell set to c minus d. For example, c = 10 and d = 4 give e = 6.
                        // The Q27 row is skipped.
                        for (Askable ab : askables) {
                            if (ab.hasFocus()) {

                                GroupInputChecked gi = (GroupInputChecked) ab;
                                if (gi.getSubInputs().length == 3) {
                                    int e = getInt(ab.getAnswers()[3]) - getInt(ab.getAnswers()[4]);
                                    gi.getSubInputs()[2].setAnswer(2,new ValueStore(e));
                                    gi.getSubInputs()[2].loadAnswerIntoInputView(null);

                                }

                            }
                        }

                    }
                })
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {

                        // The last askable is the totals row and is overwritten on every
                        // post-condition.
                        GroupInput totalAb = (GroupInput) self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];

                        int[] totals = new int[]{0,0,0};



                        for (Askable ab : self.getAdapter().getAskables()) {
                            ValueStore[] ans = ab.getAnswers();

                            // the "135" row is the totals row and is not summed into itself
                            if (!((GroupInput)ab).getExtra(0).equalsIgnoreCase("135"))
                            {


                                // Rows with five answers hold their three grid values at indices
                                // 2–4; other rows hold them at 3–5. The pre-increments move i onto
                                // the first grid cell before each read.
                                int i = 2;
                                if (ans.length == 5)
                                {
                                    i = 1;
                                }


                                // Only checked rows count, and empty cells add 0. For example, two
                                // checked rows with c = 5 and c = 3 give a total c of 8.
                                if (ans[0] != null && ans[0].toInt() == 1) {
                                    totals[0] += ans[++i] != null ? ans[i].toInt() : 0;
                                    totals[1] += ans[++i] != null ? ans[i].toInt() : 0;
                                    totals[2] += ans[++i] != null ? ans[i].toInt() : 0;

                                }
                            }

                        }


                        // The totals row is stored as checked (1) followed by the three column
                        // sums, then redrawn.
                        totalAb.setAnswers(new ValueStore(1), new ValueStore(totals[0]), new ValueStore(totals[1]), new ValueStore(totals[2]));
                        totalAb.loadAnswerIntoInputView(null);

                        self.getAnswers();
                        q8_12.getAnswers();

                        // Always returns null, so this question is never rejected here; it only
                        // refreshes the totals.
                        return null;


                    }
                });

        insertQuestion(__.makeGI("s10ag7", new GroupInput[]{

                __.prepareGI_CKBI("s10aq28")
                , __.prepareGI_CKBI("s10aq29")
                , __.prepareGI_CKBI("s10aq30")
                , __.prepareGI_CKBI("s10aq31")
                , __.prepareGI_CKBI("s10aq32")
                , __.prepareGI_CKBI("s10aq33")
                , __.prepareGI_CKBI("s10aq34")
                , __.prepareGI_CKBI("s10aq35")
                , __.prepareGI_CKBI("s10aq36")
                , __.prepareGI_CKBI("s10aq37")

                , __.prepareGI_CKBI("s10aq38")
        }))
                .setOnStateChangeListener(new Question.OnQuestionStateChange() {
                    @Override
                    public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                        // The last askable holds the total; it is disabled on every state change
                        // so it cannot be typed into.
                        Askable totalsAb = self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];
                        totalsAb.disable();

                        // On locking, the keyed values of the checked rows are summed, skipping
                        // the row tagged "150", and the sum is stored in the totals askable as
                        // checked (1) plus the total.
                        if (toState.equals(QuestionStates.LOCKED)) {
                            int total = 0;
                            for (Askable ab : self.getAdapter().getAskables()) {
                                if (!((GroupInput)ab).getExtra(0).equalsIgnoreCase("150"))
                                { ValueStore[] ans = ab.getAnswers();

                                    if (ans[0] != null && ans[0].toInt() == 1) {
                                        total += ans[1].toInt();
                                    }}

                            }

                            totalsAb.setAnswers(new ValueStore(1), new ValueStore(total));
                            totalsAb.loadAnswerIntoInputView(null);


                        }
                    }
                })
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {

                        // Recomputes the total directly from the rows rather than reading the
                        // totals askable, so it does not depend on the lock callback having run.
                        // No checked row, or only zero values, gives 0 and is rejected.
                        int total = 0;
                        for (Askable ab : self.getAdapter().getAskables()) {
                            ValueStore[] ans = ab.getAnswers();
                            if (ans[0] != null && ans[0].toInt() == 1 && !((GroupInput)ab).getExtra(0).equalsIgnoreCase("150")) {
                                total += ans[1].toInt();
                            }
                        }

                        if (total == 0) {
                            return ErrorStatementProvider.Make.newStatement("Total must be greater than 0");
                        }

                        return null;
                    }
                });


        // Q39 is a radio answer with Q40 as its required sub-input; Q41 is a required four-cell
        // grid. There are no cross-checks.
        insertQuestion(__.makeGI("s10ag8", new GroupInput[]{__.prepareGI_RadioCheckedInput("s10aq39",
                __.prepareGI_KBI("s10aq40", InputType.TYPE_CLASS_NUMBER,  new RequiredValidator())
                , new RequiredValidator()),
                __.prepareGI_GridKBI("s10aq41", ColumnCount.DOUBLE, InputType.TYPE_CLASS_NUMBER, new RequiredValidator(), "s10aq41a", "s10aq41b", "s10aq41c", "s10aq41d")
        }));



    }

    /**
     * A crop row is a checked input with three sub-inputs: a radio (index + "a"), a number (index
     * + "b") and a three-cell grid whose cells start at letter 'c'. That count of three is what
     * the crop-row callback tests for. The same validator instance guards every part.
     */
    private GroupInputChecked constructCropInput(String index, Validator validator)
    {
        return __.prepareGI_CheckedInput(index, new GroupInput[]{
                __.prepareGI_RBI(index+"a",validator)
                ,__.prepareGI_KBI(index+"b", InputType.TYPE_CLASS_NUMBER ,  validator)
                , __.prepareGI_GridKBI(index,ColumnCount.TRIPLE, InputType.TYPE_CLASS_NUMBER, 'c', validator)}
                , validator);

    }

    /**
     * A missing value counts as 0, so sums over partly filled grids still work; getInt below does
     * the same for integers.
     */
    private double getDouble(ValueStore v) {
        return v == null ? 0 : v.tryCastToDouble();
    }

    private int getInt(ValueStore v) {
        return v == null ? 0 : v.tryCastToInt();
    }
}
