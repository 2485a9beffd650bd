/*
 * Fills the survey database with sixteen practice households, all with the same place names, codes
 * and two assignees, and with assignment dates from today to thirty days later. Each household is
 * written through the repository database's replace call.
 */
package pk.gov.rendanix.hies;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;

/**
 * Practice mode: makes up a block of households, laid out as an imported assignment is, so that a
 * trainee can try the survey without a server.
 */
public class DebugHelper {

    public static void createDummyBlock(FormRepository repository) {
        // Locale.US keeps the date digits the same whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTime());
        // today is formatted before the calendar is moved, so one Calendar gives both dates;
        // swapping these steps would make both dates the deadline.
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        String deadline = format.format(calendar.getTime());

        for (int hh = 1; hh <= 16; hh++) {
            PCD_FO obj = new PCD_FO();
            obj.Province = "Practice Province";
            obj.District = "Practice District";
            obj.Tehseel = "Practice Tehsil";
            obj.Urban_Rural = 1;
            obj.Address = "Practice Village, Street " + hh;
            obj.FO_Office = "Practice Office";
            obj.markedGeo = "NULL";
            // The households stand in a line to the north, 0.0002 degrees of latitude apart:
            // household 1 at 33.6846, household 16 at 33.6876, all on one longitude.
            obj.Latitude = 33.6844 + hh * 0.0002;
            obj.Longitude = 73.0479;
            obj.HeadName = "Head of Household " + hh;
            obj.cnic = "";
            obj.PhoneNumber = "";
            obj.maleMembers = 2;
            obj.femaleMembers = 2;
            obj.transgenderMembers = 0;
            // The total is the sum of the three member counts, 2 + 2 + 0.
            obj.totalMembers = 4;
            obj.PCode = "99999999";
            obj.EBCode = "999999999";
            obj.Assignee = "{\"male\":\"1111111111111\",\"female\":\"2222222222222\"}";
            obj.Assigner = "Practice";
            obj.DAssigned = today;
            obj.DBegin = today;
            obj.DEnd = deadline;
            obj.HHSNo = hh;
            obj.HHNo = hh;
            obj.StructureNo = hh;
            obj.UnitNo = 1;
            obj.status = hh % 2 == 0 ? 1 : 0; // alternate households: 1 active, 0 reserved
            repository.getDatabase().replace(obj);
        }
    }
}
