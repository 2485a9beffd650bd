/*
 * Builds a questionnaire screen that offers a household's income and expense totals for export as
 * a QR code, or lets them be entered by hand. The totals are read once, when the questions are
 * built, from sections 1B, 10A, 10B, 11B and 6 of the view model. They are placed in a two-group
 * grid question. The QR button reads that grid's current answers, adds the household's pcode and
 * hhno, serialises the result to JSON and shows it as a QR bitmap in a dialog. A ValueStore flag
 * is captured by the button handlers and by the grid's precondition, so the choice made on the
 * sharing question decides what the precondition returns.
 */
package pk.gov.rendanix.hies.maps;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridData;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.utils.NullableValueStore;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.utils.NullSafe;
import pk.gov.rendanix.utils.StaticUtils;

public class __MergeBalanceSheetMap extends QuestionnaireMap {
    ActivitySection mContext;
    ViewModelSection mViewModel;

    /**
     * Both fields are assigned before construct(questionBuilder), so any question building started
     * from there can already read the context and view model.
     */
    public __MergeBalanceSheetMap(ActivitySection context, QuestionnaireBuilder questionBuilder) {
        mContext = context;
        mViewModel = context.getViewModel();
        construct(questionBuilder);
    }

    @Override
    protected void initQuestions() throws IllegalMethodCallException {
        // Built before the buttons because the QR handler captures this question and reads its
        // answers only when clicked, so it sends whatever the grid holds at that moment.
        Question incomeExpensesQuestion = getIncomeAndExpensesPart();

        // 0 = shared via QR code, 1 = entered manually
        ValueStore isBalanceSheetManual = new ValueStore(0);

        insertHeader("header_bs");

        // The buttons are indexed 0 to 5 in the order listed; the lock calls below rely on this
        // order.
        Question balanceSheetSharing = new Question(__.newLabel("Export Income and Expenditures Data"),
                new ButtonInputAdapter(new ButtonInput[]{
                    new ButtonInput(__.newLabel("Share via QR Code"), (view)->{
                        // Resetting the flag to 0 undoes an earlier "Enter Data Manually" choice
                        // before the grid precondition is evaluated again.
                        isBalanceSheetManual.setValue(0);

                        LayoutInflater inflater = mContext.getLayoutInflater();
                        View dialogue = inflater.inflate(R.layout.dlg_qr_image, null);
                        AlertDialog alert = mContext.getUXToolkit().getDialogBuilder()
                                .setView(dialogue)
                                .setCancelable(false)
                                .create();
                        // The dialog is not cancelable, so this button is the only way to close
                        // it, and it also advances to the next question.
                        dialogue.findViewById(R.id.btnOK).setOnClickListener(v -> {
                            alert.dismiss();
                            mContext.getNavigationToolkit().askNextQuestion();
                        });
                        TextView tvTitle = dialogue.findViewById(R.id.tv_title);
                        tvTitle.setText(Html.fromHtml("QR Code for Total Income and Expenditures"));

                        LinearLayout container = dialogue.findViewById(R.id.container_img_qr);
                        LinearLayout qr = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.item_img_qr, container, false);
                        ImageView img = qr.findViewById(R.id.img);
                        TextView tv = qr.findViewById(R.id.tv);
                        // Only one QR image is produced for the whole payload, so the page counter
                        // is fixed at one of one.
                        tv.setText("1 / 1");
                        container.addView(qr);

                        // Row 0 holds the first grid group (Grand Total X, Grand Total Y) and row
                        // 1 holds the second (fortnightly, monthly), matching the order of the
                        // constructor arguments below.
                        ValueStore[][] ans = incomeExpensesQuestion.getAnswers();;
                        __S12Model incomeExpense = new __S12Model(
                                ans[0][0].tryCastToInt(),
                                ans[0][1].tryCastToInt(),
                                ans[1][0].tryCastToInt(),
                                ans[1][1].tryCastToInt());
                        // Tags the payload with the household it belongs to, so the receiving side
                        // can match the totals.
                        incomeExpense.pcode = mViewModel.getFormContext().getPCode();
                        incomeExpense.hhno = mViewModel.getFormContext().getHHNo();
                        // These record fields are set to null so they carry no values into the
                        // JSON payload.
                        incomeExpense.status = null;
                        incomeExpense.ts_created = null;
                        incomeExpense.oid = null;
                        String json = StaticUtils.getGson().toJson(incomeExpense);

                        try {
                            // The QR bitmap is square and 100 pixels narrower than the first value
                            // returned for the screen size; on a 1080-wide screen it is 980 by
                            // 980.
                            int side = StaticUtils.getScreenWidthHeight(mContext)[0] - 100;
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            Bitmap bitmap = barcodeEncoder.encodeBitmap(json, BarcodeFormat.QR_CODE, side, side);
                            img.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            // An encoding failure is rethrown unchecked, so the dialog is never
                            // shown without an image.
                            throw new RuntimeException(e);
                        }

                        // Shown only after the bitmap is set, so the dialog never appears with an
                        // empty image.
                        alert.show();
                    }),
                    new ButtonInput(__.newLabel("Share via Internet"), view -> {

                    }),
                    new ButtonInput(__.newLabel("Share via USB"), view -> {

                    }),
                    new ButtonInput(__.newLabel("Share via P2P"), view -> {

                    }),
                    new ButtonInput(__.newLabel("Share via Bluetooth"), view -> {

                    }),
                    new ButtonInput(__.newLabel("Enter Data Manually"), view -> {
                        // Flag 1 changes the grid question's precondition result before navigation
                        // moves on.
                        isBalanceSheetManual.setValue(1);
                        mContext.getNavigationToolkit().askNextQuestion();
                    })}));
        // Buttons 1 to 4 (Internet, USB, P2P, Bluetooth) are locked; only QR sharing and manual
        // entry stay usable.
        balanceSheetSharing.getAdapter().getAskables()[1].lock();
        balanceSheetSharing.getAdapter().getAskables()[2].lock();
        balanceSheetSharing.getAdapter().getAskables()[3].lock();
        balanceSheetSharing.getAdapter().getAskables()[4].lock();
        insertQuestion(balanceSheetSharing).setCritical();

        insertQuestion(incomeExpensesQuestion).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Returns an empty string while the flag is 0 (QR or nothing chosen) and null once
                // manual entry has been chosen.
                if (isBalanceSheetManual.toInt() == 0) {
                    return "";
                } else {
                    return null;
                }
            }
            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });
    }

    /**
     * Each total is computed once, when this is called, so later edits in the source sections are
     * not reflected until the questions are rebuilt.
     */
    private Question getIncomeAndExpensesPart() throws IllegalMethodCallException {
        // Section 1B (Income)
        List<S1BModel> s1BModels = mViewModel.<S1BModel>getSectionEntriesFor(S1BModel.class);
        // Single-element arrays act as mutable holders that the loops update and the Calculate
        // lambdas below can capture.
        int[] totalAnnualIncome = new int[]{0};
        int[] total2ndOccupationIncome = new int[]{0};
        int[] totalOtherIncome = new int[]{0};
        int[] totalWages = new int[]{0};
        int[] totalPension = new int[]{0};

        if (!s1BModels.isEmpty()) {
            for (S1BModel model : s1BModels) {
                // A member's annual income is q6 times q7 when both are present, for example 12
                // and 5000 give 60000; otherwise it falls back to q8, or to 0 when q8 is null.
                if (model.s1bq6 != null && model.s1bq7 != null)
                    totalAnnualIncome[0] += NullSafe.multiply(NullSafe.Null.Zero, model.s1bq6, model.s1bq7);
                else
                    totalAnnualIncome[0] += (model.s1bq8 != null ? model.s1bq8 : 0);

                // The remaining income fields are each folded into their own running total using
                // NullSafe.sum.
                total2ndOccupationIncome[0] = NullSafe.sum(total2ndOccupationIncome[0], model.s1bq10);
                totalOtherIncome[0] = NullSafe.sum(totalOtherIncome[0], model.s1bq11);
                totalWages[0] = NullSafe.sum(totalWages[0], model.s1bq12);
                totalPension[0] = NullSafe.sum(totalPension[0], model.s1bq13);
            }
        }

        // Grand Total X is the plain sum of the five 1B totals, for example 60000 + 0 + 2000 +
        // 10000 + 0 = 72000.
        S12Map.Calculate GrandX = () -> totalAnnualIncome[0] + total2ndOccupationIncome[0] + totalOtherIncome[0] + totalWages[0] + totalPension[0];

        // Totals from sections 10A, 10B and 11B
        Integer[] c105 = new Integer[]{0};  // Section 10A, 5
        Integer[] c108 = new Integer[]{0};  // Section 10A, 8a
        Integer[] c165 = new Integer[]{0};  // Section 10B, 3c (Code=165)
        Integer[] c197 = new Integer[]{0};  // Section 10A, 40
        Integer[] c198 = new Integer[]{0};  // Section 10A, 41a
        Integer[] sumS11bQ3a = new Integer[]{0};
        Integer[] sumS11bQ4a = new Integer[]{0};
        Integer[] sumS11bQ5 = new Integer[]{0};
        Integer[] sumS11bQ6 = new Integer[]{0};
        // Section 10A rows are fetched for the current form context, and their four fields are
        // summed across all rows.
        List<S10AModel> s10a = mViewModel.getSectionEntriesFor(S10AModel.class, mViewModel.getFormContext());
        if (s10a != null && !s10a.isEmpty()) {
            for(S10AModel model: s10a) {
                c105[0] = NullSafe.sum(c105[0], model.s10aq5);
                c108[0] = NullSafe.sum(c108[0], model.s10aq8a);
                c197[0] = NullSafe.sum(c197[0], model.s10aq40);
                c198[0] = NullSafe.sum(c198[0], model.s10aq41a);
            }
        }

        // The "code=165" filter limits the domestic animal rows to that single code, so only its
        // q3c values are summed.
        List<DomesticAnimalValue> s10b = mViewModel.getSectionEntriesFor(DomesticAnimalValue.class, mViewModel.getFormContext(), "code=165");
        if (s10b != null && !s10b.isEmpty()) {
            for(DomesticAnimalValue model: s10b) {
                c165[0] = NullSafe.sum(c165[0], model.q3c);
            }
        }

        List<S11BModel> s11b = mViewModel.getSectionEntriesFor(S11BModel.class, mViewModel.getFormContext());
        if (s11b != null && !s11b.isEmpty()) {
            for(S11BModel model: s11b) {
                sumS11bQ3a[0] = NullSafe.sum(sumS11bQ3a[0], model.s11bq3a);
                sumS11bQ4a[0] = NullSafe.sum(sumS11bQ4a[0], model.s11bq4a);
                sumS11bQ5[0] = NullSafe.sum(sumS11bQ5[0], model.s11bq5);
                sumS11bQ6[0] = NullSafe.sum(sumS11bQ6[0], model.s11bq6);
            }
        }

        // Grand Total Y adds the four 10A totals, the code-165 total and the four 11B totals
        // through NullSafe.sum.
        S12Map.Calculate GrandY = () -> NullSafe.sum(c105[0], c108[0], c165[0], c197[0], c198[0], sumS11bQ3a[0], sumS11bQ4a[0], sumS11bQ5[0], sumS11bQ6[0]);

        // Section 6 Expenses
        //
        // Fortnightly
        S6Model s6a = getFromSection6("1000");

        // Monthly
        S6Model s6b = getFromSection6("2000");

        // A missing 6A or 6B row gives 0, but a row whose v2 is null passes null on into the
        // NullableValueStore.
        Integer[] fortnightlyExpenses = new Integer[]{s6a == null ? 0 : s6a.v2};
        Integer[] monthlyExpenses = new Integer[]{s6b == null ? 0 : s6b.v2};

        // Both groups use two columns, and their order fixes the answer indices that the QR
        // handler reads.
        return __.makeDataInput("s12",
                new GroupInputGridData(__.newLabel("<bigger>Total Income of Female Members</bigger>"), ColumnCount.DOUBLE,
                        new DataInput(__.newLabel("<b>Grand Total X</b> <br /><small>Total income from Employment</small>"), new ValueStore(GrandX.calc(), 1)).highlight(),
                        new DataInput(__.newLabel("<b>Grand Total Y</b> <br /><small>Total income from Agriculture and Non-Agriculture Establishment</small>"), new ValueStore(GrandY.calc(), 1)).highlight()),
                new GroupInputGridData(__.newLabel("Total Household Expenses"), ColumnCount.DOUBLE,
                        new DataInput(__.newLabel("<b>Fortnightly Expenses (6A)</b> <small>Paid & Consumed</small>"), new NullableValueStore(fortnightlyExpenses[0])).highlight(),
                        new DataInput(__.newLabel("<b>Monthly Expenses (6B)</b> <small>Paid & Consumed</small>"), new NullableValueStore(monthlyExpenses[0])).highlight()));
    }

    /**
     * Returns the single section 6 row for the given code, or null when there is none; more than
     * one row for a household is treated as an error and throws, with pcode and hhno in the
     * message.
     */
    private S6Model getFromSection6(String code) {
        List<S6Model> result = mViewModel.getSectionEntriesFor(S6Model.class, mViewModel.getFormContext(), "code="+ code);
        if (result == null || result.isEmpty())
            return null;
        else if (result.size() == 1)
            return result.get(0);

        throw new RuntimeException("Section 6 has more than one result for code=" + code + ", pcode=" + mViewModel.getFormContext().PCode + ", hhno=" + mViewModel.getFormContext().getHHNo());
    }
}
