package pk.gov.rendanix.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base application: keeps the running instance and hands out the app-wide preferences.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Application getInstance() {
        return sInstance;
    }

    public static SharedPreferences getSharedPreferencesManager() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }
}
