/*
 * Declares section s11b: a header and a group of expense-product rows, then a second header with a
 * group of revenue rows and a final group of mixed grids and inputs. As in section s11a, the
 * lambda passed with each row group writes the product of a row's first two grid fields into its
 * third field and locks it. For s11bq1 it also shows each row only once the previous row is
 * visible and complete. Listeners add up the third fields into each row group's last row when the
 * question becomes LOCKED. Two private helpers build the rows, placing the grid at sub-input 1 for
 * product rows and at sub-input 0 for revenue rows.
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
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S11BMap extends QuestionnaireMap {

    public S11BMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        insertHeader("s11b");
        // Eight product rows carry an extra sub-input ahead of their grid; s11bq19 and s11bq110
        // are built inline, with the grid at sub-input 0 and a null validator, and s11bq110 is the
        // total row.
        insertQuestion(__.makeGI("s11bq1", new GroupInput[]{
                constructExpenseProductAb("s11bq11"),
                constructExpenseProductAb("s11bq12"),
                constructExpenseProductAb("s11bq13"),
                constructExpenseProductAb("s11bq14"),
                constructExpenseProductAb("s11bq15"),
                constructExpenseProductAb("s11bq16"),
                constructExpenseProductAb("s11bq17"),
                constructExpenseProductAb("s11bq18"),
                __.prepareGI_CheckedInput(
                        "s11bq19",
                        __.prepareGI_GridKBI(
                                "s11bq19_",
                                ColumnCount.TRIPLE,
                                2,
                                "s11bq19a",
                                "s11bq19b",
                                "s11bq19c"
                        ), null
                ),
                __.prepareGI_CheckedInput(
                        "s11bq110",
                        __.prepareGI_GridKBI(
                                "s11bq110_",
                                ColumnCount.TRIPLE,
                                2,
                                "s11bq110a",
                                "s11bq110b",
                                "s11bq110c"
                        ), null
                )
        },(IQuestionnaireManager manager, Askable[] inputs)->{
            // each row is shown only when the previous one is visible and complete
            for (int i = 1; i < inputs.length - 1; i++) {
                // With 10 inputs, i runs from 1 to 8, so rows 1 through 8 follow rows 0 through 7
                // and the total row is never toggled.
                GroupInputChecked abRadio = (GroupInputChecked) inputs[i-1];
                if(abRadio.isVisible() && abRadio.isComplete()) {
                    // Rows 0 through 7 are built by constructExpenseProductAb, so the grid sits at
                    // sub-input 1.
                    GroupInputGridKBI kbi = (GroupInputGridKBI) abRadio.getSubInputs()[1];
                    int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                    int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                    long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                    // Long multiplication keeps, for example, 70000 times 40000 = 2800000000 from
                    // overflowing int.
                    long product = (long) num1 * num2;

                    // A changed product is written when a factor is nonzero or the third field is
                    // empty; 0 by 0 leaves an existing value in place.
                    if (product != currrent && (num1 != 0 || num2 != 0 || kbi.getAnswer(2) == null)) {
                        kbi.getInputByIndex(2).setAnswer(0, new ValueStore(product));
                        kbi.getInputByIndex(2).loadAnswerIntoInputView(manager.getViewModel());
                        kbi.getInputByIndex(2).lock();
                    }
                }

                if ( abRadio.isVisible() && abRadio.isComplete())
                    inputs[i].show();
                else inputs[i].hide();
            }
            // Row 8 (s11bq19) is never read inside the loop, so its product is handled here, with
            // the grid taken from sub-input 0.
            GroupInputChecked abRadio = (GroupInputChecked) inputs[inputs.length - 2];
            if(abRadio.isVisible() && abRadio.isComplete()) {
                GroupInputGridKBI kbi = (GroupInputGridKBI) abRadio.getSubInputs()[0];
                int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                long product = (long) num1 * num2;

                if (product != currrent && (num1 != 0 || num2 != 0 || kbi.getAnswer(2) == null)) {
                    kbi.getInputByIndex(2).setAnswer(0, new ValueStore(product));
                    kbi.getInputByIndex(2).loadAnswerIntoInputView(manager.getViewModel());
                    kbi.getInputByIndex(2).lock();
                }
            }

        } )).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // The last askable is the total row; it is disabled on every state change and
                // refilled on entering LOCKED.
                Askable totalAb = self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];
                totalAb.disable();
                if(toState.equals(QuestionStates.LOCKED)){
                    long total = 0;
                    for(Askable item: self.getAdapter().getAskables()){
                        // Rows whose first extra is 265, ignoring case, are excluded from the sum.
                        if(!((GroupInput)item).getExtra(0).equalsIgnoreCase("265")){
                            ValueStore[] ans = item.getAnswers();
                            total += ans[ans.length - 1] != null ? ans[ans.length - 1].toLong(): 0;
                        }
                        // The total row is rewritten after each item with the running sum, so the
                        // final write holds the full sum.
                        totalAb.setAnswers(new ValueStore(1),null,null,new ValueStore(total));
                        totalAb.loadAnswerIntoInputView(null);
                    }
                }
            }
        });

        insertHeader("s11b_p2");
        // Fourteen revenue rows, each with its grid at sub-input 0; the last row, s11bq214,
        // receives the total.
        insertQuestion(__.makeGI("s11bq2", new GroupInput[]{
                constructRevenueAb("s11bq21"),
                constructRevenueAb("s11bq22"),
                constructRevenueAb("s11bq23"),
                constructRevenueAb("s11bq24"),
                constructRevenueAb("s11bq25"),
                constructRevenueAb("s11bq26"),
                constructRevenueAb("s11bq27"),
                constructRevenueAb("s11bq28"),
                constructRevenueAb("s11bq29"),
                constructRevenueAb("s11bq210"),
                constructRevenueAb("s11bq211"),
                constructRevenueAb("s11bq212"),
                constructRevenueAb("s11bq213"),
                constructRevenueAb("s11bq214"),
        },(manager, askables) -> {
            // the third grid field holds the product of the first two
            for (Askable ask: askables){
                // Checking the first answer for null lets an unanswered row be skipped before
                // toInt is called; only the ticked row that holds focus is recomputed.
                if(ask.getAnswer(0) != null && ask.getAnswer(0).toInt() == 1 && ask.hasFocus()){
                    GroupInputGridKBI kbi = (GroupInputGridKBI) ((GroupInputChecked)ask).getSubInputs()[0];

                    int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                    int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                    long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                    long product = (long) num1 * num2;

                    // An unchanged product skips the view reload and the relock.
                    if(product == currrent) continue;
                    // If both factors are 0 and a third value is already stored, that value is
                    // kept; 0 and 0 over 800 leaves 800.
                    if( num1 != 0 || num2 != 0 || kbi.getAnswer(2) == null) {
                        kbi.getInputByIndex(2).setAnswer(0, new ValueStore(product));
                        kbi.getInputByIndex(2).loadAnswerIntoInputView(manager.getViewModel());
                        kbi.getInputByIndex(2).lock();
                    }
                }
            }
        })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                Askable totalAb = self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];
                totalAb.disable();
                if(toState.equals(QuestionStates.LOCKED)){
                    long total = 0;
                    for(Askable item: self.getAdapter().getAskables()){
                        // Rows whose first extra is 285 are excluded; in this group the total row
                        // is written once, after the loop.
                        if(!((GroupInput)item).getExtra(0).equalsIgnoreCase("285")){
                            ValueStore[] ans = item.getAnswers();
                            total += ans[ans.length - 1] != null ? ans[ans.length - 1].toLong(): 0;
                        }

                    }
                    // Answers are set by position: 1 first, null in the two middle slots, then the
                    // sum.
                    totalAb.setAnswers(new ValueStore(1),null,null,new ValueStore(total));
                    totalAb.loadAnswerIntoInputView(null);
                }
            }
        });
        // Two double-column grids of four required fields each, four keyboard inputs, and a
        // required radio-checked item wrapping s11bq10, whose value must lie between 0 and 100;
        // this group has no change handler or total listener.
        insertQuestion(__.makeGI("s11bg3", new GroupInput[]{
                __.prepareGI_GridKBI(
                        "s11bq3",
                        ColumnCount.DOUBLE,
                        2,
                        new RequiredValidator(),
                        "s11bq3a",
                        "s11bq3b",
                        "s11bq3c",
                        "s11bq3d"
                ),
                __.prepareGI_GridKBI(
                        "s11bq4",
                        ColumnCount.DOUBLE,
                        2,
                        new RequiredValidator(),
                        "s11bq4a",
                        "s11bq4b",
                        "s11bq4c",
                        "s11bq4d"
                ),
                __.prepareGI_KBI("s11bq5", 2),
                __.prepareGI_KBI("s11bq6", 2),
                __.prepareGI_KBI("s11bq7", 2),
                __.prepareGI_KBI("s11bq8", 2),
                __.prepareGI_RadioCheckedInput(
                        "s11bq9",
                        __.prepareGI_KBI(
                                "s11bq10",
                                2,
                                new BetweenValidator(new ValueStore(0),new ValueStore(100))
                        ),
                        new RequiredValidator()

                )
        }));
    }

    /**
     * Builds a revenue row: a checked item, itself given a RequiredValidator, around a triple grid
     * named abIndex plus an underscore with fields ending in a, b and c. The grid's first field is
     * then made required and its second bounded by 1 and 12.
     */
    private GroupInputChecked constructRevenueAb(String abIndex){

        GroupInputChecked abQuestion = __.prepareGI_CheckedInput(
                abIndex,
                __.prepareGI_GridKBI(
                        abIndex + "_",
                        ColumnCount.TRIPLE,
                        2,
                        abIndex + "a",
                        abIndex + "b",
                        abIndex + "c"//"Total Value"
                ), new RequiredValidator()
        );


        ((KeyboardInput) ((GroupInputGridKBI) abQuestion.getSubInputs()[0]).getSubInputs()[0])
                .setValidator(new RequiredValidator());
        ((KeyboardInput) ((GroupInputGridKBI) abQuestion.getSubInputs()[0]).getSubInputs()[1])
                .setValidator(new BetweenValidator(new ValueStore(1), new ValueStore(12)));


        return abQuestion;
    }
    /**
     * Builds a product row with two sub-inputs: a keyboard input keyed by abIndex with
     * DatumIdentifier s11b/q1, followed by the grid. For that reason, both the casts below and the
     * s11bq1 handler read the grid at index 1.
     */
    private GroupInputChecked constructExpenseProductAb(String abIndex){

        GroupInputChecked abQuestion = __.prepareGI_CheckedInput(
                abIndex,
                new GroupInput[]{
                        __.prepareGI_ACKBI(
                                abIndex,
                                new DatumIdentifier("s11b",
                                        "q1")
                        ),
                        __.prepareGI_GridKBI(
                                abIndex + "_",
                                ColumnCount.TRIPLE,
                                2,
                                abIndex + "a",
                                abIndex + "b",
                                abIndex + "c"//"Total Value"
                        )
                }
                ,null
        );
        ((KeyboardInput)((GroupInputGridKBI) abQuestion.getSubInputs()[1]).getSubInputs()[0])
                .setValidator(new RequiredValidator());
        ((KeyboardInput)((GroupInputGridKBI) abQuestion.getSubInputs()[1]).getSubInputs()[1])
                .setValidator(new BetweenValidator(new ValueStore(1), new ValueStore(12)));
        // The first grid field is required and the second is limited to 1 through 12, as in
        // constructRevenueAb; the third is left for the handler to fill.
        return abQuestion;
    }

}
