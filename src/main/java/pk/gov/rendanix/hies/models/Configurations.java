/*
 * Holds string keys for two configuration switches, so callers refer to them through these
 * constants.
 */
package pk.gov.rendanix.hies.models;

public class Configurations {

    public static final String ALLOW_MANUAL_ROSTER_INTEGRATION = "allow_1A_merging";

    public static final String ALLOW_MANUAL_BALANCE_SHEET_ENTRIES = "allow_6ab_entry";
}
