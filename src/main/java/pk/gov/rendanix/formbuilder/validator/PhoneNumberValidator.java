/*
 * Accepts a phone number only when the whole stored text is a 0 followed by digits.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts a phone number written as 10 or 11 digits starting with 0, e.g. 03001234567.
 */
public class PhoneNumberValidator extends Validator {

    @Override
    protected boolean predicate(ValueStore valueStore) {
        // matches needs the whole text to fit, so "03001234567" (0 plus 10 digits) passes, while
        // "+923001234567" and "0300-1234567" fail.
        return valueStore.toString().matches("0[0-9]{9,10}");
    }

    @Override
    public String getErrorStatement() {
        return errorStatement("Given answer is not a valid phone number", "Phone number is not provided");
    }

    @Override
    public String getRuleStatement() {
        return "The answer must be a phone number of 10 or 11 digits starting with 0";
    }
}
