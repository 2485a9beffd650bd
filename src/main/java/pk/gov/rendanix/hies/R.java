package pk.gov.rendanix.hies;

public final class R {
    private R() {
    }

    public static final class array {
        public static int issue_categories = 2130903041;

        private array() {
        }
    }

    public static final class drawable {
        public static int ic_arrow_circle_down = 2131230905;
        public static int ic_arrow_circle_up = 2131230906;
        public static int ic_block_active = 2131230910;
        public static int ic_block_archive = 2131230911;
        public static int ic_bookmark = 2131230913;
        public static int ic_engineering = 2131230934;
        public static int ic_family = 2131230938;
        public static int ic_house = 2131230940;
        public static int ic_house_highlighted = 2131230941;
        public static int ic_manual_location = 2131230955;
        public static int ic_sync = 2131230976;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn = 2131296376;
        public static int btnAction = 2131296377;
        public static int btnApply = 2131296379;
        public static int btnBoundary = 2131296380;
        public static int btnClose = 2131296381;
        public static int btnExit = 2131296382;
        public static int btnHousehold = 2131296383;
        public static int btnImport = 2131296384;
        public static int btnLocate = 2131296385;
        public static int btnLogin = 2131296386;
        public static int btnMap = 2131296387;
        public static int btnNavigate = 2131296388;
        public static int btnOK = 2131296389;
        public static int btnReportIssue = 2131296390;
        public static int btnStartSurvey = 2131296391;
        public static int btnSync = 2131296392;
        public static int btnTestLogin = 2131296393;
        public static int btn_back = 2131296397;
        public static int btn_backup = 2131296398;
        public static int btn_backup_local = 2131296399;
        public static int btn_backup_online = 2131296400;
        public static int btn_begin = 2131296401;
        public static int btn_fix = 2131296405;
        public static int btn_import = 2131296406;
        public static int btn_import_geo = 2131296407;
        public static int btn_issue_submit = 2131296408;
        public static int btn_scan_fixes = 2131296412;
        public static int btn_scan_online = 2131296413;
        public static int btn_start = 2131296414;
        public static int btn_upload = 2131296415;
        public static int btn_verify = 2131296416;
        public static int circularProgressIndicator = 2131296439;
        public static int container = 2131296449;
        public static int container_actions = 2131296450;
        public static int container_big_numbers = 2131296452;
        public static int container_block_items = 2131296453;
        public static int container_buttons = 2131296454;
        public static int container_completion_code = 2131296455;
        public static int container_content = 2131296456;
        public static int container_fixes = 2131296459;
        public static int container_hh = 2131296461;
        public static int container_img_qr = 2131296462;
        public static int container_links = 2131296467;
        public static int container_remarks = 2131296469;
        public static int container_spEbHh = 2131296471;
        public static int container_spScreen = 2131296472;
        public static int container_toolbox = 2131296474;
        public static int copyright_version = 2131296481;
        public static int details = 2131296502;
        public static int dummy_button = 2131296520;
        public static int et_cnic = 2131296539;
        public static int et_contact_number = 2131296540;
        public static int et_gender = 2131296541;
        public static int et_host = 2131296542;
        public static int et_issue_description = 2131296543;
        public static int et_issue_id = 2131296544;
        public static int et_issue_subject = 2131296545;
        public static int form_body = 2131296564;
        public static int form_header = 2131296565;
        public static int fullscreen_content = 2131296568;
        public static int fullscreen_content_controls = 2131296569;
        public static int header = 2131296579;
        public static int hh_item_tag_id = 2131296581;
        public static int ico = 2131296588;
        public static int img = 2131296595;
        public static int img_expand_icon = 2131296596;
        public static int img_status = 2131296597;
        public static int img_visibility = 2131296598;
        public static int local_backup_container = 2131296628;
        public static int main = 2131296630;
        public static int map = 2131296631;
        public static int onlineMap = 2131296713;
        public static int online_backup_container = 2131296714;
        public static int password = 2131296738;
        public static int sp_ebc = 2131296806;
        public static int sp_hh = 2131296808;
        public static int sp_issue_type = 2131296809;
        public static int sp_screen = 2131296810;
        public static int spi = 2131296813;
        public static int table_hh_data = 2131296842;
        public static int td_address = 2131296856;
        public static int td_assign_date = 2131296857;
        public static int td_bc = 2131296860;
        public static int td_cnic = 2131296861;
        public static int td_completed_household = 2131296862;
        public static int td_completion_code = 2131296863;
        public static int td_coordinates = 2131296864;
        public static int td_coverage_percentage = 2131296865;
        public static int td_ebcode = 2131296867;
        public static int td_end_date = 2131296868;
        public static int td_females = 2131296869;
        public static int td_geo_method = 2131296871;
        public static int td_hh = 2131296872;
        public static int td_hhno = 2131296873;
        public static int td_households = 2131296874;
        public static int td_males = 2131296876;
        public static int td_members = 2131296877;
        public static int td_mouza = 2131296878;
        public static int td_name = 2131296879;
        public static int td_non_contacts_count = 2131296880;
        public static int td_pcode = 2131296882;
        public static int td_pending_hh = 2131296883;
        public static int td_phone = 2131296884;
        public static int td_refusals_count = 2131296886;
        public static int td_remarks = 2131296887;
        public static int td_replaced_hh = 2131296888;
        public static int td_reserved_hh = 2131296889;
        public static int td_st = 2131296890;
        public static int td_start_date = 2131296891;
        public static int td_status = 2131296892;
        public static int td_total_hh = 2131296893;
        public static int td_total_members = 2131296894;
        public static int td_trangender = 2131296895;
        public static int td_un = 2131296896;
        public static int td_unit = 2131296897;
        public static int th_blockcode = 2131296914;
        public static int th_completed_hh = 2131296915;
        public static int th_deadline = 2131296916;
        public static int th_hhsno = 2131296917;
        public static int th_pc = 2131296918;
        public static int th_status = 2131296919;
        public static int tv = 2131296941;
        public static int tvDistance = 2131296942;
        public static int tv_1 = 2131296943;
        public static int tv_2 = 2131296944;
        public static int tv_3 = 2131296945;
        public static int tv_accuracy = 2131296951;
        public static int tv_assign_end_date = 2131296952;
        public static int tv_assign_start_date = 2131296953;
        public static int tv_bc = 2131296954;
        public static int tv_completed_blocks = 2131296956;
        public static int tv_debug_notice = 2131296957;
        public static int tv_desc = 2131296958;
        public static int tv_distance = 2131296961;
        public static int tv_district = 2131296962;
        public static int tv_enumerator_name = 2131296965;
        public static int tv_field_office = 2131296966;
        public static int tv_hh = 2131296973;
        public static int tv_hhno = 2131296974;
        public static int tv_household = 2131296975;
        public static int tv_latitude = 2131296977;
        public static int tv_link = 2131296978;
        public static int tv_longitude = 2131296979;
        public static int tv_map_source = 2131296980;
        public static int tv_mouza = 2131296982;
        public static int tv_notice = 2131296984;
        public static int tv_pc = 2131296985;
        public static int tv_pending_blocks = 2131296986;
        public static int tv_province = 2131296987;
        public static int tv_region = 2131296990;
        public static int tv_section_status = 2131296991;
        public static int tv_stno = 2131296992;
        public static int tv_synced_blocks = 2131296993;
        public static int tv_target_location_source = 2131296994;
        public static int tv_title = 2131296995;
        public static int tv_total_blocks = 2131296996;
        public static int tv_uno = 2131296997;
        public static int username = 2131297004;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_app_upgrade = 2131492892;
        public static int activity_backup = 2131492893;
        public static int activity_block_status = 2131492894;
        public static int activity_debug = 2131492895;
        public static int activity_enlist_households = 2131492896;
        public static int activity_example = 2131492897;
        public static int activity_form_beginner = 2131492898;
        public static int activity_fullscreen = 2131492899;
        public static int activity_geo_map = 2131492900;
        public static int activity_login = 2131492901;
        public static int activity_main_menu = 2131492902;
        public static int activity_support_centre = 2131492906;
        public static int activity_sync = 2131492907;
        public static int dlg_qr_image = 2131492935;
        public static int item_backup_row = 2131492970;
        public static int item_expandable_block_status = 2131492971;
        public static int item_fix = 2131492972;
        public static int item_hh_begin = 2131492973;
        public static int item_img_qr = 2131492974;
        public static int item_img_tv = 2131492975;
        public static int item_layout_household_info_window = 2131492976;
        public static int item_row_imported_blocks = 2131492981;
        public static int log_entry = 2131492985;
        public static int toolbox_filter_tv_spi = 2131493058;
        public static int tr_select_household = 2131493069;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_icon_name = 2131886123;
        public static int app_name = 2131886124;
        public static int app_subtitle = 2131886125;
        public static int app_version = 2131886127;
        public static int app_version_code = 2131886128;
        public static int btn_label_debug_mode = 2131886141;
        public static int btn_label_practice_mode = 2131886142;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886154;
        public static int gcm_defaultSenderId = 2131886200;
        public static int google_api_key = 2131886201;
        public static int google_app_id = 2131886202;
        public static int google_crash_reporting_api_key = 2131886203;
        public static int google_storage_bucket = 2131886204;
        public static int label_btn_close_window = 2131886227;
        public static int label_btn_load_map = 2131886231;
        public static int label_btn_navigate = 2131886234;
        public static int large_text = 2131886254;
        public static int project_id = 2131886414;
        public static int target_household_distance_description = 2131886441;
        public static int target_household_distance_title = 2131886442;
        public static int th_target_location_source = 2131886487;

        private string() {
        }
    }

    public static final class style {
        public static int etLogin = 2131952808;
        public static int td_bordered = 2131952817;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132082688;

        private xml() {
        }
    }
}
