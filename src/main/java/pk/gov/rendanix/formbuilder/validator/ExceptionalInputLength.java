package pk.gov.rendanix.formbuilder.validator;

/**
 * <p><code>ExceptionalInputLength</code> allows a validator to provide a custom maximum input length
 * for the input it validates.</p>
 */
public interface ExceptionalInputLength {
    /**
     * @return Numeric input length to be set on the input
     */
    int getMaxLength();
}
