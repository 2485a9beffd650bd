package pk.gov.rendanix.formbuilder.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.utils.SystemUtils;

/**
 * The questions a section has shown so far, where its navigation stands, and the section's model
 * made from their answers. The section starts its questionnaire with {@link #start()} once its map,
 * manager and navigation toolkit exist; its {@link pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit}
 * then moves from question to question.
 */
public abstract class QuestionnaireManager<S extends SectionHouseholdModel> implements IQuestionnaireManager {
    /**
     * The questions shown, in order, and the position of each by its index.
     */
    protected List<Question> mQuestions = new ArrayList<>();
    protected Map<String, Integer> mQuestionIndexes = new HashMap<>();

    private final ActivitySection mActivitySection;
    private int mNextPosition;
    private boolean mSectionEnded;
    private boolean mResuming;
    private boolean mStarted;

    public QuestionnaireManager(ActivitySection context) {
        this.mActivitySection = context;
    }

    public ActivitySection getContext() {
        return this.mActivitySection;
    }

    /**
     * A new model holding the answers.
     */
    public abstract S exportPrimaryModel();

    /**
     * A copy of the resumed model with the answers written over it, or null when nothing is
     * resumed. The resumed model stays as stored, for the sections to compare the copy with.
     */
    @SuppressWarnings("unchecked")
    public S updatePrimaryModel() {
        SectionModel stored = this.getViewModel().getResumeModel();
        if (stored == null)
            return null;
        S model;
        try {
            model = (S) stored.getClass().getDeclaredConstructor().newInstance();
            for (Field field : DatabaseUtils.getAllFields(stored.getClass(), true))
                field.set(model, field.get(stored));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.fillModel(model);
        model.ts_updated = SystemUtils.getUnixTs();
        return model;
    }

    /**
     * Writes the answers of the questions shown into the model's fields and sets its form context.
     */
    protected <M extends SectionHouseholdModel> M fillModel(M model) {
        for (Question question : this.mQuestions) {
            if (!question.isAskable())
                continue;
            for (Askable ab : question.getAdapter().getAskables()) {
                if (!ab.hasAnswer())
                    continue;
                try {
                    ab.exportAnswer(model);
                } catch (ReflectiveOperationException ignored) {
                    // an input with no field in the model is not stored with it
                }
            }
        }
        model.setFormContext(this.mActivitySection.getFormContext());
        return model;
    }

    /**
     * Writes a multiple-choice answer into one field per option: each option picked goes into the
     * field named by the question's index and the option code ("s3bq7" option 2 into "s3bq72").
     */
    protected void fitCbiAnswersInModel(SectionHouseholdModel model, String questionIndex, ValueStore[][] answers) {
        if (answers == null)
            return;
        for (ValueStore[] answer : answers) {
            if (answer == null || answer.length == 0 || answer[0] == null)
                continue;
            try {
                model.set(questionIndex + answer[0].toInt(), answer[0]);
            } catch (ReflectiveOperationException ignored) {
                // an option without a field is not stored
            }
        }
    }

    protected void fitCbiAnswersInModel(SectionHouseholdModel model, Question question) {
        this.fitCbiAnswersInModel(model, question.getIndex(), question.getAnswers());
    }

    public List<Question> getQuestions() {
        return this.mQuestions;
    }

    public Question getQuestion(int position) {
        return this.mQuestions.get(position);
    }

    public Question getQuestion(String questionIndex) {
        Integer position = this.mQuestionIndexes.get(questionIndex);
        return position == null ? null : this.mQuestions.get(position);
    }

    public boolean isSectionEnded() {
        return this.mSectionEnded;
    }

    @Override
    public ViewModelSection getViewModel() {
        return this.mActivitySection.getViewModel();
    }

    @Override
    public void changeQuestionRange(String questionIndex) {
        QuestionnaireMap map = this.mActivitySection.getMap();
        Question target = map.getQuestion(questionIndex);
        if (target != null)
            this.mNextPosition = map.getQuestions().indexOf(target);
    }

    @Override
    public void changeQuestionRangeToEnd() {
        this.mNextPosition = this.mActivitySection.getMap().getQuestionCount();
    }

    @Override
    public ValueStore[][] getAnswerFrom(String questionIndex) {
        Question question = this.getQuestion(questionIndex);
        return question == null ? null : question.getAnswers();
    }

    /**
     * Clears the screen, loads the answers kept for the section (the builder's model and the map's
     * trade strategy) and asks the first question. With a resume model, answered questions are
     * confirmed one after another up to the first that needs the enumerator.
     */
    public void start() {
        this.mStarted = true;
        this.mQuestions.clear();
        this.mQuestionIndexes.clear();
        this.mNextPosition = 0;
        this.mSectionEnded = false;
        this.mActivitySection.getNavigationToolkit().clear();
        this.mActivitySection.getMap().importAnswers();
        this.mResuming = this.getViewModel().getResumeModel() != null;
        this.mActivitySection.getNavigationToolkit().askNextQuestion();
    }

    // Navigation state, kept here and moved by the NavigationToolkit.

    public boolean isStarted() {
        return this.mStarted;
    }

    public int getNextPosition() {
        return this.mNextPosition;
    }

    public void setNextPosition(int position) {
        this.mNextPosition = position;
    }

    public void setSectionEnded(boolean ended) {
        this.mSectionEnded = ended;
    }

    public boolean isResuming() {
        return this.mResuming;
    }

    public void setResuming(boolean resuming) {
        this.mResuming = resuming;
    }

    public void addQuestion(Question question) {
        this.mQuestionIndexes.put(question.getIndex(), this.mQuestions.size());
        this.mQuestions.add(question);
    }

    /**
     * Forgets the questions shown from the given position on.
     */
    public void removeQuestionsFrom(int position) {
        while (this.mQuestions.size() > position)
            this.mQuestionIndexes.remove(this.mQuestions.remove(this.mQuestions.size() - 1).getIndex());
    }
}
