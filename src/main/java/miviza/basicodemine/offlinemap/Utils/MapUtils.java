package miviza.basicodemine.offlinemap.Utils;

/**
 * The map helper that a MapListener receives with a loaded map. No caller uses a member of it.
 */
public class MapUtils {
}
