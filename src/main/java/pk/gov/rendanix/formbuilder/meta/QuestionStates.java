/*
 * States a question moves through while a section is navigated.
 */
package pk.gov.rendanix.formbuilder.meta;

public enum QuestionStates {
    ANSWERED, LOCKED, UNLOCKED, READ_ONLY, PENDING
}
