/*
 * Checks that DateFormatter.getDuration gives years, months and days, borrowing across short
 * months and going negative when the start is later than the end.
 */
package pk.gov.rendanix.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void durationBorrowsDaysAndMonthsAndGoesNegativeForLaterDates() {
        // 15 Nov 2020 to 10 Mar 2023: borrows February's 28 days
        assertArrayEquals(new int[]{2, 3, 23}, DateFormatter.getDuration(
                DateFormatter.getCalendar(2020, 11, 15), DateFormatter.getCalendar(2023, 3, 10)));
        // A start five days after the end gives -1 years, 11 months and 23 days.
        assertArrayEquals(new int[]{-1, 11, 23}, DateFormatter.getDuration(
                DateFormatter.getCalendar(2023, 3, 15), DateFormatter.getCalendar(2023, 3, 10)));
    }
}
