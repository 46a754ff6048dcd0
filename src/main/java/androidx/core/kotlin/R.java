package androidx.core.kotlin;

public final class R {

    public static final class layout {
        public static final int notification_action = 2131361860;
        public static final int notification_action_tombstone = 2131361861;
        public static final int notification_template_custom_big = 2131361868;
        public static final int notification_template_icon_group = 2131361869;
        public static final int notification_template_part_chronometer = 2131361873;
        public static final int notification_template_part_time = 2131361874;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296269;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099771;
        public static final int compat_button_inset_vertical_material = 2131099772;
        public static final int compat_button_padding_horizontal_material = 2131099773;
        public static final int compat_button_padding_vertical_material = 2131099774;
        public static final int compat_control_corner_material = 2131099775;
        public static final int notification_action_icon_size = 2131099963;
        public static final int notification_action_text_size = 2131099964;
        public static final int notification_big_circle_margin = 2131099965;
        public static final int notification_content_margin_start = 2131099966;
        public static final int notification_large_icon_height = 2131099967;
        public static final int notification_large_icon_width = 2131099968;
        public static final int notification_main_column_padding_top = 2131099969;
        public static final int notification_media_narrow_margin = 2131099970;
        public static final int notification_right_icon_size = 2131099971;
        public static final int notification_right_side_padding_top = 2131099972;
        public static final int notification_small_icon_background_padding = 2131099973;
        public static final int notification_small_icon_size_as_large = 2131099974;
        public static final int notification_subtext_size = 2131099975;
        public static final int notification_top_pad = 2131099976;
        public static final int notification_top_pad_large_text = 2131099977;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165428;
        public static final int notification_bg = 2131165429;
        public static final int notification_bg_low = 2131165430;
        public static final int notification_bg_low_normal = 2131165431;
        public static final int notification_bg_low_pressed = 2131165432;
        public static final int notification_bg_normal = 2131165433;
        public static final int notification_bg_normal_pressed = 2131165434;
        public static final int notification_icon_background = 2131165435;
        public static final int notification_template_icon_bg = 2131165436;
        public static final int notification_template_icon_low_bg = 2131165437;
        public static final int notification_tile_bg = 2131165438;
        public static final int notify_panel_notification_icon_bg = 2131165439;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034244;
        public static final int notification_icon_bg_color = 2131034245;
        public static final int ripple_material_light = 2131034271;
        public static final int secondary_text_default_material_light = 2131034284;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {
        public static final int font = 2130903215;
        public static final int fontProviderAuthority = 2130903217;
        public static final int fontProviderCerts = 2130903218;
        public static final int fontProviderFetchStrategy = 2130903219;
        public static final int fontProviderFetchTimeout = 2130903220;
        public static final int fontProviderPackage = 2130903221;
        public static final int fontProviderQuery = 2130903222;
        public static final int fontStyle = 2130903223;
        public static final int fontWeight = 2130903224;
    }

    public static final class id {
        public static final int action_container = 2131230742;
        public static final int action_divider = 2131230744;
        public static final int action_image = 2131230745;
        public static final int action_text = 2131230751;
        public static final int actions = 2131230752;
        public static final int async = 2131230765;
        public static final int blocking = 2131230774;
        public static final int chronometer = 2131230810;
        public static final int forever = 2131230894;
        public static final int icon = 2131230906;
        public static final int icon_group = 2131230907;
        public static final int info = 2131230916;
        public static final int italic = 2131230919;
        public static final int line1 = 2131230945;
        public static final int line3 = 2131230946;
        public static final int normal = 2131231003;
        public static final int notification_background = 2131231004;
        public static final int notification_main_column = 2131231005;
        public static final int notification_main_column_container = 2131231006;
        public static final int right_icon = 2131231109;
        public static final int right_side = 2131231110;
        public static final int tag_transition_group = 2131231193;
        public static final int text = 2131231195;
        public static final int text2 = 2131231196;
        public static final int time = 2131231202;
        public static final int title = 2131231204;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558635;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624260;
        public static final int TextAppearance_Compat_Notification_Info = 2131624261;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624263;
        public static final int TextAppearance_Compat_Notification_Time = 2131624266;
        public static final int TextAppearance_Compat_Notification_Title = 2131624268;
        public static final int Widget_Compat_NotificationActionContainer = 2131624390;
        public static final int Widget_Compat_NotificationActionText = 2131624391;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903215, 2130903223, 2130903224};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
