package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.utils.Range;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Skips ahead to the question with the target index when the answer equals the given answer
 * or falls in the given range.
 */
public class Jump {
    private final ValueStore answer;
    private final Range<?> answerRange;
    private final String targetQuestionIndex;

    public Jump(ValueStore answer, String targetQuestionIndex) {
        this.answer = answer;
        this.answerRange = null;
        this.targetQuestionIndex = targetQuestionIndex;
    }

    public Jump(Range<?> answerRange, String targetQuestionIndex) {
        this.answer = null;
        this.answerRange = answerRange;
        this.targetQuestionIndex = targetQuestionIndex;
    }

    public boolean isApplicable(ValueStore value) {
        if (this.answerRange != null)
            return this.answerRange.contains(value);
        return ValueStore.nullSafeEquals(this.answer, value);
    }

    public String getTargetQuestionIndex() {
        return this.targetQuestionIndex;
    }
}
