package pk.gov.rendanix.utils;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int colorPrimary = 2130968886;
        public static int colorPrimaryDark = 2130968888;
        public static int colorAccent = 2130968842;
        public static int colorAccentDark = 2130968843;
        public static int colorText = 2130968921;
        public static int colorTextDim = 2130968923;
        public static int colorTextDark = 2130968922;
        public static int colorGray1 = 2130968857;
        public static int colorGray2 = 2130968859;
        public static int colorGray3 = 2130968860;
        public static int colorGray4 = 2130968861;
        public static int colorGray5 = 2130968862;
        public static int colorGray10 = 2130968858;

        public static int colorAccentGradientStart = 2130968846;
        public static int colorAccentGradientEnd = 2130968845;
        public static int colorAccentGradientActive = 2130968844;
        public static int colorPrimaryGradientStart = 2130968893;
        public static int colorPrimaryGradientEnd = 2130968892;
        public static int colorPrimaryGradientActive = 2130968891;
        public static int colorPrimaryLight = 2130968895;
        public static int colorAccentLight = 2130968847;
    }

    public static final class color {
        private color() {}

        public static int colorError = 2131099695;
        public static int colorErrorDark = 2131099696;

        public static int ddColorAccent = 2131099697;
        public static int ddColorAccentDark = 2131099698;
        public static int ddColorAccentLight = 2131099699;

        public static int ddColorText = 2131099707;
        public static int ddColorTextDim = 2131099708;

        public static int ddColorGray1 = 2131099701;
        public static int ddColorGray2 = 2131099703;
        public static int ddColorGray3 = 2131099704;
        public static int ddColorGray4 = 2131099705;
        public static int ddColorGray5 = 2131099706;
        public static int ddColorGray10 = 2131099702;

        public static int ddColorAccentLightest = 2131099700;

        public static int dlColorAccent = 2131099751;
        public static int dlColorAccentDark = 2131099752;
        public static int dlColorAccentLight = 2131099753;

        public static int dlColorText = 2131099761;
        public static int dlColorTextDim = 2131099762;

        public static int dlColorGray1 = 2131099755;
        public static int dlColorGray2 = 2131099757;
        public static int dlColorGray3 = 2131099758;
        public static int dlColorGray4 = 2131099759;
        public static int dlColorGray5 = 2131099760;
        public static int dlColorGray10 = 2131099756;

        public static int dlColorAccentLightest = 2131099754;

        public static int testColor = 2131100446;
    }

    public static final class dimen {
        private dimen() {}

        public static int spaceTiny = 2131166000;
        public static int spaceSmall = 2131165999;

        public static int spaceBig = 2131165990;
        public static int spaceBigger = 2131165991;
        public static int spaceHuge = 2131165993;
        public static int spacePrimary = 2131165995;
        public static int spaceFloatingBtn = 2131165992;
        public static int spacePrimaryDouble = 2131165996;
        public static int spacePrimaryHalf = 2131165997;
        public static int spacePrimaryQuarter = 2131165998;

        public static int cornerRoundRadius = 2131165277;
        public static int cornerRoundRadiusTiny = 2131165278;

        public static int elevationHeight = 2131165330;

        public static int fontSizeQuestion = 2131165339;
        public static int fontSizeNormal = 2131165338;
        public static int fontSizeH1 = 2131165334;
        public static int fontSizeH2 = 2131165335;
        public static int fontSizeH3 = 2131165336;
        public static int fontSizeH4 = 2131165337;
        public static int fontSizeSmall = 2131165340;
    }

    public static final class drawable {
        private drawable() {}

        public static int gradient_primary_dialogue = 2131230900;
        public static int ic_location = 2131230948;
        public static int ic_auto_mode = 2131230909;
    }

    public static final class id {
        private id() {}

        public static int tv_1 = 2131296943;
        public static int tv_2 = 2131296944;
        public static int tv_title = 2131296995;
        public static int tv_message = 2131296981;
    }

    public static final class layout {
        private layout() {}

        public static int custom_action_bar = 2131492914;
        public static int custom_dialogue_alert = 2131492916;
    }

    public static final class string {
        private string() {}

        public static int label_settings = 2131886249;
        public static int label_btn_settings = 2131886242;

        public static int label_btn_cancel = 2131886226;
        public static int label_btn_ok = 2131886235;
        public static int label_btn_proceed = 2131886237;
        public static int label_btn_request_again = 2131886239;
        public static int label_btn_permissions_settings = 2131886236;
        public static int label_btn_location_settings = 2131886232;

        public static int title_default_alert_dialogue = 2131886493;
        public static int title_default_confirm_dialogue = 2131886494;
        public static int title_default_progress_dialogue = 2131886496;

        public static int alert_dialog_gps_title = 2131886114;
        public static int alert_dialog_gps_message = 2131886113;
        public static int alert_dialog_location_storage_title = 2131886116;
        public static int alert_dialog_location_storage_message = 2131886115;
        public static int alert_dialog_permission_require_all_message = 2131886117;
        public static int alert_dialog_permission_require_all_title = 2131886118;
        public static int alert_dialog_all_permissions_title = 2131886112;
        public static int alert_dialog_all_permissions_message = 2131886111;

        public static int app_name = 2131886124;
    }

    public static final class style {
        private style() {}

        public static int textH3 = 2131952819;
        public static int textH4 = 2131952820;
        public static int textH5 = 2131952821;
        public static int textH6 = 2131952822;

        public static int AlertDialogTheme = 2131951618;
    }

    public static final class styleable {
        private styleable() {}
        //region ThemeComponents
        public static int[] themeComponents = {
                2130968695, 2130968696, 2130968697, 2130968698,
                2130968699, 2130968700, 2130968701, 2130968702,
                2130968703, 2130968704, 2130968705, 2130968706,
                2130968707, 2130968709, 2130968710, 2130968711,
                2130968714, 2130968715, 2130968716, 2130968842,
                2130968843, 2130968844, 2130968845, 2130968846,
                2130968847, 2130968849, 2130968857, 2130968858,
                2130968859, 2130968860, 2130968861, 2130968862,
                2130968886, 2130968888, 2130968891, 2130968892,
                2130968893, 2130968895, 2130968898, 2130968899,
                2130968900, 2130968921, 2130968922, 2130968923,
                2130969012, 2130969016
        };
        public static int themeComponents_bgCardLocked = 0;
        public static int themeComponents_bgCardUnlocked = 1;
        public static int themeComponents_bgGradientAccent = 2;
        public static int themeComponents_bgGradientAccentCompact = 3;
        public static int themeComponents_bgGradientCredit = 4;
        public static int themeComponents_bgGradientPrimary = 5;
        public static int themeComponents_bgInputData = 6;
        public static int themeComponents_bgInputDataAccent = 7;
        public static int themeComponents_bgInputSubgroup = 8;
        public static int themeComponents_bgMainMenu = 9;
        public static int themeComponents_bgSelectableLocked = 10;
        public static int themeComponents_bgSelectableLockedUnanswered = 11;
        public static int themeComponents_bgSelectableUnlocked = 12;

        public static int themeComponents_borderBtnAskNext = 13;
        public static int themeComponents_borderEditText = 14;
        public static int themeComponents_borderInput = 15;
        public static int themeComponents_borderSpinner = 16;
        public static int themeComponents_borderSpinnerSm = 17;
        public static int themeComponents_borderTableHeading = 18;

        public static int themeComponents_colorAccent = 19;
        public static int themeComponents_colorAccentDark = 20;
        public static int themeComponents_colorAccentGradientActive = 21;
        public static int themeComponents_colorAccentGradientEnd = 22;
        public static int themeComponents_colorAccentGradientStart = 23;
        public static int themeComponents_colorAccentLight = 24;

        public static int themeComponents_colorBgQuestionSubgroupHeading = 25;
        public static int themeComponents_colorGray1 = 26;
        public static int themeComponents_colorGray10 = 27;
        public static int themeComponents_colorGray2 = 28;
        public static int themeComponents_colorGray3 = 29;
        public static int themeComponents_colorGray4 = 30;
        public static int themeComponents_colorGray5 = 31;
        public static int themeComponents_colorPrimary = 32;
        public static int themeComponents_colorPrimaryDark = 33;
        public static int themeComponents_colorPrimaryGradientActive = 34;
        public static int themeComponents_colorPrimaryGradientEnd = 35;
        public static int themeComponents_colorPrimaryGradientStart = 36;
        public static int themeComponents_colorPrimaryLight = 37;

        public static int themeComponents_colorQuestionCardBackground = 38;
        public static int themeComponents_colorQuestionStatementBackground = 39;
        public static int themeComponents_colorQuestionStatementBackgroundDim = 40;
        public static int themeComponents_colorText = 41;
        public static int themeComponents_colorTextDark = 42;
        public static int themeComponents_colorTextDim = 43;

        public static int themeComponents_drawableBackground = 44;
        public static int themeComponents_drawableLogo = 45;
        //endregion
    }
}
