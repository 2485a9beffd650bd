/*
 * Forwards each exception unchanged to the reporter in the utils.latest package.
 */
package pk.gov.rendanix.utils;

public class ExceptionReporter {
    public static void handle(Exception ex){
        pk.gov.rendanix.utils.latest.ExceptionReporter.handle(ex);
    }
}
