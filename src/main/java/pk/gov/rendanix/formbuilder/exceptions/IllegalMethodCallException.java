package pk.gov.rendanix.formbuilder.exceptions;

/**
 * Thrown when a method is called where it may not be, e.g. while a questionnaire map is built.
 */
public class IllegalMethodCallException extends Exception {

    public IllegalMethodCallException() {
        super();
    }
}
