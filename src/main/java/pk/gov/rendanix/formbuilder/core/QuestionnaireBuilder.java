/*
 * Turns a section's question map into Question objects and their input widgets, reading option
 * lists, extras and hints from the section activity's current label set. The make* methods wrap
 * inputs into a Question, mostly through a GroupInputAdapter, while the prepareGI_* methods build
 * single group inputs that callers nest or pass to makeGI. Overloads fill the missing columns,
 * validators, filters and specifiable maps with null. Labels written in code go into the same
 * label provider that Question.inflate reads later, so they must be added before the question is
 * shown. The resume model is only held here for callers to read.
 */
package pk.gov.rendanix.formbuilder.core;

import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputCheckedKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI2x;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI3x;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputRBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSingulars;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups.SGExpenditureKBI4x;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups.SGExpenditureKBI8x;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGrid;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.inputs.singular.HouseholdMembersSpinnerInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Makes the questions (make*) and inputs (prepareGI_*) of a section's map. An index is the label
 * key of the question or input and the model field its answer goes to. The options of an index
 * are the labels index_1, index_2 ... of the label set, and its extras (such as an item's code)
 * the comma-separated label index_extras. A radio question (makeRBI, makeMultiColRBI) asks each
 * option as an askable of its own, so that an option can be locked alone. Option codes that need
 * a specification (the specifiable maps) and annexure codes are taken as the plain answers.
 */
public class QuestionnaireBuilder {

    /**
     * Makes a question's inputs when it is shown.
     */
    public interface GroupInputsProvider {
        /**
         * Question.inflate calls this each time the question is built, so the inputs are made from
         * the data current at that moment.
         */
        GroupInput[] provide();
    }

    public interface OnButtonClick {
        /**
         * which is the button's number, 1 or 2, as set up in prepareGI_BtnKBI; keyboardInput is
         * the field beside that button.
         */
        void onClick(View button, EditText keyboardInput, int which);
    }

    /**
     * The section activity; its label provider is fetched on every labels() call, not cached here.
     */
    private final ActivitySection mContext;
    /**
     * Null until setModel is called; in this class only getModel reads it.
     */
    private SectionModel mModel;

    public QuestionnaireBuilder(ActivitySection context) {
        this.mContext = context;
    }

    /**
     * The saved model the questions are resumed from, or null.
     */
    public void setModel(SectionModel model) {
        this.mModel = model;
    }

    public SectionModel getModel() {
        return this.mModel;
    }

    /**
     * Going through the activity keeps labels added here in the same provider that
     * Question.inflate reads titles and hints from.
     */
    private LabelProvider labels() {
        return this.mContext.getLabelProvider();
    }

    public String getLabel(String key) {
        return labels().getLabel(key);
    }

    public String newLabel(String label) {
        return labels().newLabel(label);
    }

    /**
     * A label made from a format label and one value, e.g. a label holding the member's name.
     */
    public String newLabel(String labelFormat, String arg) {
        // The format runs in the label set's locale: format "%s years" with arg "4" stores and
        // returns "4 years", which then also serves as its own key.
        return labels().newLabel(String.format(labels().getLocale(), labelFormat, arg));
    }

    public String newLabelWithHint(String label, String hint) {
        // The hint is stored under label + "_hint", the key Question.inflate checks with hasLabel
        // before showing a hint line; putLabel returns nothing, so newLabel supplies the returned
        // key.
        labels().putLabel(label + "_hint", hint);
        return labels().newLabel(label);
    }

    public String[] getExtras(String index) {
        // A missing label gives an empty array; otherwise the text is split on commas without
        // trimming, so "12, 15" yields "12" and " 15".
        return labels().hasLabel(index + "_extras") ? labels().getLabel(index + "_extras").split(",") : new String[0];
    }

    private String[] options(String index) {
        // Options are counted up from 1 and stop at the first missing label: with index_1, index_2
        // and index_4 labelled only index_1 and index_2 are returned, and none at all when index_1
        // is missing.
        List<String> options = new ArrayList<>();
        for (int i = 1; labels().hasLabel(index + "_" + i); i++)
            options.add(index + "_" + i);
        return options.toArray(new String[0]);
    }

    // Questions

    public Question makeGI(String label, GroupInput... inputs) {
        // The askables are the given group inputs in their given order; with no inputs the
        // question has no askables.
        return new Question(label, new GroupInputAdapter(inputs));
    }

    public Question makeGI(String label, GroupInput[] inputs, AskableAdapter.OnAnswerEvent onAnswer) {
        // setOnAnswerEventListener returns the question, so the listener is attached to the
        // adapter made just before.
        return makeGI(label, inputs).setOnAnswerEventListener(onAnswer);
    }

    public Question makeGI(String label, GroupInputsProvider inputsProvider) {
        // The empty adapter is a placeholder: Question.inflate swaps in a GroupInputAdapter over
        // the provider's inputs and copies the answer listener across, so a listener set on this
        // question still fires.
        Question question = makeGI(label);
        question.mInputsProvider = inputsProvider;
        return question;
    }

    public Question makeKBI(String index, int inputType) {
        return makeKBI(index, inputType, null, null);
    }

    public Question makeKBI(String index, int inputType, Validator validator) {
        return makeKBI(index, inputType, validator, null);
    }

    public Question makeKBI(String index, int inputType, Validator validator, InputFilter filter) {
        // The question and its one keyboard input share the index, so the title and the input read
        // their labels and extras from the same key.
        return makeGI(index, prepareGI_KBI(index, inputType, validator, filter));
    }

    public Question makeAI(String index, DatumIdentifier annexure) {
        return makeAI(index, annexure, null);
    }

    public Question makeAI(String index, DatumIdentifier annexure, Validator validator) {
        return makeKBI(index, InputType.TYPE_CLASS_NUMBER, validator);
    }

    public Question makeRBI(String index, Validator validator) {
        return makeMultiColRBI(index, null, validator, null);
    }

    public Question makeRBI(String index, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        return makeMultiColRBI(index, null, validator, specifiable);
    }

    public Question makeMultiColRBI(String index, ColumnCount columns) {
        return makeMultiColRBI(index, columns, null, null);
    }

    public Question makeMultiColRBI(String index, ColumnCount columns, Validator validator) {
        return makeMultiColRBI(index, columns, validator, null);
    }

    public Question makeMultiColRBI(String index, ColumnCount columns, HashMap<Integer, DatumIdentifier> specifiable) {
        return makeMultiColRBI(index, columns, null, specifiable);
    }

    public Question makeMultiColRBI(String index, ColumnCount columns, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        // Only the inputs from getOptionInputs reach the adapter, so getAnswers gives one row per
        // option askable rather than one row for the whole group.
        return makeGI(index, new GroupInputRBI(index, columns, options(index), false, validator, getExtras(index)).getOptionInputs());
    }

    /**
     * Options optionFrom to optionTo, each labelled by its code unless the label set names it.
     */
    public Question makeMultiColRBI(String index, ColumnCount columns, int optionFrom, int optionTo, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        // optionTo must be at least optionFrom - 1, or the array size is negative; optionTo equal
        // to optionFrom gives a single option.
        String[] options = new String[optionTo - optionFrom + 1];
        for (int i = 0; i < options.length; i++)
            options[i] = labels().hasLabel(index + "_" + (optionFrom + i)) ? index + "_" + (optionFrom + i) : String.valueOf(optionFrom + i);
        return makeGI(index, new GroupInputRBI(index, columns, options, false, validator, getExtras(index)).getOptionInputs());
    }

    public Question makeCBI(String index, Validator validator) {
        return makeMultiColCBI(index, null, validator, null);
    }

    public Question makeCBI(String index, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        return makeMultiColCBI(index, null, validator, specifiable);
    }

    public Question makeMultiColCBI(String index, ColumnCount columns, Validator validator) {
        return makeMultiColCBI(index, columns, validator, null);
    }

    /**
     * Check boxes: the question's answers are the options picked, one row each.
     */
    public Question makeMultiColCBI(String index, ColumnCount columns, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        // Here one GroupInputRBI with its fourth argument true holds every option, whereas the
        // radio builders pass false and split the options into askables.
        return new Question(index, new GroupInputAdapter(new GroupInput[]{
                new GroupInputRBI(index, columns, options(index), true, validator, getExtras(index))})) {
            @Override
            public ValueStore[][] getAnswers() {
                // Reads only the first askable, the single group made above; null entries are the
                // options not picked and are dropped.
                List<ValueStore[]> picked = new ArrayList<>();
                // Answers [a, null, c] give the rows [a] and [c], so the row count equals the
                // number of options picked and may be zero.
                for (ValueStore answer : getAdapter().getAskables()[0].getAnswers())
                    if (answer != null)
                        picked.add(new ValueStore[]{answer});
                return picked.toArray(new ValueStore[0][]);
            }
        };
    }

    public Question makeHouseholdMembers_SI(String index, List<SpinnerItemRoster> members, Validator validator) {
        // The roster spinner is wrapped as an askable of its own, not inside a group input.
        HouseholdMembersSpinnerInput input = new HouseholdMembersSpinnerInput(index, members);
        input.setValidator(validator);
        return makeDataInput(index, input);
    }

    /**
     * A question over any askables, such as data shown to the enumerator.
     */
    public Question makeDataInput(String label, Askable... inputs) {
        // AskableAdapter.Base takes the askables as given, so any Askable type may be used, not
        // only group inputs.
        return new Question(label, new AskableAdapter.Base<>(inputs));
    }

    public Question makeDataInput(String label, List<? extends Askable> inputs) {
        // toArray copies the list, so later changes to the list do not reach the question.
        return makeDataInput(label, inputs.toArray(new Askable[0]));
    }

    // Inputs

    public GroupInput prepareGI_KBI(String index, int inputType) {
        return prepareGI_KBI(index, inputType, null, null);
    }

    public GroupInput prepareGI_KBI(String index, int inputType, Validator validator) {
        return prepareGI_KBI(index, inputType, validator, null);
    }

    public GroupInput prepareGI_KBI(String index, int inputType, InputFilter filter) {
        return prepareGI_KBI(index, inputType, null, filter);
    }

    public GroupInput prepareGI_KBI(String index, int inputType, Validator validator, InputFilter filter) {
        // Extras are read from index_extras now, at build time; labels added after this call are
        // not seen by this input.
        return new GroupInputKBI(index, inputType, validator, filter, getExtras(index));
    }

    public GroupInput prepareGI_KBI2x(String index, int inputType, Validator[] validators) {
        // Both cells get the same input type; the validators array is passed through unchanged.
        return new GroupInputKBI2x(index, new int[]{inputType, inputType}, validators, getExtras(index));
    }

    public GroupInput prepareGI_KBI3x(String index, int inputType, Validator... validators) {
        // Validators arrive as varargs, so a call with none passes an empty array, not null.
        return new GroupInputKBI3x(index, inputType, validators, getExtras(index));
    }

    /**
     * A name and its code (answers 0 and 1).
     */
    public GroupInput prepareGI_ACKBI(String index, DatumIdentifier annexure) {
        // The name cell takes text and is required; the code cell is numeric and has no validator.
        return new GroupInputKBI2x(index, new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER},
                new Validator[]{new RequiredValidator(), null}, getExtras(index));
    }

    /**
     * A keyboard input with the buttons index_1 and index_2 beside it (one the label set does not
     * name is hidden); button n hands the field to onButtonClick as which = n.
     */
    public GroupInput prepareGI_BtnKBI(String index, int inputType, Validator validator, OnButtonClick onButtonClick) {
        KeyboardInput kbi = new KeyboardInput(index, inputType, validator);
        return new GroupInputSingulars(index, R.layout.input_group_btn_kbi, new SingularInput[]{kbi}, validator, getExtras(index)) {
            @Override
            protected void inflateInputs(LayoutInflater inflater, LabelProvider labelProvider, LinearLayout v) {
                super.inflateInputs(inflater, labelProvider, v);
                // Buttons are numbered from 1 to match the option-style labels index_1 and
                // index_2.
                int[] buttons = {R.id.btn_1, R.id.btn_2};
                for (int i = 0; i < buttons.length; i++) {
                    // A fresh copy per pass, because the click lambda can only capture an
                    // effectively final value.
                    int which = i + 1;
                    Button button = v.findViewById(buttons[i]);
                    setLabel(button, labelProvider, index + "_" + which);
                    button.setOnClickListener(b -> {
                        // Clicks are ignored while the keyboard field is disabled, so the callback
                        // is not handed a field that cannot be typed in.
                        if (kbi.getView().isEnabled())
                            onButtonClick.onClick(b, kbi.getView(), which);
                    });
                }
            }
        };
    }

    public GroupInput prepareGI_CKBI(String index) {
        return new GroupInputCheckedKBI(index, InputType.TYPE_CLASS_NUMBER, null, getExtras(index));
    }

    public GroupInput prepareGI_RBI(String index) {
        return prepareGI_RBI(index, null, null, null);
    }

    public GroupInput prepareGI_RBI(String index, ColumnCount columns) {
        return prepareGI_RBI(index, columns, null, null);
    }

    public GroupInput prepareGI_RBI(String index, Validator validator) {
        return prepareGI_RBI(index, null, validator, null);
    }

    public GroupInput prepareGI_RBI(String index, ColumnCount columns, Validator validator) {
        return prepareGI_RBI(index, columns, validator, null);
    }

    public GroupInput prepareGI_RBI(String index, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        return prepareGI_RBI(index, null, validator, specifiable);
    }

    public GroupInput prepareGI_RBI(String index, ColumnCount columns, Validator validator, HashMap<Integer, DatumIdentifier> specifiable) {
        // The radio group is kept whole here, unlike makeMultiColRBI, which takes its option
        // inputs apart; options come from the unbroken run index_1, index_2 ...
        return new GroupInputRBI(index, columns, options(index), false, validator, getExtras(index));
    }

    public GroupInputChecked prepareGI_CheckedInput(String index, GroupInput subInput, Validator validator) {
        return prepareGI_CheckedInput(index, new GroupInput[]{subInput}, validator);
    }

    public GroupInputChecked prepareGI_CheckedInput(String index, GroupInput[] subInputs, Validator validator) {
        // The sub-inputs are nested under the check; the validator given here goes to the checked
        // group, and the sub-inputs keep their own.
        return new GroupInputChecked(index, subInputs, validator, getExtras(index));
    }

    /**
     * Checked, with the grid of its amounts index + "a", "b" and "c": the input validator is on the
     * two typed, the third is worked out by the section.
     */
    public GroupInput prepareGI_CheckedKBI3x(String index, int inputType, Validator checkValidator, Validator inputValidator) {
        KeyboardInput[] amounts = {new KeyboardInput(index + "a", inputType, inputValidator),
                new KeyboardInput(index + "b", inputType, inputValidator), new KeyboardInput(index + "c", inputType, null)};
        // The grid gets no validator of its own; checkValidator goes to the wrapping checked
        // input.
        return prepareGI_CheckedInput(index, new GroupInputGridKBI(index, ColumnCount.TRIPLE, amounts, null, getExtras(index)), checkValidator);
    }

    /**
     * An item owned: checked, with its three amounts index + "a", "b" and "c".
     */
    public GroupInputChecked prepareGI_ItemsOwnedKBI3x(String index, int inputType, Validator validator) {
        // The char overload gives the cells index + "a", "b" and "c", all with the same input type
        // and no validator.
        return prepareGI_CheckedInput(index, prepareGI_GridKBI(index, ColumnCount.TRIPLE, inputType, 'c', null), validator);
    }

    public GroupInputChecked prepareGI_CheckedExpenditureKBI4x(String index, int inputType, Validator validator) {
        // The checked wrapper gets no validator; the validator goes only to the expenditure
        // subgroup.
        return prepareGI_CheckedInput(index, new SGExpenditureKBI4x(index, inputType, validator, null), null);
    }

    /**
     * The item's PP before its amounts: the options pp_1, pp_2 ... of the label set, answered by the
     * position of the one picked (the section stores it plus one).
     */
    public GroupInputChecked prepareGI_CheckedExpenditureKBI4xWithPP(String index, int inputType, Validator validator) {
        // Every item uses the same fixed "pp" index and its labels, so all items share one option
        // list.
        return prepareGI_CheckedInput(index, new GroupInput[]{new GroupInputRBI("pp", null, options("pp"), 0, false, null),
                new SGExpenditureKBI4x(index, inputType, validator, null)}, null);
    }

    public GroupInputChecked prepareGI_CheckedExpenditureKBI8x(String index, int inputType, Validator validator) {
        return prepareGI_CheckedInput(index, new SGExpenditureKBI8x(index, inputType, validator, null), null);
    }

    public GroupInputChecked prepareGI_CheckedExpenditureKBI8xWithPP(String index, int inputType, Validator validator) {
        // Same layout as the 4x form, with the eight-amount subgroup in place of the four-amount
        // one.
        return prepareGI_CheckedInput(index, new GroupInput[]{new GroupInputRBI("pp", null, options("pp"), 0, false, null),
                new SGExpenditureKBI8x(index, inputType, validator, null)}, null);
    }

    public GroupInputRadioChecked prepareGI_RadioCheckedInput(String index, GroupInput subInput, Validator validator) {
        // These overloads pass null for the columns and the condition, and GroupInputRadioChecked
        // receives them as they are.
        return prepareGI_RadioCheckedInput(index, null, null, new GroupInput[]{subInput}, validator);
    }

    public GroupInputRadioChecked prepareGI_RadioCheckedInput(String index, GroupInput[] subInputs, Validator validator) {
        return prepareGI_RadioCheckedInput(index, null, null, subInputs, validator);
    }

    public GroupInputRadioChecked prepareGI_RadioCheckedInput(String index, ColumnCount columns, GroupInput[] subInputs, Validator validator) {
        return prepareGI_RadioCheckedInput(index, columns, null, subInputs, validator);
    }

    public GroupInputRadioChecked prepareGI_RadioCheckedInput(String index, GroupInputRadioChecked.CheckCondition condition, GroupInput subInput, Validator validator) {
        return prepareGI_RadioCheckedInput(index, null, condition, new GroupInput[]{subInput}, validator);
    }

    public GroupInputRadioChecked prepareGI_RadioCheckedInput(String index, ColumnCount columns, GroupInputRadioChecked.CheckCondition condition, GroupInput[] subInputs, Validator validator) {
        // The radio options come from index_1, index_2 ... and stop at the first gap, as options()
        // does.
        return new GroupInputRadioChecked(index, columns, options(index), condition, subInputs, validator, getExtras(index));
    }

    public GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, String... subIndexes) {
        // Here the subIndexes name each cell directly: ("q", TRIPLE, type, "q1", "q2") gives the
        // cells q1 and q2.
        return prepareGI_GridKBI(index, columns, inputType, null, null, subIndexes);
    }

    public GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, Validator validator, String... subIndexes) {
        return prepareGI_GridKBI(index, columns, inputType, validator, null, subIndexes);
    }

    public GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, InputFilter filter, String... subIndexes) {
        return prepareGI_GridKBI(index, columns, inputType, null, filter, subIndexes);
    }

    /**
     * Cells index + 'a' up to index + lastSuffix.
     */
    public GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, char lastSuffix, Validator validator) {
        // 'c' gives 'c' - 'a' + 1 = 3 cells; a lastSuffix below 'a' - 1 makes the array size
        // negative.
        String[] subIndexes = new String[lastSuffix - 'a' + 1];
        for (char c = 'a'; c <= lastSuffix; c++)
            subIndexes[c - 'a'] = index + c;
        return prepareGI_GridKBI(index, columns, inputType, validator, null, subIndexes);
    }

    /**
     * Cells index + from up to index + to; a negative end runs while the label set names cells.
     */
    public GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, int from, int to, Validator validator) {
        List<String> subIndexes = new ArrayList<>();
        // With a negative to, the loop runs while index + i is labelled: from 1 with q1 and q2
        // labelled it gives q1 and q2 and stops at q3, and it gives an empty grid if index + from
        // is unlabelled. A non-negative to ignores labels, so 2 to 4 gives three cells.
        for (int i = from; to < 0 ? labels().hasLabel(index + i) : i <= to; i++)
            subIndexes.add(index + i);
        return prepareGI_GridKBI(index, columns, inputType, validator, null, subIndexes.toArray(new String[0]));
    }

    private GroupInputGrid prepareGI_GridKBI(String index, ColumnCount columns, int inputType, Validator validator, InputFilter filter, String[] subIndexes) {
        // Each cell gets the same input type, validator and filter; the grid also gets the
        // validator and takes its extras from index_extras.
        KeyboardInput[] inputs = new KeyboardInput[subIndexes.length];
        for (int i = 0; i < inputs.length; i++)
            inputs[i] = new KeyboardInput(subIndexes[i], inputType, validator, filter);
        return new GroupInputGridKBI(index, columns, inputs, validator, getExtras(index));
    }
}
