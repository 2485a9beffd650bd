/*
 * Builds a survey section of one gate question and three grouped tables, each table holding
 * checked rows plus a final totals row. The gate's precondition reads the current member's
 * employment entry, and its answer can move the question range to its end. Each table listener
 * runs when its question becomes LOCKED: it sums the checked rows and writes the sums into the
 * totals row, then disables that row. The second table also has a callback that fills each focused
 * row's third cell with the product of its first two cells. The helper methods build the row
 * shapes whose answer positions the listeners read by index.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.utils.NullSafe;

public class S10BMap extends QuestionnaireMap {
    public S10BMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // s10bq0 - RBI
        insertQuestion(__.makeMultiColRBI("s10bq0", ColumnCount.DOUBLE, new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Loads the section entries filtered by the current member's `sno` and takes the
                // first one without a check, so the member must already have an entry.
                S1BModel employment = manager.getViewModel().getSectionEntriesFor(S1BModel.class,
                        manager.getViewModel().getFormContext(), "`sno`=" + manager.getViewModel().getCurrentMemberID()).get(0);
                // A single boxed 10 is compared against both employment fields.
                Integer s1bq2 = employment.s1bq2, v10 = 10;
                // Returns "" when either s1bq2 or s1bq91 equals 10, and null in every other case.
                if (NullSafe.equals(s1bq2, v10) || NullSafe.equals(employment.s1bq91, v10)) return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Reads the first answer cell directly, so an answer must exist; a value of 2
                // calls changeQuestionRangeToEnd.
                if (self.getAnswers()[0][0].toInt() == 2)
                    manager.changeQuestionRangeToEnd();

                return null;
            }
        }).setCritical();

        // s10bg1 - Checked Input
        insertQuestion(__.makeGI("s10bg1",
                new GroupInput[]{
                        constructAnimalAb("s10bq1"),
                        constructAnimalAb("s10bq2"),
                        constructAnimalAb("s10bq3"),
                        constructAnimalAb("s10bq4"),
                        constructAnimalAb("s10bq5"),
                        constructAnimalAb("s10bq6"),
                        constructAnimalAb("s10bq7"),
                        constructAnimalAb("s10bq8"),
                        constructAnimalAb("s10bq9"),
                        constructAnimalAb("s10bq10"),
                        constructAnimalAb("s10bq101")
                }
        )).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Reacts only to a transition into LOCKED, so the totals are recomputed from the
                // current answers each time the question locks.
                if (toState.equals(QuestionStates.LOCKED)) {
                    // One running total for each of the six numeric inputs of an animal row: a, b,
                    // and the grid cells c, d, e and f.
                    int total1 = 0, total2 = 0, total3 = 0, total4 = 0, total5 = 0, total6 = 0;
                    GroupInputChecked totals = null;
                    int i;

                    for (Askable askable : self.getAdapter().getAskables()) {
                        // The s10bq101 row is kept aside as the target and is never added to the
                        // sums, wherever it appears among the askables.
                        if (askable.getIndex().equals("s10bq101")) {
                            totals = (GroupInputChecked) askable;
                        } else {
                            GroupInputChecked ab = (GroupInputChecked) askable;
                            // The answer layout is position 0 for the check flag, then positions 1
                            // to 6 for a to f; i starts at -1 so that each pre-increment steps to
                            // the next position.
                            i = -1;
                            ValueStore[] ans = ab.getAnswers();
                            // Only rows checked with 1 count. For example, two checked rows with a
                            // = 3 and a = 5 give total1 = 8.
                            if (ans[++i].toInt() == 1) {
                                total1 += getValue(ans[++i]);
                                total2 += getValue(ans[++i]);
                                total3 += getValue(ans[++i]);
                                total4 += getValue(ans[++i]);
                                total5 += getValue(ans[++i]);
                                total6 += getValue(ans[++i]);
                            }
                        }
                    }

                    // Without a totals row the sums are discarded.
                    if (totals != null) {
                        // Marks the totals row as checked with 1 and fills its six values in the
                        // same order they were read.
                        totals.setAnswers(
                                new ValueStore(1),
                                new ValueStore(total1),
                                new ValueStore(total2),
                                new ValueStore(total3),
                                new ValueStore(total4),
                                new ValueStore(total5),
                                new ValueStore(total6));
                        // Refreshes the totals row's view and then disables it, so the computed
                        // sums cannot be edited.
                        totals.loadAnswerIntoInputView(null);
                        totals.disable();
                    }
                }
            }
        });

        // Grouped Kbi section
        insertQuestion(__.makeGI("s10bg2",
                new GroupInput[]{
                        __.prepareGI_CheckedKBI3x("s10bq11", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq12", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq13", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq14", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq15", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq16", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq17", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq18", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq19", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq20", 2,
                                new RequiredValidator(),
                                new BetweenValidator(new ValueStore(1), new ValueStore(12))),

                        __.prepareGI_CheckedKBI3x("s10bq201", 2,
                                new RequiredValidator(),
                                null)
                }, (manager, askables) -> {
                    // Only a row that is checked with 1 and currently has focus is recalculated;
                    // other rows keep their values.
                    for (Askable askable : askables) {
                        if (askable.getAnswer(0).toInt() == 1 && askable.hasFocus()) {
                            // The first sub-input of each row is a three-cell grid: two factors
                            // and a product.
                            GroupInputGridKBI ab = (GroupInputGridKBI) ((GroupInputChecked) askable).getSubInputs()[0];
                            // A missing factor counts as 0.
                            int a = ab.getAnswer(0) == null ? 0 : ab.getAnswer(0).toInt(),
                                    a2 = ab.getAnswer(1) == null ? 0 : ab.getAnswer(1).toInt();
                            // The product is computed in long so that multiplying two int factors
                            // cannot overflow.
                            long answer_c = ab.getAnswer(2) == null ? 0L : ab.getAnswer(2).toInt(),
                                    new_c = ((long) a * a2);

                            // Writes the product only when it differs from the stored value and
                            // either a factor is non-zero or the product cell is empty. For
                            // example, factors 4 and 3 with a stored 10 become 12; factors 0 and 0
                            // leave a stored 5 as it is, but turn an empty cell into 0.
                            if (new_c != answer_c && ((a != 0 || a2 != 0) || ab.getAnswer(2) == null)) {
                                ab.getInputByIndex(2).setAnswer(0, new ValueStore(new_c));
                                ab.getInputByIndex(2).loadAnswerIntoInputView(manager.getViewModel());
                                // Locks the product cell after filling it, so it is derived rather
                                // than typed.
                                ab.getInputByIndex(2).lock();
                            }
                        }
                    }
                })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Like the first table, the sum is rebuilt only when the question enters LOCKED.
                if (toState.equals(QuestionStates.LOCKED)) {
                    GroupInputChecked totals = null;
                    int sum = 0;

                    for (Askable askable : self.getAdapter().getAskables()) {
                        if (askable.getIndex().equals("s10bq201")) {
                            totals = (GroupInputChecked) askable;
                        } else {
                            GroupInputChecked ab = (GroupInputChecked) askable;
                            ValueStore[] ans = ab.getAnswers();

                            // Position 0 is the check flag and position 3 is the product cell;
                            // positions 1 and 2, the factors, are not summed.
                            if (ans[0].toInt() == 1) {
                                sum += getValue(ans[3]);
                            }
                        }
                    }

                    if (totals != null) {
                        // The factor positions of the totals row are left null and only the
                        // product position receives the sum; the row is then refreshed and
                        // disabled.
                        totals.setAnswers(new ValueStore(1), null, null, new ValueStore(sum));
                        totals.loadAnswerIntoInputView(null);
                        totals.disable();
                    }
                }
            }
        }); // End of Kbi section

        // Grouped spending
        insertQuestion(__.makeGI("s10bg3",
                new GroupInput[]{
                        constructSpendingAb("s10bq21", null),
                        constructSpendingAb("s10bq22", null),
                        constructSpendingAb("s10bq23", null),
                        constructSpendingAb("s10bq24", null),
                        constructSpendingAb("s10bq25", null),
                        constructSpendingAb("s10bq26", null),
                        constructSpendingAb("s10bq27", null),
                        constructSpendingAb("s10bq28", null),
                        constructSpendingAb("s10bq29", null),
                        constructSpendingAb("s10bq30", null),
                        constructSpendingAb("s10bq301", null)
                }
        )).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState.equals(QuestionStates.LOCKED)) {
                    // sumA and sumB collect the b and c cells of each spending row's grid.
                    int sumA = 0, sumB = 0;
                    GroupInputChecked totals = null;

                    for (Askable askable : self.getAdapter().getAskables()) {
                        // s10bq301 is the totals row and is excluded from the sums.
                        if (askable.getIndex().equals("s10bq301")) {
                            totals = (GroupInputChecked) askable;
                        } else {
                            GroupInputChecked ab = (GroupInputChecked) askable;
                            ValueStore[] ans = ab.getAnswers();

                            // Unchecked rows add nothing; empty cells add 0 through getValue.
                            if (ans[0].toInt() == 1) {
                                sumA += getValue(ans[1]);
                                sumB += getValue(ans[2]);
                            }
                        }
                    }

                    if (totals != null) {
                        // Writes the check flag and both sums into the totals row, then refreshes
                        // and disables it.
                        totals.setAnswers(new ValueStore(1), new ValueStore(sumA), new ValueStore(sumB));
                        totals.loadAnswerIntoInputView(null);
                        totals.disable();
                    }
                }
            }
        });
    }

    /**
     * Builds an animal row from two numeric inputs (suffixes a and b) and a two-column grid of c
     * to f. The first table's listener reads these as answer positions 1 to 6 after the check
     * flag.
     */
    private GroupInputChecked constructAnimalAb(String index) {
        return __.prepareGI_CheckedInput(index,
                new GroupInput[]{
                        __.prepareGI_KBI(index + "a", 2),
                        __.prepareGI_KBI(index + "b", 2),
                        __.prepareGI_GridKBI(index + "g1", ColumnCount.DOUBLE, 2, index + "c", index + "d", index + "e", index + "f")
                }, null);
    }

    /**
     * Builds a spending row whose single two-column grid holds the b and c cells; validator is
     * applied to the grid, and every shown call passes null.
     */
    private GroupInputChecked constructSpendingAb(String abIndex, Validator validator) {
        return __.prepareGI_CheckedInput(abIndex,
                new GroupInput[]{
                        __.prepareGI_GridKBI(abIndex + "_", ColumnCount.DOUBLE, 2, validator,
                                abIndex + "b", abIndex + "c")
                }, null);
    }

    /**
     * Treats a missing answer as 0 so the sums can skip empty cells.
     */
    private int getValue(ValueStore vs) {
        return vs == null ? 0 : vs.toInt();
    }
}
