/*
 * Declares section s11a of the questionnaire: a header followed by four grouped questions, three
 * of which are lists of checkable rows that each hold a three-field grid. The lambda passed with
 * each row group receives the manager and the group's askables. It writes the product of a row's
 * first two grid fields into the third field and locks that field. For s11aq2 it also shows each
 * row only once the row before it is visible and complete. A state-change listener on each row
 * group adds up the third fields into the group's last row when the question enters LOCKED, and
 * two private helpers build the rows and fix where each grid sits among a row's sub-inputs.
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

public class S11AMap extends QuestionnaireMap {

    public S11AMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        insertHeader("s11a");

        // Twelve expense rows, each a checked item whose sub-input 0 is the grid built by
        // constructExpenseAb; the last row, s11aq112, is also the total row that the listener
        // below fills.
        insertQuestion(__.makeGI("s11aq1", new GroupInput[]{
                constructExpenseAb("s11aq11"),
                constructExpenseAb("s11aq12"),
                constructExpenseAb("s11aq13"),
                constructExpenseAb("s11aq14"),
                constructExpenseAb("s11aq15"),
                constructExpenseAb("s11aq16"),
                constructExpenseAb("s11aq17"),
                constructExpenseAb("s11aq18"),
                constructExpenseAb("s11aq19"),
                constructExpenseAb("s11aq110"),
                constructExpenseAb("s11aq111"),
                constructExpenseAb("s11aq112"),
        },(manager, askables) -> {
            // the third grid field holds the product of the first two
            for (Askable ask: askables){
                // Only a ticked row (first answer equal to 1) that holds focus is recomputed, so
                // the totals of the other rows stay as they are.
                if(ask.getAnswer(0).toInt() == 1 && ask.hasFocus()){
                    // The cast relies on constructExpenseAb placing the grid at sub-input 0.
                    GroupInputGridKBI kbi = (GroupInputGridKBI) ((GroupInputChecked)ask).getSubInputs()[0];

                    // Empty fields read as 0, so a row with only one factor filled yields a
                    // product of 0.
                    int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                    int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                    long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                    // Widening to long before multiplying keeps large entries from wrapping: 50000
                    // times 50000 is 2500000000, which is beyond int range.
                    long product = (long) num1 * num2;

                    // An unchanged product skips the reload and relock below.
                    if(product == currrent) continue;
                    // When both factors are 0 and a third value is already stored, that value is
                    // kept: 0 and 0 over a stored 500 leaves 500, while 0 and 0 over an empty
                    // field writes 0.
                    if( num1 != 0 || num2 != 0 || kbi.getAnswer(2) == null) {
                        // The value is stored first, then pushed to the view through the manager's
                        // view model, then the field is locked so the computed total cannot be
                        // typed over.
                        kbi.getInputByIndex(2).setAnswer(0, new ValueStore(product));
                        kbi.getInputByIndex(2).loadAnswerIntoInputView(manager.getViewModel());
                        kbi.getInputByIndex(2).lock();
                    }
                }
            }
        })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            // The last askable is the total row; it is disabled on every state change, and it is
            // recomputed only when the new state is LOCKED.
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                Askable totalAb = self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];
                totalAb.disable();
                if(toState.equals(QuestionStates.LOCKED)){
                    long total = 0;
                    for(Askable item: self.getAdapter().getAskables()){
                        // Rows whose first extra equals 220, ignoring case, are left out of the
                        // sum.
                        if(!((GroupInput)item).getExtra(0).equalsIgnoreCase("220")){
                            ValueStore[] ans = item.getAnswers();
                            // A row's last answer is its grid total, and a null one adds 0; rows
                            // holding 12, 30 and nothing give 42.
                            total += ans[ans.length - 1] != null ? ans[ans.length - 1].toLong(): 0;
                        }

                    }
                    // Answers are set by position: 1 in the first slot, as for a ticked row, null
                    // in the two middle slots, and the sum last.
                    totalAb.setAnswers(new ValueStore(1),null,null,new ValueStore(total));
                    // Null is passed here as the view model, whereas the change handler passes the
                    // manager's view model.
                    totalAb.loadAnswerIntoInputView(null);
                }
            }
        });


        // Material rows from constructMaterialExpense carry an extra sub-input ahead of the grid,
        // so their grid is sub-input 1; the last two rows are built inline with the grid at
        // sub-input 0, and s11aq210 is the total row.
        insertQuestion(__.makeGI("s11aq2", new GroupInput[]{
                constructMaterialExpense("s11aq21"),
                constructMaterialExpense("s11aq22"),
                constructMaterialExpense("s11aq23"),
                constructMaterialExpense("s11aq24"),
                constructMaterialExpense("s11aq25"),
                constructMaterialExpense("s11aq26"),
                constructMaterialExpense("s11aq27"),
                constructMaterialExpense("s11aq28"),
                __.prepareGI_CheckedInput(
                        "s11aq29",
                        __.prepareGI_GridKBI(
                                "s11aq29_",
                                ColumnCount.TRIPLE,
                                2,
                                "s11aq29a",
                                "s11aq29b",
                                "s11aq29c"
                        ), new RequiredValidator()
                ),
                __.prepareGI_CheckedInput(
                        "s11aq210",
                        __.prepareGI_GridKBI(
                                "s11aq210_",
                                ColumnCount.TRIPLE,
                                2,
                                "s11aq29a",
                                "s11aq29b",
                                "s11aq29c"
                        ), new RequiredValidator()
                )
        },(IQuestionnaireManager manager, Askable[] inputs)->{
            // each row is shown only when the previous one is visible and complete
            for (int i = 1; i < inputs.length - 1; i++) {
                // Row i follows row i-1, and the loop stops before the last input; with 10 rows it
                // toggles rows 1 through 8 based on rows 0 through 7 and never touches the total
                // row.
                GroupInputChecked abRadio = (GroupInputChecked) inputs[i-1];
                if(abRadio.isVisible() && abRadio.isComplete()) {
                    // Rows 0 through 7 are material rows, which is why the grid is taken from
                    // sub-input 1.
                    GroupInputGridKBI kbi = (GroupInputGridKBI) abRadio.getSubInputs()[1];
                    int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                    int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                    long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                    long product = (long) num1 * num2;

                    // This is the same rule as in the first group: write only when the product
                    // differs and either a factor is nonzero or the third field is empty.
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
            // Row 8 (s11aq29) is never the previous row inside the loop, so its product is handled
            // here, with the grid read from sub-input 0 because the row was built without the
            // extra sub-input.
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
                // As in the first group, the last askable is the total row; it is disabled on
                // every change and summed on entering LOCKED.
                Askable totalAb = self.getAdapter().getAskables()[self.getAdapter().getAskables().length - 1];
                totalAb.disable();
                if(toState.equals(QuestionStates.LOCKED)){
                    long total = 0;
                    for(Askable item: self.getAdapter().getAskables()){
                        // Rows whose first extra is 230, ignoring case, are excluded.
                        if(!((GroupInput)item).getExtra(0).equalsIgnoreCase("230")){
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

        // Two plain keyboard inputs with no change handler or state listener.
        insertQuestion(__.makeGI("s11ag3", new GroupInput[]{
                __.prepareGI_KBI("s11aq3", 2),
                __.prepareGI_KBI("s11aq4", 2),

        }));

        // Six expense rows that reuse the first group's product handler and total listener; rows
        // whose first extra is 250 are excluded from the sum.
        insertQuestion(__.makeGI("s11ag4", new GroupInput[]{
                constructExpenseAb("s11aq51"),
                constructExpenseAb("s11aq52"),
                constructExpenseAb("s11aq53"),
                constructExpenseAb("s11aq54"),
                constructExpenseAb("s11aq55"),
                constructExpenseAb("s11aq56"),
        },(manager, askables) -> {
            for (Askable ask: askables){
                if(ask.getAnswer(0).toInt() == 1 && ask.hasFocus()){
                    GroupInputGridKBI kbi = (GroupInputGridKBI) ((GroupInputChecked)ask).getSubInputs()[0];

                    int num1 = kbi.getAnswer(0) == null ? 0 : kbi.getAnswer(0).toInt();
                    int num2 = kbi.getAnswer(1) == null ? 0 : kbi.getAnswer(1).toInt();
                    long currrent = kbi.getAnswer(2) == null ? 0 : kbi.getAnswer(2).toLong();

                    long product = (long) num1 * num2;

                    if(product == currrent) continue;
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
                        if(!((GroupInput)item).getExtra(0).equalsIgnoreCase("250")){
                            ValueStore[] ans = item.getAnswers();
                            total += ans[ans.length - 1] != null ? ans[ans.length - 1].toLong(): 0;
                        }
                        totalAb.setAnswers(new ValueStore(1),null,null,new ValueStore(total));
                        totalAb.loadAnswerIntoInputView(null);
                    }
                }
            }
        });
    }
    /**
     * Builds one checked row whose only sub-input is a triple-column grid named abIndex plus an
     * underscore, with fields ending in a, b and c; s11aq11 yields grid s11aq11_ with fields
     * s11aq11a, s11aq11b and s11aq11c.
     */
    private GroupInputChecked constructExpenseAb(String abIndex){

        GroupInputChecked abQuestion = __.prepareGI_CheckedInput(
                abIndex,
                __.prepareGI_GridKBI(
                        abIndex + "_",
                        ColumnCount.TRIPLE,
                        2,
                        new RequiredValidator(),
                        abIndex + "a",
                        abIndex + "b",
                        abIndex + "c"//"Total Value"
                )
                ,null
        );
        ((KeyboardInput)((GroupInputGridKBI) abQuestion.getSubInputs()[0]).getSubInputs()[0])
                .setValidator(new RequiredValidator());
        ((KeyboardInput)((GroupInputGridKBI) abQuestion.getSubInputs()[0]).getSubInputs()[1])
                .setValidator(new BetweenValidator(new ValueStore(1), new ValueStore(12)));
        // By return, the grid's first field is required and its second is bounded by 1 and 12; the
        // third field, which the product handler writes, gets no validator here.
        return abQuestion;
    }
    /**
     * Like constructExpenseAb, except that the row holds two sub-inputs: a keyboard input keyed by
     * abIndex with DatumIdentifier s11a/q2, then the grid. For that reason, the validator casts
     * here and the s11aq2 handler read the grid at index 1.
     */
    private GroupInputChecked constructMaterialExpense(String abIndex){

        GroupInputChecked abQuestion = __.prepareGI_CheckedInput(
                abIndex,
                new GroupInput[]{
                        __.prepareGI_ACKBI(
                                abIndex,
                                new DatumIdentifier("s11a",
                                        "q2")
                        ),
                        __.prepareGI_GridKBI(
                                abIndex + "_",
                                ColumnCount.TRIPLE,
                                2,
                                new RequiredValidator(),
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
        return abQuestion;
    }
}
