/*
 * Builds a balance-sheet section with a header, a button question offering ways to import income
 * and expenditure data, and a manual-entry group with income and expense grids. A ValueStore local
 * to initQuestions links the two questions: the manual button sets it to 1 and advances
 * navigation, and the group's precondition reads it. When the group is answered, its postcondition
 * exports the primary model as __S12Model and writes it with replaceOrThrow. It then waits for the
 * row id before allowing the form to continue.
 */
package pk.gov.rendanix.hies.maps;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.models.__S12Model;

public class MergeBalanceSheetMap extends QuestionnaireMap {
    ActivitySection mContext;
    ViewModelSection mViewModel;

    /**
     * Both fields are assigned before construct(builder) is called. The button handlers and
     * conditions read these fields when they run.
     */
    public MergeBalanceSheetMap(ActivitySection context, QuestionnaireBuilder builder) {
        this.mContext = context;
        this.mViewModel = context.getViewModel();
        construct(builder);
    }

    @Override
    protected void initQuestions() throws IllegalMethodCallException {
        // Starts at 0 and is only ever set to 1, by the manual-entry button. Until then the
        // group's precondition does not return null.
        ValueStore isBalanceSheetManual = new ValueStore(0);

        insertHeader("header_bs");

        /** Import Incomes and Expenditures
         * <p>
         * - Receive via QR Code
         * - Receive via Internet
         * - Receive via USB
         * - Receive via P2P
         * - Receive via Bluetooth
         * - Enter Data Manually
         */
        Question balanceSheetSharing = new Question(
                __.newLabel("Import Income and Expenditures Data"),
                new ButtonInputAdapter(new ButtonInput[]{
                        new ButtonInput(__.newLabel("Receive via QR Code"),
                                v -> new IntentIntegrator(mContext).initiateScan()),
                        new ButtonInput(__.newLabel("Receive via Internet"),
                                v -> {
                                }),
                        new ButtonInput(__.newLabel("Receive via USB"),
                                v -> {
                                }),
                        new ButtonInput(__.newLabel("Receive via P2P"),
                                v -> {
                                }),
                        new ButtonInput(__.newLabel("Receive via Bluetooth"),
                                v -> {
                                }),
                        new ButtonInput(__.newLabel("Enter Data Manually"), v -> {
                            // The flag is set before navigation moves on, so the group's
                            // precondition reads 1 when it is checked.
                            isBalanceSheetManual.setValue(1);
                            mContext.getNavigationToolkit().askNextQuestion();
                        })
                }));
        // Askables 1 to 4 are the Internet, USB, P2P and Bluetooth buttons, whose handlers do
        // nothing. Locking them leaves QR code (index 0) and manual entry (index 5) usable.
        balanceSheetSharing.getAdapter().getAskables()[1].lock();
        balanceSheetSharing.getAdapter().getAskables()[2].lock();
        balanceSheetSharing.getAdapter().getAskables()[3].lock();
        balanceSheetSharing.getAdapter().getAskables()[4].lock();
        insertQuestion(balanceSheetSharing).setCritical();

        // Two grid inputs, income keyed grandX and grandY and expenses keyed 6a and 6b, each two
        // columns wide with a RequiredValidator.
        insertQuestion(__.makeGI("bs_manual", new GroupInput[]{
                        __.prepareGI_GridKBI("income", ColumnCount.DOUBLE, 2,
                                new RequiredValidator(), "grandX", "grandY"),
                        __.prepareGI_GridKBI("expenses", ColumnCount.DOUBLE, 2,
                                new RequiredValidator(), "6a", "6b")
                })).setConditions(new Question.Conditions() {

            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Returns null, the same result PostCondition uses for success, only after manual
                // entry has been chosen. In every other case it returns a non-null string.
                if (isBalanceSheetManual.toInt() == 1) return null;
                return "";
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Save in database
                __S12Model model = (__S12Model) mContext.getQuestionnaireManager().exportPrimaryModel();
                Future<Long> id = mViewModel.getFormRepository().replaceOrThrow(model);

                try {
                    // id.get() blocks the thread evaluating this condition until the write
                    // finishes. A null Future or an id of 0 or less is treated as a failed save.
                    if (id != null && id.get() > 0) {
                        return null;
                    }
                    return ErrorStatementProvider.Make.newStatement(
                            "Failed to save data in database, Please try again later."
                    );
                } catch (ExecutionException | InterruptedException exception) {
                    // Interruption while waiting and a failed write are reported the same way,
                    // with the exception message appended to the error.
                    return ErrorStatementProvider.Make.newStatement(
                            "Failed to save data in database, Please try again later. " + exception.getMessage()
                    );
                }

            }
        });
    }
}
