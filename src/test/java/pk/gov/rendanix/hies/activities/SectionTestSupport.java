/*
 * Static helpers that forward to FormMenuActivityTest's set-up and screen helpers, so the tests of
 * the sections package can import them from one place. Each passes its arguments through
 * unchanged. There are two exceptions: open first builds the screen's intent for the household
 * with intentFor, and assertOpens checks the intent that the given activity started next rather
 * than taking an intent itself.
 */
package pk.gov.rendanix.hies.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.hies.models.PCD_FO;

/**
 * FormMenuActivityTest's set-up of a logged-in household and its screen helpers, for the tests of
 * the section screens in the sections package.
 */
public class SectionTestSupport {
    public static PCD_FO login(int gender) throws Exception { return FormMenuActivityTest.login(gender); }

    public static Intent intentFor(Class<?> screen, PCD_FO hh) { return FormMenuActivityTest.intentFor(screen, hh); }

    public static <T extends Activity> T open(Class<T> screen, PCD_FO hh) { return FormMenuActivityTest.open(screen, intentFor(screen, hh)); }

    public static <T> List<T> rows(Class<T> model) { return FormMenuActivityTest.rows(model); }

    public static void assertOpens(Class<?> screen, Activity from) { FormMenuActivityTest.assertOpens(screen, FormMenuActivityTest.next(from)); }

    public static List<View> inputs(View view) { return FormMenuActivityTest.inputs(view); }

    public static void press(ActivitySection activity, String index) { FormMenuActivityTest.press(activity, index); }
}
