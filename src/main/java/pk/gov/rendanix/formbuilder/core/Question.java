package pk.gov.rendanix.formbuilder.core;

import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * A question: a label key (its index) and the askables that take its answers. A question starts
 * PENDING; it is UNLOCKED once shown, LOCKED once its answer is confirmed, ANSWERED when an answer
 * was loaded for it before it is shown, and READ_ONLY when it only shows data.
 */
public class Question {

    /**
     * PreCondition runs before the question is shown: null shows it, "" skips it, and any other
     * statement stops the navigation with that message. PostCondition runs when its answer is
     * confirmed: null accepts the answer, any other statement refuses it with that message.
     */
    public interface Conditions {
        String PreCondition(IQuestionnaireManager manager, Question self);

        String PostCondition(IQuestionnaireManager manager, Question self);
    }

    public interface OnQuestionStateChange {
        void onChange(Question self, QuestionStates fromState, QuestionStates toState);
    }

    private final String mIndex;
    private AskableAdapter mAdapter;
    QuestionnaireBuilder.GroupInputsProvider mInputsProvider;
    private QuestionStates mState = QuestionStates.PENDING;
    private Conditions mConditions;
    private OnQuestionStateChange mOnStateChange;
    private boolean mCritical;
    private boolean mForceTitleLeftAligned;
    private final List<Question> mDependents = new ArrayList<>();
    private QuestionContainer mContainer;

    public Question(String label, AskableAdapter adapter) {
        this.mIndex = label;
        this.mAdapter = adapter;
    }

    public String getIndex() {
        return this.mIndex;
    }

    public AskableAdapter getAdapter() {
        return this.mAdapter;
    }

    public QuestionContainer getContainer() {
        return this.mContainer;
    }

    public Conditions getConditions() {
        return this.mConditions;
    }

    public Question setConditions(Conditions conditions) {
        this.mConditions = conditions;
        return this;
    }

    public Question setOnStateChangeListener(OnQuestionStateChange listener) {
        this.mOnStateChange = listener;
        return this;
    }

    public Question setOnAnswerEventListener(AskableAdapter.OnAnswerEvent listener) {
        this.mAdapter.setOnAnswerEventListener(listener);
        return this;
    }

    /**
     * A critical question steers the questions after it: when its answer is changed, they are
     * asked again.
     */
    public Question setCritical() {
        this.mCritical = true;
        return this;
    }

    public boolean isCritical() {
        return this.mCritical;
    }

    /**
     * The dependent is asked again when this question's answer is changed.
     */
    public void addDependentQuestion(Question dependent) {
        this.mDependents.add(dependent);
    }

    public List<Question> getDependentQuestions() {
        return this.mDependents;
    }

    public void setForceTitleLeftAligned(boolean forceTitleLeftAligned) {
        this.mForceTitleLeftAligned = forceTitleLeftAligned;
    }

    public QuestionStates getState() {
        return this.mState;
    }

    public void setState(QuestionStates state) {
        QuestionStates from = this.mState;
        this.mState = state;
        this.updateControls();
        if (from != state && this.mOnStateChange != null)
            this.mOnStateChange.onChange(this, from, state);
    }

    /**
     * False for questions that take no answer: headers, actors and read-only data.
     */
    public boolean isAskable() {
        return this.mState != QuestionStates.READ_ONLY;
    }

    /**
     * The answers of each askable, in the askables' order.
     */
    public ValueStore[][] getAnswers() {
        Askable[] askables = this.mAdapter.getAskables();
        ValueStore[][] answers = new ValueStore[askables.length][];
        for (int i = 0; i < askables.length; i++)
            answers[i] = askables[i].getAnswers();
        return answers;
    }

    /**
     * Gives the answers to the askable with the given index. An option of an askable is named by
     * the askable's index, '_' and the option code ("s4aq1_2" for option 2 of "s4aq1").
     */
    public void loadAnswer(String askableIndex, ValueStore... answers) {
        for (Askable ab : this.mAdapter.getAskables()) {
            if (askableIndex.equals(ab.getIndex()) || askableIndex.startsWith(ab.getIndex() + "_")) {
                ab.setAnswers(answers);
                return;
            }
        }
    }

    /**
     * Locks the question when every askable holds a valid answer; otherwise it stays as it is.
     */
    public void lock() {
        for (Askable ab : this.mAdapter.getAskables())
            if (!ab.validateAnswer())
                return;
        for (Askable ab : this.mAdapter.getAskables())
            ab.lock();
        this.setState(QuestionStates.LOCKED);
    }

    public void unlock() {
        for (Askable ab : this.mAdapter.getAskables())
            ab.unlock();
        this.setState(QuestionStates.UNLOCKED);
    }

    protected int getLayoutResId() {
        return R.layout.item_layout_question;
    }

    /**
     * Builds the question's view: its title and hint from the labels, and its askables with their
     * listeners and any answers they already hold; the answer listener runs once for those answers.
     */
    public View inflate(ActivitySection context, ViewGroup parent) {
        if (this.mInputsProvider != null) {
            AskableAdapter previous = this.mAdapter;
            this.mAdapter = new GroupInputAdapter(this.mInputsProvider.provide());
            this.mAdapter.setOnAnswerEventListener(previous.getOnAnswerEventListener());
        }
        LayoutInflater inflater = context.getLayoutInflater();
        LabelProvider labels = context.getLabelProvider();
        View view = inflater.inflate(this.getLayoutResId(), parent, false);
        this.mContainer = new QuestionContainer(view);

        TextView title = view.findViewById(R.id.tv_question);
        title.setText(Html.fromHtml(labels.getLabel(this.mIndex)));
        if (this.mIndex.isEmpty())
            title.setVisibility(View.GONE);
        if (this.mForceTitleLeftAligned)
            title.setGravity(Gravity.START);
        if (labels.hasLabel(this.mIndex + "_hint"))
            this.mContainer.appendHintText(labels.getLabel(this.mIndex + "_hint"));

        ViewGroup answerContainer = view.findViewById(R.id.container_answer);
        Runnable onAnswer = () -> {
            AskableAdapter.OnAnswerEvent listener = this.mAdapter.getOnAnswerEventListener();
            if (listener != null)
                listener.onAnswer(context.getQuestionnaireManager(), this.mAdapter.getAskables());
        };
        boolean answered = false;
        for (Askable ab : this.mAdapter.getAskables()) {
            ab.inflate(inflater, labels, answerContainer);
            ab.bindListeners(context, onAnswer);
            ab.setupImeAction(context.getNavigationToolkit());
            if (ab.hasAnswer()) {
                ab.loadAnswerIntoInputView(context.getViewModel());
                answered = true;
            }
        }
        // saved answers show and hide inputs as a tap would
        if (answered)
            onAnswer.run();

        view.findViewById(R.id.btn_ask_next).setOnClickListener(v -> context.getNavigationToolkit().confirmQuestion(this));
        view.findViewById(R.id.btn_lock).setOnClickListener(v -> this.unlock());
        this.updateControls();
        return view;
    }

    /**
     * The confirm button shows while the question is open, the edit button once it is locked.
     */
    private void updateControls() {
        if (this.mContainer == null)
            return;
        View view = this.mContainer.getView();
        boolean askable = this.isAskable();
        view.findViewById(R.id.btn_ask_next).setVisibility(askable && this.mState == QuestionStates.UNLOCKED ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_lock).setVisibility(askable && this.mState == QuestionStates.LOCKED ? View.VISIBLE : View.GONE);
    }
}
