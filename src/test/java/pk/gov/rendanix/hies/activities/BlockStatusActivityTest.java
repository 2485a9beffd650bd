/*
 * Checks BlockStatusActivity's block counts and its visibility toggle. Hiding a block moves its
 * households from status 1 to 2 and removes the block from the active block codes. Showing it
 * again moves them back to 1 and restores the code. Households are built with
 * SelectHouseholdActivityTest's household and started helpers.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.db;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.household;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.started;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;

@RunWith(RobolectricTestRunner.class)
public class BlockStatusActivityTest {

    @Before
    public void setUp() {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
    }

    private static View blockRow(BlockStatusActivity activity, String block) {
        // Scans the rows in order and returns the first whose block code text equals the argument,
        // failing if none does.
        ViewGroup rows = activity.findViewById(R.id.container_block_items);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.th_blockcode)).getText().toString().equals(block))
                return rows.getChildAt(i);
        throw new AssertionError("no row for block " + block);
    }

    private static List<String> surveyBlocks() {
        // Active block codes carry an "EB-" prefix, unlike the plain codes shown in the rows.
        return FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getActiveBlockCodes();
    }

    @Test
    public void countsTheBlocksAndHidesOneAfterAskingThenShowsItAgain() {
        // With these rows the screen must show 2 blocks, 1 completed and 1 pending. Block 200001
        // must show 4 households, 1 of them reserved.
        for (int hh = 1; hh <= 3; hh++) household("200001", hh, 1, 1);
        household("200001", 4, 0, 1);
        started(household("200002", 1, 1, 1), 1);
        BlockStatusActivity activity = Robolectric.buildActivity(BlockStatusActivity.class).setup().get();

        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_total_blocks)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_completed_blocks)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_pending_blocks)).getText().toString());
        View row = blockRow(activity, "200001");
        assertEquals("4", ((TextView) row.findViewById(R.id.td_total_hh)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.td_reserved_hh)).getText().toString());

        View visibility = row.findViewById(R.id.img_visibility);
        visibility.performClick();
        // Hiding asks first. Confirming and then idling the main looper lets the status change run
        // before the counts are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the three households made with status 1 move to status 2; the one made with 0 does
        // not.
        assertEquals(3, db().getCount(PCD_FO.class, "EBCode=? AND status=?", "200001", "2"));
        assertFalse(surveyBlocks().contains("EB-200001"));

        // A second click on the same icon shows the block again with no dialog and returns those
        // three households to status 1.
        visibility.performClick();
        assertEquals(3, db().getCount(PCD_FO.class, "EBCode=? AND status=?", "200001", "1"));
        assertTrue(surveyBlocks().contains("EB-200001"));
    }

    @Test
    public void aBlockWithHalfItsTargetClosedHidesWithoutAsking() {
        // a rural block's target is 16 households: 8 closed forms are half of it
        for (int hh = 1; hh <= 8; hh++) started(household("200003", hh, 1, 1), 1);
        BlockStatusActivity activity = Robolectric.buildActivity(BlockStatusActivity.class).setup().get();

        blockRow(activity, "200003").findViewById(R.id.img_visibility).performClick();
        // With no dialog, the click alone must hide the block and move all eight households to
        // status 2.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(8, db().getCount(PCD_FO.class, "EBCode=? AND status=?", "200003", "2"));
    }
}
