package pk.gov.rendanix.formbuilder.core;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * What a question's conditions and answer listeners may ask of the section's questionnaire.
 */
public interface IQuestionnaireManager {
    ViewModelSection getViewModel();

    /**
     * The question with the given index is asked next; the ones before it are skipped.
     */
    void changeQuestionRange(String questionIndex);

    /**
     * No further question is asked: the section ends after the current one.
     */
    void changeQuestionRangeToEnd();

    /**
     * The answers of a question shown so far, or null if it has not been shown.
     */
    ValueStore[][] getAnswerFrom(String questionIndex);
}
