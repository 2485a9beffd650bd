package androidx.lifecycle.extensions;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int fragment_fast_out_extra_slow_in = 2130771996;
  }

  public static final class attr {
    private attr() {}

    public static int alpha = 2130968626;

    public static int font = 2130969129;

    public static int fontProviderAuthority = 2130969131;

    public static int fontProviderCerts = 2130969132;

    public static int fontProviderFetchStrategy = 2130969133;

    public static int fontProviderFetchTimeout = 2130969134;

    public static int fontProviderPackage = 2130969135;

    public static int fontProviderQuery = 2130969136;

    public static int fontStyle = 2130969138;

    public static int fontVariationSettings = 2130969139;

    public static int fontWeight = 2130969140;

    public static int ttcIndex = 2130969836;
  }

  public static final class color {
    private color() {}

    public static int notification_action_color_filter = 2131100423;

    public static int notification_icon_bg_color = 2131100424;

    public static int ripple_material_light = 2131100435;

    public static int secondary_text_default_material_light = 2131100437;
  }

  public static final class dimen {
    private dimen() {}

    public static int compat_button_inset_horizontal_material = 2131165270;

    public static int compat_button_inset_vertical_material = 2131165271;

    public static int compat_button_padding_horizontal_material = 2131165272;

    public static int compat_button_padding_vertical_material = 2131165273;

    public static int compat_control_corner_material = 2131165274;

    public static int compat_notification_large_icon_max_height = 2131165275;

    public static int compat_notification_large_icon_max_width = 2131165276;

    public static int notification_action_icon_size = 2131165975;

    public static int notification_action_text_size = 2131165976;

    public static int notification_big_circle_margin = 2131165977;

    public static int notification_content_margin_start = 2131165978;

    public static int notification_large_icon_height = 2131165979;

    public static int notification_large_icon_width = 2131165980;

    public static int notification_main_column_padding_top = 2131165981;

    public static int notification_media_narrow_margin = 2131165982;

    public static int notification_right_icon_size = 2131165983;

    public static int notification_right_side_padding_top = 2131165984;

    public static int notification_small_icon_background_padding = 2131165985;

    public static int notification_small_icon_size_as_large = 2131165986;

    public static int notification_subtext_size = 2131165987;

    public static int notification_top_pad = 2131165988;

    public static int notification_top_pad_large_text = 2131165989;
  }

  public static final class drawable {
    private drawable() {}

    public static int notification_action_background = 2131231050;

    public static int notification_bg = 2131231051;

    public static int notification_bg_low = 2131231052;

    public static int notification_bg_low_normal = 2131231053;

    public static int notification_bg_low_pressed = 2131231054;

    public static int notification_bg_normal = 2131231055;

    public static int notification_bg_normal_pressed = 2131231056;

    public static int notification_icon_background = 2131231057;

    public static int notification_template_icon_bg = 2131231059;

    public static int notification_template_icon_low_bg = 2131231060;

    public static int notification_tile_bg = 2131231061;

    public static int notify_panel_notification_icon_bg = 2131231062;
  }

  public static final class id {
    private id() {}

    public static int accessibility_action_clickable_span = 2131296286;

    public static int accessibility_custom_action_0 = 2131296287;

    public static int accessibility_custom_action_1 = 2131296288;

    public static int accessibility_custom_action_10 = 2131296289;

    public static int accessibility_custom_action_11 = 2131296290;

    public static int accessibility_custom_action_12 = 2131296291;

    public static int accessibility_custom_action_13 = 2131296292;

    public static int accessibility_custom_action_14 = 2131296293;

    public static int accessibility_custom_action_15 = 2131296294;

    public static int accessibility_custom_action_16 = 2131296295;

    public static int accessibility_custom_action_17 = 2131296296;

    public static int accessibility_custom_action_18 = 2131296297;

    public static int accessibility_custom_action_19 = 2131296298;

    public static int accessibility_custom_action_2 = 2131296299;

    public static int accessibility_custom_action_20 = 2131296300;

    public static int accessibility_custom_action_21 = 2131296301;

    public static int accessibility_custom_action_22 = 2131296302;

    public static int accessibility_custom_action_23 = 2131296303;

    public static int accessibility_custom_action_24 = 2131296304;

    public static int accessibility_custom_action_25 = 2131296305;

    public static int accessibility_custom_action_26 = 2131296306;

    public static int accessibility_custom_action_27 = 2131296307;

    public static int accessibility_custom_action_28 = 2131296308;

    public static int accessibility_custom_action_29 = 2131296309;

    public static int accessibility_custom_action_3 = 2131296310;

    public static int accessibility_custom_action_30 = 2131296311;

    public static int accessibility_custom_action_31 = 2131296312;

    public static int accessibility_custom_action_4 = 2131296313;

    public static int accessibility_custom_action_5 = 2131296314;

    public static int accessibility_custom_action_6 = 2131296315;

    public static int accessibility_custom_action_7 = 2131296316;

    public static int accessibility_custom_action_8 = 2131296317;

    public static int accessibility_custom_action_9 = 2131296318;

    public static int action_container = 2131296330;

    public static int action_divider = 2131296333;

    public static int action_image = 2131296335;

    public static int action_text = 2131296345;

    public static int actions = 2131296346;

    public static int async = 2131296360;

    public static int blocking = 2131296370;

    public static int chronometer = 2131296437;

    public static int dialog_button = 2131296503;

    public static int forever = 2131296563;

    public static int fragment_container_view_tag = 2131296566;

    public static int icon = 2131296589;

    public static int icon_group = 2131296590;

    public static int info = 2131296602;

    public static int italic = 2131296605;

    public static int line1 = 2131296623;

    public static int line3 = 2131296624;

    public static int normal = 2131296706;

    public static int notification_background = 2131296708;

    public static int notification_main_column = 2131296709;

    public static int notification_main_column_container = 2131296710;

    public static int right_icon = 2131296760;

    public static int right_side = 2131296761;

    public static int tag_accessibility_actions = 2131296843;

    public static int tag_accessibility_clickable_spans = 2131296844;

    public static int tag_accessibility_heading = 2131296845;

    public static int tag_accessibility_pane_title = 2131296846;

    public static int tag_screen_reader_focusable = 2131296850;

    public static int tag_transition_group = 2131296852;

    public static int tag_unhandled_key_event_manager = 2131296853;

    public static int tag_unhandled_key_listeners = 2131296854;

    public static int text = 2131296898;

    public static int text2 = 2131296899;

    public static int time = 2131296920;

    public static int title = 2131296921;

    public static int visible_removing_fragment_view_tag = 2131297014;
  }

  public static final class integer {
    private integer() {}

    public static int status_bar_notification_info_maxnum = 2131361860;
  }

  public static final class layout {
    private layout() {}

    public static int custom_dialog = 2131492915;

    public static int notification_action = 2131493037;

    public static int notification_action_tombstone = 2131493038;

    public static int notification_template_custom_big = 2131493045;

    public static int notification_template_icon_group = 2131493046;

    public static int notification_template_part_chronometer = 2131493050;

    public static int notification_template_part_time = 2131493051;
  }

  public static final class string {
    private string() {}

    public static int status_bar_notification_info_overflow = 2131886439;
  }

  public static final class style {
    private style() {}

    public static int TextAppearance_Compat_Notification = 2131952120;

    public static int TextAppearance_Compat_Notification_Info = 2131952121;

    public static int TextAppearance_Compat_Notification_Line2 = 2131952123;

    public static int TextAppearance_Compat_Notification_Time = 2131952126;

    public static int TextAppearance_Compat_Notification_Title = 2131952128;

    public static int Widget_Compat_NotificationActionContainer = 2131952489;

    public static int Widget_Compat_NotificationActionText = 2131952490;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] ColorStateListItem = new int[] {
      16843173, 16843551, 16844359, 2130968626, 2130969235
    };

    public static int ColorStateListItem_android_color = 0;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_lStar = 4;

    public static int[] FontFamily = new int[] {
      2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137
    };

    public static int FontFamily_fontProviderAuthority = 0;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFetchStrategy = 2;

    public static int FontFamily_fontProviderFetchTimeout = 3;

    public static int FontFamily_fontProviderPackage = 4;

    public static int FontFamily_fontProviderQuery = 5;

    public static int FontFamily_fontProviderSystemFontFamily = 6;

    public static int[] FontFamilyFont = new int[] {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130969129, 2130969138, 2130969139, 2130969140, 2130969836
    };

    public static int FontFamilyFont_android_font = 0;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int[] Fragment = new int[] {
      16842755, 16842960, 16842961
    };

    public static int Fragment_android_name = 0;

    public static int Fragment_android_id = 1;

    public static int Fragment_android_tag = 2;

    public static int[] FragmentContainerView = new int[] {
      16842755, 16842961
    };

    public static int FragmentContainerView_android_name = 0;

    public static int FragmentContainerView_android_tag = 1;

    public static int[] GradientColor = new int[] {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };

    public static int[] GradientColorItem = new int[] {
      16843173, 16844052
    };

    public static int GradientColorItem_android_color = 0;

    public static int GradientColorItem_android_offset = 1;

    public static int GradientColor_android_startColor = 0;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_type = 2;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;
  }
}
