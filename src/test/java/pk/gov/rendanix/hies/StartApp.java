/*
 * Runs the login screen against a local SurveyServer as a one-off command, not a check, since it
 * asserts nothing. HTTP is routed to the server through the JVM proxy properties and WEB_API_HOST.
 * The activity is built through its full lifecycle, and its visible texts are printed by a
 * recursive walk. Its view tree is then drawn into a 720 by 1280 bitmap. The server is stopped
 * only after the PNG is written.
 */
package pk.gov.rendanix.hies;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pk.gov.rendanix.hies.activities.LoginActivity;
import pk.gov.rendanix.hies.server.SurveyServer;

/**
 * The start command (the host's part of starting the app): starts the survey server stand-in,
 * points the app at it by settings, launches the launcher, prints what the screen shows and saves
 * it to target/start-screen.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SurveyServer server = SurveyServer.start();
        // The proxy properties send plain-HTTP connections made through the standard URL stack to
        // the server's port on the loopback address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
        System.out.println("Survey server stand-in at " + server.url());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        // A view tree that is not measured and laid out has zero size; EXACTLY specs fix it at 720
        // by 1280 pixels to match the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so that directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start-screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // The walk is depth-first and returns at once for a view that is not shown, so hidden
        // subtrees are skipped entirely.
        if (!view.isShown()) return;
        // EditText is tested first because it is also a TextView; its hint is printed in brackets
        // even when the text is empty.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
