package pk.gov.rendanix.formbuilder.utils;

import pk.gov.rendanix.formbuilder.R;

/**
 * The app themes, by the index stored in the "themeIndex" preference.
 */
public class ThemeUtils {
    public static String[] themeList = {"Day Light", "Dawn Dark"};

    public static int getThemeResId(int themeIndex) {
        return themeIndex == 1 ? R.style.DawnDark : R.style.DayLight;
    }
}
