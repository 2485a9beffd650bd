package pk.gov.rendanix.formbuilder.core;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import pk.gov.rendanix.formbuilder.R;

/**
 * The view a question is shown in: its title, hint and answer inputs.
 */
public class QuestionContainer {
    private final View mView;
    private String mHint = "";

    public QuestionContainer(View view) {
        this.mView = view;
    }

    public View getView() {
        return this.mView;
    }

    /**
     * Adds a line to the hint under the question's title.
     */
    public void appendHintText(String html) {
        this.mHint = this.mHint.isEmpty() ? html : this.mHint + "<br/>" + html;
        TextView hint = this.mView.findViewById(R.id.tv_question_hint);
        hint.setText(Html.fromHtml(this.mHint));
        hint.setVisibility(View.VISIBLE);
    }
}
