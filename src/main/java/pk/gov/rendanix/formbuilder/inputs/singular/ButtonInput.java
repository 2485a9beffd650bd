/*
 * Shows a clickable button whose text comes from the label provider under its index. It holds no
 * answer: it loads, validates, exports and imports nothing, so it can sit in a group without
 * changing the group's answers. Clicks go only to the callback that bindListeners sets.
 */
package pk.gov.rendanix.formbuilder.inputs.singular;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.models.SectionModel;

/**
 * A button labelled by its index. It holds no answer and runs its callback when clicked.
 */
public class ButtonInput extends SingularInput {
    protected View mButton;
    protected View.OnClickListener handler;

    /**
     * Read only at the first inflate; calling setCompact after that leaves the existing view
     * unchanged.
     */
    private int mResId;
    /**
     * Read by the grid layout; it has no effect on the button itself.
     */
    private boolean mFullWidth = false;

    public ButtonInput(String index, int layoutResId, View.OnClickListener callback) {
        super(index);
        this.mResId = layoutResId;
        this.handler = callback;
    }

    public ButtonInput(String label, View.OnClickListener callback) {
        this(label, R.layout.input_btn, callback);
    }

    protected int getResId() {
        return this.mResId;
    }

    public ButtonInput setCompact(boolean compact) {
        this.mResId = compact ? R.layout.input_btn_compact : R.layout.input_btn;
        return this;
    }

    /**
     * @param fullWidth a grid gives the button a row of its own
     */
    public ButtonInput setCompact(boolean compact, boolean fullWidth) {
        this.mFullWidth = fullWidth;
        return this.setCompact(compact);
    }

    public boolean isFullWidth() {
        return this.mFullWidth;
    }

    @Override
    public View getView() {
        return this.mButton;
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.mButton == null) {
            this.mButton = inflater.inflate(this.getResId(), wrapper, false);
            ((TextView) this.mButton).setText(Html.fromHtml(labelProvider.getLabel(this.getIndex())));
            this.applyState();
        } else {
            ((ViewGroup) this.mButton.getParent()).removeView(this.mButton);
        }
        wrapper.addView(this.mButton);
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        // Needs inflate first, since mButton is null before it. The answer event is never run, so
        // a click does not count as an answer change.
        this.mButton.setOnClickListener(this.handler);
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        return false;
    }

    @Override
    public boolean validateAnswer() {
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) {
    }

    @Override
    public boolean importAnswer(SectionModel model) {
        return false;
    }

    @Override
    public void reset() {
    }
}
