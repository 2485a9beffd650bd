package pk.gov.rendanix.geomap.utils;

/**
 * The map helper that a CustomMapListener receives with a loaded map. No caller uses a member of it.
 */
public class CustomMapUtils {
}
