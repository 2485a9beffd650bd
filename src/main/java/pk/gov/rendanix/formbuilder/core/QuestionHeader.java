/*
 * Shows a heading between questions that takes no answer, built through Question's inflation, with
 * an optional warning layout.
 */
package pk.gov.rendanix.formbuilder.core;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;

/**
 * A heading between questions: a label and no answer.
 */
public class QuestionHeader extends Question {
    private boolean mDanger;

    public QuestionHeader(String labelIndex) {
        // The empty input array leaves the heading no askables, so inflating it builds only its
        // title and any hint.
        super(labelIndex, new GroupInputAdapter(new GroupInput[0]));
    }

    /**
     * Shows the heading as a warning.
     */
    public QuestionHeader setDanger() {
        this.mDanger = true;
        return this;
    }

    @Override
    public boolean isAskable() {
        // Not askable, so updateControls hides both the confirm and edit buttons.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return this.mDanger ? R.layout.item_layout_question_danger : R.layout.item_layout_question;
    }
}
