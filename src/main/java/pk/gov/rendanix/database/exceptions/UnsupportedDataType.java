package pk.gov.rendanix.database.exceptions;

/**
 * Thrown when a model field has a type that no SQLite column type is known for.
 */
public class UnsupportedDataType extends Exception {

    public UnsupportedDataType(String message) {
        super(message);
    }
}
