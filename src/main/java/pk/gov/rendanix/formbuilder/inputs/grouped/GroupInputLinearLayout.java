/*
 * Stores the layout resource and the inflated LinearLayout for group inputs. Subclasses inflate
 * getResId themselves and register the result through setInputView.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.widget.LinearLayout;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;

/**
 * A group input whose view is a LinearLayout inflated from the given layout.
 */
public abstract class GroupInputLinearLayout extends GroupInput {
    private final int mResId;
    private LinearLayout mView;

    public GroupInputLinearLayout(String index, int layoutResId, String... extras) {
        super(index, extras);
        this.mResId = layoutResId;
    }

    protected int getResId() {
        return this.mResId;
    }

    @Override
    public LinearLayout getView() {
        return this.mView;
    }

    protected void setInputView(LinearLayout view) {
        this.mView = view;
        // Applies a show or hide made before inflation, since Askable only records it in
        // mVisibility while there is no view.
        view.setVisibility(this.mVisibility);
    }
}
