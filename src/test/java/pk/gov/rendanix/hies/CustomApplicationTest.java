/*
 * Checks that starting the application creates the sync notification channel. It also checks that
 * onCreate sets the Crashlytics user id and custom keys only when a login payload is stored. The
 * contact number comes from the per-CNIC preference and the host from the configurations.
 */
package pk.gov.rendanix.hies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import pk.gov.rendanix.formbuilder.models.LoginPayload;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void startUpCreatesSyncChannelAndSetsCrashKeysOnlyWhenLoggedIn() {
        // Robolectric has already run onCreate for this application, so the channel exists before
        // the explicit calls below.
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        assertEquals("TDS Sync Service", app.getSystemService(NotificationManager.class)
                .getNotificationChannel("Sync_Service_Channel").getName());

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Clearing the reporter's state first means any key found after the logged-out onCreate
        // could only have come from it.
        crashlytics.setUserId(null);
        crashlytics.customKeys.clear();
        app.onCreate();
        assertNull(crashlytics.userId);
        assertEquals(0, crashlytics.customKeys.size());

        CustomApplication.setLoginPayload(new LoginPayload("3520212345671", "Amna Bibi", "Enumerator", 2, 0L, "token", 30000, 1));
        // The number is stored under "PhoneNumber_" plus the payload's CNIC, which is the key
        // reported as contact_number.
        CustomApplication.getSharedPreferencesManager().edit().putString("PhoneNumber_3520212345671", "03001234567").apply();
        app.onCreate();
        assertEquals("3520212345671", crashlytics.userId);
        assertEquals(2, crashlytics.customKeys.get("enum_gender"));
        assertEquals("03001234567", crashlytics.customKeys.get("contact_number"));
        assertEquals("http://primary-api.example/hies_api/", crashlytics.customKeys.get("host"));
        // The payload's version 30000 is reported as a string, and the version key must end with
        // the current year in parentheses.
        assertEquals("30000", crashlytics.customKeys.get("version_code"));
        assertTrue(((String) crashlytics.customKeys.get("version")).endsWith(" (" + Calendar.getInstance().get(Calendar.YEAR) + ")"));
    }
}
