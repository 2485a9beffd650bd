/*
 * Keeps app-wide state for the survey app in the base class's shared preferences and feeds a
 * summary of it to Crashlytics at startup. The login payload and the configuration objects are
 * stored as Gson JSON strings. They are decoded again on every read, except the main
 * configuration, which is cached in a static field after its first load. Callers read settings
 * through getConfigurations or the getGlobal helpers. They change them through setConfigurations
 * or updateConfigurations, and the web API URL helpers build on whatever configuration is current.
 */
package pk.gov.rendanix.hies;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.utils.Application;
import pk.gov.rendanix.utils.DateFormatter;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;

public class CustomApplication extends Application {

    /**
     * In-memory cache of the main configuration. It is filled lazily by getConfigurations and
     * replaced by setConfigurations only when no TARGET is set.
     */
    private static Constants.AppConfigurations sConfigurations;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the notification channel once at process start, before any sync service could
        // post to it.
        SystemUtils.createNotificationChannel(this, "TDS Sync Service", "Sync_Service_Channel");

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true); // Enable Firebase Crashlytics

        // Crash reports get user and config keys only once someone has logged in. Each
        // getLoginPayload call decodes the stored JSON again and returns a fresh object.
        if (getLoginPayload() != null && getConfigurations() != null) {
            FirebaseCrashlytics.getInstance().setUserId(getLoginPayload().userName);
            FirebaseCrashlytics.getInstance().setCustomKey("enum_gender", getLoginPayload().gender);
            FirebaseCrashlytics.getInstance().setCustomKey("enum_name", getLoginPayload().fullName);
            FirebaseCrashlytics.getInstance().setCustomKey("enum_username", getLoginPayload().userName);
            FirebaseCrashlytics.getInstance().setCustomKey("enum_selected_block", String.valueOf(getLoginPayload().selectedBlock));
            FirebaseCrashlytics.getInstance().setCustomKey("version_code", String.valueOf(getApplicationVersionCode()));
            FirebaseCrashlytics.getInstance().setCustomKey("login_version_code", String.valueOf(getLoginPayload().appVersion));
            FirebaseCrashlytics.getInstance().setCustomKey("version", getApplicationVersion());
            FirebaseCrashlytics.getInstance().setCustomKey("host", getConfigurations().WEB_API_HOST);
            FirebaseCrashlytics.getInstance().setCustomKey("lang", getConfigurations().LANGUAGE);
            FirebaseCrashlytics.getInstance().setCustomKey("member_count_per_qr", getConfigurations().MEMBER_COUNT_PER_QR);
            // The phone number is kept under a per-user key, "PhoneNumber_" plus the user name,
            // and "N/A" is reported when it is absent.
            FirebaseCrashlytics.getInstance().setCustomKey("contact_number", getGlobalString("PhoneNumber_" + getLoginPayload().userName, "N/A"));
        }
    }

    public static String getApplicationVersion() {
        // Replaces the "(-)" placeholder in the version string with the YEAR field of
        // DateFormatter.calendar, wrapped in parentheses.
        return getInstance().getString(R.string.app_version).replace("(-)", "(" + DateFormatter.calendar.get(Calendar.YEAR) + ")");
    }

    public static int getApplicationVersionCode() {
        // Integer.parseInt throws NumberFormatException if the version code resource is not a
        // plain integer.
        return Integer.parseInt(getInstance().getString(R.string.app_version_code));
    }

    public static void CrashlyticsLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static LoginPayload getLoginPayload() {

        String payload = getSharedPreferencesManager().getString("loginPayload", "");

        // An empty stored value means nobody is logged in, so null is returned instead of a
        // decoded object.
        if (!payload.isEmpty()) {
            return StaticUtils.getSimpleGson().fromJson(payload, LoginPayload.class);
        }

        return null;
    }

    public static String getUsername() {

        return getLoginPayload() != null ? getLoginPayload().getUserName() : "";
    }

    public static Boolean isPracticeMode() {

        // Three-state result: null means no login payload exists, so callers must not unbox it
        // blindly.
        return getLoginPayload() == null ? null : getLoginPayload().isDebugMode();
    }

    public static void setLoginPayload(LoginPayload loginPayload) {
        getSharedPreferencesManager().edit().putString("loginPayload", StaticUtils.getSimpleGson().toJson(loginPayload)).apply();
    }

    public static void setConfigurations(Constants.AppConfigurations configurations) {

        // A non-empty TARGET sends the object to a preferences key named by TARGET. In that case
        // neither the cache nor the "configurations" key changes.
        if (configurations.TARGET != null && !configurations.TARGET.isEmpty()) {
            setConfigurations(configurations.TARGET, configurations);
        } else {
            sConfigurations = configurations;
            getSharedPreferencesManager().edit().putString("configurations", StaticUtils.getSimpleGson().toJson(configurations)).apply();
        }
    }

    public static void setConfigurations(String target, Constants.AppConfigurations configurations) {
        getSharedPreferencesManager().edit().putString(target, StaticUtils.getSimpleGson().toJson(configurations)).apply();
    }

    public static Constants.AppConfigurations getConfigurations() {

        if (sConfigurations != null) {
            return sConfigurations;
        }

        String config = getSharedPreferencesManager().getString("configurations", "");

        if (!config.isEmpty()) {

            sConfigurations = StaticUtils.getGson().fromJson(config, Constants.AppConfigurations.class);

        } else {

            // The defaults are cached but not written to preferences, so a later process start
            // builds them again until setConfigurations saves something.
            sConfigurations = Constants.getDefaultConfigurations();
        }

        return sConfigurations;
    }

    public static Constants.AppConfigurations getConfigurations(String target) {

        String config = getSharedPreferencesManager().getString(target, "");

        if (!config.isEmpty()) {
            // Falls back to the main configuration when nothing is stored under the target key.
            return StaticUtils.getGson().fromJson(config, Constants.AppConfigurations.class);
        } else {
            return getConfigurations();
        }
    }

    public static void updateConfigurations(UpdateConfiguration updateConfiguration) {

        Constants.AppConfigurations configurations = getConfigurations();
        // The callback mutates the cached object itself, so in-memory readers see the change even
        // when TARGET routes persistence to another key.
        updateConfiguration.update(configurations);
        setConfigurations(configurations);
    }

    public static void clearLoginPayload() {
        getSharedPreferencesManager().edit().remove("loginPayload").apply();
    }

    public static int getGlobalInt(String pref, int default_value) {

        return getSharedPreferencesManager().getInt(pref, default_value);
    }

    public static int getGlobalInt(String pref) {

        // Returns -1 when the key is absent.
        return getGlobalInt(pref, -1);
    }

    public static long getGlobalLong(String pref, long default_value) {
        return getSharedPreferencesManager().getLong(pref, default_value);
    }

    public static long getGlobalLong(String pref) {
        return getGlobalLong(pref, -1L);
    }

    public static String getGlobalString(String pref, String default_value) {

        return getSharedPreferencesManager().getString(pref, default_value);
    }

    public static String getGlobalString(String pref) {

        return getGlobalString(pref, "");
    }

    public static String getHostWebAPI() {
        return getConfigurations().WEB_API_HOST;
    }

    public static String makeWebApiUrl(String path) {
        // No separator is inserted between host and path, only a trailing slash. For example, host
        // "H" and path "sync" give "Hsync/", so the host must end with its own separator.
        return getHostWebAPI() + path + "/";
    }

    /**
     * Callback for updateConfigurations. It receives the live configuration object and edits it in
     * place.
     */
    public interface UpdateConfiguration {

        void update(Constants.AppConfigurations configurations);
    }
}
