package pk.gov.rendanix.formbuilder.exceptions;

/**
 * Thrown when the questions of a section are not in a state that allows their answers to be
 * extracted or stored.
 */
public class InvalidQuestionStateException extends Exception {

    public InvalidQuestionStateException() {
        super();
    }
}
