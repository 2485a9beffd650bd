/*
 * Checks that the generated resource ids keep their fixed values and still resolve to the expected
 * entry names in the test application's resources.
 */
package pk.gov.rendanix.hies;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void handKeptIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The id must equal this exact integer, not merely resolve to the right name.
        assertEquals(2131886124, R.string.app_name);
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertEquals("ic_launcher", res.getResourceEntryName(R.mipmap.ic_launcher));
    }
}
