/*
 * Robolectric tests that drive each kind of form input through one cycle: inflate it into a
 * laid-out parent, answer through its views, validate, and export into the model field that has
 * the input's name. The cycle continues by importing into a fresh input, reloading its view, then
 * locking and checking that later view changes leave the answer as it was. Model supplies the
 * Integer fields the inputs write into, and labels come from section 3B in English. Radio-checked,
 * grid and button cases add sub-inputs, extra values and click callbacks.
 */
package pk.gov.rendanix.formbuilder.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputRBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSPI;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridButton;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.NullableValueStore;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

@RunWith(RobolectricTestRunner.class)
public class InputsTest {
    /** The fields the inputs below answer into, as in the S3B and S4D models. */
    public static class Model extends SectionModel {
        /**
         * Public so exportAnswer can set them. They are Integer, so a field no input has written
         * stays null.
         */
        public Integer s3bq8, s3bq9, s3bq52a, s3bq52b, s4dq11a, s4dq11b;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final LabelProvider labels = new LabelProvider(context, "3B", Locale.ENGLISH);
    /**
     * JUnit makes a new test instance per test method, so this parent is shared only by the inputs
     * shown within one test.
     */
    private final LinearLayout parent = new LinearLayout(context);

    /** Inflates the input into a laid-out parent, binds its listeners and unlocks it. */
    private <T extends Askable> T show(T input) {
        // Inflating comes first so there are views to bind listeners to; unlocking after binding
        // leaves the views enabled.
        input.inflate(LayoutInflater.from(context), labels, parent);
        input.bindListeners(null, null);
        input.unlock();
        // Raw 1000 has no mode bits, so each dimension is measured as UNSPECIFIED with size 1000
        // before the layout at 1000 by 1000.
        parent.measure(1000, 1000);
        parent.layout(0, 0, 1000, 1000);
        return input;
    }

    private static EditText field(GroupInput input, int i) {
        // Index 0 or 1 picks the kbi_1 or kbi_2 container, whose first child is the EditText; any
        // other index throws ArrayIndexOutOfBoundsException.
        return (EditText) ((ViewGroup) input.getView().findViewById(new int[]{R.id.kbi_1, R.id.kbi_2}[i])).getChildAt(0);
    }

    @Test
    public void keyboardInputTakesChecksExportsAndLocks() throws Exception {
        // The validator accepts 0 to 99 inclusive, so 12 passes here and 150 fails further down.
        GroupInputKBI kbi = show(new GroupInputKBI("s3bq9", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99)), null));
        field(kbi, 0).setText("12");
        // The answer follows the typed text straight after setText, with no separate commit call.
        assertEquals(12, kbi.getAnswers()[0].toInt());
        assertTrue(kbi.validateAnswer());

        Model model = new Model();
        kbi.exportAnswer(model);
        assertEquals(Integer.valueOf(12), model.s3bq9);
        // The resumed input has no validator, and it only reads the value back: importAnswer fills
        // its answer from model.s3bq9, and loadAnswerIntoInputView writes that answer into the
        // field.
        GroupInputKBI resumed = show(new GroupInputKBI("s3bq9", 2, null, null));
        assertTrue(resumed.importAnswer(model));
        resumed.loadAnswerIntoInputView(null);
        assertEquals("12", field(resumed, 0).getText().toString());

        field(kbi, 0).setText("150");
        assertFalse(kbi.validateAnswer());

        kbi.lock();
        // Once locked, the field is disabled and this text does not reach the answer, which stays
        // at 150.
        field(kbi, 0).setText("5");
        assertFalse(field(kbi, 0).isEnabled());
        assertEquals("150", kbi.getAnswer(0).toString());
    }

    @Test
    public void radioInputTakesChecksExportsAndLocks() throws Exception {
        String[] options = {"s3bq8_1", "s3bq8_2"};
        // With DOUBLE columns the two options share row 0. The RequiredValidator fails until one
        // of them is clicked.
        GroupInputRBI rbi = show(new GroupInputRBI("s3bq8", ColumnCount.DOUBLE, options, false, new RequiredValidator()));
        ViewGroup row = rbi.getView().findViewById(R.id.container_rbi);
        assertFalse(rbi.validateAnswer());
        ((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, rbi.getAnswer(0).toInt());
        assertTrue(rbi.validateAnswer());

        Model model = new Model();
        rbi.exportAnswer(model);
        assertEquals(Integer.valueOf(2), model.s3bq8);
        GroupInputRBI resumed = show(new GroupInputRBI("s3bq8", null, options, false, null));
        resumed.importAnswer(model);
        resumed.loadAnswerIntoInputView(null);
        // Built with no column count, the resumed input puts one option per row, so option 2 is
        // child 0 of row 1 and it is checked.
        assertTrue(((android.widget.CompoundButton) ((ViewGroup) ((ViewGroup) resumed.getView().findViewById(R.id.container_rbi)).getChildAt(1)).getChildAt(0)).isChecked());

        rbi.lock();
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(2, rbi.getAnswer(0).toInt());
    }

    @Test
    public void spinnerInputTakesChecksExportsAndLocks() throws Exception {
        // Position 0 holds the "Select" prompt, and the validator allows only 1. Picking position
        // 2 therefore gives answer 2, which fails.
        GroupInputSPI spi = show(new GroupInputSPI("s3bq8", Arrays.asList("Select", "One", "Two"), new BetweenValidator(new ValueStore(1), new ValueStore(1))));
        spi.getInnerInput().getView().setSelection(2);
        // A Spinner reports its selection through the main looper, so the answer changes only
        // after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spi.getAnswer(0).toInt());
        assertFalse(spi.validateAnswer());

        Model model = new Model();
        spi.exportAnswer(model);
        assertEquals(Integer.valueOf(2), model.s3bq8);
        // The cast picks the constructor overload that takes a BetweenValidator.
        GroupInputSPI resumed = show(new GroupInputSPI("s3bq8", Arrays.asList("Select", "One", "Two"), (BetweenValidator) null));
        resumed.importAnswer(model);
        resumed.loadAnswerIntoInputView(null);
        assertEquals(2, resumed.getInnerInput().getView().getSelectedItemPosition());

        spi.lock();
        spi.getInnerInput().getView().setSelection(1);
        // Idles so any selection report from the locked spinner arrives before the check; the
        // answer stays at 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spi.getAnswer(0).toInt());
    }

    @Test
    public void radioCheckedShowsItsSubInputOnlyWhenChosen() throws Exception {
        GroupInputKBI sub = new GroupInputKBI("s4dq11b", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99)), null);
        GroupInputRadioChecked rc = show(new GroupInputRadioChecked("s4dq11a", null, new String[]{"yes", "no"}, null, new GroupInput[]{sub}, new RequiredValidator()));
        // The option rows sit one level down, in a second container_rbi inside the first child of
        // the outer one.
        ViewGroup rows = ((ViewGroup) rc.getView().findViewById(R.id.container_rbi)).getChildAt(0).findViewById(R.id.container_rbi);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, sub.getView().getVisibility());
        field(sub, 0).setText("150");
        // While "yes" is chosen, the sub-input's out-of-range 150 makes the whole input invalid.
        assertFalse(rc.validateAnswer());
        field(sub, 0).setText("5");
        // The parent's answer comes first, then the sub-input's.
        assertEquals("[1, 5]", Arrays.toString(rc.getAnswers()));

        Model model = new Model();
        rc.exportAnswer(model);
        assertEquals(Integer.valueOf(1), model.s4dq11a);
        assertEquals(Integer.valueOf(5), model.s4dq11b);
        // This input is never shown, which proves importAnswer fills the answers of the parent and
        // the sub-input without any views.
        GroupInputRadioChecked resumed = new GroupInputRadioChecked("s4dq11a", null, new String[]{"yes", "no"}, null,
                new GroupInput[]{new GroupInputKBI("s4dq11b", 2, null, null)}, null);
        resumed.importAnswer(model);
        assertEquals("[1, 5]", Arrays.toString(resumed.getAnswers()));

        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        field(sub, 0).setText("150");
        assertEquals(View.GONE, sub.getView().getVisibility());
        assertTrue(rc.validateAnswer());

        rc.lock();
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        // Clicking "yes" after lock leaves the answer at 2.
        assertEquals(2, rc.getAnswer(0).toInt());
    }

    @Test
    public void gridOfKeyboardInputsKeepsAnInputLockedOnItsOwn() throws Exception {
        KeyboardInput[] inputs = {new KeyboardInput("s3bq52a", 2, null), new KeyboardInput("s3bq52b", 2, null)};
        // Locked before the grid is shown; the test checks that show's unlock of the grid does not
        // re-enable it.
        inputs[1].lock();
        // The trailing "7" becomes extra value 0, read back as 7 below.
        GroupInputGridKBI grid = show(new GroupInputGridKBI(labels.newLabel("Date"), ColumnCount.DOUBLE, inputs, new RequiredValidator(), "7"));
        assertFalse(inputs[1].getView().isEnabled());
        inputs[0].getView().setText("3");
        // With only the first cell answered the RequiredValidator fails. Setting cell 2 through
        // setAnswer gets past its locked view.
        assertFalse(grid.validateAnswer());
        grid.setAnswer(1, new ValueStore(4));
        assertTrue(grid.validateAnswer());
        assertEquals(7, grid.getExtra(0).toInt());

        Model model = new Model();
        grid.exportAnswer(model);
        assertEquals(Integer.valueOf(4), model.s3bq52b);
        // Built from a plain name and never shown, yet it imports both cells, s3bq52a as 3 and
        // s3bq52b as 4.
        GroupInputGridKBI resumed = new GroupInputGridKBI("s3bq52", ColumnCount.DOUBLE,
                new KeyboardInput[]{new KeyboardInput("s3bq52a", 2, null), new KeyboardInput("s3bq52b", 2, null)}, null);
        resumed.importAnswer(model);
        assertEquals("[3, 4]", Arrays.toString(resumed.getAnswers()));

        // Locking the grid also disables the first cell, which was open until now.
        grid.lock();
        assertFalse(inputs[0].getView().isEnabled());
    }

    @Test
    public void buttonsRunTheirCallbackAndDataShowsItsValues() {
        // A one-element array, so the lambda can increment a count it could not reassign.
        int[] clicks = {0};
        ButtonInput button = new ButtonInput(labels.newLabel("Go"), v -> clicks[0]++);
        // The button is inflated as part of the grid shown here.
        show(new GroupInputGridButton(labels.newLabel("Menu"), ColumnCount.DOUBLE, new ButtonInput[]{button}, null));
        button.getView().performClick();
        assertEquals(1, clicks[0]);
        assertEquals("Go", ((TextView) button.getView()).getText().toString());

        // The null second value is left out of the display, which gives "12 ok".
        DataInput data = show(new DataInput(labels.newLabel("Total"), new ValueStore(12), new NullableValueStore((Integer) null), new ValueStore("ok")));
        assertEquals("12 ok", ((TextView) data.getView().findViewById(R.id.tv_display)).getText().toString());
        // setAnswers with a single value replaces all of them, so the display becomes "13" and
        // answer 1 is now null.
        data.setAnswers(new ValueStore(13));
        data.loadAnswerIntoInputView(null);
        assertEquals("13", ((TextView) data.getView().findViewById(R.id.tv_display)).getText().toString());
        assertNull(data.getAnswer(1));
    }
}
