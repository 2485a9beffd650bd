/*
 * Empty final class in the activities package with no fields or methods.
 */
package pk.gov.rendanix.hies.activities;

public final /* synthetic */ class SyncActivity$$ExternalSyntheticBackport0 {
}
