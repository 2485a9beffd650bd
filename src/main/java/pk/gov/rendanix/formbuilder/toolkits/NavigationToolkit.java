package pk.gov.rendanix.formbuilder.toolkits;

import android.view.ViewGroup;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.pojos.Jump;

/**
 * Moves a section from question to question: a confirmed answer is checked, locked, and the next
 * question the conditions and jumps allow is shown in the container, up to the section's action
 * buttons.
 */
public class NavigationToolkit {
    private final ActivitySection mContext;
    private final ViewGroup mContainer;
    private boolean mAutoScroll = true;

    public NavigationToolkit(ActivitySection context, ViewGroup container) {
        this.mContext = context;
        this.mContainer = container;
    }

    public void setAutoScrollToNewQuestion(boolean autoScroll) {
        this.mAutoScroll = autoScroll;
    }

    public void clear() {
        this.mContainer.removeAllViews();
    }

    /**
     * Confirms the open question, if any, and asks the next one; the first call starts the
     * section's questionnaire.
     */
    public void askNextQuestion() {
        if (!manager().isStarted()) {
            manager().start();
            return;
        }
        List<Question> shown = manager().getQuestions();
        Question last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        if (last != null && last.isAskable() && last.getState() == QuestionStates.UNLOCKED)
            confirmQuestion(last);
        else
            proceed(null);
    }

    /**
     * Confirms a question's answer. The open question is locked once the next question may be
     * asked. A question reopened to change its answer is locked at once and the questions after it
     * are asked again as on resume: the answered ones are confirmed at once, except the questions
     * after a critical question and its dependents, which are shown open for review.
     */
    public void confirmQuestion(Question question) {
        QuestionnaireManager<?> manager = manager();
        List<Question> shown = manager.getQuestions();
        int at = shown.indexOf(question);
        boolean reopened = at != shown.size() - 1;
        int next = manager.getNextPosition();
        if (reopened)
            manager.setNextPosition(map().getQuestions().indexOf(question) + 1);

        String refusal = refusal(question);
        if (refusal != null) {
            manager.setNextPosition(next);
            alert(refusal);
            return;
        }
        if (!reopened) {
            proceed(question);
            return;
        }

        question.lock();
        for (int i = at + 1; i < shown.size(); i++) {
            Question q = shown.get(i);
            this.mContainer.removeView(q.getContainer().getView());
            if (q.isAskable()) {
                for (Askable ab : q.getAdapter().getAskables())
                    ab.unlock();
                boolean review = question.isCritical() || question.getDependentQuestions().contains(q);
                q.setState(!review && hasAnswer(q) ? QuestionStates.ANSWERED : QuestionStates.PENDING);
            }
        }
        manager.removeQuestionsFrom(at + 1);
        manager.setSectionEnded(false);
        manager.setResuming(true);
        proceed(null);
    }

    /**
     * Shows the next questions the conditions allow, locking the confirmed question once one may
     * be shown, until a question waits for an answer or the section ends.
     */
    private void proceed(Question confirmed) {
        QuestionnaireManager<?> manager = manager();
        List<Question> questions = map().getQuestions();
        int confirmedNext = manager.getNextPosition();
        while (manager.getNextPosition() < questions.size()) {
            Question next = questions.get(manager.getNextPosition());
            manager.setNextPosition(manager.getNextPosition() + 1);
            String pre = next.getConditions() == null ? null : next.getConditions().PreCondition(manager, next);
            if (pre != null && !pre.isEmpty()) {
                manager.setNextPosition(confirmedNext);
                alert(pre);
                return;
            }
            if (pre != null)
                continue;

            if (confirmed != null)
                confirmed.lock();
            confirmed = null;
            boolean answered = next.getState() == QuestionStates.ANSWERED;
            show(next);
            if (!next.isAskable())
                continue;
            if (!manager.isResuming() || !answered || map().isNoSkippingWhileResuming() || refusal(next) != null) {
                manager.setResuming(false);
                return;
            }
            confirmed = next;
            confirmedNext = manager.getNextPosition();
        }
        if (confirmed != null)
            confirmed.lock();
        manager.setResuming(false);
        manager.setSectionEnded(true);
        QuestionActor actor = this.mContext.getActionQuestion();
        if (actor != null)
            show(actor);
    }

    private void show(Question question) {
        this.mContainer.addView(question.inflate(this.mContext, this.mContainer));
        manager().addQuestion(question);
        if (question.getState() == QuestionStates.READ_ONLY) {
            for (Askable ab : question.getAdapter().getAskables())
                ab.lock();
        } else if (!(question instanceof QuestionHeader)) {
            question.setState(QuestionStates.UNLOCKED);
        }
        Askable[] askables = question.getAdapter().getAskables();
        if (this.mAutoScroll && askables.length > 0)
            askables[0].requestFocus();
    }

    /**
     * Checks a question's answer: every askable must pass its validator and the post-condition
     * must accept it. Returns the statement refusing it, or null after applying the jumps of its
     * validators.
     */
    private String refusal(Question question) {
        QuestionnaireManager<?> manager = manager();
        Askable[] askables = question.getAdapter().getAskables();
        for (Askable ab : askables) {
            if (!ab.validateAnswer()) {
                String statement = ab instanceof GroupInput && ((GroupInput) ab).hasValidator() ? ((GroupInput) ab).getValidator().getErrorStatement() : null;
                return statement != null ? statement : "Answer to the question is not provided or provided answer is invalid";
            }
        }
        String post = question.getConditions() == null ? null : question.getConditions().PostCondition(manager, question);
        if (post != null)
            return post;
        for (Askable ab : askables) {
            if (ab instanceof GroupInput && ((GroupInput) ab).hasValidator() && ab.getAnswers() != null && ab.getAnswers().length > 0) {
                Jump jump = ((GroupInput) ab).getValidator().validate(ab.getAnswer(0));
                if (jump != null)
                    manager.changeQuestionRange(jump.getTargetQuestionIndex());
            }
        }
        return null;
    }

    private void alert(String statement) {
        if (!statement.isEmpty())
            this.mContext.getUXToolkit().alert(statement);
    }

    /**
     * False when a question shown is open with an unconfirmed answer, or is open before others.
     */
    public boolean verifyQuestionsStatuses() {
        List<Question> shown = manager().getQuestions();
        for (int i = 0; i < shown.size(); i++) {
            Question question = shown.get(i);
            if (question.isAskable() && question.getState() == QuestionStates.UNLOCKED
                    && (i < shown.size() - 1 || hasAnswer(question)))
                return false;
        }
        return true;
    }

    private static boolean hasAnswer(Question question) {
        for (Askable ab : question.getAdapter().getAskables())
            if (ab.hasAnswer())
                return true;
        return false;
    }

    /**
     * The number of questions shown, headers and action buttons aside.
     */
    public int getQuestionsOnlyCount() {
        int count = 0;
        for (Question question : manager().getQuestions())
            if (!(question instanceof QuestionHeader) && !(question instanceof QuestionActor))
                count++;
        return count;
    }

    private QuestionnaireManager<?> manager() {
        return this.mContext.getQuestionnaireManager();
    }

    private QuestionnaireMap map() {
        return this.mContext.getMap();
    }
}
