package pk.gov.rendanix.utils;

import java.util.Calendar;

public class DateFormatter {

    /**
     * The calendar at the time the app started; callers read the current year from it.
     */
    public static Calendar calendar = Calendar.getInstance();

    /**
     * The month is 1-based, as entered in the forms (1 = January).
     */
    public static Calendar getCalendar(Integer year, Integer month, Integer day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    public static Calendar getCalendarAtNow() {
        return Calendar.getInstance();
    }

    /**
     * {years, months, days} from one date to another, borrowing as on a calendar. A "to" before
     * "from" gives negative years.
     */
    public static int[] getDuration(Calendar from, Calendar to) {
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        int months = to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        int days = to.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            Calendar previousMonth = (Calendar) to.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            months--;
        }
        if (months < 0) {
            months += 12;
            years--;
        }
        return new int[]{years, months, days};
    }
}
