package pk.gov.rendanix.formbuilder.inputs.abstracts.input;

import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Anything a question asks through. The answers live in the askable; the listeners bound in
 * {@link #bindListeners} copy what the user enters into them, and {@link #loadAnswerIntoInputView}
 * copies them back into the view. A question inflates its askables, binds their listeners, then
 * loads, locks and unlocks them.
 */
public abstract class Askable {
    protected boolean IS_UNLOCKED = true;

    private final String mIndex;
    private boolean mAnimateChanges = false;
    /**
     * Kept for inputs shown or hidden before they are inflated; their inflate applies it.
     */
    protected int mVisibility = View.VISIBLE;

    public Askable(String index) {
        this.mIndex = index;
    }

    /**
     * The index is the label key of the input and, for inputs bound to a model, its field name.
     */
    public String getIndex() {
        return this.mIndex;
    }

    public abstract View getView();

    public abstract void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper);

    /**
     * @param onAnswerEvent run after every change the user makes to the answer (may be null)
     */
    public abstract void bindListeners(ActivitySection context, Runnable onAnswerEvent);

    public abstract void setupImeAction(NavigationToolkit navToolkit);

    public abstract boolean loadAnswerIntoInputView(ViewModelSection viewModel);

    public boolean loadAnswerIntoInputView(ViewModelSection viewModel, ValueStore... answers) {
        return this.setAnswers(answers) && this.loadAnswerIntoInputView(viewModel);
    }

    public abstract boolean hasAnswer();

    public abstract ValueStore[] getAnswers();

    public abstract ValueStore getAnswer(int index);

    public abstract boolean setAnswers(ValueStore... answers);

    public abstract boolean setAnswer(int index, ValueStore answer);

    public abstract boolean validateAnswer();

    public abstract void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException;

    public abstract boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException;

    public abstract boolean lock();

    public abstract boolean unlock();

    public boolean isUnlocked() {
        return this.IS_UNLOCKED;
    }

    /**
     * Locks the input for good: callers run it again after every state change.
     */
    public void disable() {
        this.lock();
    }

    public boolean requestFocus() {
        return this.getView() != null && this.getView().requestFocus();
    }

    public boolean hasFocus() {
        return this.getView() != null && this.getView().hasFocus();
    }

    public abstract void reset();

    public void setAnimateChanges(boolean animate) {
        this.mAnimateChanges = animate;
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        this.mVisibility = visibility;
        View v = this.getView();
        if (v == null)
            return;
        if (this.mAnimateChanges && v.getParent() instanceof ViewGroup)
            TransitionManager.beginDelayedTransition((ViewGroup) v.getParent());
        v.setVisibility(visibility);
    }
}
