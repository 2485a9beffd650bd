package pk.gov.rendanix.formbuilder.meta;

/**
 * Makes the error statements that question conditions return; a statement may hold simple HTML.
 */
public class ErrorStatementProvider {

    public static class Make {

        public static String newStatement(String message) {
            return message;
        }
    }
}
