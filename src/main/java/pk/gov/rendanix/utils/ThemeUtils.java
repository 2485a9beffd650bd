package pk.gov.rendanix.utils;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class ThemeUtils {

    /**
     * Urdu labels read right to left; any other locale follows the text's own direction.
     */
    public static void setupTextViewStylesByLocale(Locale locale, TextView textView) {
        textView.setTextDirection("ur".equals(locale.getLanguage()) ? View.TEXT_DIRECTION_ANY_RTL : View.TEXT_DIRECTION_FIRST_STRONG);
    }
}
