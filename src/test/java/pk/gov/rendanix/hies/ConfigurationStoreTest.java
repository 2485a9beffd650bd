/*
 * Checks how CustomApplication keeps its configurations. Defaults from Constants fill any field
 * missing from the JSON stored under the "configurations" preference. The parsed result stays in
 * the static sConfigurations field until it is set again or cleared. A configuration with a TARGET
 * is kept only under that block's key. When logged out, the login helpers give null or an empty
 * string. Each test first clears the cache by reflection, so values from one test do not leak into
 * the next.
 */
package pk.gov.rendanix.hies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.meta.Constants;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationStoreTest {

    @Before
    public void dropCachedConfigurations() throws Exception {
        // the cache is static and outlives each test's application
        Field cache = CustomApplication.class.getDeclaredField("sConfigurations");
        cache.setAccessible(true);
        // Nulling the static field forces the next getConfigurations call to read the preferences
        // again.
        cache.set(null, null);
    }

    @Test
    public void defaultsFillWhatIsNotStored() throws Exception {
        // Nothing is stored yet, so the URL is built from the default host with the file name
        // appended and a trailing slash.
        assertEquals("http://primary-api.example/hies_api/sync_entries.php/", CustomApplication.makeWebApiUrl("sync_entries.php"));

        CustomApplication.getSharedPreferencesManager().edit().putString("configurations", "{\"LANGUAGE\":\"ur\"}").apply();
        // The cache still holds the defaults read above; clearing it makes the stored JSON be
        // parsed.
        dropCachedConfigurations();
        assertEquals("ur", CustomApplication.getConfigurations().getLocale().getLanguage());
        // MEMBER_COUNT_PER_QR is absent from the stored JSON, so the default of 5 must survive the
        // parse.
        assertEquals(5, CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);
        assertEquals("http://primary-api.example/hies_api/", CustomApplication.getHostWebAPI());
    }

    @Test
    public void configurationsAreCachedUntilSetAgain() throws Exception {
        CustomApplication.updateConfigurations(conf -> conf.MEMBER_COUNT_PER_QR = 7);
        // Writing the preference directly skips the cache, so the next read still returns 7 from
        // updateConfigurations.
        CustomApplication.getSharedPreferencesManager().edit().putString("configurations", "{\"MEMBER_COUNT_PER_QR\":9}").apply();
        assertEquals(7, CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);

        dropCachedConfigurations();
        assertEquals(9, CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);
    }

    @Test
    public void targetSendsACopyToTheBlockKeyOnly() {
        Constants.AppConfigurations block = Constants.getDefaultConfigurations();
        block.TARGET = "EB-101";
        block.ALLOW_RE_IMPORT = true;
        // Because TARGET is set, this copy goes only to the block's key; the main configurations
        // and the "configurations" preference stay untouched.
        CustomApplication.setConfigurations(block);

        assertEquals(true, CustomApplication.getConfigurations("EB-101").ALLOW_RE_IMPORT);
        assertFalse(CustomApplication.getConfigurations().ALLOW_RE_IMPORT);
        assertFalse(CustomApplication.getSharedPreferencesManager().contains("configurations"));
        // a block without its own copy reads the main configurations
        assertFalse(CustomApplication.getConfigurations("EB-202").ALLOW_RE_IMPORT);
    }

    @Test
    public void loggedOutGivesNull() {
        assertNull(CustomApplication.getLoginPayload());
        // isPracticeMode returns a Boolean, which is null when no login payload is stored.
        assertNull(CustomApplication.isPracticeMode());
        assertEquals("", CustomApplication.getUsername());

        CustomApplication.setLoginPayload(new LoginPayload("1111111111111", "Trainee", "Enumerator", 1, 0L, "token", 30000, 0));
        assertEquals(true, CustomApplication.isPracticeMode());
        // With this payload isPracticeMode gives true; clearing it returns to the logged-out
        // state.
        CustomApplication.clearLoginPayload();
        assertNull(CustomApplication.getLoginPayload());
    }
}
