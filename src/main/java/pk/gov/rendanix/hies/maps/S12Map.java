/*
 * Builds a read-only summary section that compares a household's yearly income with its yearly
 * expenditure, using entries already saved in other sections of the form. Part 1 totals male
 * member income per member and adds the stored female total to give X. Part 2 annualises several
 * expenditure amounts into Z. Part 3 shows X/Z with a tick or a cross. Part 4 adds further income
 * Y and expenditure E, and Part 5 shows (X+Y)/(Z+E). Running totals sit in one-element arrays that
 * the Calculate lambdas read on every call, so that in manual mode, when the global flag is set,
 * the keyboard listeners can change those arrays and have the displayed totals recomputed on the
 * spot.
 */
package pk.gov.rendanix.hies.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI2x;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGrid;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridData;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.utils.NullableValueStore;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.MatchValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.NullSafe;
import pk.gov.rendanix.utils.StaticUtils;

public class S12Map extends QuestionnaireMap {
    ActivitySection mContext;
    ViewModelSection mViewModel;
    /**
     * Static, so it is shared by every instance and rewritten by each constructor call; the
     * listeners read it when an event fires, not when they were built.
     */
    private static boolean sManualMode;

    /**
     * Sets the context and view model before calling construct, so any question building that
     * construct triggers finds both fields assigned.
     */
    public S12Map(QuestionnaireBuilder qBuilder, ActivitySection context) {
        // Any nonzero value of the "allow_6ab_entry" global turns on manual entry, and a missing
        // setting counts as 0, so manual entry stays off by default.
        sManualMode = CustomApplication.getGlobalInt("allow_6ab_entry", 0) != 0;
        mContext = context;
        mViewModel = context.getViewModel();
        construct(qBuilder);
    }

    /**
     * Builds five questions in order: the income summary, the expenditure summary, the first ratio
     * check, further income and expenditure, and the second ratio check. The Calculate lambdas
     * defined for earlier parts feed the totals of later parts.
     */
    @Override
    protected void initQuestions() throws IllegalMethodCallException {
        //region Part 1
        List<Askable> abList = new ArrayList<>();

        //predefined
        final Integer[] c1bTotal = new Integer[]{0};
        // Match target for the second female income entry. It starts at 0, is set to the stored
        // grand value in manual mode, and follows the first entry once the listener is bound.
        final ValueStore femaleIncomeValue = new ValueStore(0);

        // Only the first stored entry is used. A null or empty result leaves femaleBalances null,
        // and every later read of it falls back to 0 or to no answer.
        List<__S12Model> __s12 = mViewModel.getSectionEntriesFor(__S12Model.class, mViewModel.getFormContext());
        __S12Model femaleBalances = __s12 != null && __s12.isEmpty() == false ? __s12.get(0) : null;

        //region female income calc
        GroupInputKBI2x femaleIncome =
                new GroupInputKBI2x("femaleIncome", new int[]{2, 2}, new Validator[]{new RequiredValidator(), new MatchValidator(femaleIncomeValue)}, new String[0]);
        // In manual mode the female total is typed in twice through femaleIncome, prefilled with
        // the stored value in both cells so they start out matching. Otherwise no input is added
        // and the stored value is simply copied, or 0 is used.
        if (sManualMode) {
            if(femaleBalances != null && femaleBalances.__grandX != null) {
                femaleIncomeValue.setValue(femaleBalances.__grandX);
                c1bTotal[0] = femaleBalances.__grandX;
                //noinspection UnnecessaryUnboxing
                femaleIncome.setAnswers(new ValueStore(femaleBalances.__grandX.intValue()), new ValueStore(femaleBalances.__grandX.intValue()));
            }
            abList.add(femaleIncome);
        } else{
            //predefined answer
            if(femaleBalances != null)
                c1bTotal[0] = femaleBalances.__grandX != null ? femaleBalances.__grandX : 0;
        }
        //endregion

        //region male income calc
        List<S1BModel> s1BModels = mViewModel.getSectionEntriesFor(S1BModel.class, mViewModel.getFormContext());
        // One-element arrays keep these locals effectively final, which Java requires for capture
        // by the TotalMI lambda, while their contents can still change.
        int[] _q6 = {0}, _q10 = {0}, _q11 = {0}, _q12 = {0}, _q13 = {0};
        // With no S1B entries, no member rows are added and all five accumulators stay 0.
        if (s1BModels.isEmpty() == false) {

            // Each entry adds one grid row for its roster member and adds its amounts to the
            // household accumulators.
            for (S1BModel mod : s1BModels) {
                RosterSection m = mViewModel.getMemberBySNo(mod.getMemberId());

                // Annual income is q6 times q7 when both are present, otherwise q8, otherwise 0.
                // For example, q6=12 and q7=5000 add 60000.
                if(mod.s1bq6 != null && mod.s1bq7 != null){
                    _q6[0]+= NullSafe.multiply(NullSafe.Null.Zero, mod.s1bq6, mod.s1bq7);
                } else
                    _q6[0]+= mod.s1bq8 != null ? mod.s1bq8 : 0;

                // The second-occupation, other-work, wage and pension totals are built up with
                // NullSafe.sum across all members.
                _q10[0] = NullSafe.sum(_q10[0], mod.s1bq10);
                _q11[0] = NullSafe.sum(_q11[0], mod.s1bq11);
                _q12[0] = NullSafe.sum(_q12[0], mod.s1bq12);
                _q13[0] = NullSafe.sum(_q13[0], mod.s1bq13);

                // The row label joins the member id, name and relationship label. Cell q13 repeats
                // the annual income rule from above, and the highlighted last cell is that income
                // plus q10 to q13 for this member alone.
                abList.add(new GroupInputGridData(
                        __.newLabel(m.getMemberId() + ". "+m.getName()+" - "+MetaManifest.getInstance().getRelationshipLabel(m.getRelationCode(), m.getGenderCode())),
                        ColumnCount.TRIPLE,
                        new DataInput("q11", new NullableValueStore(mod.s1bq6)),
                        new DataInput("q12", new NullableValueStore(mod.s1bq7)),
                        new DataInput("q13", new ValueStore(
                                mod.s1bq6 != null && mod.s1bq7 != null ? NullSafe.multiply(NullSafe.Null.Zero, mod.s1bq6, mod.s1bq7) :
                                mod.s1bq8 != null ? mod.s1bq8 : 0)
                        ),
                        new DataInput("q14", new NullableValueStore(mod.s1bq10)),
                        new DataInput("q15", new NullableValueStore(mod.s1bq11)),
                        new DataInput("q16", new NullableValueStore(mod.s1bq12)),
                        new DataInput("q17", new NullableValueStore(mod.s1bq13)),

                        new DataInput(__.newLabel(__.getLabel("q18"), m.getName()),
                                new ValueStore(NullSafe.sum(
                                        mod.s1bq6 != null && mod.s1bq7 != null ? NullSafe.multiply(mod.s1bq6, mod.s1bq7) :
                                                mod.s1bq8 != null ? mod.s1bq8 : 0,
                                        mod.s1bq10,
                                        mod.s1bq11,
                                        mod.s1bq12,
                                        mod.s1bq13
                                ))
                        ).highlight()
                ));
            }
        }
        //endregion

        //calculations
        Calculate TotalFI = () -> { return c1bTotal[0]; };
        // TotalMI is read when called. For example, q6 total 60000 and q10 total 10000 with the
        // rest 0 gives 70000, and with a female total of 30000 GrandX gives 100000.
        Calculate TotalMI = () -> { return _q6[0]+_q10[0]+_q11[0]+_q12[0]+_q13[0]; };
        Calculate GrandX = () -> { return TotalMI.calc() + TotalFI.calc(); };

        // These ValueStores take the accumulator values once, at build time. Only the female total
        // and grand total are refreshed later.
        abList.add(new GroupInputGridData(
                __.newLabel("Household Total Income"), ColumnCount.DOUBLE,
                new DataInput(
                        __.newLabel("<b>3.</b> Total Annual Income"),
                        new ValueStore(_q6[0])
                ),
                new DataInput(
                        __.newLabel("<b>4.</b> Total 2nd Occupation Income"),
                        new ValueStore(_q10[0])
                ),
                new DataInput(
                        __.newLabel("<b>5.</b> Total Other Work's Income"),
                        new ValueStore(_q11[0])
                ),
                new DataInput(
                        __.newLabel("<b>6.</b> Total Wages"),
                        new ValueStore(_q12[0])
                ),
                new DataInput(
                        __.newLabel("<b>7.</b> Total Pensions"),
                        new ValueStore(_q13[0])
                )
        ));

        // The last two items added to this list must stay the female total and the grand total,
        // because the listener below reaches them by position at length-2 and length-1.
        abList.add(new DataInput(__.newLabel("<bigger><b>8. Total Income of Male Members</b></bigger><br /><small>Calculated automatically</small>"), new ValueStore(TotalMI.calc(), 2)));
        abList.add(new DataInput(__.newLabel("<bigger><b>9. Total Income of Female Members</b></bigger><br /><small>Copied manually or digitally</small>"), new ValueStore(TotalFI.calc(), 2)));
        abList.add(new DataInput(__.newLabel("<bigger><b>X. GRAND TOTAL</b></bigger><br /><small>Sum of cell 3, 4, 5, 6, 7, 8 and 9</small>"), new ValueStore(GrandX.calc(), 2)).highlight());

        // Marked critical below, with a post-condition that is active only in manual mode.
        Question q1 = insertQuestion(__.makeDataInput("part1", abList));

        //Add post-condition to validate the female income entries
        final GroupInputKBI2x femaleIncome2 = femaleIncome;
        // Final aliases that the anonymous listener classes capture.
        final ValueStore store = femaleIncomeValue;
        q1.setConditions(new Question.Conditions(){
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // When manual entry is off there are no typed answers to check, so the question
                // always passes.
                if(sManualMode == false)
                    return null;

                ValueStore[] ansF = femaleIncome2.getAnswers();

                // A missing first entry counts as not provided, and any mismatch between the two
                // entries blocks the question.
                if(ansF == null || ansF[0] == null){
                    return ErrorStatements.income_not_provided;
                }

                else if(ValueStore.nullSafeEquals(ansF[0], ansF[1]) == false){
                    return ErrorStatements.income_not_matching;
                }

                return null;
            }
        }).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates from, QuestionStates to) {
                // Listeners are bound only when the question unlocks in manual mode, because only
                // then is the femaleIncome input shown.
                if (sManualMode && to.equals(QuestionStates.UNLOCKED)) {
                    femaleIncome2.bindListeners(mContext, new Runnable() {
                        @Override
                        public void run() {
                            ValueStore[] ansF = femaleIncome2.getAnswers();
                            // An empty first entry counts as 0. Moving the match target to the
                            // first entry makes the second cell check itself against whatever was
                            // typed first, so typing 30000 in both cells passes.
                            c1bTotal[0] = ansF[0] != null ? ansF[0].toInt() : 0;
                            store.setValue(c1bTotal[0]);

                            Askable[] abls = self.getAdapter().getAskables();
                            // Index length-2 is the "Total Income of Female Members" row and index
                            // length-1 is the grand total. Both are recomputed from the updated
                            // c1bTotal and then redrawn.
                            abls[abls.length - 2].setAnswers(new ValueStore(TotalFI.calc()));
                            abls[abls.length - 1].setAnswers(new ValueStore(GrandX.calc()));

                            abls[abls.length - 2].loadAnswerIntoInputView(null);
                            abls[abls.length - 1].loadAnswerIntoInputView(null);
                        }
                    });

                    //show validation messsage
                    femaleIncome2.getInternalInputs()[1].showValidationErrorOnInvalidInput();
                }
                }
        }).setCritical();

        //endregion

        //region Part 2
        abList.clear();

        //Pre-defined values
        S6Model s6c = getFromSection6("4000");
        // getFromSection6 throws when a code has more than one entry and returns null when it has
        // none, which is treated as 0 here.
        S6Model s6d = getFromSection6("5000");
        // c1000 and c2000 come from the stored female balances, and c4000 and c5000 from v2 of
        // section 6 codes 4000 and 5000. Any missing source gives 0.
        final Integer[] c1000 = new Integer[]{ femaleBalances == null ? 0 : femaleBalances.c1000 != null ? femaleBalances.c1000 : 0 }, c2000 = new Integer[]{ femaleBalances == null || femaleBalances.c2000 == null ? 0 : femaleBalances.c2000 }, c4000 = new Integer[]{s6c == null ? 0 : s6c.v2}, c5000 = new Integer[]{s6d == null ? 0 : s6d.v2};

        // Z is c1000×26 + c2000×12 + c4000×12 + c5000. For example, 500, 1000, 2000 and 5000 give
        // 13000 + 12000 + 24000 + 5000 = 54000.
        Calculate GrandZ = () -> NullSafe.sum(
                NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26),
                NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12),
                NullSafe.multiply(NullSafe.Null.Zero, c4000[0], 12),
                c5000[0]
        );

        //Grid input[q6ab]: cells q6aba to q6abd, the 6A and 6B amounts and their re-entry
        GroupInputGrid input6AB = __.prepareGI_GridKBI("q6ab", ColumnCount.DOUBLE, 2, 'd', new RequiredValidator());

        // Match targets for re-entry cells 2 and 3. The listener below keeps them equal to cells 0
        // and 1.
        final ValueStore c1000Validator = new ValueStore(0);
        final ValueStore c2000Validator = new ValueStore(0);

        //region Pre-defined values
        if(sManualMode){
            if (femaleBalances != null) {
                // Cell order is 6A, 6B, 6A re-entry, 6B re-entry. A stored amount fills its pair,
                // and a missing one leaves both of its cells empty.
                ValueStore[] ans = new ValueStore[4];
                if(femaleBalances.c1000 != null) {
                    c1000Validator.setValue(femaleBalances.c1000);
                    ans[0] = new ValueStore(femaleBalances.c1000);
                    ans[2] = new ValueStore(femaleBalances.c1000);
                }
                if(femaleBalances.c2000 != null) {
                    c2000Validator.setValue(femaleBalances.c2000);
                    ans[1] = new ValueStore(femaleBalances.c2000);
                    ans[3] = new ValueStore(femaleBalances.c2000);
                }
                input6AB.setAnswers(ans);
            }
            // The 6A/6B grid is added only in manual mode, so outside it Part 2 is display only.
            abList.add(input6AB);
        }
        //endregion

        //Sub-data sets A, B, C and D
        final GroupInputGridData q2a = new GroupInputGridData("q2a", ColumnCount.DOUBLE,
                new DataInput("q2a1", new NullableValueStore(c1000[0])),
                new DataInput("q2a2", new NullableValueStore(NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26)))
        );
        // Each pair shows the base amount and its annualised value. q2a uses ×26 and q2b uses ×12,
        // the same factors as GrandZ, so the rows and the total agree.
        final GroupInputGridData q2b = new GroupInputGridData("q2b", ColumnCount.DOUBLE,
                new DataInput("q2b1", new NullableValueStore(c2000[0])),
                new DataInput("q2b2", new NullableValueStore(NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12)))
        );
        abList.add(q2a);
        abList.add(q2b);
        // The C row uses the same ×12 factor as GrandZ.
        abList.add(new GroupInputGridData("q2c", ColumnCount.DOUBLE,
                new DataInput("q2c1", new NullableValueStore(c4000[0])),
                new DataInput("q2c2", new NullableValueStore(NullSafe.multiply(NullSafe.Null.Zero, c4000[0], 12)))
        ));
        // D has no multiplier, so both of its cells show the same amount.
        abList.add(new GroupInputGridData("q2d", ColumnCount.DOUBLE,
                new DataInput("q2d1", new NullableValueStore(c5000[0])),
                new DataInput("q2d2", new NullableValueStore(c5000[0]))
        ));
        // Kept in a final variable so the listener can refresh Z in place when 6A or 6B changes.
        final DataInput totalZ = new DataInput(__.newLabel("<b>Z. TOTAL EXPENDITURES</b><br />(A + B + C + D)"), new ValueStore(GrandZ.calc(), 2)).highlight();
        abList.add(totalZ);

        // Checked only in manual mode: at least one of 6A and 6B must be present, and each must
        // pass nullSafeEquals with its re-entry.
        Question q2 = insertQuestion(__.makeDataInput(__.newLabel("Annual Household Expenditures"), abList))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        if(sManualMode == false)
                            return null;

                        ValueStore[] ans1 = input6AB.getAnswers();

                        // The check passes with only one of 6A and 6B filled, provided each pair
                        // compares equal under nullSafeEquals.
                        if (ans1 == null || (ans1[0] == null && ans1[1] == null)) {
                            return ErrorStatements.amount_not_provided;
                        } else if (ValueStore.nullSafeEquals(ans1[0], ans1[2]) == false ||
                                ValueStore.nullSafeEquals(ans1[1], ans1[3]) == false) {
                            return ErrorStatements.amount_not_matching;
                        }

                        return null;
                    }
                });

        q2.setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates from, QuestionStates to) {
                // Bound on unlock, when the grid can be edited. Every change re-reads cells 0 and
                // 1 and pushes the new values through A, B and Z.
                if(sManualMode && to.equals(QuestionStates.UNLOCKED)) {
                    input6AB.bindListeners(mContext, new Runnable() {
                        @Override
                        public void run() {
                            ValueStore[] ans = input6AB.getAnswers();
                            // An empty cell counts as 0, so clearing 6A makes its A row show 0 and
                            // removes it from Z.
                            c1000[0] = ans[0] != null ? ans[0].toInt() : 0;
                            c2000[0] = ans[1] != null ? ans[1].toInt() : 0;

                            // Updating the match targets makes the re-entry cells validate against
                            // the latest first entries.
                            c1000Validator.setValue(c1000[0]);
                            c2000Validator.setValue(c2000[0]);

                            // Rebuilds the A and B rows with the same multipliers as GrandZ and
                            // then redraws them. Without the load calls the new answers would not
                            // appear on screen.
                            q2a.setAnswers(new ValueStore(c1000[0]), new ValueStore(NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26)));
                            q2b.setAnswers(new ValueStore(c2000[0]), new ValueStore(NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12)));
                            totalZ.setAnswers(new ValueStore(GrandZ.calc()));

                            q2a.loadAnswerIntoInputView(null);
                            q2b.loadAnswerIntoInputView(null);
                            totalZ.loadAnswerIntoInputView(null);
                        }
                    });


                    //assign validations
                    ((KeyboardInput) input6AB.getSubInputs()[2]).setValidator(new MatchValidator(c1000Validator));
                    ((KeyboardInput) input6AB.getSubInputs()[2]).showValidationErrorOnInvalidInput();
                    ((KeyboardInput) input6AB.getSubInputs()[3]).setValidator(new MatchValidator(c2000Validator));
                    ((KeyboardInput) input6AB.getSubInputs()[3]).showValidationErrorOnInvalidInput();
                }
            }
        }).setCritical();

        //endregion

        //region Part 3
        //calculations
        Calculate ratio = () -> {
            // Returns 0 when X or Z is 0, so no Infinity or NaN reaches the display. Division is
            // in double, so X=100000 and Z=54000 give about 1.852.
            return GrandX.calc() != 0 && GrandZ.calc() != 0 ? (GrandX.calc() / GrandZ.calc()) : 0;
        };

        abList.clear();
        // These are snapshots taken at build time. Later manual edits update the Part 1 and Part 2
        // totals, not these cells.
        abList.add(new DataInput("q31", new ValueStore(GrandX.calc(), 1)));
        abList.add(new DataInput("q32", new ValueStore(GrandZ.calc(), 1)));
        abList.add(new DataInput("q33", new ValueStore(ratio.calc(), 3)).highlight());
        abList.add(new DataInput("q34_1", new ValueStore(" ✔ ")));
        abList.add(new DataInput("q34_2", new ValueStore(" ❌ ")));

        // Items 3 and 4 are the tick and the cross. Both start hidden, and the unlock listener
        // shows exactly one of them.
        abList.get(3).setAnimateChanges(true);
        abList.get(4).setAnimateChanges(true);
        abList.get(3).hide();
        abList.get(4).hide();

        insertQuestion(__.makeDataInput("q3", abList))
            .setConditions(new Question.Conditions() {
                @Override
                public String PreCondition(IQuestionnaireManager manager, Question self) {
                    return null;
                }

                @Override
                public String PostCondition(IQuestionnaireManager manager, Question self) {
                    // Reads the live ratio.calc(), as the tick/cross display does. At 0.85 or above,
                    // the question range is extended to the end.
                    double x = ratio.calc();
                    if (x >= 0.85)
                        manager.changeQuestionRangeToEnd();
                    // Always returns null, so this check never blocks the question. Its only
                    // effect is the range change.
                    return null;
                }
            })
            .setOnStateChangeListener(new Question.OnQuestionStateChange() {
                @Override
                public void onChange(Question self, QuestionStates from, QuestionStates to) {

                    // On unlock, the tick shows when the live ratio is at least 0.85, for example
                    // 1.852, and the cross shows below that, for example 0.7.
                    if (to.equals(QuestionStates.UNLOCKED)) {

                        if (ratio.calc() >= 0.85) {

                            // The show and hide calls are posted to the StaticUtils handler
                            // instead of running inline.
                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[3].show();
                            });

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[4].hide();
                            });

                        } else {

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[4].show();
                            });

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[3].hide();
                            });
                        }
                    }
                }
            }).setCritical();
        //endregion

        //region Part 4
        abList.clear();

        // Further female income comes straight from the stored balance's __grandY, or 0.
        Calculate FurtherFI = () -> femaleBalances != null && femaleBalances.__grandY != null ? femaleBalances.__grandY : 0;

        //region male income years calculations
        S6Model s6b1 = getFromSection6("6000");
        // Section 6 code 6000 v2 gives E, shown as q5 and added into the second ratio's divisor.
        final int[] c6000 = new int[]{s6b1 == null ? 0 : s6b1.v2};

        //hold the values retrieved from database
        final Integer[] FpcYr = new Integer[1];
        final Integer[] FbcYr = new Integer[1];
        final Integer[] c910q3 = new Integer[1];
        final Integer[] c910q4 = new Integer[1];

        final Integer[] c953 = new Integer[1];
        final Integer[] c954 = new Integer[1];
        final Integer[] c956 = new Integer[1];
        final Integer[] c959 = new Integer[1];
        final Integer[] c960 = new Integer[1];
        final Integer[] c962 = new Integer[1];
        final Integer[] c964 = new Integer[1];
        final Integer[] c969 = new Integer[1];
        final Integer[] c970 = new Integer[1];
        final Integer[] c971 = new Integer[1];

        final Integer[] c105 = new Integer[1];
        final Integer[] c108 = new Integer[1];
        final Integer[] c165 = new Integer[1];
        final Integer[] c197 = new Integer[1];
        final Integer[] c198 = new Integer[1];
        final Integer[] c286 = new Integer[1];
        final Integer[] c287 = new Integer[1];
        final Integer[] c288 = new Integer[1];
        final Integer[] c289 = new Integer[1];

        FpcYr[0] = null;
        // Only the first code 700 entry in section 7 is read, and its c field is the value used.
        List<S7Model> s7Models = mViewModel.getSectionEntriesFor(S7Model.class, mViewModel.getFormContext(), "code=700");
        if(s7Models != null && s7Models.isEmpty() == false)
            FpcYr[0] = s7Models.get(0).c;

        FbcYr[0] = null;
        // Only the first code 800 transfer is read, through field b.
        List<Transfer> s8Models = mViewModel.getSectionEntriesFor(Transfer.class, mViewModel.getFormContext(), "code=800");
        if(s8Models != null && s8Models.isEmpty() == false)
            FbcYr[0] = s8Models.get(0).b;

        c910q3[0] = c910q4[0] = null;
        // Code 910 of section 9A supplies two values, q3a and q4.
        List<S9AModel> s9Models = mViewModel.getSectionEntriesFor(S9AModel.class, mViewModel.getFormContext(), "code=910");
        if(s9Models != null && s9Models.isEmpty() == false){
            c910q3[0] = s9Models.get(0).q3a;
            c910q4[0] = s9Models.get(0).q4;
        }

        //Get section 9B data
        Future<Map<Object, S9BModel>> future = mViewModel.getFormRepository().getExecutorService().submit(() -> {
            //run this code in background
            try {
                ModelBasedDatabaseHelper db = mViewModel.getFormRepository().getDatabase();
                // Selects rows with status 1 for this form's pcode and hhno, restricted to the ten
                // listed codes, and maps them by the code column.
                final String SQL = "SELECT * FROM `" + S9BModel.class.getSimpleName() + "` WHERE `status`=? AND `pcode`=? AND `hhno`=? AND `code` IN ('953','954','956','959','960','962','964','969','970','971')";
                String[] dValues = new String[]{String.valueOf(1), String.valueOf(mViewModel.getFormContext().getPCode()), String.valueOf(mViewModel.getFormContext().getHHNo())};
                return db.selectRowsMappedBySQL("code", S9BModel.class, SQL, dValues);
            } catch (NoSuchFieldException e) {
                // A NoSuchFieldException is reported and the task returns null, which leaves every
                // c9xx holder null.
                ExceptionReporter.handle(e);
            }
            return null;
        });

        Map<Object, S9BModel> zValues = DatabaseUtils.getFutureValue(future);

        if(zValues != null && zValues.isEmpty() == false){
            // A code missing from the map leaves its holder null, so that entry shows no answer.
            c953[0] = get9BValue(953, zValues);
            c954[0] = get9BValue(954, zValues);
            c956[0] = get9BValue(956, zValues);
            c959[0] = get9BValue(959, zValues);
            c960[0] = get9BValue(960, zValues);
            c962[0] = get9BValue(962, zValues);
            c964[0] = get9BValue(964, zValues);
            c969[0] = get9BValue(969, zValues);
            c970[0] = get9BValue(970, zValues);
            c971[0] = get9BValue(971, zValues);
        }

        // These five accumulators start at 0 before the section 10A and 10B loops add to them.
        c105[0] = c108[0] = c165[0] = c197[0] = c198[0] = 0;


        List<S10AModel> s10AModels = mViewModel.getSectionEntriesFor(S10AModel.class, mViewModel.getFormContext());
        if(s10AModels != null && s10AModels.isEmpty() == false){
            // Adds q5, q8a, q40 and q41a across every section 10A entry.
            for(S10AModel s10a : s10AModels){
                c105[0] = NullSafe.sum(c105[0], s10a.s10aq5);
                c108[0] = NullSafe.sum(c108[0], s10a.s10aq8a);
                c197[0] = NullSafe.sum(c197[0], s10a.s10aq40);
                c198[0] = NullSafe.sum(c198[0], s10a.s10aq41a);
            }
        }

        // Only code 165 livestock values are summed, through q3a.
        List<DomesticAnimalValue> s10bModels = mViewModel.getSectionEntriesFor(DomesticAnimalValue.class, mViewModel.getFormContext(), "code=165");
        if(s10bModels != null && s10bModels.isEmpty() == false){
            for(DomesticAnimalValue m : s10bModels){
                c165[0] = NullSafe.sum(c165[0], m.q3a);
            }
        }

        List<S11BModel> s11BModels = mViewModel.getSectionEntriesFor(S11BModel.class, mViewModel.getFormContext());
        if(s11BModels != null && s11BModels.isEmpty() == false){
            // Adds the four section 11B amounts across all entries.
            for(S11BModel m : s11BModels){
                c286[0] = NullSafe.sum(c286[0], m.s11bq3a);
                c287[0] = NullSafe.sum(c287[0], m.s11bq4a);
                c288[0] = NullSafe.sum(c288[0], m.s11bq5);
                c289[0] = NullSafe.sum(c289[0], m.s11bq6);
            }
        }

        //calculations
        Calculate FurtherMI = () -> NullSafe.sum(FpcYr[0], FbcYr[0],
                c910q3[0], c910q4[0],

                c953[0], c954[0], c956[0], c959[0], c960[0], c962[0], c964[0],
                c969[0], c970[0], c971[0],

                c105[0], c108[0], c165[0], c197[0], c198[0],

                c286[0], c287[0], c288[0], c289[0]
        );
        Calculate GrandY = () -> { return FurtherMI.calc() + FurtherFI.calc(); };
        //endregion

        Calculate GrandE = () -> { return c6000[0]; };

        // Each grid groups the Part 4 values by source section, in the same order as the FurtherMI
        // sum.
        ColumnCount col = ColumnCount.DOUBLE;
        abList.add(new GroupInputGridData("q41h", col, new DataInput("q41", new NullableValueStore(FpcYr[0]))));
        abList.add(new GroupInputGridData("q42h", col, new DataInput("q42", new NullableValueStore(FbcYr[0]))));
        abList.add(new GroupInputGridData("q43h", col, new DataInput("q43", new NullableValueStore(c910q3[0])), new DataInput("q44", new NullableValueStore(c910q4[0]))));
        abList.add(new GroupInputGridData("q45h", col,
                new DataInput("q45", new NullableValueStore(c953[0])),
                new DataInput("q46", new NullableValueStore(c954[0])),
                new DataInput("q47", new NullableValueStore(c956[0])),
                new DataInput("q48", new NullableValueStore(c959[0])),
                new DataInput("q49", new NullableValueStore(c960[0])),
                new DataInput("q410", new NullableValueStore(c962[0])),
                new DataInput("q411", new NullableValueStore(c964[0])),
                new DataInput("q412", new NullableValueStore(c969[0])),
                new DataInput("q413", new NullableValueStore(c970[0])),
                new DataInput("q414", new NullableValueStore(c971[0]))
        ));
        abList.add(new GroupInputGridData("q415h", col, new DataInput("q415", new NullableValueStore(c105[0])), new DataInput("q416", new NullableValueStore(c108[0]))));
        abList.add(new GroupInputGridData("q417h", col, new DataInput("q417", new NullableValueStore(c165[0])), new DataInput("q418", new NullableValueStore(c197[0])), new DataInput("q419", new NullableValueStore(c198[0]))));
        abList.add(new GroupInputGridData("q420h", col,
                new DataInput("q420", new NullableValueStore(c286[0])),
                new DataInput("q421", new NullableValueStore(c287[0])),
                new DataInput("q422", new NullableValueStore(c288[0])),
                new DataInput("q423", new NullableValueStore(c289[0]))
        ));

        // The last four items are q424 further male income, q425 further female income, q426 their
        // total Y, and q5 expenditure E.
        abList.add(new DataInput("q424", new ValueStore(FurtherMI.calc(), 2)));
        abList.add(new DataInput("q425", new ValueStore(FurtherFI.calc(), 2)));
        abList.add(new DataInput("q426", new ValueStore(GrandY.calc(), 2)).highlight());
        abList.add(new DataInput("q5", new ValueStore(GrandE.calc(), 2)).highlight());

        insertQuestion(__.makeDataInput("q4", abList));

        //endregion

        //region Part 5
        abList.clear();

        // Combined check: XY = X + Y and ZE = Z + E. For example, X=100000, Y=20000, Z=54000 and
        // E=6000 give 120000 / 60000 = 2.0.
        Calculate XY = () -> { return GrandX.calc() + GrandY.calc(); };
        Calculate ZE = () -> { return GrandZ.calc() + GrandE.calc(); };
        Calculate second_ratio = () -> {
            // A zero XY or ZE returns 0 instead of dividing.
            return XY.calc() != 0 && ZE.calc() != 0 ? (XY.calc() / ZE.calc()) : 0;
        };

        abList.add(new DataInput("q61", new ValueStore(XY.calc(), 1)));
        abList.add(new DataInput("q62", new ValueStore(ZE.calc(), 1)));
        abList.add(new DataInput("q63", new ValueStore(second_ratio.calc(), 3)).highlight());

        // Items 3 and 4 are the tick and the cross, hidden at first and switched by the listener
        // below.
        abList.add(new DataInput("q64_1", new ValueStore(" ✔ ")));
        abList.add(new DataInput("q64_2", new ValueStore(" ❌ ")));
        abList.get(3).setAnimateChanges(true);
        abList.get(4).setAnimateChanges(true);
        abList.get(3).hide();
        abList.get(4).hide();

        insertQuestion(__.makeDataInput("q6", abList))
                .setOnStateChangeListener(new Question.OnQuestionStateChange() {
                    @Override
                    public void onChange(Question self, QuestionStates from, QuestionStates to) {
                        // Unlike Part 3, this listener acts on every state change, not only on
                        // unlock, and the question has no post-condition.
                        if (second_ratio.calc() >= 0.85) {

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[3].show();
                            });

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[4].hide();
                            });

                        } else {

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[4].show();
                            });

                            StaticUtils.getHandler().post(() -> {
                                self.getAdapter().getAskables()[3].hide();
                            });
                        }
                    }
                });

        //endregion

    }

    /**
     * Returns field b of the 9B row stored under code, or null when no row has that code.
     */
    private Integer get9BValue(int code, Map<Object, S9BModel> hashMap) {
        return hashMap.containsKey(code) ? hashMap.get(code).b : null;
    }

    /**
     * Returns the only section 6 entry with this code, or null when there is none. It throws a
     * RuntimeException naming the code, pcode and hhno when more than one entry matches.
     */
    private S6Model getFromSection6(String code){
        List<S6Model> s6c = mViewModel.getSectionEntriesFor(S6Model.class, mViewModel.getFormContext(), "code=" + code);

        if(s6c != null && s6c.isEmpty() == false) {
            if (s6c.size() != 1)
                throw new RuntimeException("Section 6 has more than one result for code=" + code + ", pcode=" + mViewModel.getFormContext().PCode + ", hhno=" + mViewModel.getFormContext().getHHNo());

            return s6c.get(0);
        }

        return null;
    }

    /**
     * A deferred number. Each calc() re-reads the holder arrays it captured, so it reflects
     * changes the listeners made after it was created.
     */
    public interface Calculate{
        double calc();
    }

}
