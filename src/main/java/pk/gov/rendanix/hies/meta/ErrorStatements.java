/*
 * Holds the fixed error texts that question conditions return when an answer fails a check, for
 * example S1AMap's future-date and marital-status errors, and exposes one shared instance through
 * the IErrorStatementProvider interface. The texts are static constants, so conditions read them
 * directly without the instance.
 */
package pk.gov.rendanix.hies.meta;

import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;

/**
 * The error statements that the question conditions of this app return.
 */
public class ErrorStatements implements IErrorStatementProvider {
    /**
     * Created once when the class loads; the class holds no state.
     */
    private static final ErrorStatements sInstance = new ErrorStatements();

    public static final String amount_not_matching = "The amount does not match its confirmation";
    public static final String amount_not_provided = "The amount is not provided";
    public static final String cant_unvisit_the_visited = "A visit is already recorded, so the answer can not be 'not visited'";
    public static final String children_remaining_not_equal = "Remaining children must equal the total children less those living with you and elsewhere";
    public static final String children_total_not_equal = "The answer does not agree with the totals of children given";
    public static final String date_is_before_birth = "The date is before the member's date of birth";
    public static final String date_is_in_future = "The date is in the future";
    public static final String income_not_matching = "The income does not match its confirmation";
    public static final String income_not_provided = "The income is not provided";
    public static final String invalid_total_expenditure = "Total expenditure can not be 0";
    public static final String invalid_wrt_marital_status = "The answer is invalid for the member's marital status";
    public static final String must_be_immunized = "At least one immunization must be given";
    public static final String not_allowed_to_change = "The answer can not be changed once more entries exist";
    public static final String underage_cant_be_literate = "A member under 5 years can not be literate";

    /**
     * Returned as the interface type, so callers depend only on IErrorStatementProvider.
     */
    public static IErrorStatementProvider getInstance() {
        return sInstance;
    }
}
