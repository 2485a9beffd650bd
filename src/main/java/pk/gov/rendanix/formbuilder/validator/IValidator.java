package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Validators report pass or fail through isValid, and through validate also pick the jump that
 * applies. The statements describe the rule and the last failure.
 */
public interface IValidator {
    /**
     * <p>This method tests the given {@link ValueStore} to see if it passes the validation or not and
     * detects the applicable jump if found any.</p>
     * @param valueStore A value {@link ValueStore} which needs to be validated
     * @return null if no applicable jump was found, otherwise the applicable jump
     */
    Jump validate(ValueStore valueStore);

    /**
     * Tests the given {@link ValueStore} to see if it passes the validation or not without verifying existence of the jumpList.
     * @param valueStore A value {@link ValueStore} which needs to be validated
     * @return true if the given {@link ValueStore} passed the validation or false otherwise
     */
    boolean isValid(ValueStore valueStore);

    /**
     * Returns a description of this validation criteria.
     */
    String getRuleStatement();

    /**
     * Returns a message indicating the reason of validation failure, or null on success.
     */
    String getErrorStatement();
}
