/*
 * Robolectric tests of sections where one member can have several entries: health expenditures get
 * a number per member, and the establishment expense and revenue sheets are kept per occupation.
 * Each test logs in a household and seeds its roster with the helpers of MemberSectionsTest. It
 * then drives the screens by picking spinner items, answering questions and pressing buttons, and
 * checks the rows read back with rows(). Each screen opened later reads what earlier steps saved,
 * so the steps within a test must stay in order.
 */
package pk.gov.rendanix.hies.activities.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.assertOpens;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.login;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.open;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.press;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.rows;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.answer;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.button;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.confirm;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.pick;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.roster;
import static pk.gov.rendanix.hies.activities.sections.MemberSectionsTest.row;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S3DModel;

@RunWith(RobolectricTestRunner.class)
public class IterativeSectionsTest {

    /** Member, iteration number and entry status of each saved row. */
    private static List<List<Integer>> entries(List<S3DModel> saved) {
        // Triples keep the order in which rows() returns them, and the assertions compare them as
        // ordered lists.
        List<List<Integer>> entries = new ArrayList<>();
        for (S3DModel m : saved)
            entries.add(List.of(m.sno, m.ino, m.entry_status));
        return entries;
    }

    private static Spinner spinner(ActivitySection section, int id) {
        // The Spinner type comes from findViewById's inferred generic return, so no cast is
        // written here.
        return section.findViewById(id);
    }

    @Test
    public void healthExpendituresAreNumberedPerMember() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        S3DActivity section = open(S3DActivity.class, hh);
        // Position 0 of the member spinner is skipped by members(), so position 1 is the first
        // listed member (sno 1 in this roster).
        pick(section, R.id.spi_1, 1);
        // The first pass presses repeat-for-next-iteration so the same member gets a second entry,
        // and the second pass presses go-next, which shows the dialog that confirm() accepts.
        for (int visit = 1; visit <= 2; visit++) {
            answer(section, "s3dq1", 1);
            // Answering s3dq4 with the pass number makes the two entries differ.
            answer(section, "s3dq4", visit);
            answer(section, "s3dq5", 1);
            answer(section, "s3dq6", 1);
            answer(section, "s3dg1", "100");
            press(section, visit == 1 ? "btn_repeat_for_next_iteration" : "btn_go_next");
        }
        confirm();
        assertOpens(S5AActivity.class, section);
        // Pairs are (sno, ino, entry_status): member 1 gets iterations 1 and 2, both with status
        // 2, the value row() also writes for a completed row.
        assertEquals(List.of(List.of(1, 1, 2), List.of(1, 2, 2)), entries(rows(S3DModel.class)));
        // The "100" typed into s3dg1 is saved in s3dq20 of the first entry.
        assertEquals(100, (int) rows(S3DModel.class).get(0).s3dq20);

        // Ali's entries are listed; Sara had none: her first entry is numbered 1, and a zero entry
        // cannot be repeated
        section = open(S3DActivity.class, hh);
        pick(section, R.id.spi_1, 1);
        // With two saved entries, the iteration spinner holds 3 items; member 2 has none, so hers
        // holds 1.
        assertEquals(3, spinner(section, R.id.spi_2).getCount());
        pick(section, R.id.spi_1, 2);
        assertEquals(1, spinner(section, R.id.spi_2).getCount());
        answer(section, "s3dq1", 2);
        answer(section, "s3dq2", 2);
        assertFalse(button(section, "btn_repeat_for_next_iteration").isEnabled());
        press(section, "btn_go_next");
        confirm();
        // Index 2 is the third saved row: member 2, iteration 1, completed.
        assertEquals(List.of(2, 1, 2), entries(rows(S3DModel.class)).get(2));

        // her entries are done: the next member is Baby
        section = open(S3DActivity.class, hh);
        pick(section, R.id.spi_1, 2);
        answer(section, "s3dq1", 2);
        press(section, "btn_repeat_for_next_member");
        // Idling runs the work queued by the press before the form context's member ID is read,
        // which should then be 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) section.getFormContext().getMemberID());
    }

    @Test
    public void establishmentSheetsOfEachOccupation() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // Sara's employment opened a sheet for her main and her secondary occupation
        row(hh, S1BModel.class, 2, "s1bq1", 1, "s1bq2", 1, "s1bq9", 1, "s1bq91", 3);
        // Sheets 1 and 2 are seeded with ino equal to ocpType and entry_status 1, so both start
        // unfinished.
        for (int ino = 1; ino <= 2; ino++) {
            row(hh, S11AModel.class, 2, "ino", ino, "ocpType", ino, "entry_status", 1);
            row(hh, S11BModel.class, 2, "ino", ino, "ocpType", ino, "entry_status", 1);
        }
        S11AActivity expenses = open(S11AActivity.class, hh);
        pick(expenses, R.id.spi_1, 1);
        assertEquals("2. Secondary Occupation", spinner(expenses, R.id.spi_2).getItemAtPosition(2).toString());
        pick(expenses, R.id.spi_2, 1);
        // The first value picks option 1, and the three strings go to the next three visible text
        // fields in order.
        answer(expenses, "s11aq1", 1, "2", "6", "12");
        answer(expenses, "s11aq2", 1, "Cloth", "5", "10", "3", "30");
        answer(expenses, "s11ag3", "4", "2");
        answer(expenses, "s11ag4");
        press(expenses, "Goto Revenues Sheet (11B)");
        assertOpens(S11BActivity.class, expenses);
        S11AModel sheet = rows(S11AModel.class).get(0);
        // Leaving for 11B saved sheet 1 as completed (status 2) and kept its ino and ocpType.
        assertEquals(List.of(1, 1, 2), List.of(sheet.ino, sheet.ocpType, sheet.entry_status));
        GeneralTransaction wages = rows(GeneralTransaction.class).get(0);
        // sno 2 and ino 1 come from the picked member and sheet, and a, b and c come from the
        // typed "2", "6" and "12".
        assertEquals(List.of(2, 1, 209, 2, 6, 12), List.of(wages.sno, wages.ino, wages.code, wages.a, wages.b, wages.c));
        MaterialExpenseProductRevenue cloth = rows(MaterialExpenseProductRevenue.class).get(0);
        assertEquals(List.of(221, 5, 30), List.of(cloth.code, cloth.__q1, cloth.q2c));
        assertEquals("Cloth", cloth.q1);

        S11BActivity revenues = open(S11BActivity.class, hh);
        pick(revenues, R.id.spi_1, 1);
        pick(revenues, R.id.spi_2, 1);
        answer(revenues, "s11bq1", 1, "Shirts", "7", "10", "2", "20");
        answer(revenues, "s11bq2", 1, "3", "4", "12");
        // The eight "1"s fill the first eight inputs, the four nulls skip inputs without answering
        // them, and the final 2 is an option code.
        answer(revenues, "s11bg3", "1", "1", "1", "1", "1", "1", "1", "1", null, null, null, null, 2);
        press(revenues, "Back to Expenses Sheet (11A)");
        assertOpens(S11AActivity.class, revenues);
        S11BModel revenueSheet = rows(S11BModel.class).get(0);
        assertEquals(List.of(1, 1, 2), List.of(revenueSheet.ino, revenueSheet.ocpType, revenueSheet.entry_status));
        MaterialExpenseProductRevenue shirts = rows(MaterialExpenseProductRevenue.class).stream().filter(m -> m.code == 256).findFirst().get();
        assertEquals(List.of(2, 1, 7, 20), List.of(shirts.sno, shirts.ino, shirts.__q1, shirts.q2c));

        // reopened after 11B, the sheet's items are back for review and are saved again in place,
        // leaving 11B's items
        expenses = open(S11AActivity.class, hh);
        pick(expenses, R.id.spi_1, 1);
        pick(expenses, R.id.spi_2, 1);
        assertEquals(1, expenses.getQuestionnaireManager().getAnswerFrom("s11aq1")[0][0].toInt());
        // The item count is taken before the questions are confirmed again, so the check after the
        // press shows that the items were rewritten, not added.
        int items = rows(GeneralTransaction.class).size();
        // Passing no values confirms each question with the answers it was reopened with.
        for (String question : new String[]{"s11aq1", "s11aq2", "s11ag3", "s11ag4"})
            answer(expenses, question);
        press(expenses, "Goto Revenues Sheet (11B)");
        assertEquals(items, rows(GeneralTransaction.class).size());
        revenues = open(S11BActivity.class, hh);
        pick(revenues, R.id.spi_1, 1);
        pick(revenues, R.id.spi_2, 1);
        // The revenue sheet's first answer comes back as well, so saving 11A again kept 11B's
        // rows.
        assertEquals(1, revenues.getQuestionnaireManager().getAnswerFrom("s11bq1")[0][0].toInt());
    }
}
