package com.bramezo.sdk;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 2130903221;
        public static final int fontProviderAuthority = 2130903223;
        public static final int fontProviderCerts = 2130903224;
        public static final int fontProviderFetchStrategy = 2130903225;
        public static final int fontProviderFetchTimeout = 2130903226;
        public static final int fontProviderPackage = 2130903227;
        public static final int fontProviderQuery = 2130903228;
        public static final int fontStyle = 2130903229;
        public static final int fontWeight = 2130903230;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131034227;
        public static final int notification_icon_bg_color = 2131034228;
        public static final int notification_material_background_media_default_color = 2131034229;
        public static final int primary_text_default_material_dark = 2131034234;
        public static final int ripple_material_light = 2131034239;
        public static final int secondary_text_default_material_dark = 2131034240;
        public static final int secondary_text_default_material_light = 2131034241;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099727;
        public static final int compat_button_inset_vertical_material = 2131099728;
        public static final int compat_button_padding_horizontal_material = 2131099729;
        public static final int compat_button_padding_vertical_material = 2131099730;
        public static final int compat_control_corner_material = 2131099731;
        public static final int notification_action_icon_size = 2131099975;
        public static final int notification_action_text_size = 2131099976;
        public static final int notification_big_circle_margin = 2131099977;
        public static final int notification_content_margin_start = 2131099978;
        public static final int notification_large_icon_height = 2131099979;
        public static final int notification_large_icon_width = 2131099980;
        public static final int notification_main_column_padding_top = 2131099981;
        public static final int notification_media_narrow_margin = 2131099982;
        public static final int notification_right_icon_size = 2131099983;
        public static final int notification_right_side_padding_top = 2131099984;
        public static final int notification_small_icon_background_padding = 2131099985;
        public static final int notification_small_icon_size_as_large = 2131099986;
        public static final int notification_subtext_size = 2131099987;
        public static final int notification_top_pad = 2131099988;
        public static final int notification_top_pad_large_text = 2131099989;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131165351;
        public static final int notification_bg = 2131165352;
        public static final int notification_bg_low = 2131165353;
        public static final int notification_bg_low_normal = 2131165354;
        public static final int notification_bg_low_pressed = 2131165355;
        public static final int notification_bg_normal = 2131165356;
        public static final int notification_bg_normal_pressed = 2131165357;
        public static final int notification_icon_background = 2131165358;
        public static final int notification_template_icon_bg = 2131165359;
        public static final int notification_template_icon_low_bg = 2131165360;
        public static final int notification_tile_bg = 2131165361;
        public static final int notify_panel_notification_icon_bg = 2131165362;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131296267;
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296282;
        public static final int action_text = 2131296288;
        public static final int actions = 2131296289;
        public static final int async = 2131296303;
        public static final int blocking = 2131296314;
        public static final int cancel_action = 2131296331;
        public static final int chronometer = 2131296339;
        public static final int end_padder = 2131296382;
        public static final int forever = 2131296421;
        public static final int glide_tag_id = 2131296424;
        public static final int icon = 2131296455;
        public static final int icon_group = 2131296456;
        public static final int info = 2131296459;
        public static final int italic = 2131296465;
        public static final int line1 = 2131296510;
        public static final int line3 = 2131296511;
        public static final int media_actions = 2131296532;
        public static final int normal = 2131296543;
        public static final int notification_background = 2131296544;
        public static final int notification_main_column = 2131296545;
        public static final int notification_main_column_container = 2131296546;
        public static final int right_icon = 2131296571;
        public static final int right_side = 2131296572;
        public static final int status_bar_latest_event_content = 2131296613;
        public static final int text = 2131296621;
        public static final int text2 = 2131296622;
        public static final int time = 2131296628;
        public static final int title = 2131296629;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131361794;
        public static final int status_bar_notification_info_maxnum = 2131361830;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131427428;
        public static final int notification_action_tombstone = 2131427429;
        public static final int notification_media_action = 2131427430;
        public static final int notification_media_cancel_action = 2131427431;
        public static final int notification_template_big_media = 2131427432;
        public static final int notification_template_big_media_custom = 2131427433;
        public static final int notification_template_big_media_narrow = 2131427434;
        public static final int notification_template_big_media_narrow_custom = 2131427435;
        public static final int notification_template_custom_big = 2131427436;
        public static final int notification_template_icon_group = 2131427437;
        public static final int notification_template_lines_media = 2131427438;
        public static final int notification_template_media = 2131427439;
        public static final int notification_template_media_custom = 2131427440;
        public static final int notification_template_part_chronometer = 2131427441;
        public static final int notification_template_part_time = 2131427442;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 2131624074;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131689711;
        public static final int TextAppearance_Compat_Notification_Info = 2131689712;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689713;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689714;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689715;
        public static final int TextAppearance_Compat_Notification_Media = 2131689716;
        public static final int TextAppearance_Compat_Notification_Time = 2131689717;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689718;
        public static final int TextAppearance_Compat_Notification_Title = 2131689719;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689720;
        public static final int Widget_Compat_NotificationActionContainer = 2131689859;
        public static final int Widget_Compat_NotificationActionText = 2131689860;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {
                2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228
        };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 2130903221,
                2130903229, 2130903230
        };
    }
}
