package pk.gov.rendanix.formbuilder.core;

/**
 * Holds the error statements of an app; the ones every app shares are declared here.
 */
public interface IErrorStatementProvider {
    String presence_can_not_be_changed = "Presence of the member can not be changed; it must be the same as given earlier for this member";
}
