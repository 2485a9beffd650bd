package pk.gov.rendanix.formbuilder.core;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.SectionModel;

/**
 * The questions of a section in the order they are asked, made with the builder {@link #__} in
 * {@link #initQuestions()}.
 */
public abstract class QuestionnaireMap {

    /**
     * Fills the questions from stored rows when a section is resumed that no single model backs.
     */
    public interface ImportStrategy {
        void importStrategy(QuestionnaireMap map);
    }

    protected QuestionnaireBuilder __;
    private final List<Question> mQuestions = new ArrayList<>();
    private ImportStrategy mTradeStrategy;
    private boolean mNoSkippingWhileResuming;

    public QuestionnaireMap() {
    }

    public QuestionnaireMap(QuestionnaireBuilder builder) {
        construct(builder);
    }

    protected void construct(QuestionnaireBuilder builder) {
        this.__ = builder;
        this.reset();
    }

    protected abstract void initQuestions() throws IllegalMethodCallException;

    /**
     * Makes the questions anew.
     */
    public void reset() {
        this.mQuestions.clear();
        try {
            this.initQuestions();
        } catch (IllegalMethodCallException e) {
            throw new IllegalStateException(e);
        }
    }

    public Question insertQuestion(Question question) {
        this.mQuestions.add(question);
        return question;
    }

    public QuestionHeader insertHeader(String labelIndex) {
        QuestionHeader header = new QuestionHeader(labelIndex);
        this.insertQuestion(header);
        return header;
    }

    public List<Question> getQuestions() {
        return this.mQuestions;
    }

    public Question getQuestion(int position) {
        return this.mQuestions.get(position);
    }

    public Question getQuestion(String questionIndex) {
        for (Question question : this.mQuestions)
            if (question.getIndex().equals(questionIndex))
                return question;
        return null;
    }

    public int getQuestionCount() {
        return this.mQuestions.size();
    }

    /**
     * The questions that take answers: no headers, actors or read-only data.
     */
    public List<Question> getAskableQuestions() {
        List<Question> askables = new ArrayList<>();
        for (Question question : this.mQuestions)
            if (question.isAskable())
                askables.add(question);
        return askables;
    }

    public QuestionnaireMap setTradeStrategy(ImportStrategy strategy) {
        this.mTradeStrategy = strategy;
        return this;
    }

    /**
     * On resume, answered questions are shown open one by one instead of being confirmed at once.
     */
    public QuestionnaireMap setNoSkippingWhileResuming() {
        this.mNoSkippingWhileResuming = true;
        return this;
    }

    public boolean isNoSkippingWhileResuming() {
        return this.mNoSkippingWhileResuming;
    }

    /**
     * Loads the answers of the builder's model into the askables, marks the questions that got one
     * ANSWERED, then runs the trade strategy.
     */
    void importAnswers() {
        SectionModel model = this.__ == null ? null : this.__.getModel();
        if (model != null) {
            for (Question question : this.getAskableQuestions()) {
                boolean answered = false;
                for (Askable ab : question.getAdapter().getAskables()) {
                    try {
                        answered |= ab.importAnswer(model);
                    } catch (ReflectiveOperationException ignored) {
                        // an input with no field in the model keeps no answer
                    }
                }
                if (answered)
                    question.setState(QuestionStates.ANSWERED);
            }
        }
        if (this.mTradeStrategy != null)
            this.mTradeStrategy.importStrategy(this);
    }
}
