package com.galdarix.uhome.ukong;

public final class R {
	public static final class anim {
		public static final int chat_bottom_in = 0x7f040000;
		public static final int chat_bottom_out = 0x7f040001;
		public static final int pop_dismiss = 0x7f040002;
		public static final int pop_show = 0x7f040003;
		public static final int refresh_anim = 0x7f040004;
		public static final int slide_center_in = 0x7f040005;
		public static final int slide_center_out = 0x7f040006;
		public static final int slide_left_in = 0x7f040007;
		public static final int slide_left_out = 0x7f040008;
		public static final int slide_right_in = 0x7f040009;
		public static final int slide_right_out = 0x7f04000a;
		public static final int slide_top_in = 0x7f04000b;
		public static final int slide_top_out = 0x7f04000c;
		public static final int top_in = 0x7f04000d;
		public static final int top_out = 0x7f04000e;
		public static final int welcom_bottom_anim = 0x7f04000f;
		public static final int welcom_bottom_delay_anim = 0x7f040010;
		public static final int welcome_animation = 0x7f040011;
	}

	public static final class array {
		public static final int wifi_status = 0x7f060000;
	}

	public static final class attr {
		public static final int MainColor = 0x7f010024;
		public static final int TopColor = 0x7f010025;
		public static final int abstractWheelViewStyle = 0x7f010050;

		public static final int attr_bg_chat_rain = 0x7f010034;

		public static final int attr_bg_chat_to = 0x7f010035;
		/** 按钮组选择背景 */
		public static final int attr_bg_radio_selector = 0x7f01002c;

		/** 时间黑或白色 **/
		public static final int attr_black_white_color = 0x7f010036;

		public static final int attr_checkbox_blue_selector = 0x7f010033;

		public static final int attr_history_power_down = 0x7f010037;
		/** 顶部加号的图片 */
		public static final int attr_home_add_selector = 0x7f010026;
		/**
		 * 首页选择框背景
		 */
		public static final int attr_home_popuwindow_bg = 0x7f010028;
		/** 分割线 */
		public static final int attr_home_popuwindow_divider = 0x7f010027;
		/**
		 * 一级灰色视图背景色
		 */
		public static final int attr_home_sub_title_color = 0x7f010029;
		/** 一级灰色视图分割线的颜色 */
		public static final int attr_home_sub_title_line_color = 0x7f01002a;
		/** 登录按钮背景 */
		public static final int attr_login_button = 0x7f01002d;
		public static final int attr_ic_logo = 0x7f010030;
		public static final int attr_ic_phone = 0x7f01002e;
		public static final int attr_ic_pwd = 0x7f01002f;
		public static final int attr_login_rect = 0x7f010031;

		public static final int attr_red_blue_color = 0x7f010032;
		public static final int attr_timer_button_green_bg = 0x7f01002b;
		public static final int attr_red_green_color = 0x7f010038;
		public static final int buttonColor = 0x7f01003a;
		public static final int circle_radius = 0x7f01001e;
		public static final int cornerRadius = 0x7f01003d;
		public static final int cpb_colorIndicator = 0x7f010016;
		public static final int cpb_colorIndicatorBackground = 0x7f010017;
		public static final int cpb_colorProgress = 0x7f010015;
		public static final int cpb_cornerRadius = 0x7f01001a;
		public static final int cpb_iconComplete = 0x7f010019;
		public static final int cpb_iconError = 0x7f010018;
		public static final int cpb_paddingProgress = 0x7f01001b;
		public static final int cpb_selectorComplete = 0x7f01000f;
		public static final int cpb_selectorError = 0x7f010010;
		public static final int cpb_selectorIdle = 0x7f01000e;
		public static final int cpb_textComplete = 0x7f010011;
		public static final int cpb_textError = 0x7f010013;
		public static final int cpb_textIdle = 0x7f010012;
		public static final int cpb_textProgress = 0x7f010014;
		public static final int historyshowpower_color = 0x7f01001c;
		public static final int hor_line_width = 0x7f01001d;
		public static final int isAllVisible = 0x7f010046;
		public static final int isCyclic = 0x7f01004d;
		public static final int isShowRoundCorner = 0x7f010003;
		public static final int isShowRoundCorner2 = 0x7f010006;
		public static final int itemOffsetPercent = 0x7f010047;
		public static final int itemsDimmedAlpha = 0x7f01004c;
		public static final int itemsPadding = 0x7f010048;
		/** 曲线颜色 */
		public static final int line_color = 0x7f010000;
		public static final int minTextSize = 0x7f010021;
		public static final int precision = 0x7f010022;
		public static final int pro_height = 0x7f01001f;
		public static final int rb_color = 0x7f010007;
		public static final int rb_duration = 0x7f01000a;
		public static final int rb_radius = 0x7f010009;
		public static final int rb_rippleAmount = 0x7f01000b;
		public static final int rb_scale = 0x7f01000c;
		public static final int rb_strokeWidth = 0x7f010008;
		public static final int rb_type = 0x7f01000d;
		public static final int roundHeight = 0x7f010002;
		public static final int roundHeight2 = 0x7f010005;
		public static final int roundWidth = 0x7f010001;
		public static final int roundWidth2 = 0x7f010004;
		public static final int sc_colors = 0x7f01003f;
		public static final int sc_cornerRadius = 0x7f01003e;
		public static final int sc_direction = 0x7f010041;
		public static final int sc_gaps = 0x7f010042;
		public static final int sc_horizonGap = 0x7f010043;
		public static final int sc_texts = 0x7f010040;
		public static final int sc_verticalGap = 0x7f010044;
		public static final int selectionDivider = 0x7f01004b;
		public static final int selectionDividerActiveAlpha = 0x7f01004a;
		public static final int selectionDividerDimmedAlpha = 0x7f010049;
		public static final int selectionDividerHeight = 0x7f01004e;
		public static final int selectionDividerWidth = 0x7f01004f;
		public static final int shadowColor = 0x7f01003b;
		public static final int shadowEnabled = 0x7f010039;
		public static final int shadowHeight = 0x7f01003c;
		public static final int sizeToFit = 0x7f010023;
		public static final int stroke_width = 0x7f010020;
		public static final int visibleItems = 0x7f010045;
	}

	public static final class color {
		public static final int _bg_back = 0x7f07003b;
		public static final int _bg_button = 0x7f07003c;
		public static final int _bg_button_blue_checked = 0x7f07003f;
		public static final int _bg_button_unclickable = 0x7f07003d;
		public static final int _bg_devider = 0x7f07003e;
		public static final int _bg_gray_top = 0x7f070043;
		public static final int _bg_gray_top_pressed = 0x7f070044;
		public static final int _bg_up = 0x7f070050;
		public static final int _history_power_bg_color = 0x7f070041;
		public static final int _history_power_circle_color = 0x7f070040;
		public static final int bg_color2 = 0x7f070005;
		public static final int bg_pressed = 0x7f070056;
		public static final int bg_search = 0x7f07001f;
		public static final int bg_title = 0x7f070004;
		public static final int black = 0x7f070009;
		public static final int black_p50 = 0x7f070051;
		public static final int blood_oxygen_bg_color = 0x7f070011;
		public static final int blue = 0x7f070008;
		public static final int bt1_bg_blue = 0x7f070029;
		public static final int bt1_bg_gray = 0x7f070028;
		public static final int bt1_bg_red = 0x7f070027;
		public static final int bt_blue = 0x7f070020;
		public static final int btn_normal_text_color = 0x7f070015;
		public static final int chat_text_color = 0x7f070042;
		public static final int color_home_bg1 = 0x7f070026;
		public static final int color_login_bg = 0x7f070024;
		public static final int color_login_bt = 0x7f070025;
		public static final int cpb_blue = 0x7f07002e;
		public static final int cpb_blue_dark = 0x7f07002f;
		public static final int cpb_complete_state_selector = 0x7f070058;
		public static final int cpb_error_state_selector = 0x7f070059;
		public static final int cpb_green = 0x7f070032;
		public static final int cpb_green_dark = 0x7f070033;
		public static final int cpb_grey = 0x7f07002d;
		public static final int cpb_idle_state_selector = 0x7f07005a;
		public static final int cpb_red = 0x7f070030;
		public static final int cpb_red_dark = 0x7f070031;
		public static final int cpb_white = 0x7f070034;
		public static final int dack_gray = 0x7f070013;
		public static final int deep_black = 0x7f07000a;
		public static final int deep_black_bg = 0x7f07000b;
		public static final int deep_blue = 0x7f070016;
		public static final int default_color = 0x7f07000c;
		public static final int fab_color_pressed = 0x7f070046;
		public static final int fab_color_shadow = 0x7f070045;
		public static final int fbutton_default_color = 0x7f07004e;
		public static final int fbutton_default_shadow_color = 0x7f07004f;
		public static final int gray = 0x7f070012;
		public static final int gray2 = 0x7f070021;
		public static final int gray3 = 0x7f070022;
		public static final int gray4 = 0x7f070023;
		public static final int gray_white_color_selector = 0x7f07005b;
		public static final int green = 0x7f070007;
		public static final int holo_blue_bright = 0x7f070052;
		public static final int holo_green_light = 0x7f070053;
		public static final int holo_orange_light = 0x7f070054;
		public static final int holo_red_light = 0x7f070055;
		public static final int home_bottom_text_color = 0x7f07004c;
		public static final int homepage_add_selector = 0x7f07005c;
		public static final int item_divider = 0x7f07001d;
		public static final int normal_text = 0x7f070019;
		public static final int pink = 0x7f07000f;
		public static final int possible_result_points = 0x7f07001b;
		public static final int primary_blue = 0x7f070048;
		public static final int primary_gray = 0x7f07004b;
		public static final int primary_green = 0x7f070047;
		public static final int primary_red = 0x7f070049;
		public static final int primary_red_shadow = 0x7f07004d;
		public static final int primary_yellow = 0x7f07004a;
		public static final int radio_text_checked = 0x7f07001e;
		public static final int red = 0x7f070006;
		public static final int result_view = 0x7f07001c;
		public static final int rippelColor = 0x7f070003;
		public static final int sc_transparent = 0x7f07002c;
		public static final int share_title_bg = 0x7f070057;
		public static final int style_color_accent = 0x7f070002;
		public static final int style_color_primary = 0x7f070000;
		public static final int style_color_primary_dark = 0x7f070001;
		public static final int text_color = 0x7f070014;
		public static final int text_color_black = 0x7f070039;
		public static final int text_color_blue = 0x7f070038;
		public static final int text_color_gray = 0x7f070036;
		public static final int text_color_gray_sub = 0x7f07003a;
		public static final int text_color_green = 0x7f070037;
		public static final int text_color_red = 0x7f070035;
		public static final int transparent = 0x7f070010;
		public static final int transparent2 = 0x7f07002a;
		public static final int transparent_all = 0x7f07002b;
		public static final int user_detail_public_bg = 0x7f070017;
		public static final int user_list_public_bg = 0x7f070018;
		public static final int viewfinder_mask = 0x7f07001a;
		public static final int white = 0x7f07000d;
		public static final int yellow = 0x7f07000e;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090000;
		public static final int activity_vertical_margin = 0x7f090001;
		public static final int common_button_height = 0x7f090035;
		public static final int common_height = 0x7f090003;
		public static final int cpb_stroke_width = 0x7f090015;
		public static final int divide_width = 0x7f090036;
		public static final int dot_padding = 0x7f090039;
		public static final int dot_width = 0x7f090038;
		public static final int fbutton_default_conner_radius = 0x7f09002e;
		public static final int fbutton_default_padding_bottom = 0x7f090032;
		public static final int fbutton_default_padding_left = 0x7f09002f;
		public static final int fbutton_default_padding_right = 0x7f090030;
		public static final int fbutton_default_padding_top = 0x7f090031;
		public static final int fbutton_default_shadow_height = 0x7f090033;
		public static final int font_large = 0x7f090029;
		public static final int font_larger = 0x7f090028;
		public static final int font_larger_more = 0x7f090027;
		public static final int font_normal = 0x7f09002a;
		public static final int font_small = 0x7f09002b;
		public static final int font_smaller = 0x7f09002c;
		public static final int green_circle_padding = 0x7f09002d;
		public static final int head_height = 0x7f090002;
		public static final int height_home_bottom = 0x7f090034;
		public static final int height_large = 0x7f090022;
		public static final int height_medium = 0x7f090020;
		public static final int height_small = 0x7f09001e;
		public static final int hi_height = 0x7f090008;
		public static final int image_height10 = 0x7f090009;
		public static final int image_height100 = 0x7f090014;
		public static final int image_height15 = 0x7f09000a;
		public static final int image_height20 = 0x7f09000b;
		public static final int image_height25 = 0x7f09000c;
		public static final int image_height30 = 0x7f09000d;
		public static final int image_height40 = 0x7f09000e;
		public static final int image_height50 = 0x7f09000f;
		public static final int image_height60 = 0x7f090010;
		public static final int image_height70 = 0x7f090011;
		public static final int image_height80 = 0x7f090012;
		public static final int image_height90 = 0x7f090013;
		public static final int image_width = 0x7f090037;
		public static final int item_height = 0x7f090016;
		public static final int l_margin = 0x7f090006;
		public static final int lb_height = 0x7f090005;
		public static final int le_height = 0x7f090004;
		public static final int re_width = 0x7f090007;
		public static final int rippleRadius = 0x7f090024;
		public static final int rippleStrokeWidth = 0x7f090023;
		public static final int round_image_width = 0x7f09003a;
		public static final int space_large = 0x7f09001b;
		public static final int space_large_h = 0x7f09001c;
		public static final int space_medium = 0x7f090019;
		public static final int space_medium_h = 0x7f09001a;
		public static final int space_small = 0x7f090017;
		public static final int space_small_h = 0x7f090018;
		public static final int sub_title_height = 0x7f090026;
		public static final int title_height = 0x7f090025;
		public static final int width_large = 0x7f090021;
		public static final int width_medium = 0x7f09001f;
		public static final int width_small = 0x7f09001d;
	}

	public static final class drawable {
		public static final int add = 0x7f020000;
		public static final int animation_chat_item_left = 0x7f020001;
		public static final int animation_chat_item_right = 0x7f020002;
		public static final int arrows_todown = 0x7f020003;
		public static final int arrows_toright = 0x7f020004;
		public static final int at = 0x7f020005;
		public static final int avatar_dotline_add_bg = 0x7f020006;
		public static final int back = 0x7f020007;
		public static final int back_arrow = 0x7f020008;
		public static final int bg1 = 0x7f020009;
		public static final int bg2 = 0x7f02000a;
		public static final int bg_allround_white_solid = 0x7f02000b;
		public static final int bg_back = 0x7f02000c;
		public static final int bg_blue_solid = 0x7f02000d;
		public static final int bg_chat_from = 0x7f02000e;
		public static final int bg_chat_rain = 0x7f02000f;
		public static final int bg_chat_sun = 0x7f020010;
		public static final int bg_chat_to = 0x7f020011;
		public static final int bg_device_chat_middle_msg = 0x7f020012;
		public static final int bg_gray_solid_left = 0x7f020013;
		public static final int bg_gray_solid_r5 = 0x7f020014;
		public static final int bg_gray_solid_right = 0x7f020015;
		public static final int bg_green_stroke = 0x7f020016;
		public static final int bg_input = 0x7f020017;
		public static final int bg_model_item_button = 0x7f020018;
		public static final int bg_model_item_button_red = 0x7f020019;
		public static final int bg_model_item_button_selector = 0x7f02001a;
		public static final int bg_power_solid = 0x7f02001b;
		public static final int bg_radio_selector = 0x7f02001c;
		public static final int bg_red_solid = 0x7f02001d;
		public static final int bg_round_corner_whit_shadow = 0x7f02001e;
		public static final int bg_save = 0x7f02001f;
		public static final int bg_talk = 0x7f020020;
		public static final int bg_up = 0x7f020021;
		public static final int bg_white_solid = 0x7f020022;
		public static final int bg_white_solid_left = 0x7f020023;
		public static final int bg_white_solid_right = 0x7f020024;
		public static final int bingbao = 0x7f020025;
		public static final int blank_drawable = 0x7f020026;
		public static final int bluetooth_add = 0x7f020027;
		public static final int bluetooth_face = 0x7f020028;
		public static final int btn_bg_blue = 0x7f020029;
		public static final int btn_bg_gray = 0x7f02002a;
		public static final int btn_bg_green = 0x7f02002b;
		public static final int btn_bg_red = 0x7f02002c;
		public static final int btn_fab_default = 0x7f02002d;
		public static final int btn_search = 0x7f02002e;
		public static final int btn_style_one_normal = 0x7f02002f;
		public static final int btn_style_two_normal = 0x7f020030;
		public static final int btn_title_right_default = 0x7f020031;
		public static final int btn_title_right_pressed = 0x7f020032;
		public static final int btn_title_right_selector = 0x7f020033;
		public static final int btn_voice_record_selector = 0x7f020034;
		public static final int button_bg1 = 0x7f020035;
		public static final int button_bg10 = 0x7f020036;
		public static final int button_bg_loginbt = 0x7f020037;
		public static final int button_share_selector = 0x7f020038;
		public static final int camera_filter_bg = 0x7f020039;
		public static final int chat_bg_default = 0x7f02003a;
		public static final int chat_bottom_icon = 0x7f02003b;
		public static final int chat_edit_focused = 0x7f02003c;
		public static final int chat_edit_normal = 0x7f02003d;
		public static final int chat_list_selet = 0x7f02003e;
		public static final int chat_send_msg = 0x7f02003f;
		public static final int chat_send_time_bg = 0x7f020040;
		public static final int chat_tool_camera = 0x7f020041;
		public static final int chat_tool_emotion = 0x7f020042;
		public static final int chat_tool_photo = 0x7f020043;
		public static final int chatfrom_bg = 0x7f020044;
		public static final int chatfrom_bg_normal = 0x7f020045;
		public static final int chatfrom_bg_pressed = 0x7f020046;
		public static final int chatfrom_bg_voice_normal = 0x7f020047;
		public static final int chatfrom_bg_voice_playing = 0x7f020048;
		public static final int chatfrom_bg_voice_pressed = 0x7f020049;
		public static final int chatfrom_group_voice_playing = 0x7f02004a;
		public static final int chatfrom_group_voice_playing_f1 = 0x7f02004b;
		public static final int chatfrom_group_voice_playing_f2 = 0x7f02004c;
		public static final int chatfrom_group_voice_playing_f3 = 0x7f02004d;
		public static final int chatfrom_voice_playing = 0x7f02004e;
		public static final int chatfrom_voice_playing_f1 = 0x7f02004f;
		public static final int chatfrom_voice_playing_f2 = 0x7f020050;
		public static final int chatfrom_voice_playing_f3 = 0x7f020051;
		public static final int chatting_face_selector = 0x7f020052;
		public static final int chatting_keyboard_selector = 0x7f020053;
		public static final int chatting_setmode_biaoqing_btn_focused = 0x7f020054;
		public static final int chatting_setmode_biaoqing_btn_normal = 0x7f020055;
		public static final int chatting_setmode_biaoqing_btn_pressed = 0x7f020056;
		public static final int chatting_setmode_heart_btn_focused = 0x7f020057;
		public static final int chatting_setmode_heart_btn_normal = 0x7f020058;
		public static final int chatting_setmode_heart_btn_pressed = 0x7f020059;
		public static final int chatting_setmode_keyboard_btn_focused = 0x7f02005a;
		public static final int chatting_setmode_keyboard_btn_normal = 0x7f02005b;
		public static final int chatting_setmode_keyboard_btn_pressed = 0x7f02005c;
		public static final int chatting_setmode_voice_btn_focused = 0x7f02005d;
		public static final int chatting_setmode_voice_btn_normal = 0x7f02005e;
		public static final int chatting_setmode_voice_btn_pressed = 0x7f02005f;
		public static final int chatting_sound = 0x7f020060;
		public static final int chatting_voice_selector = 0x7f020061;
		public static final int chatto_bg = 0x7f020062;
		public static final int chatto_bg_normal = 0x7f020063;
		public static final int chatto_bg_pressed = 0x7f020064;
		public static final int chatto_bg_voice_normal = 0x7f020065;
		public static final int chatto_bg_voice_playing = 0x7f020066;
		public static final int chatto_bg_voice_pressed = 0x7f020067;
		public static final int chatto_voice_playing = 0x7f020068;
		public static final int chatto_voice_playing_f1 = 0x7f020069;
		public static final int chatto_voice_playing_f2 = 0x7f02006a;
		public static final int chatto_voice_playing_f3 = 0x7f02006b;
		public static final int chazuo = 0x7f02006c;
		public static final int checkbox_blue_selector = 0x7f02006d;
		public static final int checkbox_checked = 0x7f02006e;
		public static final int checkbox_gray_selector = 0x7f02006f;
		public static final int checkbox_login_checked = 0x7f020070;
		public static final int checkbox_login_unchecked = 0x7f020071;
		public static final int checkbox_unchecked = 0x7f020072;
		public static final int checked = 0x7f020073;
		public static final int circle = 0x7f020074;
		public static final int circle_green = 0x7f020075;
		public static final int circle_yellow = 0x7f020076;
		public static final int cloud_infra_up = 0x7f020077;
		public static final int commit_normal = 0x7f020078;
		public static final int commit_press = 0x7f020079;
		public static final int commit_pressed = 0x7f02007a;
		public static final int connect = 0x7f02007b;
		public static final int crash = 0x7f02007c;
		public static final int d1 = 0x7f02007d;
		public static final int d2 = 0x7f02007e;
		public static final int daxue = 0x7f02007f;
		public static final int dayu = 0x7f020080;
		public static final int dbg_search = 0x7f020081;
		public static final int default_avatar = 0x7f020082;
		public static final int delete = 0x7f020083;
		public static final int device_auto = 0x7f020084;
		public static final int device_auto_23 = 0x7f020085;
		public static final int device_auto_24 = 0x7f020086;
		public static final int device_auto_25 = 0x7f020087;
		public static final int device_auto_26 = 0x7f020088;
		public static final int device_auto_27 = 0x7f020089;
		public static final int device_auto_28 = 0x7f02008a;
		public static final int device_choushi = 0x7f02008b;
		public static final int device_close = 0x7f02008c;
		public static final int device_close_05h = 0x7f02008d;
		public static final int device_close_1h = 0x7f02008e;
		public static final int device_close_2h = 0x7f02008f;
		public static final int device_confortable = 0x7f020090;
		public static final int device_fengdale = 0x7f020091;
		public static final int device_fengdile = 0x7f020092;
		public static final int device_fenggaole = 0x7f020093;
		public static final int device_fengshushi = 0x7f020094;
		public static final int device_fengxiaole = 0x7f020095;
		public static final int device_heating = 0x7f020096;
		public static final int device_heating_23 = 0x7f020097;
		public static final int device_heating_24 = 0x7f020098;
		public static final int device_heating_25 = 0x7f020099;
		public static final int device_heating_26 = 0x7f02009a;
		public static final int device_heating_27 = 0x7f02009b;
		public static final int device_heating_28 = 0x7f02009c;
		public static final int device_heating_29 = 0x7f02009d;
		public static final int device_heating_30 = 0x7f02009e;
		public static final int device_hot = 0x7f02009f;
		public static final int device_open = 0x7f0200a0;
		public static final int device_open_05h = 0x7f0200a1;
		public static final int device_open_1h = 0x7f0200a2;
		public static final int device_open_2h = 0x7f0200a3;
		public static final int device_refrigeration = 0x7f0200a4;
		public static final int device_refrigeration_20 = 0x7f0200a5;
		public static final int device_refrigeration_21 = 0x7f0200a6;
		public static final int device_refrigeration_22 = 0x7f0200a7;
		public static final int device_refrigeration_23 = 0x7f0200a8;
		public static final int device_refrigeration_24 = 0x7f0200a9;
		public static final int device_refrigeration_25 = 0x7f0200aa;
		public static final int device_refrigeration_26 = 0x7f0200ab;
		public static final int devie_cold = 0x7f0200ac;
		public static final int dialog_bg = 0x7f0200ad;
		public static final int divider_dark_gradient_horizontal = 0x7f0200ae;
		public static final int duoyun = 0x7f0200af;
		public static final int duoyunzhuanqing = 0x7f0200b0;
		public static final int error_bg = 0x7f0200b1;
		public static final int ex_doc = 0x7f0200b2;
		public static final int ex_folder = 0x7f0200b3;
		public static final int face = 0x7f0200b4;
		public static final int face_01 = 0x7f0200b5;
		public static final int face_02 = 0x7f0200b6;
		public static final int face_03 = 0x7f0200b7;
		public static final int face_04 = 0x7f0200b8;
		public static final int face_05 = 0x7f0200b9;
		public static final int face_06 = 0x7f0200ba;
		public static final int face_07 = 0x7f0200bb;
		public static final int face_08 = 0x7f0200bc;
		public static final int face_09 = 0x7f0200bd;
		public static final int face_10 = 0x7f0200be;
		public static final int face_11 = 0x7f0200bf;
		public static final int face_12 = 0x7f0200c0;
		public static final int face_13 = 0x7f0200c1;
		public static final int face_14 = 0x7f0200c2;
		public static final int face_15 = 0x7f0200c3;
		public static final int face_16 = 0x7f0200c4;
		public static final int face_17 = 0x7f0200c5;
		public static final int face_18 = 0x7f0200c6;
		public static final int face_19 = 0x7f0200c7;
		public static final int face_20 = 0x7f0200c8;
		public static final int face_21 = 0x7f0200c9;
		public static final int face_22 = 0x7f0200ca;
		public static final int face_23 = 0x7f0200cb;
		public static final int face_24 = 0x7f0200cc;
		public static final int face_25 = 0x7f0200cd;
		public static final int face_26 = 0x7f0200ce;
		public static final int face_27 = 0x7f0200cf;
		public static final int face_28 = 0x7f0200d0;
		public static final int face_29 = 0x7f0200d1;
		public static final int face_30 = 0x7f0200d2;
		public static final int face_del_ico_dafeult = 0x7f0200d3;
		public static final int face_del_ico_pressed = 0x7f0200d4;
		public static final int face_del_icon = 0x7f0200d5;
		public static final int factory_servce_mag = 0x7f0200d6;
		public static final int fenchen = 0x7f0200d7;
		public static final int friendactivity_comment_likeicon_havon = 0x7f0200d8;
		public static final int friendactivity_comment_likeicon_normal = 0x7f0200d9;
		public static final int friendactivity_comment_writeicon_normal = 0x7f0200da;
		public static final int group_icon = 0x7f0200db;
		public static final int h_list = 0x7f0200dc;
		public static final int h_list_default = 0x7f0200dd;
		public static final int h_list_selector = 0x7f0200de;
		public static final int h_mime = 0x7f0200df;
		public static final int h_mime_default = 0x7f0200e0;
		public static final int h_mime_selector = 0x7f0200e1;
		public static final int h_power = 0x7f0200e2;
		public static final int h_power_default = 0x7f0200e3;
		public static final int h_power_selector = 0x7f0200e4;
		public static final int h_talk = 0x7f0200e5;
		public static final int h_talk_default = 0x7f0200e6;
		public static final int h_talk_selector = 0x7f0200e7;
		public static final int header_bg = 0x7f0200e8;
		public static final int history_power_down = 0x7f0200e9;
		public static final int history_power_icon = 0x7f0200ea;
		public static final int history_power_safe_down = 0x7f0200eb;
		public static final int history_power_safe_up = 0x7f0200ec;
		public static final int history_power_up = 0x7f0200ed;
		public static final int home_add = 0x7f0200ee;
		public static final int home_add_selector = 0x7f0200ef;
		public static final int home_groupchat = 0x7f0200f0;
		public static final int home_more = 0x7f0200f1;
		public static final int home_new_friend = 0x7f0200f2;
		public static final int home_search = 0x7f0200f3;
		public static final int home_servce = 0x7f0200f4;
		public static final int home_sugess = 0x7f0200f5;
		public static final int homepage_add = 0x7f0200f6;
		public static final int homepage_add_default = 0x7f0200f7;
		public static final int homepage_add_textcolor_selector = 0x7f0200f8;
		public static final int homepage_group = 0x7f0200f9;
		public static final int homepage_new = 0x7f0200fa;
		public static final int homepage_setting = 0x7f0200fb;
		public static final int homepage_setting_default = 0x7f0200fc;
		public static final int homepage_setting_selector = 0x7f0200fd;
		public static final int homepage_statistics = 0x7f0200fe;
		public static final int ic_action_accept = 0x7f0200ff;
		public static final int ic_action_cancel = 0x7f020100;
		public static final int ic_delete = 0x7f020101;
		public static final int ic_launcher = 0x7f020102;
		public static final int ic_stat_custom = 0x7f020103;
		public static final int ic_wifi_lock_signal_1 = 0x7f020104;
		public static final int ic_wifi_lock_signal_2 = 0x7f020105;
		public static final int ic_wifi_lock_signal_3 = 0x7f020106;
		public static final int ic_wifi_lock_signal_4 = 0x7f020107;
		public static final int ic_wifi_signal_1 = 0x7f020108;
		public static final int ic_wifi_signal_2 = 0x7f020109;
		public static final int ic_wifi_signal_3 = 0x7f02010a;
		public static final int ic_wifi_signal_4 = 0x7f02010b;
		public static final int icon_data_select = 0x7f02010c;
		public static final int icon_edit = 0x7f02010d;
		public static final int icon_group = 0x7f02010e;
		public static final int icon_hardware_update = 0x7f02010f;
		public static final int icon_homepage = 0x7f020110;
		public static final int icon_message = 0x7f020111;
		public static final int icon_new_friend_msg = 0x7f020112;
		public static final int icon_personal_info = 0x7f020113;
		public static final int icon_setting = 0x7f020114;
		public static final int icon_taobao = 0x7f020115;
		public static final int icon_versopm_check = 0x7f020116;
		public static final int infra_1 = 0x7f020117;
		public static final int infra_2 = 0x7f020118;
		public static final int infra_3 = 0x7f020119;
		public static final int infra_4 = 0x7f02011a;
		public static final int infra_5 = 0x7f02011b;
		public static final int infra_6 = 0x7f02011c;
		public static final int infra_7 = 0x7f02011d;
		public static final int infra_8 = 0x7f02011e;
		public static final int input_bar_bg_active = 0x7f02011f;
		public static final int input_bar_bg_normal = 0x7f020120;
		public static final int item_bg_bottom = 0x7f020121;
		public static final int item_bg_bottom_selected = 0x7f020122;
		public static final int item_bg_bottom_selector = 0x7f020123;
		public static final int item_bg_middle = 0x7f020124;
		public static final int item_bg_middle_selected = 0x7f020125;
		public static final int item_bg_middle_selector = 0x7f020126;
		public static final int item_bg_round_corner = 0x7f020127;
		public static final int item_bg_round_corner_selected = 0x7f020128;
		public static final int item_bg_top = 0x7f020129;
		public static final int item_bg_top_selected = 0x7f02012a;
		public static final int item_bg_top_selector = 0x7f02012b;
		public static final int iv_switch_selector = 0x7f02012c;
		public static final int kghw_switch_selector = 0x7f02012d;
		public static final int kgkj_ion = 0x7f02012e;
		public static final int kgkj_sleep = 0x7f02012f;
		public static final int kgkj_speed = 0x7f020130;
		public static final int kgkj_uv = 0x7f020131;
		public static final int kgtv_channel_minus = 0x7f020132;
		public static final int kgtv_channel_plus = 0x7f020133;
		public static final int kgtv_power = 0x7f020134;
		public static final int kgtv_silence = 0x7f020135;
		public static final int kgtv_translate = 0x7f020136;
		public static final int kgtv_voice_minus = 0x7f020137;
		public static final int kgtv_voice_plus = 0x7f020138;
		public static final int lanya = 0x7f020139;
		public static final int left_bg_selector = 0x7f02013a;
		public static final int liaotianshezhi_bai = 0x7f02013b;
		public static final int liaotianshezhi_lv = 0x7f02013c;
		public static final int line = 0x7f02013d;
		public static final int line_green = 0x7f02013e;
		public static final int line_mode_green = 0x7f02013f;
		public static final int line_mode_transparent = 0x7f020140;
		public static final int line_transparent = 0x7f020141;
		public static final int linearlayout_bg1 = 0x7f020142;
		public static final int linearlayout_bg1_whilt_bend = 0x7f020143;
		public static final int linearlayout_bg2 = 0x7f020144;
		public static final int linearlayout_bg_red = 0x7f020145;
		public static final int loading = 0x7f020146;
		public static final int login_checkbox = 0x7f020147;
		public static final int login_checkbox_u = 0x7f020148;
		public static final int login_phone_iv = 0x7f020149;
		public static final int login_pw_iv = 0x7f02014a;
		public static final int login_rect = 0x7f02014b;
		public static final int lv_logo = 0x7f02014c;
		public static final int main2_addrobte = 0x7f02014d;
		public static final int main2_scan = 0x7f02014e;
		public static final int main2_statistics = 0x7f02014f;
		public static final int main2_warning = 0x7f020150;
		public static final int mcheckbox = 0x7f020151;
		public static final int mcheckbox3 = 0x7f020152;
		public static final int minus = 0x7f020153;
		public static final int mode = 0x7f020154;
		public static final int mode_u = 0x7f020155;
		public static final int model_shadow = 0x7f020156;
		public static final int more = 0x7f020157;
		public static final int msg_state_fail_resend = 0x7f020158;
		public static final int msg_state_fail_resend_pressed = 0x7f020159;
		public static final int msg_state_fail_resend_selector = 0x7f02015a;
		public static final int mydevice_bofangqi = 0x7f02015b;
		public static final int mydevice_bofangqi_n = 0x7f02015c;
		public static final int mydevice_bofangqi_off = 0x7f02015d;
		public static final int mydevice_bofangqi_unwork = 0x7f02015e;
		public static final int mydevice_chazuo = 0x7f02015f;
		public static final int mydevice_chazuo_n = 0x7f020160;
		public static final int mydevice_chazuo_off = 0x7f020161;
		public static final int mydevice_chazuo_unwork = 0x7f020162;
		public static final int mydevice_chongdianqi = 0x7f020163;
		public static final int mydevice_chongdianqi_n = 0x7f020164;
		public static final int mydevice_chongdianqi_off = 0x7f020165;
		public static final int mydevice_chongdianqi_on = 0x7f020166;
		public static final int mydevice_chongdianqi_unwork = 0x7f020167;
		public static final int mydevice_dengpao = 0x7f020168;
		public static final int mydevice_dengpao_n = 0x7f020169;
		public static final int mydevice_dengpao_off = 0x7f02016a;
		public static final int mydevice_dengpao_unwork = 0x7f02016b;
		public static final int mydevice_dianbingxiang = 0x7f02016c;
		public static final int mydevice_dianbingxiang_n = 0x7f02016d;
		public static final int mydevice_dianbingxiang_off = 0x7f02016e;
		public static final int mydevice_dianbingxiang_unwork = 0x7f02016f;
		public static final int mydevice_dianfengshan = 0x7f020170;
		public static final int mydevice_dianfengshan_n = 0x7f020171;
		public static final int mydevice_dianfengshan_off = 0x7f020172;
		public static final int mydevice_dianfengshan_unwork = 0x7f020173;
		public static final int mydevice_dianshihezi = 0x7f020174;
		public static final int mydevice_dianshihezi_n = 0x7f020175;
		public static final int mydevice_dianshihezi_off = 0x7f020176;
		public static final int mydevice_dianshihezi_unwork = 0x7f020177;
		public static final int mydevice_dianshiji = 0x7f020178;
		public static final int mydevice_dianshiji_n = 0x7f020179;
		public static final int mydevice_dianshiji_off = 0x7f02017a;
		public static final int mydevice_dianshiji_unwork = 0x7f02017b;
		public static final int mydevice_jiashiqi = 0x7f02017c;
		public static final int mydevice_jiashiqi_n = 0x7f02017d;
		public static final int mydevice_jiashiqi_off = 0x7f02017e;
		public static final int mydevice_jiashiqi_unwork = 0x7f02017f;
		public static final int mydevice_kongqijinghua = 0x7f020180;
		public static final int mydevice_kongqijinghua_n = 0x7f020181;
		public static final int mydevice_kongqijinghua_off = 0x7f020182;
		public static final int mydevice_kongqijinghua_unwork = 0x7f020183;
		public static final int mydevice_kongtiao = 0x7f020184;
		public static final int mydevice_kongtiao_n = 0x7f020185;
		public static final int mydevice_kongtiao_off = 0x7f020186;
		public static final int mydevice_kongtiao_unwork = 0x7f020187;
		public static final int mydevice_reshuiqi = 0x7f020188;
		public static final int mydevice_reshuiqi_n = 0x7f020189;
		public static final int mydevice_reshuiqi_off = 0x7f02018a;
		public static final int mydevice_reshuiqi_unwork = 0x7f02018b;
		public static final int mydevice_wanju = 0x7f02018c;
		public static final int mydevice_wanju_n = 0x7f02018d;
		public static final int mydevice_wanju_off = 0x7f02018e;
		public static final int mydevice_wanju_unwork = 0x7f02018f;
		public static final int mydevice_xiyiji = 0x7f020190;
		public static final int mydevice_xiyiji_n = 0x7f020191;
		public static final int mydevice_xiyiji_off = 0x7f020192;
		public static final int mydevice_xiyiji_off_n = 0x7f020193;
		public static final int mydevice_xiyiji_unwork = 0x7f020194;
		public static final int mydevice_yaokongfengshan = 0x7f020195;
		public static final int mydevice_yaokongfengshan_n = 0x7f020196;
		public static final int mydevice_yaokongfengshan_off = 0x7f020197;
		public static final int mydevice_yaokongfengshan_unwork = 0x7f020198;
		public static final int mydevice_yaokongyinxiang = 0x7f020199;
		public static final int mydevice_yaokongyinxiang_n = 0x7f02019a;
		public static final int mydevice_yaokongyinxiang_off = 0x7f02019b;
		public static final int mydevice_yaokongyinxiang_unwork = 0x7f02019c;
		public static final int mydevice_yinshuiji = 0x7f02019d;
		public static final int mydevice_yinshuiji_n = 0x7f02019e;
		public static final int mydevice_yinshuiji_off = 0x7f02019f;
		public static final int mydevice_yinshuiji_unwork = 0x7f0201a0;
		public static final int new_a = 0x7f0201a1;
		public static final int new_a_click = 0x7f0201a2;
		public static final int new_auto = 0x7f0201a3;
		public static final int new_auto_press = 0x7f0201a4;
		public static final int new_back = 0x7f0201a5;
		public static final int new_bigwind = 0x7f0201a6;
		public static final int new_bigwind_press = 0x7f0201a7;
		public static final int new_clock = 0x7f0201a8;
		public static final int new_clock_press = 0x7f0201a9;
		public static final int new_cold = 0x7f0201aa;
		public static final int new_cold_press = 0x7f0201ab;
		public static final int new_delete_wet = 0x7f0201ac;
		public static final int new_delete_wet_press = 0x7f0201ad;
		public static final int new_edit = 0x7f0201ae;
		public static final int new_face = 0x7f0201af;
		public static final int new_face_press = 0x7f0201b0;
		public static final int new_flow = 0x7f0201b1;
		public static final int new_fold = 0x7f0201b2;
		public static final int new_fold_press = 0x7f0201b3;
		public static final int new_hot = 0x7f0201b4;
		public static final int new_hot_press = 0x7f0201b5;
		public static final int new_middlewind = 0x7f0201b6;
		public static final int new_middlewind_press = 0x7f0201b7;
		public static final int new_qingjing = 0x7f0201b8;
		public static final int new_qingjing_press = 0x7f0201b9;
		public static final int new_smallwind = 0x7f0201ba;
		public static final int new_smallwind_press = 0x7f0201bb;
		public static final int new_sound_send = 0x7f0201bc;
		public static final int new_sound_send_press = 0x7f0201bd;
		public static final int new_spread = 0x7f0201be;
		public static final int new_spread_click = 0x7f0201bf;
		public static final int new_switch_off = 0x7f0201c0;
		public static final int new_switch_on = 0x7f0201c1;
		public static final int new_temp_low = 0x7f0201c2;
		public static final int new_temp_low_press = 0x7f0201c3;
		public static final int new_temp_plus = 0x7f0201c4;
		public static final int new_temp_plus_press = 0x7f0201c5;
		public static final int new_wind = 0x7f0201c6;
		public static final int new_wind_hig_press = 0x7f0201c7;
		public static final int new_wind_high = 0x7f0201c8;
		public static final int new_wind_low = 0x7f0201c9;
		public static final int new_wind_low_press = 0x7f0201ca;
		public static final int new_wind_middle = 0x7f0201cb;
		public static final int new_wind_middle_press = 0x7f0201cc;
		public static final int ofm_menu_bg = 0x7f0201cd;
		public static final int paste_normal = 0x7f0201ce;
		public static final int paste_press = 0x7f0201cf;
		public static final int paste_pressed = 0x7f0201d0;
		public static final int phone = 0x7f0201d1;
		public static final int pic = 0x7f0201d2;
		public static final int profiles = 0x7f0201d3;
		public static final int progress_round = 0x7f0201d4;
		public static final int progress_round_test = 0x7f0201d5;
		public static final int progressbar_color = 0x7f0201d6;
		public static final int qing = 0x7f0201d7;
		public static final int quick_bg = 0x7f0201d8;
		public static final int quickly_infra_up = 0x7f0201d9;
		public static final int radio_selector = 0x7f0201da;
		public static final int right_arrow = 0x7f0201db;
		public static final int right_bg_selector = 0x7f0201dc;
		public static final int selector_home_item = 0x7f0201dd;
		public static final int selector_input_bg = 0x7f0201de;
		public static final int shade_bg = 0x7f0201df;
		public static final int shape_round_bg = 0x7f0201e0;
		public static final int shape_round_bg_guide = 0x7f0201e1;
		public static final int share_refresh = 0x7f0201e2;
		public static final int shopping_cart_cb_normal = 0x7f0201e3;
		public static final int shopping_cart_cb_selected = 0x7f0201e4;
		public static final int sns_shoot_addphoto_button_pressed = 0x7f0201e5;
		public static final int switch_off = 0x7f0201e6;
		public static final int switch_on = 0x7f0201e7;
		public static final int tab_text_color = 0x7f0201e8;
		public static final int tab_unread_bg = 0x7f0201e9;
		public static final int temp = 0x7f0201ea;
		public static final int test_1 = 0x7f0201eb;
		public static final int test_10 = 0x7f0201ec;
		public static final int test_11 = 0x7f0201ed;
		public static final int test_2 = 0x7f0201ee;
		public static final int test_3 = 0x7f0201ef;
		public static final int test_4 = 0x7f0201f0;
		public static final int test_5 = 0x7f0201f1;
		public static final int test_6 = 0x7f0201f2;
		public static final int test_7 = 0x7f0201f3;
		public static final int test_8 = 0x7f0201f4;
		public static final int test_9 = 0x7f0201f5;
		public static final int theme_one_bg_radio_selector = 0x7f0201f6;
		public static final int theme_one_btn_bg_blue = 0x7f0201f7;
		public static final int theme_one_btn_bg_green = 0x7f0201f8;
		public static final int theme_one_checkbox_blue_selector = 0x7f0201f9;
		public static final int theme_one_checkbox_login_checked = 0x7f0201fa;
		public static final int theme_one_checkbox_login_unchecked = 0x7f0201fb;
		public static final int theme_one_history_power_down = 0x7f0201fc;
		public static final int theme_one_home_add_selector = 0x7f0201fd;
		public static final int theme_one_line = 0x7f0201fe;
		public static final int theme_one_login_phone_iv = 0x7f0201ff;
		public static final int theme_one_login_pw_iv = 0x7f020200;
		public static final int theme_one_login_rect = 0x7f020201;
		public static final int theme_one_lv_logo = 0x7f020202;
		public static final int theme_one_tab_text_color = 0x7f020203;
		public static final int timing = 0x7f020204;
		public static final int tip2 = 0x7f020205;
		public static final int title_bg = 0x7f020206;
		public static final int title_more = 0x7f020207;
		public static final int todown = 0x7f020208;
		public static final int toright = 0x7f020209;
		public static final int triangle = 0x7f02020a;
		public static final int type_select_btn_nor = 0x7f02020b;
		public static final int type_select_btn_pressed = 0x7f02020c;
		public static final int unchecked = 0x7f02020d;
		public static final int voice_rcd_btn_disable = 0x7f02020e;
		public static final int voice_rcd_btn_nor = 0x7f02020f;
		public static final int voice_rcd_btn_pressed = 0x7f020210;
		public static final int voice_rcd_hint = 0x7f020211;
		public static final int voice_rcd_hint_bg = 0x7f020212;
		public static final int voice_record_bg = 0x7f020213;
		public static final int voice_record_tip = 0x7f020214;
		public static final int voicesearch_silence = 0x7f020215;
		public static final int voip_voicechat = 0x7f020216;
		public static final int wheel_val = 0x7f020217;
		public static final int white_black_stroke_bg = 0x7f020218;
		public static final int white_stroke_bg = 0x7f020219;
		public static final int wifi = 0x7f02021a;
		public static final int wifi_signal_open = 0x7f02021b;
		public static final int windoption8 = 0x7f02021c;
		public static final int windoption8_u = 0x7f02021d;
		public static final int windspeed = 0x7f02021e;
		public static final int windspeed_u = 0x7f02021f;
		public static final int wu = 0x7f020220;
		public static final int xiaoxue = 0x7f020221;
		public static final int xiaoyu = 0x7f020222;
		public static final int xlistview_arrow = 0x7f020223;
		public static final int zhongxue = 0x7f020224;
		public static final int zhongyu = 0x7f020225;
	}

	public static final class id {
		public static final int FaceRelativeLayout = 0x7f0a00b8;
		public static final int about_device_icon = 0x7f0a0018;
		public static final int about_version_code = 0x7f0a000e;
		public static final int action_settings = 0x7f0a032a;

		public static final int add = 0x7f0a032b;
		public static final int adddevicetype_lv = 0x7f0a0335;
		public static final int adddevicetypeinfo_lv = 0x7f0a0336;
		public static final int auto_focus = 0x7f0a0000;
		public static final int bluetoothmain_item_tv = 0x7f0a008d;
		public static final int bluetoothmainxml_lv = 0x7f0a008e;
		public static final int bottom_bpv = 0x7f0a01e3;
		public static final int btn_add = 0x7f0a00bb;
		public static final int btn_add_black_list = 0x7f0a00b3;
		public static final int btn_add_friend = 0x7f0a00b4;
		public static final int btn_agree = 0x7f0a0055;
		public static final int btn_at = 0x7f0a00bc;
		public static final int btn_back = 0x7f0a00d5;
		public static final int btn_cancle = 0x7f0a00e2;
		public static final int btn_change_phone = 0x7f0a033b;
		public static final int btn_clear = 0x7f0a005f;
		public static final int btn_confirm = 0x7f0a00e3;
		public static final int btn_continue = 0x7f0a0061;
		public static final int btn_detail = 0x7f0a01cb;
		public static final int btn_get_auth = 0x7f0a0088;
		public static final int btn_go = 0x7f0a00d3;
		public static final int btn_go_back = 0x7f0a00a1;
		public static final int btn_login = 0x7f0a0202;
		public static final int btn_logout = 0x7f0a0211;
		public static final int btn_next = 0x7f0a0246;
		public static final int btn_press_speak = 0x7f0a00c1;
		public static final int btn_retry = 0x7f0a00d4;
		public static final int btn_save = 0x7f0a005e;
		public static final int btn_send = 0x7f0a00bf;
		public static final int btn_submit = 0x7f0a0028;
		public static final int btn_upgrade_cancel = 0x7f0a008b;
		public static final int btn_upgrade_confirm = 0x7f0a008a;
		public static final int btn_upload = 0x7f0a0123;
		public static final int btn_voice = 0x7f0a00ca;
		public static final int btn_voice_and_keyboard = 0x7f0a00ba;
		public static final int button = 0x7f0a012e;
		public static final int button01 = 0x7f0a01f3;
		public static final int button02 = 0x7f0a01f0;
		public static final int button03 = 0x7f0a01ed;
		public static final int button04 = 0x7f0a01ea;
		public static final int button_sends = 0x7f0a0259;
		public static final int cb = 0x7f0a0136;
		public static final int cb_kg_close = 0x7f0a022b;
		public static final int cb_kg_open = 0x7f0a0229;
		public static final int cb_kghw_close = 0x7f0a0235;
		public static final int cb_kghw_open = 0x7f0a022e;
		public static final int cb_kgkj_close = 0x7f0a023b;
		public static final int cb_kgkj_open = 0x7f0a0238;
		public static final int cb_late = 0x7f0a0221;
		public static final int cb_notice = 0x7f0a020d;
		public static final int cb_onetime = 0x7f0a0225;
		public static final int cb_quickly = 0x7f0a021d;
		public static final int cb_select = 0x7f0a0128;
		public static final int centerImage = 0x7f0a01e4;
		public static final int center_tv = 0x7f0a01f9;
		public static final int change_btn_getauth = 0x7f0a0023;
		public static final int change_chat = 0x7f0a0065;
		public static final int change_et_auth = 0x7f0a0022;
		public static final int change_et_phone = 0x7f0a0021;
		public static final int change_tv_enter = 0x7f0a0026;
		public static final int change_tv_phone = 0x7f0a0020;
		public static final int change_tv_pwd = 0x7f0a0024;
		public static final int chart = 0x7f0a0248;
		public static final int chart1 = 0x7f0a004b;
		public static final int chart_power = 0x7f0a004a;
		public static final int chat_image_hide = 0x7f0a0279;
		public static final int chatdevice_mode_linear = 0x7f0a0188;
		public static final int chatdevice_onoff_linear = 0x7f0a0184;
		public static final int chatdevice_onoff_linear1 = 0x7f0a017b;
		public static final int chatdevice_profiles_linear = 0x7f0a0190;
		public static final int chatdevice_profiles_linear1 = 0x7f0a017f;
		public static final int chatdevice_profiles_linear_kgkj = 0x7f0a01a1;
		public static final int chatdevice_profiles_linear_kgtv = 0x7f0a01ac;
		public static final int chatdevice_temp_linear = 0x7f0a018b;
		public static final int chatdevice_timing_linear = 0x7f0a018d;
		public static final int chatdevice_timing_linear1 = 0x7f0a017c;
		public static final int chatdevice_windoption_linear = 0x7f0a0196;
		public static final int chatdevice_windspeed_linear = 0x7f0a0193;
		public static final int chattochakonge_bottom = 0x7f0a009e;
		public static final int chattochakonge_header = 0x7f0a009d;
		public static final int chattochakonge_lv = 0x7f0a009f;
		public static final int checkbox = 0x7f0a0157;
		public static final int checkbox_delete = 0x7f0a015b;
		public static final int checkbox_one = 0x7f0a0159;
		public static final int contact_list = 0x7f0a016a;
		public static final int contactus_item_iv = 0x7f0a00b7;
		public static final int contactus_item_tv = 0x7f0a00b6;
		public static final int contactus_lv = 0x7f0a00b5;
		public static final int container = 0x7f0a0058;
		public static final int content = 0x7f0a012d;
		public static final int content01 = 0x7f0a01f2;
		public static final int content02 = 0x7f0a01ef;
		public static final int content03 = 0x7f0a01ec;
		public static final int content04 = 0x7f0a01e9;
		public static final int count = 0x7f0a0145;
		public static final int decode = 0x7f0a0001;
		public static final int decode_failed = 0x7f0a0002;
		public static final int decode_succeeded = 0x7f0a0003;
		public static final int desc = 0x7f0a012b;
		public static final int desc_tv = 0x7f0a01f8;
		public static final int device3_rbt1 = 0x7f0a0340;
		public static final int device3_rbt2 = 0x7f0a0341;
		public static final int device3_rbt3 = 0x7f0a0342;
		public static final int device3_rbt4 = 0x7f0a0343;
		public static final int device_container = 0x7f0a0092;
		public static final int device_parent = 0x7f0a0174;
		public static final int deviceinfratype_item_name = 0x7f0a0338;
		public static final int devicetype_item_name = 0x7f0a0337;
		public static final int divider = 0x7f0a0134;
		public static final int drawview = 0x7f0a0250;
		public static final int edit = 0x7f0a0254;
		public static final int edite_linear = 0x7f0a00ed;
		public static final int empty_view = 0x7f0a01af;
		public static final int encode_failed = 0x7f0a0004;
		public static final int encode_succeeded = 0x7f0a0005;
		public static final int error_view = 0x7f0a01b0;
		public static final int et_auth = 0x7f0a0087;
		public static final int et_cont = 0x7f0a01b2;
		public static final int et_desc = 0x7f0a01c9;
		public static final int et_new_phone = 0x7f0a033c;
		public static final int et_num = 0x7f0a0168;
		public static final int et_old_phone = 0x7f0a033d;
		public static final int et_password = 0x7f0a0201;
		public static final int et_phone = 0x7f0a01b4;
		public static final int et_price = 0x7f0a00e8;
		public static final int et_pw = 0x7f0a020a;
		public static final int et_pw2 = 0x7f0a020b;
		public static final int et_pwd = 0x7f0a0025;
		public static final int et_remark = 0x7f0a01c7;
		public static final int et_repwd = 0x7f0a0027;
		public static final int et_sendmessage = 0x7f0a00be;
		public static final int et_server = 0x7f0a005a;
		public static final int et_server_im = 0x7f0a005c;
		public static final int et_server_im_port = 0x7f0a005d;
		public static final int et_server_port = 0x7f0a005b;
		public static final int et_setdevice_cooling = 0x7f0a0031;
		public static final int et_setdevice_cooling_max = 0x7f0a0037;
		public static final int et_setdevice_heating = 0x7f0a0034;
		public static final int et_setdevice_heating_max = 0x7f0a003a;
		public static final int expanble_listview = 0x7f0a003d;
		public static final int expanble_listview01 = 0x7f0a003f;
		public static final int fb_all_choice = 0x7f0a0057;
		public static final int fb_single_choice = 0x7f0a0056;
		public static final int fillRipple = 0x7f0a0010;

		public static final int fl_face_parent = 0x7f0a00c2;
		public static final int fl_left = 0x7f0a0137;
		public static final int foundDevice = 0x7f0a01fa;
		public static final int fr_power = 0x7f0a0249;
		public static final int fragment_container = 0x7f0a01f4;
		public static final int frienddetailxml_add = 0x7f0a0101;
		public static final int frienddetailxml_add2 = 0x7f0a0100;
		public static final int frienddetailxml_photo = 0x7f0a00fd;
		public static final int friendinfo_photo = 0x7f0a01c2;
		public static final int friendlist_item_bg = 0x7f0a0105;
		public static final int friendlist_item_checkbox = 0x7f0a0108;
		public static final int friendlist_item_nickname = 0x7f0a0107;
		public static final int friendlist_item_photo = 0x7f0a0106;
		public static final int friendlist_item_sort = 0x7f0a0104;
		public static final int friendlistxml_lv = 0x7f0a010a;
		public static final int friendlistxml_search = 0x7f0a0109;
		public static final int gchatdevice_onoff_linear1 = 0x7f0a01d0;
		public static final int gchatdevice_profiles_linear1 = 0x7f0a01d4;
		public static final int gchatdevice_timing_linear1 = 0x7f0a01d3;
		public static final int gimage_switch1 = 0x7f0a01d1;
		public static final int gridview = 0x7f0a000c;
		public static final int groupchat_image_hide = 0x7f0a01cc;
		public static final int groupchatsetting_baocuntongxunlu_checkbox = 0x7f0a0118;
		public static final int groupchatsetting_groupmyname = 0x7f0a011a;
		public static final int groupchatsetting_groupname2 = 0x7f0a0111;
		public static final int groupchatsetting_groupsize = 0x7f0a0113;
		public static final int groupchatsetting_miandarao_checkbox = 0x7f0a0116;
		public static final int groupchatsetting_mygv = 0x7f0a010f;
		public static final int groupchatsetting_relat1 = 0x7f0a0117;
		public static final int groupchatsetting_relative_chazhaojilv = 0x7f0a011d;
		public static final int groupchatsetting_relative_gname = 0x7f0a0110;
		public static final int groupchatsetting_relative_gpic = 0x7f0a0114;
		public static final int groupchatsetting_relative_gsize = 0x7f0a0112;
		public static final int groupchatsetting_relative_myname = 0x7f0a0119;
		public static final int groupchatsetting_relative_qingkong = 0x7f0a011e;
		public static final int groupchatsetting_relative_shezhibeijing = 0x7f0a011c;
		public static final int groupchatsetting_relative_tuichu = 0x7f0a011f;
		public static final int groupchatsetting_xianshinicheng_checkbox = 0x7f0a011b;
		public static final int groupchatsetting_zhiding_checkbox = 0x7f0a0115;
		public static final int grouppersons_item_image = 0x7f0a0120;
		public static final int grouppersons_item_nickname = 0x7f0a0121;
		public static final int grouppersons_item_shanchu = 0x7f0a0122;
		public static final int grouprl_all = 0x7f0a01cd;
		public static final int gtv_switch_on1 = 0x7f0a01d2;
		public static final int guide_button_1 = 0x7f0a01da;
		public static final int guide_button_2 = 0x7f0a01e1;
		public static final int guide_button_4 = 0x7f0a01e7;
		public static final int guide_et_2_pwd = 0x7f0a01df;
		public static final int guide_iv_1 = 0x7f0a01d8;
		public static final int guide_listview = 0x7f0a01e6;
		public static final int guide_ll_2 = 0x7f0a01db;
		public static final int guide_tv_1 = 0x7f0a01d9;
		public static final int guide_tv_2 = 0x7f0a01e0;
		public static final int guide_tv_2_bluetooth = 0x7f0a01dc;
		public static final int guide_tv_2_ssid = 0x7f0a01dd;
		public static final int guide_tv_2_wifi = 0x7f0a01de;
		public static final int gv_pic = 0x7f0a024d;
		public static final int home_health_refreshlayout = 0x7f0a01c0;
		public static final int home_navigation_root = 0x7f0a02ff;
		public static final int home_sec1_listview = 0x7f0a01fc;
		public static final int home_sec3_empty = 0x7f0a032d;
		public static final int home_sec3_listview = 0x7f0a0052;
		public static final int home_talk_listview = 0x7f0a00f0;
		public static final int home_talk_refreshlayout = 0x7f0a00ef;
		public static final int home_top_bar = 0x7f0a030f;
		public static final int horizon = 0x7f0a0012;
		public static final int horizontallistview = 0x7f0a0171;
		public static final int hsp_today = 0x7f0a0045;
		public static final int hsp_yestday = 0x7f0a0048;
		public static final int id_tv_loadingmsg = 0x7f0a00cc;
		public static final int image = 0x7f0a0142;
		public static final int image_chat_modle01 = 0x7f0a0284;
		public static final int image_chat_modle02 = 0x7f0a0286;
		public static final int image_chat_modle03 = 0x7f0a0288;
		public static final int image_chat_modle04 = 0x7f0a028a;
		public static final int image_chat_modle05 = 0x7f0a028c;
		public static final int image_device_name = 0x7f0a0182;
		public static final int image_device_name1 = 0x7f0a0178;
		public static final int image_device_name_kgkj = 0x7f0a019b;
		public static final int image_dingshi = 0x7f0a018e;
		public static final int image_dingshi1 = 0x7f0a017d;
		public static final int image_fengli = 0x7f0a027e;
		public static final int image_kgtv_translate = 0x7f0a01a8;
		public static final int image_logo = 0x7f0a0019;
		public static final int image_moshi = 0x7f0a0189;
		public static final int image_photo = 0x7f0a00f2;
		public static final int image_qiangfeng = 0x7f0a027c;
		public static final int image_qingjing = 0x7f0a0191;
		public static final int image_qingjing1 = 0x7f0a01d5;
		public static final int image_switch = 0x7f0a0185;
		public static final int image_switch1 = 0x7f0a0140;
		public static final int image_switch_groupchat = 0x7f0a01ce;
		public static final int image_temp_add = 0x7f0a028e;
		public static final int image_temp_cut = 0x7f0a0290;
		public static final int image_wind_auto = 0x7f0a029a;
		public static final int image_wind_big = 0x7f0a029c;
		public static final int image_wind_middle = 0x7f0a029e;
		public static final int image_wind_option_auto = 0x7f0a0292;
		public static final int image_wind_option_high = 0x7f0a0294;
		public static final int image_wind_option_low = 0x7f0a0298;
		public static final int image_wind_option_middle = 0x7f0a0296;
		public static final int image_wind_small = 0x7f0a02a0;
		public static final int image_windoption = 0x7f0a0197;
		public static final int image_windspeed = 0x7f0a0194;
		public static final int image_zhileng = 0x7f0a027a;
		public static final int imageview_dialog = 0x7f0a02a2;
		public static final int img = 0x7f0a024e;
		public static final int in_kg = 0x7f0a0093;
		public static final int in_kghw = 0x7f0a0180;
		public static final int in_kgkj = 0x7f0a0199;
		public static final int in_kgtv = 0x7f0a01a4;
		public static final int include_left = 0x7f0a026e;
		public static final int include_right = 0x7f0a026f;
		public static final int include_section_3 = 0x7f0a001f;
		public static final int info = 0x7f0a0251;
		public static final int isselected = 0x7f0a0143;
		public static final int item_checkbox = 0x7f0a012f;
		public static final int item_content = 0x7f0a0131;
		public static final int item_delet = 0x7f0a0149;
		public static final int item_footer = 0x7f0a0151;
		public static final int item_image_grid_text = 0x7f0a0146;
		public static final int item_iv_face = 0x7f0a012a;
		public static final int item_send = 0x7f0a014a;
		public static final int item_title = 0x7f0a0130;
		public static final int item_tv_desc = 0x7f0a0147;
		public static final int item_up = 0x7f0a0135;
		public static final int ivShadow = 0x7f0a0172;
		public static final int iv_add = 0x7f0a0311;
		public static final int iv_common_back = 0x7f0a0054;
		public static final int iv_common_more = 0x7f0a0016;
		public static final int iv_content_pic = 0x7f0a0099;
		public static final int iv_crash = 0x7f0a015c;
		public static final int iv_detail = 0x7f0a0162;
		public static final int iv_disturb_setting = 0x7f0a0067;
		public static final int iv_fence = 0x7f0a02c2;
		public static final int iv_hat_bg = 0x7f0a016b;
		public static final int iv_header = 0x7f0a012c;
		public static final int iv_health_dot = 0x7f0a0319;
		public static final int iv_image = 0x7f0a00c5;
		public static final int iv_left = 0x7f0a0163;
		public static final int iv_list = 0x7f0a0305;
		public static final int iv_list_dot = 0x7f0a0306;
		public static final int iv_mime = 0x7f0a030c;
		public static final int iv_mime_dot = 0x7f0a030d;
		public static final int iv_more = 0x7f0a032e;
		public static final int iv_msg = 0x7f0a0129;
		public static final int iv_msg_state_failed = 0x7f0a009b;
		public static final int iv_new_friend = 0x7f0a0312;
		public static final int iv_power = 0x7f0a0309;
		public static final int iv_power_dot = 0x7f0a030a;
		public static final int iv_qrcode = 0x7f0a0071;
		public static final int iv_reload = 0x7f0a01b1;
		public static final int iv_search = 0x7f0a032f;
		public static final int iv_section_two = 0x7f0a031a;
		public static final int iv_sence = 0x7f0a026a;
		public static final int iv_seven_power = 0x7f0a01ba;
		public static final int iv_seven_price = 0x7f0a01b8;
		public static final int iv_share = 0x7f0a02c0;
		public static final int iv_switch = 0x7f0a013e;
		public static final int iv_talk = 0x7f0a0301;
		public static final int iv_talk_dot = 0x7f0a0302;
		public static final int iv_temp = 0x7f0a00ce;
		public static final int iv_time = 0x7f0a0267;
		public static final int iv_todo = 0x7f0a026d;
		public static final int iv_use_predict = 0x7f0a031d;
		public static final int iv_use_seven = 0x7f0a0316;
		public static final int iv_userhead = 0x7f0a0095;
		public static final int iv_voice_sign = 0x7f0a0097;
		public static final int iv_weather = 0x7f0a016d;
		public static final int iv_wifi = 0x7f0a0165;
		public static final int jump_left = 0x7f0a01f6;
		public static final int jump_main = 0x7f0a01f5;
		public static final int jump_right = 0x7f0a01f7;
		public static final int keywordsflow = 0x7f0a0060;
		public static final int launch_product_query = 0x7f0a0006;
		public static final int layout_chat = 0x7f0a008f;
		public static final int leftRootPowerHeader = 0x7f0a01bd;
		public static final int letter_listview = 0x7f0a0053;
		public static final int line_view = 0x7f0a0330;
		public static final int listview = 0x7f0a003c;
		public static final int listview_health_report = 0x7f0a01c1;
		public static final int ll_01 = 0x7f0a01f1;
		public static final int ll_02 = 0x7f0a01ee;
		public static final int ll_03 = 0x7f0a01eb;
		public static final int ll_04 = 0x7f0a01e8;
		public static final int ll_all = 0x7f0a007a;
		public static final int ll_back = 0x7f0a01fd;
		public static final int ll_bottom = 0x7f0a0339;
		public static final int ll_camera = 0x7f0a00c9;
		public static final int ll_chat_modle_01 = 0x7f0a0283;
		public static final int ll_chat_modle_02 = 0x7f0a0285;
		public static final int ll_chat_modle_03 = 0x7f0a0287;
		public static final int ll_chat_modle_04 = 0x7f0a0289;
		public static final int ll_chat_modle_05 = 0x7f0a028b;
		public static final int ll_chatcontent = 0x7f0a0096;
		public static final int ll_check_version = 0x7f0a001d;
		public static final int ll_checkbox = 0x7f0a0156;
		public static final int ll_checkbox_delete = 0x7f0a015a;
		public static final int ll_checkbox_one = 0x7f0a0158;
		public static final int ll_common_more = 0x7f0a0176;
		public static final int ll_container = 0x7f0a014b;
		public static final int ll_desc = 0x7f0a01c8;
		public static final int ll_devicename = 0x7f0a0080;
		public static final int ll_face = 0x7f0a00c7;
		public static final int ll_face_parent = 0x7f0a00c6;
		public static final int ll_function_info = 0x7f0a001b;
		public static final int ll_height = 0x7f0a01d7;
		public static final int ll_home_add = 0x7f0a0331;
		public static final int ll_home_find = 0x7f0a0332;
		public static final int ll_home_warn = 0x7f0a0333;
		public static final int ll_item = 0x7f0a00f4;
		public static final int ll_kg_close = 0x7f0a022a;
		public static final int ll_kg_open = 0x7f0a0228;
		public static final int ll_kghw_close = 0x7f0a0234;
		public static final int ll_kghw_open = 0x7f0a022d;
		public static final int ll_kgkj_auto = 0x7f0a019f;
		public static final int ll_kgkj_close = 0x7f0a023a;
		public static final int ll_kgkj_onoff = 0x7f0a019e;
		public static final int ll_kgkj_open = 0x7f0a0237;
		public static final int ll_kgkj_power = 0x7f0a019d;
		public static final int ll_kgkj_sleep = 0x7f0a01a3;
		public static final int ll_kgkj_speed = 0x7f0a01a2;
		public static final int ll_kgtv_channel_minus = 0x7f0a01aa;
		public static final int ll_kgtv_channel_plus = 0x7f0a01a9;
		public static final int ll_kgtv_power = 0x7f0a01a6;
		public static final int ll_kgtv_silence = 0x7f0a01ab;
		public static final int ll_kgtv_translate = 0x7f0a01a7;
		public static final int ll_kgtv_voice_minus = 0x7f0a01ae;
		public static final int ll_kgtv_voice_plus = 0x7f0a01ad;
		public static final int ll_logout = 0x7f0a006a;
		public static final int ll_middle = 0x7f0a0181;
		public static final int ll_middle1 = 0x7f0a0177;
		public static final int ll_middle_kgkj = 0x7f0a019a;
		public static final int ll_middle_kgtv = 0x7f0a01a5;
		public static final int ll_name = 0x7f0a007b;
		public static final int ll_notice = 0x7f0a020c;
		public static final int ll_picture = 0x7f0a00c8;
		public static final int ll_rom_check = 0x7f0a02c6;
		public static final int ll_section_1 = 0x7f0a01ff;
		public static final int ll_section_2 = 0x7f0a0200;
		public static final int ll_section_3 = 0x7f0a0205;
		public static final int ll_section_two = 0x7f0a0317;
		public static final int ll_sence = 0x7f0a0268;
		public static final int ll_set_cycle = 0x7f0a0154;
		public static final int ll_switch = 0x7f0a013d;
		public static final int ll_temp = 0x7f0a0148;
		public static final int ll_temp_add = 0x7f0a028d;
		public static final int ll_temp_cut = 0x7f0a028f;
		public static final int ll_thre_hold = 0x7f0a02c4;
		public static final int ll_time = 0x7f0a0266;
		public static final int ll_timing = 0x7f0a0209;
		public static final int ll_todo = 0x7f0a026b;
		public static final int ll_top = 0x7f0a0074;
		public static final int ll_use_predict = 0x7f0a031b;
		public static final int ll_use_seven = 0x7f0a0314;
		public static final int ll_wind_auto = 0x7f0a0299;
		public static final int ll_wind_big = 0x7f0a029b;
		public static final int ll_wind_middle = 0x7f0a029d;
		public static final int ll_wind_small = 0x7f0a029f;
		public static final int ll_windoption_auto = 0x7f0a0291;
		public static final int ll_windoption_high = 0x7f0a0293;
		public static final int ll_windoption_low = 0x7f0a0297;
		public static final int ll_windoption_middle = 0x7f0a0295;
		public static final int loadingImageView = 0x7f0a00cb;
		public static final int login_checkbox = 0x7f0a0203;
		public static final int login_uhome = 0x7f0a033e;
		public static final int main_title_back = 0x7f0a006d;
		public static final int main_title_back_linear = 0x7f0a006c;
		public static final int main_title_back_linear2 = 0x7f0a02f4;
		public static final int main_title_back_linear3 = 0x7f0a02f6;
		public static final int main_title_next_frame = 0x7f0a02f3;
		public static final int main_title_next_iv = 0x7f0a02f5;
		public static final int main_title_next_tv = 0x7f0a02f7;
		public static final int main_title_title = 0x7f0a006e;
		public static final int media_gv_item = 0x7f0a0132;
		public static final int model2xml_item_checkbox = 0x7f0a025b;
		public static final int model2xml_item_mode_tv = 0x7f0a014d;
		public static final int model2xml_item_time_tv = 0x7f0a014c;
		public static final int model2xml_lv = 0x7f0a025a;
		public static final int model_checkbox = 0x7f0a025d;
		public static final int model_ev_info = 0x7f0a0264;
		public static final int model_ev_name = 0x7f0a0263;
		public static final int model_title = 0x7f0a0265;
		public static final int modelxml_add = 0x7f0a0260;
		public static final int modelxml_delete01 = 0x7f0a025f;
		public static final int modelxml_item_checkbox = 0x7f0a0276;
		public static final int modelxml_item_delete = 0x7f0a0273;
		public static final int modelxml_item_linear = 0x7f0a0271;
		public static final int modelxml_item_mode_tv = 0x7f0a0278;
		public static final int modelxml_item_sustain_tv = 0x7f0a0275;
		public static final int modelxml_item_time_tv = 0x7f0a0274;
		public static final int modelxml_item_update = 0x7f0a0272;
		public static final int modelxml_lv = 0x7f0a025c;
		public static final int modelxml_save = 0x7f0a0262;
		public static final int modelxml_yes = 0x7f0a0261;
		public static final int more = 0x7f0a032c;
		public static final int n_icon = 0x7f0a0280;
		public static final int n_time = 0x7f0a0282;
		public static final int n_tv = 0x7f0a0281;
		public static final int name = 0x7f0a0144;
		public static final int netWorkImageView_head_icon = 0x7f0a00a2;
		public static final int nwiv_class_head_icon = 0x7f0a010b;
		public static final int pg_upgrade = 0x7f0a008c;
		public static final int pop_wheelview_wheelview1 = 0x7f0a02a1;
		public static final int progress = 0x7f0a00e4;
		public static final int progressBar = 0x7f0a009a;
		public static final int progress_t = 0x7f0a004e;
		public static final int progress_y = 0x7f0a004f;
		public static final int progressbar = 0x7f0a031e;
		public static final int pwd = 0x7f0a0255;
		public static final int quit = 0x7f0a0007;
		public static final int radio_group = 0x7f0a0155;
		public static final int rb_center = 0x7f0a00de;
		public static final int rb_group = 0x7f0a00e6;
		public static final int rb_left = 0x7f0a00d6;
		public static final int rb_left_7 = 0x7f0a023c;
		public static final int rb_repeate = 0x7f0a00e7;
		public static final int rb_right = 0x7f0a00df;
		public static final int rb_right_y = 0x7f0a023d;
		public static final int regist_type = 0x7f0a01b6;
		public static final int relative_moreinfo = 0x7f0a0214;
		public static final int relative_nickname = 0x7f0a020e;
		public static final int relative_phone = 0x7f0a020f;
		public static final int relative_photo = 0x7f0a00f1;
		public static final int relative_protect = 0x7f0a0212;
		public static final int relative_pw = 0x7f0a0064;
		public static final int relative_safe = 0x7f0a0215;
		public static final int relative_tellus = 0x7f0a0216;
		public static final int restart_preview = 0x7f0a0008;
		public static final int return_scan_result = 0x7f0a0009;
		public static final int rightRootPowerHeader = 0x7f0a01be;
		public static final int rl_add = 0x7f0a0124;
		public static final int rl_all1 = 0x7f0a01cf;
		public static final int rl_bottom = 0x7f0a0091;
		public static final int rl_cell = 0x7f0a022f;
		public static final int rl_checkbox = 0x7f0a0207;
		public static final int rl_class_member = 0x7f0a010e;
		public static final int rl_class_photo = 0x7f0a010d;
		public static final int rl_company = 0x7f0a00ad;
		public static final int rl_container = 0x7f0a0175;
		public static final int rl_elec = 0x7f0a0062;
		public static final int rl_email = 0x7f0a00aa;
		public static final int rl_facechoose = 0x7f0a00c3;
		public static final int rl_fence = 0x7f0a0068;
		public static final int rl_hotel_title = 0x7f0a0090;
		public static final int rl_input = 0x7f0a00b9;
		public static final int rl_kg = 0x7f0a0227;
		public static final int rl_kghw = 0x7f0a022c;
		public static final int rl_kgkj = 0x7f0a0236;
		public static final int rl_late = 0x7f0a0220;
		public static final int rl_list = 0x7f0a0304;
		public static final int rl_mime = 0x7f0a030b;
		public static final int rl_netWorkImageView = 0x7f0a0139;
		public static final int rl_onetime = 0x7f0a0224;
		public static final int rl_phone_number = 0x7f0a00a7;
		public static final int rl_photo_album = 0x7f0a00a6;
		public static final int rl_position = 0x7f0a00b0;
		public static final int rl_power = 0x7f0a0308;
		public static final int rl_quickly = 0x7f0a021c;
		public static final int rl_setdevice_cooling = 0x7f0a002f;
		public static final int rl_setdevice_cooling_max = 0x7f0a0035;
		public static final int rl_setdevice_frequency = 0x7f0a002d;
		public static final int rl_setdevice_heating = 0x7f0a0032;
		public static final int rl_setdevice_heating_max = 0x7f0a0038;
		public static final int rl_share = 0x7f0a02d2;
		public static final int rl_talk = 0x7f0a0300;
		public static final int rl_temp = 0x7f0a006b;
		public static final int rl_text = 0x7f0a00bd;
		public static final int rl_time_content = 0x7f0a0219;
		public static final int rl_title = 0x7f0a00a0;
		public static final int rl_top_1 = 0x7f0a0310;
		public static final int rl_top_2 = 0x7f0a0313;
		public static final int rl_unbind_device = 0x7f0a02ca;
		public static final int rl_voice = 0x7f0a00c0;
		public static final int rl_weather = 0x7f0a016c;
		public static final int rl_wifi_checkbox = 0x7f0a0244;
		public static final int rootView = 0x7f0a0173;
		public static final int root_seven = 0x7f0a01bc;
		public static final int root_swipe_view = 0x7f0a00fc;
		public static final int root_view = 0x7f0a0240;
		public static final int search_book_contents_failed = 0x7f0a000a;
		public static final int search_book_contents_succeeded = 0x7f0a000b;
		public static final int segment_control = 0x7f0a004d;
		public static final int send0 = 0x7f0a0256;
		public static final int send1 = 0x7f0a0257;
		public static final int send2 = 0x7f0a0258;
		public static final int send_to_email = 0x7f0a0073;
		public static final int send_to_wx = 0x7f0a0072;
		public static final int setdevice_cooling = 0x7f0a0030;
		public static final int setdevice_cooling_max = 0x7f0a0036;
		public static final int setdevice_devicebrand_relative = 0x7f0a02b5;
		public static final int setdevice_devicebrand_tv = 0x7f0a02b6;
		public static final int setdevice_devicehongwai_linear = 0x7f0a02b1;
		public static final int setdevice_devicehongwai_relative = 0x7f0a02b2;
		public static final int setdevice_devicehongwai_tv = 0x7f0a02b3;
		public static final int setdevice_devicemodel_ev = 0x7f0a02b9;
		public static final int setdevice_devicemodel_relative = 0x7f0a02b7;
		public static final int setdevice_devicename_ev = 0x7f0a02b0;
		public static final int setdevice_devicename_relative = 0x7f0a02ae;
		public static final int setdevice_deviceserial_number_ev = 0x7f0a002c;
		public static final int setdevice_deviceserial_number_relative = 0x7f0a002a;
		public static final int setdevice_devicetime_relative = 0x7f0a02ba;
		public static final int setdevice_devicetime_tv = 0x7f0a02bb;
		public static final int setdevice_devicetype_relative = 0x7f0a02ac;
		public static final int setdevice_devicetype_tv = 0x7f0a02ad;
		public static final int setdevice_heating = 0x7f0a0033;
		public static final int setdevice_heating_max = 0x7f0a0039;
		public static final int setdevice_linear = 0x7f0a02b4;
		public static final int setdevice_model = 0x7f0a02b8;
		public static final int setdevice_name = 0x7f0a02af;
		public static final int setdevice_serial_number = 0x7f0a002b;
		public static final int singlechat_horizon_listview = 0x7f0a02cb;
		public static final int singlechatsetting_add = 0x7f0a02be;
		public static final int singlechatsetting_image = 0x7f0a0069;
		public static final int singlechatsetting_image2 = 0x7f0a02cc;
		public static final int singlechatsetting_image4 = 0x7f0a02d0;
		public static final int singlechatsetting_image6 = 0x7f0a02c9;
		public static final int singlechatsetting_image7 = 0x7f0a02ce;
		public static final int singlechatsetting_nickname = 0x7f0a02bd;
		public static final int singlechatsetting_photo = 0x7f0a02bc;
		public static final int singlechatsetting_relat1 = 0x7f0a02cd;
		public static final int singlechatsetting_relat2 = 0x7f0a02cf;
		public static final int singlechatsetting_relat4 = 0x7f0a02c8;
		public static final int sort_yongdian_listview = 0x7f0a0079;
		public static final int split = 0x7f0a000f;
		public static final int statistical_7_listview = 0x7f0a01bf;
		public static final int statistical_y_listview = 0x7f0a023e;
		public static final int stopAll = 0x7f0a0085;
		public static final int strokeRipple = 0x7f0a0011;
		public static final int tab_new_friend = 0x7f0a0138;
		public static final int temp = 0x7f0a01a0;
		public static final int temp_iv = 0x7f0a00f5;
		public static final int temp_ll_01 = 0x7f0a021b;
		public static final int temp_ll_02 = 0x7f0a021f;
		public static final int temp_ll_03 = 0x7f0a0223;
		public static final int temp_ll_04 = 0x7f0a0232;
		public static final int temp_rl = 0x7f0a0239;
		public static final int temp_title = 0x7f0a0217;
		public static final int temp_tv = 0x7f0a0160;
		public static final int temp_view = 0x7f0a014f;
		public static final int text = 0x7f0a0253;
		public static final int theme_change = 0x7f0a0210;
		public static final int time2_monthday = 0x7f0a02d4;
		public static final int time2_weekday = 0x7f0a02d3;
		public static final int timing_item_checkbox = 0x7f0a02e3;
		public static final int timing_item_linear1 = 0x7f0a02da;
		public static final int timing_item_linear1_num = 0x7f0a02d9;
		public static final int timing_item_linear1_time1 = 0x7f0a02db;
		public static final int timing_item_linear1_time2 = 0x7f0a02dc;
		public static final int timing_item_linear2 = 0x7f0a02dd;
		public static final int timing_item_linear2_mode = 0x7f0a02de;
		public static final int timing_item_linear2_temperature = 0x7f0a02df;
		public static final int timing_item_linear2_wind_direction = 0x7f0a02e1;
		public static final int timing_item_linear2_wind_speed = 0x7f0a02e0;
		public static final int timing_item_linear3 = 0x7f0a02e2;
		public static final int timing_linear = 0x7f0a02ea;
		public static final int timing_linear1 = 0x7f0a02d5;
		public static final int timing_lv = 0x7f0a02d6;
		public static final int timing_save = 0x7f0a02d8;
		public static final int timing_yes = 0x7f0a02d7;
		public static final int timingxml_mode_linear = 0x7f0a02eb;
		public static final int timingxml_mode_tv = 0x7f0a02ec;
		public static final int timingxml_sustain_linear = 0x7f0a02e7;
		public static final int timingxml_sustain_ln = 0x7f0a02e8;
		public static final int timingxml_sustain_tv = 0x7f0a02e9;
		public static final int timingxml_temperature_linear = 0x7f0a02ed;
		public static final int timingxml_temperature_tv = 0x7f0a02ee;
		public static final int timingxml_time_linear = 0x7f0a02e5;
		public static final int timingxml_time_tv = 0x7f0a02e6;
		public static final int timingxml_winddirection_linear = 0x7f0a02f1;
		public static final int timingxml_winddirection_tv = 0x7f0a02f2;
		public static final int timingxml_windspeed_linear = 0x7f0a02ef;
		public static final int timingxml_windspeed_tv = 0x7f0a02f0;
		public static final int title = 0x7f0a024f;
		public static final int tongji_yongdian_listview = 0x7f0a023f;
		public static final int tv = 0x7f0a0164;
		public static final int tv_01 = 0x7f0a0075;
		public static final int tv_02 = 0x7f0a0076;
		public static final int tv_03 = 0x7f0a0077;
		public static final int tv_04 = 0x7f0a0078;
		public static final int tv_about_us = 0x7f0a02a6;
		public static final int tv_add = 0x7f0a0153;
		public static final int tv_add_family = 0x7f0a02a4;
		public static final int tv_adddevice = 0x7f0a02a3;
		public static final int tv_air_brand = 0x7f0a0243;
		public static final int tv_auto = 0x7f0a01fe;
		public static final int tv_bottom = 0x7f0a02fe;
		public static final int tv_center = 0x7f0a02fd;
		public static final int tv_chatcontent = 0x7f0a0098;
		public static final int tv_chatcontent_middle = 0x7f0a00cd;
		public static final int tv_check = 0x7f0a02d1;
		public static final int tv_check_version = 0x7f0a001e;
		public static final int tv_child_title = 0x7f0a0029;
		public static final int tv_class = 0x7f0a00a3;
		public static final int tv_clear = 0x7f0a025e;
		public static final int tv_comm = 0x7f0a016f;
		public static final int tv_common_back = 0x7f0a0014;
		public static final int tv_common_comp = 0x7f0a0017;
		public static final int tv_common_title = 0x7f0a0015;
		public static final int tv_company_left = 0x7f0a00ae;
		public static final int tv_company_right = 0x7f0a00af;
		public static final int tv_confirm = 0x7f0a00ea;
		public static final int tv_contact_us = 0x7f0a02a8;
		public static final int tv_content = 0x7f0a0051;
		public static final int tv_count = 0x7f0a0125;
		public static final int tv_crash = 0x7f0a0150;
		public static final int tv_current_server = 0x7f0a0059;
		public static final int tv_current_version = 0x7f0a00fa;
		public static final int tv_del = 0x7f0a02ab;
		public static final int tv_desc = 0x7f0a0152;
		public static final int tv_detail = 0x7f0a0161;
		public static final int tv_device_city = 0x7f0a015f;
		public static final int tv_device_name = 0x7f0a0070;
		public static final int tv_device_name1 = 0x7f0a0179;
		public static final int tv_device_name_kgkj = 0x7f0a019c;
		public static final int tv_devicename = 0x7f0a0081;
		public static final int tv_devname = 0x7f0a024b;
		public static final int tv_dingshi = 0x7f0a018f;
		public static final int tv_dingshi1 = 0x7f0a017e;
		public static final int tv_dir = 0x7f0a0233;
		public static final int tv_down_up = 0x7f0a0043;
		public static final int tv_elec = 0x7f0a0063;
		public static final int tv_email_left = 0x7f0a00ab;
		public static final int tv_email_right = 0x7f0a00ac;
		public static final int tv_false = 0x7f0a00e1;
		public static final int tv_fengli = 0x7f0a027f;
		public static final int tv_forgot = 0x7f0a0208;
		public static final int tv_forgot_psw = 0x7f0a0204;
		public static final int tv_friday = 0x7f0a00dc;
		public static final int tv_friend_desc = 0x7f0a01c4;
		public static final int tv_friend_name = 0x7f0a01ca;
		public static final int tv_friend_nickname = 0x7f0a01c3;
		public static final int tv_frienddetailxml_desc = 0x7f0a00ff;
		public static final int tv_frienddetailxml_kongkonghao = 0x7f0a0103;
		public static final int tv_frienddetailxml_kongkonghao2 = 0x7f0a0102;
		public static final int tv_frienddetailxml_nickname = 0x7f0a00fe;
		public static final int tv_function_info = 0x7f0a001c;
		public static final int tv_go_on = 0x7f0a033f;
		public static final int tv_group_name = 0x7f0a010c;
		public static final int tv_group_title = 0x7f0a0040;
		public static final int tv_index = 0x7f0a0277;
		public static final int tv_info_and_password = 0x7f0a02a5;
		public static final int tv_kongkonghao = 0x7f0a01c5;
		public static final int tv_last_mounth = 0x7f0a007d;
		public static final int tv_last_mounth_detail = 0x7f0a0082;
		public static final int tv_last_week = 0x7f0a007e;
		public static final int tv_last_week_detail = 0x7f0a0083;
		public static final int tv_late_time = 0x7f0a015e;
		public static final int tv_left = 0x7f0a0126;
		public static final int tv_list = 0x7f0a0307;
		public static final int tv_log_out = 0x7f0a02a9;
		public static final int tv_mark = 0x7f0a02aa;
		public static final int tv_mime = 0x7f0a030e;
		public static final int tv_mime_album = 0x7f0a033a;
		public static final int tv_model = 0x7f0a0230;
		public static final int tv_monday = 0x7f0a00d8;
		public static final int tv_moshi = 0x7f0a018a;
		public static final int tv_msg = 0x7f0a013c;
		public static final int tv_name = 0x7f0a007c;
		public static final int tv_name_left = 0x7f0a00a4;
		public static final int tv_name_right = 0x7f0a00a5;
		public static final int tv_new = 0x7f0a00d1;
		public static final int tv_nickname = 0x7f0a00f3;
		public static final int tv_notice = 0x7f0a02e4;
		public static final int tv_now = 0x7f0a0047;
		public static final int tv_online_medical = 0x7f0a00f7;
		public static final int tv_online_shopping = 0x7f0a00f9;
		public static final int tv_online_website = 0x7f0a00f8;
		public static final int tv_phone = 0x7f0a00d2;
		public static final int tv_phone_left = 0x7f0a00a8;
		public static final int tv_phone_right = 0x7f0a00a9;
		public static final int tv_position_left = 0x7f0a00b1;
		public static final int tv_position_right = 0x7f0a00b2;
		public static final int tv_power = 0x7f0a024a;
		public static final int tv_price_unit = 0x7f0a024c;
		public static final int tv_protect = 0x7f0a0213;
		public static final int tv_pwd = 0x7f0a01b5;
		public static final int tv_qiangfeng = 0x7f0a027d;
		public static final int tv_qingjing = 0x7f0a0192;
		public static final int tv_qingjing1 = 0x7f0a01d6;
		public static final int tv_quickly_identify = 0x7f0a02c3;
		public static final int tv_real_chat = 0x7f0a0066;
		public static final int tv_recycle = 0x7f0a014e;
		public static final int tv_refresh = 0x7f0a006f;
		public static final int tv_regist = 0x7f0a0206;
		public static final int tv_result = 0x7f0a00e5;
		public static final int tv_right = 0x7f0a0127;
		public static final int tv_rom_version = 0x7f0a02c7;
		public static final int tv_saturday = 0x7f0a00dd;
		public static final int tv_search = 0x7f0a0169;
		public static final int tv_section_two = 0x7f0a0318;
		public static final int tv_sence = 0x7f0a0269;
		public static final int tv_send = 0x7f0a01c6;
		public static final int tv_sendtime = 0x7f0a0094;
		public static final int tv_service = 0x7f0a02a7;
		public static final int tv_set_elec = 0x7f0a01bb;
		public static final int tv_setdevice_frequency = 0x7f0a002e;
		public static final int tv_setting = 0x7f0a003b;
		public static final int tv_seven_power = 0x7f0a01b9;
		public static final int tv_seven_price = 0x7f0a01b7;
		public static final int tv_share = 0x7f0a02c1;
		public static final int tv_show_update = 0x7f0a0089;
		public static final int tv_sort = 0x7f0a0133;
		public static final int tv_speed = 0x7f0a0231;
		public static final int tv_state = 0x7f0a0167;
		public static final int tv_statues_title = 0x7f0a021a;
		public static final int tv_status = 0x7f0a015d;
		public static final int tv_step = 0x7f0a01e2;
		public static final int tv_sub_title = 0x7f0a0086;
		public static final int tv_submit = 0x7f0a01b3;
		public static final int tv_sunday = 0x7f0a00d7;
		public static final int tv_switch_off = 0x7f0a0186;
		public static final int tv_switch_off1 = 0x7f0a013f;
		public static final int tv_switch_on = 0x7f0a0187;
		public static final int tv_switch_on1 = 0x7f0a0141;
		public static final int tv_system_msg_dot = 0x7f0a00f6;
		public static final int tv_talk = 0x7f0a0303;
		public static final int tv_temp = 0x7f0a00d0;
		public static final int tv_test_wx = 0x7f0a01fb;
		public static final int tv_thre_hold = 0x7f0a02c5;
		public static final int tv_threhold = 0x7f0a0049;
		public static final int tv_thursday = 0x7f0a00db;
		public static final int tv_time = 0x7f0a013b;
		public static final int tv_time_late = 0x7f0a0222;
		public static final int tv_time_long = 0x7f0a009c;
		public static final int tv_time_onetime = 0x7f0a0226;
		public static final int tv_time_quickly = 0x7f0a021e;
		public static final int tv_time_title = 0x7f0a0218;
		public static final int tv_title = 0x7f0a00cf;
		public static final int tv_title_t = 0x7f0a0041;
		public static final int tv_title_y = 0x7f0a0046;
		public static final int tv_todo = 0x7f0a026c;
		public static final int tv_top = 0x7f0a01e5;
		public static final int tv_tuesday = 0x7f0a00d9;
		public static final int tv_unit = 0x7f0a004c;
		public static final int tv_unread_msg_count = 0x7f0a013a;
		public static final int tv_up = 0x7f0a016e;
		public static final int tv_up_down = 0x7f0a0042;
		public static final int tv_up_title = 0x7f0a0242;
		public static final int tv_use_predict = 0x7f0a031c;
		public static final int tv_use_seven = 0x7f0a0315;
		public static final int tv_used = 0x7f0a0044;
		public static final int tv_version_current = 0x7f0a001a;
		public static final int tv_warn_info = 0x7f0a003e;
		public static final int tv_wednesday = 0x7f0a00da;
		public static final int tv_wendu = 0x7f0a018c;
		public static final int tv_wifi = 0x7f0a0166;
		public static final int tv_wifi_tips = 0x7f0a0247;
		public static final int tv_windoption = 0x7f0a0198;
		public static final int tv_windspeed = 0x7f0a0195;
		public static final int tv_yes = 0x7f0a00e0;
		public static final int tv_yesterday = 0x7f0a007f;
		public static final int tv_yesterday_detail = 0x7f0a0084;
		public static final int tv_zhileng = 0x7f0a027b;
		public static final int uhome_login = 0x7f0a0334;
		public static final int ukong_serial = 0x7f0a02bf;
		public static final int usedpower_item_lastday = 0x7f0a02fb;
		public static final int usedpower_item_lastmoth = 0x7f0a02f9;
		public static final int usedpower_item_lastweek = 0x7f0a02fa;
		public static final int usedpower_item_name = 0x7f0a02f8;
		public static final int vertical = 0x7f0a0013;
		public static final int view_elec_price_root = 0x7f0a02fc;
		public static final int view_line = 0x7f0a0183;
		public static final int view_line1 = 0x7f0a017a;
		public static final int view_timing_order = 0x7f0a0270;
		public static final int viewpager = 0x7f0a0050;
		public static final int viewpager_fragment_home_power = 0x7f0a00fb;
		public static final int vp_contains = 0x7f0a00c4;
		public static final int webview = 0x7f0a000d;
		public static final int welcom_iv = 0x7f0a0241;
		public static final int widget31 = 0x7f0a0252;
		public static final int wifi_checkbox = 0x7f0a0245;
		public static final int wv = 0x7f0a00e9;
		public static final int wv_mm = 0x7f0a00eb;
		public static final int wv_ss = 0x7f0a00ec;
		public static final int xlistview = 0x7f0a0170;
		public static final int xlistview_footer_content = 0x7f0a031f;
		public static final int xlistview_footer_hint_ready = 0x7f0a0322;
		public static final int xlistview_footer_hint_textview = 0x7f0a0323;
		public static final int xlistview_footer_load = 0x7f0a0320;
		public static final int xlistview_footer_loading = 0x7f0a0321;
		public static final int xlistview_header_arrow = 0x7f0a0328;
		public static final int xlistview_header_content = 0x7f0a0324;
		public static final int xlistview_header_hint_textview = 0x7f0a0326;
		public static final int xlistview_header_progressbar = 0x7f0a0329;
		public static final int xlistview_header_text = 0x7f0a0325;
		public static final int xlistview_header_time = 0x7f0a0327;
		public static final int yujian_edite = 0x7f0a00ee;
	}

	public static final class layout {
		public static final int activity_about_device_icon = 0x7f030000;
		public static final int activity_about_us = 0x7f030001;
		public static final int activity_bluetooth = 0x7f030002;
		public static final int activity_change_password = 0x7f030003;
		public static final int activity_change_phone = 0x7f0300c9;
		public static final int activity_child_textview = 0x7f030004;
		public static final int activity_complete_air_info = 0x7f030005;
		public static final int activity_elec_price_setting = 0x7f030006;
		public static final int activity_expandblelistview = 0x7f030007;
		public static final int activity_find_warn = 0x7f030008;
		public static final int activity_function_info = 0x7f030009;
		public static final int activity_group_textview = 0x7f03000a;
		public static final int activity_history_display = 0x7f03000b;
		public static final int activity_history_display_new = 0x7f03000c;
		public static final int activity_home_ = 0x7f03000d;
		public static final int activity_info_detail = 0x7f03000e;
		public static final int activity_infra_sort = 0x7f03000f;
		public static final int activity_layout_uhome_notice = 0x7f030010;
		public static final int activity_model_choice = 0x7f030011;
		public static final int activity_new_home = 0x7f030012;
		public static final int activity_scene_cycle = 0x7f030013;
		public static final int activity_server_init = 0x7f030014;
		public static final int activity_setmode = 0x7f030015;
		public static final int activity_setting = 0x7f030016;
		public static final int activity_setting_elec = 0x7f030017;
		public static final int activity_share = 0x7f030018;
		public static final int activity_sort_yongdian = 0x7f030019;
		public static final int activity_statistical = 0x7f03001a;
		public static final int activity_statistical_sort = 0x7f03001b;
		public static final int activity_system_msg = 0x7f03001c;
		public static final int activity_timing_order = 0x7f03001d;
		public static final int activity_uhome_active = 0x7f03001e;
		public static final int activity_web = 0x7f03001f;
		public static final int activity_wx_message = 0x7f030020;
		public static final int adddevicetype = 0x7f0300c1;
		public static final int adddevicetypeinfo = 0x7f0300c2;
		public static final int app_content_dialog = 0x7f030021;
		public static final int app_log_dialog = 0x7f030022;
		public static final int app_upgrade_dialog = 0x7f030023;
		public static final int app_upgrade_notice = 0x7f030024;
		public static final int bluetoothmain_item = 0x7f030025;
		public static final int bluetoothmainxml = 0x7f030026;
		public static final int chat_device = 0x7f030027;
		public static final int chatting_item_msg_text_left = 0x7f030028;
		public static final int chatting_item_msg_text_right = 0x7f030029;
		public static final int chattochakong = 0x7f03002a;
		public static final int contact_detail = 0x7f03002b;
		public static final int contactus = 0x7f03002c;
		public static final int contactus_item = 0x7f03002d;
		public static final int custom_facerelativelayout = 0x7f03002e;
		public static final int custom_facerelativelayout_device = 0x7f03002f;
		public static final int customprogressdialog = 0x7f030030;
		public static final int device_chat_middle_msg = 0x7f030031;
		public static final int deviceinfratype_item = 0x7f0300c4;
		public static final int devicetype3 = 0x7f0300ca;
		public static final int devicetype_item = 0x7f0300c3;
		public static final int dialog_bluetooth_notice = 0x7f030032;
		public static final int dialog_edit = 0x7f030033;
		public static final int dialog_edit_t = 0x7f030034;
		public static final int dialog_elec_price = 0x7f030035;
		public static final int dialog_late = 0x7f030036;
		public static final int dialog_listview = 0x7f030037;
		public static final int dialog_logout = 0x7f030038;
		public static final int dialog_moment = 0x7f030039;
		public static final int dialog_notice = 0x7f03003a;
		public static final int discovery = 0x7f03003b;
		public static final int edite = 0x7f03003c;
		public static final int fragment_home_list = 0x7f03003d;
		public static final int fragment_home_mine = 0x7f03003e;
		public static final int fragment_home_power = 0x7f03003f;
		public static final int fragment_home_talk = 0x7f030040;
		public static final int frienddetailxml = 0x7f030041;
		public static final int friendlist_item = 0x7f030042;
		public static final int friendlistxml = 0x7f030043;
		public static final int group_info = 0x7f030044;
		public static final int groupchatsettingxml = 0x7f030045;
		public static final int grouppersons_item = 0x7f030046;
		public static final int image_grid = 0x7f030047;
		public static final int item_elec_price = 0x7f030048;
		public static final int item_fac_service = 0x7f030049;
		public static final int item_face = 0x7f03004a;
		public static final int item_face_device = 0x7f03004b;
		public static final int item_gridview_add = 0x7f03004c;
		public static final int item_group = 0x7f03004d;
		public static final int item_guide_first_viewpager = 0x7f03004e;
		public static final int item_guide_for = 0x7f03004f;
		public static final int item_gv = 0x7f030050;
		public static final int item_home_contact = 0x7f030051;
		public static final int item_home_contact_add = 0x7f030052;
		public static final int item_home_contact_header = 0x7f030053;
		public static final int item_home_message = 0x7f030054;
		public static final int item_image_bucket = 0x7f030055;
		public static final int item_image_grid = 0x7f030056;
		public static final int item_model2 = 0x7f030057;
		public static final int item_new_friend = 0x7f030058;
		public static final int item_scene_sub = 0x7f030059;
		public static final int item_send_model = 0x7f03005a;
		public static final int item_settime_late = 0x7f03005b;
		public static final int item_setting_elec = 0x7f03005c;
		public static final int item_system_msg = 0x7f03005d;
		public static final int item_timing_order = 0x7f03005e;
		public static final int item_view_elec_price = 0x7f03005f;
		public static final int item_wifi = 0x7f030060;
		public static final int layout_add_family = 0x7f030061;
		public static final int layout_add_family_list = 0x7f030062;
		public static final int layout_add_friend_from_local = 0x7f030063;
		public static final int layout_add_group = 0x7f030064;
		public static final int layout_chat = 0x7f030065;
		public static final int layout_chat_add = 0x7f030066;
		public static final int layout_chat_detail = 0x7f030067;
		public static final int layout_chat_device = 0x7f030068;
		public static final int layout_common_head = 0x7f030069;
		public static final int layout_device_kg = 0x7f03006a;
		public static final int layout_device_kghw = 0x7f03006b;
		public static final int layout_device_kgkj = 0x7f03006c;
		public static final int layout_device_kgtv = 0x7f03006d;
		public static final int layout_empty_page = 0x7f03006e;
		public static final int layout_error_page = 0x7f03006f;
		public static final int layout_factory_service = 0x7f030070;
		public static final int layout_feedback = 0x7f030071;
		public static final int layout_forgot_psw = 0x7f030072;
		public static final int layout_fragment_home_power = 0x7f030073;
		public static final int layout_fragment_home_power_left = 0x7f030074;
		public static final int layout_fragment_home_power_right = 0x7f030075;
		public static final int layout_friend_info = 0x7f030076;
		public static final int layout_friend_mark = 0x7f030077;
		public static final int layout_group_chat = 0x7f030078;
		public static final int layout_guide_fragment_1 = 0x7f030079;
		public static final int layout_guide_fragment_2 = 0x7f03007a;
		public static final int layout_guide_fragment_3 = 0x7f03007b;
		public static final int layout_guide_fragment_3_3 = 0x7f03007c;
		public static final int layout_guide_fragment_4 = 0x7f03007d;
		public static final int layout_guide_fragment_first = 0x7f03007e;
		public static final int layout_guide_fragment_main = 0x7f03007f;
		public static final int layout_guide_fragment_second = 0x7f030080;
		public static final int layout_home2 = 0x7f0300bf;
		public static final int layout_home_section1 = 0x7f030081;
		public static final int layout_home_section3 = 0x7f030082;
		public static final int layout_infra_indentify_quickly = 0x7f030083;
		public static final int layout_login = 0x7f030084;
		public static final int layout_login_trans = 0x7f0300c0;
		public static final int layout_login_uhome = 0x7f030085;
		public static final int layout_mime_album = 0x7f0300c5;
		public static final int layout_mime_album_detail = 0x7f0300c7;
		public static final int layout_mime_album_header = 0x7f0300c6;
		public static final int layout_notice_timing = 0x7f030086;
		public static final int layout_regist = 0x7f030087;
		public static final int layout_setting2 = 0x7f030088;
		public static final int layout_setting_time = 0x7f030089;
		public static final int layout_setting_time_01 = 0x7f03008a;
		public static final int layout_setting_time_kg = 0x7f03008b;
		public static final int layout_setting_time_kghw = 0x7f03008c;
		public static final int layout_setting_time_kgkj = 0x7f03008d;
		public static final int layout_statistical = 0x7f03008e;
		public static final int layout_thrust_control = 0x7f0300be;
		public static final int layout_tongji_dianliang = 0x7f03008f;
		public static final int layout_welcome = 0x7f030090;
		public static final int layout_wifi_setting = 0x7f030091;
		public static final int line1 = 0x7f030092;
		public static final int line1_white = 0x7f030093;
		public static final int line2 = 0x7f030094;
		public static final int list_item_barchart = 0x7f030095;
		public static final int list_item_linechart = 0x7f030096;
		public static final int list_photo = 0x7f030097;
		public static final int listview = 0x7f030098;
		public static final int main = 0x7f030099;
		public static final int model2xml = 0x7f03009a;
		public static final int model2xml_item = 0x7f03009b;
		public static final int model_clock_fragment = 0x7f03009c;
		public static final int model_ev = 0x7f03009d;
		public static final int model_scence_fragment = 0x7f03009e;
		public static final int modelxml = 0x7f03009f;
		public static final int modelxml_item = 0x7f0300a0;
		public static final int new_test = 0x7f0300a1;
		public static final int notify_layout = 0x7f0300a2;
		public static final int overlay = 0x7f0300a3;
		public static final int pop_chat_modle = 0x7f0300a4;
		public static final int pop_chat_temp = 0x7f0300a5;
		public static final int pop_chat_windoption = 0x7f0300a6;
		public static final int pop_chat_windspeed = 0x7f0300a7;
		public static final int pop_wheelview = 0x7f0300a8;
		public static final int progress_dialog = 0x7f0300a9;
		public static final int pw_add = 0x7f0300aa;
		public static final int pw_more = 0x7f0300ab;
		public static final int pw_more_album = 0x7f0300c8;
		public static final int pw_more_friend = 0x7f0300ac;
		public static final int setdevice = 0x7f0300ad;
		public static final int single_chat_device_setting = 0x7f0300ae;
		public static final int singlechatsetting = 0x7f0300af;
		public static final int time_picker_custom_day = 0x7f0300b0;
		public static final int timing = 0x7f0300b1;
		public static final int timing_item = 0x7f0300b2;
		public static final int timingxml = 0x7f0300b3;
		public static final int title_layout2 = 0x7f0300b4;
		public static final int usedpower_item = 0x7f0300b5;
		public static final int view_elec_price = 0x7f0300b6;
		public static final int view_empty = 0x7f0300b7;
		public static final int view_fragment_home_power = 0x7f0300b8;
		public static final int view_home_navgation = 0x7f0300b9;
		public static final int view_home_top = 0x7f0300ba;
		public static final int view_loading = 0x7f0300bb;
		public static final int xlistview_footer = 0x7f0300bc;
		public static final int xlistview_header = 0x7f0300bd;
	}

	public static final class menu {
		public static final int main = 0x7f0c0000;
		public static final int main_menu = 0x7f0c0001;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
	}

	public static final class xml {
		public static final int file_paths = 0x7f0d0000;
	}

	public static final class string {
		public static final int _TV = 0x7f08005d;
		public static final int _about_us = 0x7f080063;
		public static final int _active_code_error = 0x7f080096;
		public static final int _add_device = 0x7f08009d;
		public static final int _add_family = 0x7f080067;
		public static final int _airCondition = 0x7f08005e;
		public static final int _app_title_mime = 0x7f080041;
		public static final int _auto = 0x7f08005b;
		public static final int _bluetooth = 0x7f080079;
		public static final int _buy_date = 0x7f080072;
		public static final int _cancle_repeate = 0x7f080084;
		public static final int _change = 0x7f08004b;
		public static final int _change_psw = 0x7f080089;
		public static final int _channelMinus = 0x7f080057;
		public static final int _channelPlus = 0x7f080056;
		public static final int _check_code_error = 0x7f080095;
		public static final int _check_qrcode = 0x7f080094;
		public static final int _checking_code = 0x7f08008a;
		public static final int _clear = 0x7f080061;
		public static final int _close = 0x7f080044;
		public static final int _close_device = 0x7f080077;
		public static final int _complete = 0x7f08003e;
		public static final int _contact_us = 0x7f080065;
		public static final int _custom = 0x7f080081;
		public static final int _delete = 0x7f080048;
		public static final int _device_brand = 0x7f080070;
		public static final int _device_info = 0x7f080093;
		public static final int _device_name = 0x7f08006e;
		public static final int _device_seria = 0x7f080071;
		public static final int _device_type = 0x7f08006c;
		public static final int _device_type_chakong = 0x7f08006d;
		public static final int _exchange = 0x7f080054;
		public static final int _execute = 0x7f080049;
		public static final int _execute_one = 0x7f080083;
		public static final int _get_auth = 0x7f08008b;
		public static final int _hold_on = 0x7f08000b;
		public static final int _home_power_title_clear = 0x7f08008d;
		public static final int _home_power_title_health = 0x7f080090;
		public static final int _home_title_use_power = 0x7f08008e;
		public static final int _home_title_use_predict = 0x7f080043;
		public static final int _home_title_use_seven = 0x7f080042;
		public static final int _home_title_use_sort = 0x7f08008f;
		public static final int _immediately = 0x7f080073;
		public static final int _infra_type = 0x7f08006f;
		public static final int _late = 0x7f080074;
		public static final int _left_new_psw = 0x7f080080;
		public static final int _left_phone = 0x7f08007e;
		public static final int _left_verify = 0x7f08007f;
		public static final int _login = 0x7f080040;
		public static final int _logout = 0x7f080066;
		public static final int _manufacturer_service = 0x7f080064;
		public static final int _menu_info = 0x7f080062;
		public static final int _model = 0x7f08004f;
		public static final int _moment = 0x7f080075;
		public static final int _newFriend = 0x7f080046;
		public static final int _next = 0x7f080078;
		public static final int _no_elec_notice = 0x7f08009f;
		public static final int _notice_error_phone = 0x7f080099;
		public static final int _notice_out_or_in = 0x7f080085;
		public static final int _open = 0x7f080045;
		public static final int _openAndClose = 0x7f080053;
		public static final int _open_device = 0x7f080076;
		public static final int _power = 0x7f08004e;
		public static final int _qrcode_text = 0x7f08006a;
		public static final int _quick_notice = 0x7f08009e;
		public static final int _rbutton = 0x7f08006b;
		public static final int _remove_device = 0x7f08009c;
		public static final int _repeate = 0x7f080082;
		public static final int _request_time_out = 0x7f08000a;
		public static final int _save = 0x7f080092;
		public static final int _saveScence = 0x7f08004a;
		public static final int _sence = 0x7f080087;
		public static final int _send = 0x7f080060;
		public static final int _seria_num = 0x7f08009a;
		public static final int _setting = 0x7f080086;
		public static final int _share_to_email = 0x7f080069;
		public static final int _share_to_wx = 0x7f080068;
		public static final int _silence = 0x7f080055;
		public static final int _sleep = 0x7f08005c;
		public static final int _socket = 0x7f08005f;
		public static final int _startOrStop = 0x7f08005a;
		public static final int _step = 0x7f08007d;
		public static final int _str_open = 0x7f08004c;
		public static final int _submit = 0x7f08008c;
		public static final int _system = 0x7f080047;
		public static final int _system_msg = 0x7f080091;
		public static final int _temperature = 0x7f080050;
		public static final int _timing = 0x7f08004d;
		public static final int _todo = 0x7f080088;
		public static final int _version_check = 0x7f08009b;
		public static final int _voiceMinus = 0x7f080059;
		public static final int _voicePlus = 0x7f080058;
		public static final int _wifi_psw_notice = 0x7f08007c;
		public static final int _windDir = 0x7f080052;
		public static final int _windSpeed = 0x7f080051;
		public static final int _words_open_and_ = 0x7f080098;
		public static final int _words_open_and_close = 0x7f080097;
		public static final int action_settings = 0x7f080006;
		public static final int app_name = 0x7f080005;
		public static final int b_phone = 0x7f080037;
		public static final int b_reson_1 = 0x7f080039;
		public static final int b_reson_2 = 0x7f08003b;
		public static final int b_reson_3 = 0x7f08003d;
		public static final int b_stitle = 0x7f080036;
		public static final int b_title_1 = 0x7f080038;
		public static final int b_title_2 = 0x7f08003a;
		public static final int b_title_3 = 0x7f08003c;
		public static final int desc_one = 0x7f080034;
		public static final int desc_two = 0x7f080035;
		public static final int dialog_read_from_dir = 0x7f080032;
		public static final int dialog_title_dir = 0x7f080004;
		public static final int dialog_title_late = 0x7f080000;
		public static final int dialog_title_model = 0x7f080001;
		public static final int dialog_title_speed = 0x7f080003;
		public static final int dialog_title_temp = 0x7f080002;
		public static final int forgot_psw = 0x7f080016;
		public static final int guide_fir_notice = 0x7f08003f;
		public static final int loading_wrong = 0x7f080015;
		public static final int network_is_not_available = 0x7f080007;
		public static final int network_is_not_work = 0x7f080008;
		public static final int network_is_not_work_well = 0x7f080009;
		public static final int no_more_data = 0x7f080013;
		public static final int notice_timing = 0x7f08001e;
		public static final int scan_text = 0x7f080014;
		public static final int text_contact = 0x7f080019;
		public static final int text_disc = 0x7f080017;
		public static final int text_electricity_statistics = 0x7f08001a;
		public static final int text_message = 0x7f080018;
		public static final int text_predict = 0x7f08001d;
		public static final int text_rank = 0x7f08001c;
		public static final int text_save_electricity = 0x7f08001b;
		public static final int uhome_notice = 0x7f080033;
		public static final int uhome_regist_sub_title = 0x7f08001f;
		public static final int wifi_name = 0x7f08007a;
		public static final int wifi_psw = 0x7f08007b;
		public static final int wifi_security_eap = 0x7f080031;
		public static final int wifi_security_none = 0x7f08002b;
		public static final int wifi_security_psk_generic = 0x7f080030;
		public static final int wifi_security_short_eap = 0x7f08002a;
		public static final int wifi_security_short_psk_generic = 0x7f080029;
		public static final int wifi_security_short_wep = 0x7f080025;
		public static final int wifi_security_short_wpa = 0x7f080026;
		public static final int wifi_security_short_wpa2 = 0x7f080027;
		public static final int wifi_security_short_wpa_wpa2 = 0x7f080028;
		public static final int wifi_security_wep = 0x7f08002c;
		public static final int wifi_security_wpa = 0x7f08002d;
		public static final int wifi_security_wpa2 = 0x7f08002e;
		public static final int wifi_security_wpa_wpa2 = 0x7f08002f;
		public static final int wifi_state_disabled = 0x7f080021;
		public static final int wifi_state_disabling = 0x7f080020;
		public static final int wifi_state_enabled = 0x7f080023;
		public static final int wifi_state_enabling = 0x7f080022;
		public static final int wifi_state_unknown = 0x7f080024;
		public static final int wifi_tips = 0x7f0800a0;
		public static final int xlistview_footer_hint_normal = 0x7f080010;
		public static final int xlistview_footer_hint_ready = 0x7f080011;
		public static final int xlistview_footer_loading = 0x7f080012;
		public static final int xlistview_header_hint_loading = 0x7f08000e;
		public static final int xlistview_header_hint_normal = 0x7f08000c;
		public static final int xlistview_header_hint_ready = 0x7f08000d;
		public static final int xlistview_header_last_time = 0x7f08000f;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0001;
		public static final int AppTheme = 0x7f0b0004;

		public static final int AppThemeOne = 0x7f0b0002;
		public static final int AppThemeSwipeback = 0x7f0b0003;
		public static final int AppTransluent = 0x7f0b0000;
		public static final int CustomDialog = 0x7f0b0012;
		public static final int CustomDialogTheme = 0x7f0b0006;
		public static final int CustomProgressDialog = 0x7f0b0013;
		public static final int LV_Theme_Button = 0x7f0b0014;
		public static final int Theme_dialog = 0x7f0b000f;
		public static final int button_style_10dp = 0x7f0b0024;
		public static final int button_style_6dp = 0x7f0b0023;
		public static final int centerDialogDisplayStyle = 0x7f0b000d;
		public static final int changepsw_left_text = 0x7f0b0022;
		public static final int chat_content_date_style = 0x7f0b0008;
		public static final int chat_text_date_style = 0x7f0b0009;
		public static final int common_title = 0x7f0b0025;
		public static final int dialog = 0x7f0b0007;
		public static final int displayStyle = 0x7f0b000a;
		public static final int home_radio_button = 0x7f0b000e;
		public static final int leftDialogDisplayStyle = 0x7f0b000b;
		public static final int progress_upgrade = 0x7f0b0010;
		public static final int setdevice_left_text = 0x7f0b001e;
		public static final int settime_left_text = 0x7f0b001f;
		public static final int settime_right_text = 0x7f0b0020;
		public static final int style_history_arrow_down = 0x7f0b0015;
		public static final int style_history_arrow_up = 0x7f0b0016;
		public static final int text_base = 0x7f0b0017;
		public static final int text_bt = 0x7f0b0026;
		public static final int text_font_large = 0x7f0b0019;
		public static final int text_font_larger = 0x7f0b0018;
		public static final int text_font_normal = 0x7f0b001a;
		public static final int text_font_small = 0x7f0b001b;
		public static final int text_font_smaller = 0x7f0b001c;
		public static final int text_left_size = 0x7f0b0021;
		public static final int text_menu_home = 0x7f0b001d;
		public static final int topDialogDisplayStyle = 0x7f0b000c;
		public static final int widget_gender_switch = 0x7f0b0011;
		public static final int windowAnimation = 0x7f0b0005;
	}

	public static final class styleable {
		/** Attributes that can be used with a AbstractWheelView. */
		public static final int[] AbstractWheelView = { 0x7f010045, 0x7f010046, 0x7f010047,
				0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d };
		/** These are the XML attributes that are valid for this {@link #AbstractWheelView} array. */
		public static final int AbstractWheelView_isAllVisible = 0x00000001;
		/**
		 * This symbol defines the index of a specific attribute in the AttributeSets attribute
		 * list.
		 */
		public static final int AbstractWheelView_visibleItems = 0;
		/** Offset of items in wheel in percents. */
		public static final int AbstractWheelView_itemOffsetPercent = 2;
		/** Item padding. */
		public static final int AbstractWheelView_itemsPadding = 3;
		public static final int AbstractWheelView_selectionDivider = 6;
		public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
		public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
		public static final int AbstractWheelView_itemsDimmedAlpha = 7;
		public static final int AbstractWheelView_isCyclic = 8;
		/**
		 * Attributes that can be declared on a AutofitTextView.
		 * 
		 * @see #AutofitTextView_minTextSize
		 * @see #AutofitTextView_precision
		 * @see #AutofitTextView_sizeToFit
		 */
		public static final int[] AutofitTextView = { 0x7f010021, 0x7f010022, 0x7f010023 };
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#minTextSize} attribute's value can be
		 * found in the {@link #AutofitTextView} array.
		 * </p>
		 * 
		 * @attr 最小字体大小
		 */
		public static final int AutofitTextView_minTextSize = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#precision} attribute's value can be
		 * found in the {@link #AutofitTextView} array.
		 * </p>
		 * 
		 * @attr 精度，也就是字体大小的间隔
		 */
		public static final int AutofitTextView_precision = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#sizeToFit} attribute's value can be
		 * found in the {@link #AutofitTextView} array.
		 * </p>
		 * 
		 * @attr 是否启用
		 */
		public static final int AutofitTextView_sizeToFit = 2;
		/** Attributes that can be used with a BoundProgressView. */
		public static final int[] BoundProgressView = { 0x7f01001d, 0x7f01001e, 0x7f01001f,
				0x7f010020 };

		/**
		 * This symbol defines the index of a specific attribute in the AttributeSets attribute
		 * list.
		 */
		public static final int BoundProgressView_hor_line_width = 0x00000000;
		public static final int BoundProgressView_circle_radius = 1;
		/**
		 * 高度
		 */
		public static final int BoundProgressView_pro_height = 2;

		public static final int BoundProgressView_stroke_width = 3;
		/** Attributes used by the CircularProgressButton view. */
		public static final int[] CircularProgressButton = { 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b };

		public static final int CircularProgressButton_cpb_colorIndicator = 8;

		public static final int CircularProgressButton_cpb_colorIndicatorBackground = 9;
		// 过程中颜色
		public static final int CircularProgressButton_cpb_colorProgress = 7;

		public static final int CircularProgressButton_cpb_cornerRadius = 12;

		public static final int CircularProgressButton_cpb_iconComplete = 11;

		public static final int CircularProgressButton_cpb_iconError = 10;

		public static final int CircularProgressButton_cpb_paddingProgress = 13;

		public static final int CircularProgressButton_cpb_selectorComplete = 1;

		public static final int CircularProgressButton_cpb_selectorError = 2;

		public static final int CircularProgressButton_cpb_selectorIdle = 0;

		public static final int CircularProgressButton_cpb_textComplete = 3;

		public static final int CircularProgressButton_cpb_textError = 5;

		public static final int CircularProgressButton_cpb_textIdle = 4;

		public static final int CircularProgressButton_cpb_textProgress = 6;
		/**
		 * Attributes that can be used with a FButton.
		 * 
		 * @see #FButton_buttonColor
		 * @see #FButton_cornerRadius
		 * @see #FButton_shadowColor
		 * @see #FButton_shadowEnabled
		 * @see #FButton_shadowHeight
		 */
		public static final int[] FButton = { 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
				0x7f01003d };
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#buttonColor} attribute's value can
		 * be found in the {@link #FButton} array.
		 * </p>
		 */
		public static final int FButton_buttonColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#cornerRadius} attribute's value can
		 * be found in the {@link #FButton} array.
		 * </p>
		 */
		public static final int FButton_cornerRadius = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#shadowColor} attribute's value can
		 * be found in the {@link #FButton} array.
		 * </p>
		 */
		public static final int FButton_shadowColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#shadowEnabled} attribute's value can
		 * be found in the {@link #FButton} array.
		 * </p>
		 */
		public static final int FButton_shadowEnabled = 0;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#shadowHeight} attribute's value can
		 * be found in the {@link #FButton} array.
		 * </p>
		 */
		public static final int FButton_shadowHeight = 3;
		/** Attributes that can be used with a HistoryShowPowerView. */
		public static final int[] HistoryShowPowerView = { 0x7f01001c };

		/**
		 * This symbol defines the index of a specific attribute in the AttributeSets attribute
		 * list.
		 */
		public static final int HistoryShowPowerView_historyshowpower_color = 0x00000000;
		/** Attributes that can be used with a LineView. */
		public static final int[] LineView = { 0x7f010000 };

		/**
		 * This symbol defined the index of a specific item in the AttributeSets attribute list.
		 */
		public static final int LineView_line_color = 0x00000000;
		/**
		 * Attributes that can be used with a NetWorkImageView.
		 * 
		 * @see #NetWorkImageView_isShowRoundCorner
		 * @see #NetWorkImageView_roundHeight
		 * @see #NetWorkImageView_roundWidth
		 */
		public static final int[] NetWorkImageView = { 0x7f010001, 0x7f010002, 0x7f010003 };

		/**
		 * This symbol defined the index of a specific item in the AttributeSets attribute list.
		 */
		public static final int NetWorkImageView_isShowRoundCorner = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#roundHeight}
		 * attribute's value can be found in the {@link #NetWorkImageView} array.
		 * </p>
		 */
		public static final int NetWorkImageView_roundHeight = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#roundWidth}
		 * attribute's value can be found in the {@link #NetWorkImageView} array.
		 * </p>
		 */
		public static final int NetWorkImageView_roundWidth = 0;
		/** Attributes that can be used with a NetWorkImageView2. */
		public static final int[] NetWorkImageView2 = { 0x7f010004, 0x7f010005, 0x7f010006 };

		/**
		 * This symbol defined the index of a specific item in the AttributeSets attribute list.
		 */
		public static final int NetWorkImageView2_isShowRoundCorner2 = 2;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#roundHeight2}
		 * attribute's value can be found in the {@link #NetWorkImageView2} array.
		 * </p>
		 */
		public static final int NetWorkImageView2_roundHeight2 = 1;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#roundWidth2}
		 * attribute's value can be found in the {@link #NetWorkImageView2} array.
		 * </p>
		 */
		public static final int NetWorkImageView2_roundWidth2 = 0;
		/** Attributes that can be used with a RippleBackground. */
		public static final int[] RippleBackground = { 0x7f010007, 0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d };

		/** Attribute for setting the default ripple color. */
		public static final int RippleBackground_rb_color = 0x00000000;
		/** Attribute for setting the default ripple animation duration. */
		public static final int RippleBackground_rb_duration = 3;
		/** Attribute for setting the default ripple radius. */
		public static final int RippleBackground_rb_radius = 2;
		public static final int RippleBackground_rb_rippleAmount = 4;
		/**
		 * <p>
		 * This symbol is the offset where the {@link com.galdarix.uhome.ukong.R.attr#rb_scale} attribute's value can be
		 * found in the {@link #RippleBackground} array.
		 * </p>
		 */
		public static final int RippleBackground_rb_scale = 5;
		/** Attribute for setting the default ripple stroke width. */
		public static final int RippleBackground_rb_strokeWidth = 1;
		public static final int RippleBackground_rb_type = 6;
		/**
		 * Attributes that can be used with a SegmentControl.
		 * 
		 * @see #SegmentControl_android_textSize
		 * @see #SegmentControl_sc_colors
		 * @see #SegmentControl_sc_cornerRadius
		 * @see #SegmentControl_sc_direction
		 * @see #SegmentControl_sc_gaps
		 * @see #SegmentControl_sc_horizonGap
		 * @see #SegmentControl_sc_texts
		 * @see #SegmentControl_sc_verticalGap
		 */
		public static final int[] SegmentControl = { 0x01010095, 0x7f01003e, 0x7f01003f,
				0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044 };
		/** Standard Android textSize attribute. */
		public static final int SegmentControl_android_textSize = 0x00000000;
		public static final int SegmentControl_sc_colors = 2;
		public static final int SegmentControl_sc_cornerRadius = 1;
		public static final int SegmentControl_sc_direction = 4;
		public static final int SegmentControl_sc_gaps = 5;
		/** This symbol defined the index of a specific item in the AttributeSets attribute list. */
		public static final int SegmentControl_sc_horizonGap = 6;
		/** This symbol defined the index of a specific item in the AttributeSets attribute list. */
		public static final int SegmentControl_sc_texts = 3;
		public static final int SegmentControl_sc_verticalGap = 7;
		/**
		 * Attributes that can be used with a WheelHorizontalView.
		 * 
		 * @see #WheelHorizontalView_selectionDividerWidth
		 */
		public static final int[] WheelHorizontalView = { 0x7f01004f };
		/**
		 * Attributes that can be used with a WheelVerticalView.
		 * 
		 * @see #WheelVerticalView_selectionDividerHeight
		 */
		public static final int[] WheelVerticalView = { 0x7f01004e };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.galdarix.uhome.ukong.R.attr#selectionDividerWidth}
		 * attribute's value can be found in the {@link #WheelHorizontalView} array.
		 * </p>
		 */
		public static final int WheelHorizontalView_selectionDividerWidth = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.galdarix.uhome.ukong.R.attr#selectionDividerHeight}
		 * attribute's value can be found in the {@link #WheelVerticalView} array.
		 * </p>
		 */
		public static final int WheelVerticalView_selectionDividerHeight = 0;

	}
}
