/*
 * Holds one int constant per drawable resource, so code can name a drawable by a field instead of
 * a raw number when it does a resource lookup. There are no methods or mutable state, only static
 * final fields. These are compile-time constants, so Java copies each value into every class that
 * reads it; if a value here changes, a caller sees the new value only after it is recompiled too.
 */
package app.core;

/**
 * Drawable资源的id。
 */
public final class DrawableIds {
	/**
	 * Every value in this class has 0x7f06 as its upper sixteen bits and differs only in the lower
	 * sixteen. A drawable id can therefore be told apart from a StringIds id by its upper half
	 * alone. For example, this one is 0x7f060001, with low part 1.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f060001;
	public static final int abc_action_bar_item_background_material = 0x7f060002;
	public static final int abc_btn_borderless_material = 0x7f060003;
	public static final int abc_btn_check_material = 0x7f060004;
	/**
	 * This animated form is its own id, 0x7f060005, placed right after the plain form at
	 * 0x7f060004. Choosing one field or the other picks a different drawable, not a mode of the
	 * same one.
	 */
	public static final int abc_btn_check_material_anim = 0x7f060005;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f060006;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f060007;
	public static final int abc_btn_colored_material = 0x7f060008;
	public static final int abc_btn_default_mtrl_shape = 0x7f060009;
	public static final int abc_btn_radio_material = 0x7f06000a;
	public static final int abc_btn_radio_material_anim = 0x7f06000b;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f06000c;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f06000d;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f06000e;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f06000f;
	public static final int abc_cab_background_internal_bg = 0x7f060010;
	public static final int abc_cab_background_top_material = 0x7f060011;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f060012;
	public static final int abc_control_background_material = 0x7f060013;
	public static final int abc_dialog_material_background = 0x7f060014;
	public static final int abc_edit_text_material = 0x7f060015;
	public static final int abc_ic_ab_back_material = 0x7f060016;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f060017;
	public static final int abc_ic_clear_material = 0x7f060018;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f060019;
	public static final int abc_ic_go_search_api_material = 0x7f06001a;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f06001b;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f06001c;
	public static final int abc_ic_menu_overflow_material = 0x7f06001d;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f06001e;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f06001f;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f060020;
	public static final int abc_ic_search_api_material = 0x7f060021;
	public static final int abc_ic_star_black_16dp = 0x7f060022;
	public static final int abc_ic_star_black_36dp = 0x7f060023;
	public static final int abc_ic_star_black_48dp = 0x7f060024;
	public static final int abc_ic_star_half_black_16dp = 0x7f060025;
	public static final int abc_ic_star_half_black_36dp = 0x7f060026;
	public static final int abc_ic_star_half_black_48dp = 0x7f060027;
	public static final int abc_ic_voice_search_api_material = 0x7f060028;
	public static final int abc_item_background_holo_dark = 0x7f060029;
	public static final int abc_item_background_holo_light = 0x7f06002a;
	public static final int abc_list_divider_material = 0x7f06002b;
	public static final int abc_list_divider_mtrl_alpha = 0x7f06002c;
	public static final int abc_list_focused_holo = 0x7f06002d;
	public static final int abc_list_longpressed_holo = 0x7f06002e;
	public static final int abc_list_pressed_holo_dark = 0x7f06002f;
	public static final int abc_list_pressed_holo_light = 0x7f060030;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f060031;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f060032;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f060033;
	public static final int abc_list_selector_disabled_holo_light = 0x7f060034;
	public static final int abc_list_selector_holo_dark = 0x7f060035;
	public static final int abc_list_selector_holo_light = 0x7f060036;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f060037;
	public static final int abc_popup_background_mtrl_mult = 0x7f060038;
	public static final int abc_ratingbar_indicator_material = 0x7f060039;
	public static final int abc_ratingbar_material = 0x7f06003a;
	public static final int abc_ratingbar_small_material = 0x7f06003b;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f06003c;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f06003d;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f06003e;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f06003f;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f060040;
	public static final int abc_seekbar_thumb_material = 0x7f060041;
	public static final int abc_seekbar_tick_mark_material = 0x7f060042;
	public static final int abc_seekbar_track_material = 0x7f060043;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f060044;
	public static final int abc_spinner_textfield_background_material = 0x7f060045;
	public static final int abc_switch_thumb_material = 0x7f060046;
	public static final int abc_switch_track_mtrl_alpha = 0x7f060047;
	public static final int abc_tab_indicator_material = 0x7f060048;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f060049;
	public static final int abc_text_cursor_material = 0x7f06004a;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f06004b;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f06004c;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f06004d;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f06004e;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f06004f;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f060050;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f060051;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f060052;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f060053;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f060054;
	public static final int abc_textfield_search_material = 0x7f060055;
	public static final int abc_vector_test = 0x7f060056;
	/**
	 * The values run with no gap from 0x7f060001 up to abc_vector_test at 0x7f060056, then resume
	 * at 0x7f06005a. No constant here has a low part of 0x57, 0x58 or 0x59.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f06005a;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f06005b;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f06005c;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f06005d;
	public static final int btn_radio_off_mtrl = 0x7f06005e;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f06005f;
	public static final int btn_radio_on_mtrl = 0x7f060060;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f060061;
	/**
	 * The values jump here from 0x61 to 0x76. They stay in ascending order but are not dense, so
	 * an id cannot be found by adding one to its neighbour's.
	 */
	public static final int icon_share = 0x7f060076;
	/**
	 * The velnoza_ entries, velnoza_loading among them, fill 0x79 through 0x82 with no gap: ten
	 * ids in all.
	 */
	public static final int velnoza_arrow_back = 0x7f060079;
	public static final int velnoza_dialog_btn = 0x7f06007a;
	public static final int velnoza_feed_back_edit = 0x7f06007b;
	public static final int velnoza_item_arrow = 0x7f06007c;
	/**
	 * The checked and unchecked forms are two separate ids, 0x7f06007d and 0x7f06007e, not one id
	 * with two states. Code that shows both must switch between the two values itself.
	 */
	public static final int velnoza_item_icon_check = 0x7f06007d;
	public static final int velnoza_item_icon_uncheck = 0x7f06007e;
	/**
	 * This shares its name with StringIds.velnoza_loading but not its value. The type byte keeps
	 * the two apart: 0x7f06007f here and 0x7f0d007c there. Passing one to a lookup that expects
	 * the other type makes that lookup fail.
	 */
	public static final int velnoza_loading = 0x7f06007f;
	/**
	 * The two pay icons sit next to each other at 0x80 and 0x81, with velnoza_pay_mode_check at
	 * 0x82 directly after them.
	 */
	public static final int velnoza_pay_icon_alipay = 0x7f060080;
	public static final int velnoza_pay_icon_wechat = 0x7f060081;
	public static final int velnoza_pay_mode_check = 0x7f060082;
	/**
	 * Fields are declared in order of value, not of name, which is why the notification_ entries
	 * come after the velnoza_ ones. This run of twelve ids fills 0x8d through 0x98 with no gap.
	 */
	public static final int notification_action_background = 0x7f06008d;
	public static final int notification_bg = 0x7f06008e;
	public static final int notification_bg_low = 0x7f06008f;
	public static final int notification_bg_low_normal = 0x7f060090;
	public static final int notification_bg_low_pressed = 0x7f060091;
	public static final int notification_bg_normal = 0x7f060092;
	public static final int notification_bg_normal_pressed = 0x7f060093;
	public static final int notification_icon_background = 0x7f060094;
	public static final int notification_template_icon_bg = 0x7f060095;
	public static final int notification_template_icon_low_bg = 0x7f060096;
	public static final int notification_tile_bg = 0x7f060097;
	public static final int notify_panel_notification_icon_bg = 0x7f060098;
	/**
	 * The two tooltip frames hold the highest values in the class, 0x7f0600a4 and 0x7f0600a5,
	 * after a gap that starts above 0x98.
	 */
	public static final int tooltip_frame_dark = 0x7f0600a4;
	public static final int tooltip_frame_light = 0x7f0600a5;
}
