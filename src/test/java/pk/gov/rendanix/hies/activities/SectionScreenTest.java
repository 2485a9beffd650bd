package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.answer;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.assertOpens;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.intentFor;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.login;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.member;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.next;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.open;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.press;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.hies.activities.sections.S2CActivity;
import pk.gov.rendanix.hies.activities.sections.S5DActivity;
import pk.gov.rendanix.hies.activities.sections.S6CActivity;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S2CModel;
import pk.gov.rendanix.hies.models.S5DModel;

@RunWith(RobolectricTestRunner.class)
public class SectionScreenTest {

    private PCD_FO hh;

    @Before
    public void householdWithAnAdultAndAChild() throws Exception {
        hh = login(1);
        member(hh, 1, "Ali", 1, 1, 30, 2);
        member(hh, 2, "Sara", 3, 2, 3, 1);
    }

    @Test
    public void householdSectionSavesItsAnswersAndOpensTheNextSection() {
        S5DActivity section = open(S5DActivity.class, intentFor(S5DActivity.class, hh));
        assertEquals("HH-" + hh.HHNo, ((TextView) section.findViewById(R.id.td_hh)).getText().toString());
        // one data tab per earlier section
        assertEquals(11, ((ViewPager2) section.findViewById(R.id.view_pager)).getAdapter().getItemCount());

        for (int i = 1; i <= 8; i++)
            answer(section, "s5bq" + i, 1);
        press(section, "btn_go_next");

        List<S5DModel> saved = rows(S5DModel.class);
        assertEquals(1, saved.size());
        assertEquals(1, (int) saved.get(0).s5bq8);
        assertEquals(2, (int) saved.get(0).entry_status);
        assertOpens(S6CActivity.class, next(section));
    }

    @Test
    public void memberSectionListsOnlyEligibleMembersAndSavesThePickedOnesEntry() throws Exception {
        S2CActivity section = open(S2CActivity.class, intentFor(S2CActivity.class, hh));
        Spinner members = section.findViewById(R.id.spi_1);
        // the child is too young for this section
        assertEquals(2, members.getCount());
        assertEquals("01. Ali", members.getItemAtPosition(1).toString());

        section.getLabelProvider().newLabel("s2cq1_1");
        members.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        answer(section, "s2cq1", 1);
        assertTrue(section.saveOrUpdateModel(1));

        List<S2CModel> saved = rows(S2CModel.class);
        assertEquals(1, saved.size());
        assertEquals(1, (int) saved.get(0).sno);
        assertEquals(1, (int) saved.get(0).s2cq1);
    }
}
