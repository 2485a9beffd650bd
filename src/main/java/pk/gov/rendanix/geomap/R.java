package pk.gov.rendanix.geomap;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int circle50x50 = 2131230856;
        public static int ic_add_home = 2131230901;
        public static int ic_add_note = 2131230902;
        public static int ic_circle = 2131230922;
        public static int ic_current_location = 2131230929;
        public static int ic_launcher_background = 2131230944;
        public static int ic_location_disabled = 2131230949;
        public static int ic_location_pin = 2131230950;
        public static int ic_navigation = 2131230965;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnAdd = 2131296378;
        public static int btnLocate = 2131296385;
        public static int map = 2131296631;
        public static int mapnik = 2131296632;
        public static int topo = 2131296927;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_sample_geo_map = 2131492904;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_map_sources = 2131623938;

        private menu() {
        }
    }

}
