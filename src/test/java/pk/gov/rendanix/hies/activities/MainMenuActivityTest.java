/*
 * Robolectric tests of the main menu: its buttons, the settings dialog, sign-out, exit and the
 * server notice. Each test starts logged in with the default configurations, which are reset
 * afterwards because settings write into the shared configuration. Exits are caught by a temporary
 * SecurityManager that turns System.exit into an exception, so the test JVM survives.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Arrays;

import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.server.SurveyServer;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    @Before
    public void loggedIn() {
        CustomApplication.setLoginPayload(new LoginPayload("3520100000011", "Imran Ali", "Enumerator", 1,
                SystemUtils.getUnixTs() + 3600, "token", CustomApplication.getApplicationVersionCode(), 1));
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    @After
    public void defaultSettings() {
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    private static MainMenuActivity launch() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainMenuActivity activity = launch();
        // The two arrays are paired by index, so each button must start the screen at the same
        // position. Each started intent is taken off the queue, so one press cannot be mistaken
        // for the next.
        int[] buttons = {R.id.btnStartSurvey, R.id.btnHousehold, R.id.btnSync, R.id.btnReportIssue, R.id.btnMap};
        Class<?>[] screens = {SelectHouseholdActivity.class, BlockStatusActivity.class, SyncActivity.class,
                SupportCentreActivity.class, GeoMapActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsKeepTheHostBehindItsCodeAndSaveTheRest() {
        MainMenuActivity activity = launch();
        // Settings open from the options menu as an AlertDialog, taken as the latest one shown.
        shadowOf(activity).clickMenuItem(pk.gov.rendanix.formbuilder.R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Imran Ali", ((TextView) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.tv_name)).getText().toString());
        ((SwitchCompat) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.swIP)).setChecked(true);
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.etIP)).setText("10.0.0.9");
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.etCode)).setText("0000");
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.et_member_count)).setText("3");
        ((Spinner) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.spLang)).setSelection(1);
        dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.btnClose).performClick();

        // The host stays at its default value, and spinner position 1 gives the language "ur".
        assertEquals("http://primary-api.example/hies_api/", CustomApplication.getHostWebAPI());
        assertEquals(3, CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);
        assertEquals("ur", CustomApplication.getConfigurations().LANGUAGE);

        shadowOf(activity).clickMenuItem(pk.gov.rendanix.formbuilder.R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SwitchCompat) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.swIP)).setChecked(true);
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.etIP)).setText("10.0.0.9");
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.etCode)).setText(SystemUtils.MD5("10.0.0.9", "SALT_PLACEHOLDER").substring(0, 4));
        dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.btnClose).performClick();
        assertEquals("http://10.0.0.9/", CustomApplication.getHostWebAPI());

        // a member count past the range of numbers is left out
        shadowOf(activity).clickMenuItem(pk.gov.rendanix.formbuilder.R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.et_member_count)).setText("99999999999");
        dialog.findViewById(pk.gov.rendanix.formbuilder.R.id.btnClose).performClick();
        assertEquals(3, CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);
    }

    /** Runs the action, which must end the app (System.exit(0)). */
    private static void assertExits(Runnable action) {
        // The previous manager is restored in finally, so later tests run with the usual exit
        // behaviour.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // checkPermission allows everything, so installing the manager does not block other
            // calls the action makes.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the JVM running the
                // tests keeps going and the status can be checked.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when the action returned without exiting.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void signOutEndsTheAppSoTheNextEnumeratorOpensTheirOwnSurvey() throws Exception {
        // Fresh singletons, so the block row below is written into the male enumerator's database.
        LoginActivityTest.newProcess();
        MainMenuActivity activity = launch();
        PCD_FO block = new PCD_FO();
        block.PCode = "P777777";
        block.EBCode = "777777";
        block.HHNo = 1;
        FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase().replace(block);
        // Block codes read as EB- followed by the EB code.
        assertTrue(FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getBlockCodes().contains("EB-777777"));
        shadowOf(activity).clickMenuItem(pk.gov.rendanix.formbuilder.R.id.action_sign_out_exit);
        assertExits(() -> {
            // Confirming sign-out must exit with status 0. The idle runs the click's posted work
            // inside the guarded action.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Sign-out clears the stored login and starts the login screen.
        assertNull(CustomApplication.getLoginPayload());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the app starts anew on its login screen, where the female enumerator logs in
        LoginActivityTest.newProcess();
        // A fresh process and server let the female enumerator log in for real; the server is
        // stopped once the login has finished.
        SurveyServer server = SurveyServer.start();
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
        LoginActivity login = LoginActivityTest.login("3520100000022", "female-pass");
        LoginActivityTest.await(login::isFinishing);
        server.stop();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Her module lists section 3A, and the male's block does not appear in her block codes.
        assertTrue(Arrays.asList(MetaManifest.getInstance().getSectionIdentifiers()).contains("3A. Diarrhoea"));
        assertFalse(FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getBlockCodes().contains("EB-777777"));
    }

    @Test
    public void exitEndsTheApp() {
        MainMenuActivity activity = launch();
        // The exit button both exits with status 0 and leaves the screen finishing.
        assertExits(() -> activity.findViewById(R.id.btnExit).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheServerNotice() {
        // The notice file holds expiry|colour|HTML text. The expiry is an hour ahead, and the menu
        // shows the text with its tags removed.
        FileManager.pathToFile("mainNotice.txt").inInternal()
                .write((SystemUtils.getUnixTs() + 3600) + "|#B00020|<b>Upload all blocks by Friday</b>");
        MainMenuActivity activity = launch();
        assertEquals("Upload all blocks by Friday", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
    }
}
