/*
 * Robolectric tests of the login screen against a local SurveyServer, which is started before each
 * test and stopped after it. The web API host points at that server and is set back to the
 * defaults afterwards. login types the credentials and presses the button. The request completes
 * off the main thread, so await polls, idling the main looper, until its condition holds.
 * newProcess, also used by other tests, clears two static singletons so that a later login gets a
 * fresh module and database.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.server.SurveyServer;
import pk.gov.rendanix.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start();
        // Points the app at the local server; stopServer puts the default configuration back so
        // later tests are unaffected.
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times with 25 ms sleeps, about 10 seconds, and returns quietly on
        // timeout. The asserts that follow turn a timeout into a failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling runs the callbacks the login work posted to the main thread, where the dialog
            // or the next screen appears.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As in a fresh process: the module and the survey database are made for the login that comes. */
    static void newProcess() throws ReflectiveOperationException {
        // Clears the static fields INSTANCE and sInstance by reflection. It must run before the
        // singletons are next used, or getInstance keeps returning the old ones.
        for (Field f : new Field[]{MetaManifest.class.getDeclaredField("INSTANCE"), FormRepository.class.getDeclaredField("sInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static String awaitAlert(String title) throws InterruptedException {
        // Waits for a dialog with this exact title, so an earlier dialog with another title is not
        // taken.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String nextScreen(Activity activity) {
        // Throws NullPointerException when no screen was started, which fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logsInOnTheServerAndOpensTheMainMenu() throws Exception {
        LoginActivity activity = login("3520100000011", "male-pass");
        // The screen finishing marks the end of the login, so the payload can be read after this.
        await(activity::isFinishing);

        assertEquals(MainMenuActivity.class.getName(), nextScreen(activity));
        LoginPayload payload = CustomApplication.getLoginPayload();
        assertEquals("3520100000011", payload.userName);
        assertEquals("Imran Ali", payload.fullName);
        assertEquals(1, payload.gender);
        assertFalse(payload.isDebugMode());
        assertNotNull(payload.token);
        assertTrue(payload.expiry > SystemUtils.getUnixTs());
        // The payload is also stored in the form builder's database, found here by its token.
        LoginPayload stored = FormBuilderRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .selectRow(LoginPayload.class, "token = ?", new String[]{payload.token});
        assertEquals("3520100000011", stored.userName);
    }

    @Test
    public void emptyFieldOrRefusedLoginStaysOnTheScreen() throws Exception {
        LoginActivity activity = login("3520100000011", "");
        // The empty password is answered at once with a toast, so no await is needed. The wrong
        // password reaches the server and comes back as an alert, leaving no payload.
        assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());

        activity = login("3520100000011", "wrong");
        assertTrue(awaitAlert("Login Failed").contains("Invalid user name or password"));
        assertFalse(activity.isFinishing());
        assertNull(CustomApplication.getLoginPayload());
    }

    @Test
    public void noServerSaysSo() throws Exception {
        // Stopping the server first makes the request fail to connect.
        server.stop();
        LoginActivity activity = login("3520100000011", "male-pass");
        awaitAlert("No Connection");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void practiceLoginNeedsNoServerAndMakesADummyBlock() throws Exception {
        // The practice login runs with the server down and after newProcess, so its dummy block is
        // created in a fresh database.
        server.stop();
        newProcess();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btnTestLogin).performClick();

        assertEquals(MainMenuActivity.class.getName(), nextScreen(activity));
        assertTrue(CustomApplication.getLoginPayload().isDebugMode());

        // The dummy block is read once the main menu has been set up; the test expects one block
        // code and eight households with status 1 in it.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        FormRepository repository = FormRepository.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList("EB-999999999"), repository.getUtilsDao().getBlockCodes());
        assertEquals(8, repository.getDatabase().getCount(PCD_FO.class, "EBCode=? AND status=?", "999999999", "1"));
    }

    @Test
    public void storedLoginIsUsedUntilItExpiresAndLeadsToAnUpgradeWhenDue() {
        LoginPayload payload = new LoginPayload("3520100000011", "Imran Ali", "Enumerator", 1,
                SystemUtils.getUnixTs() + 60, "token", CustomApplication.getApplicationVersionCode(), 1);
        CustomApplication.setLoginPayload(payload);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), nextScreen(activity));

        // With appVersion set to 20000, the same stored, unexpired login leads to the upgrade
        // screen instead of the main menu.
        payload.appVersion = 20000; // a login made by version 2
        CustomApplication.setLoginPayload(payload);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AppUpgradeActivity.class.getName(), nextScreen(activity));

        // An expiry one second in the past makes the stored login unusable: the screen stays open
        // and starts nothing.
        payload.expiry = SystemUtils.getUnixTs() - 1;
        CustomApplication.setLoginPayload(payload);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
