/*
 * Hands out a fresh Calendar set to now in the default time zone.
 */
package pk.gov.rendanix.utils.latest;

import java.util.Calendar;

public class DateTimeUtil {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
