package pk.gov.rendanix.hies.meta;

import java.util.Locale;

public class Constants {

    /**
     * A fresh copy of the settings the app starts with.
     */
    public static AppConfigurations getDefaultConfigurations() {
        return new AppConfigurations();
    }

    /**
     * The app's settings, stored as JSON. A stored copy without a field keeps the default below.
     */
    public static class AppConfigurations {
        public String WEB_API_HOST = "http://primary-api.example/hies_api/";
        public String LANGUAGE = "en";
        public int MEMBER_COUNT_PER_QR = 5;
        // when set, the configurations are saved under this key (a block code) instead
        public String TARGET;
        public boolean ALLOW_RE_IMPORT = false;
        public int WAIT_TIME_MANUAL_MODE = 30000; // milliseconds
        public String MAP_TILES_PROVIDER = "Mapnik";
        public float ALLOWED_DISTANCE_FROM_BOUNDARY = 100f; // metres
        public float ALLOWED_DISTANCE_FROM_HOUSEHOLD = 50f; // metres
        public boolean SKIP_COMPLETION_CODE = false;

        public Locale getLocale() {
            return new Locale(LANGUAGE);
        }
    }
}
