/*
 * Holds one int constant per string resource, so code can name a string by a field instead of a
 * raw number when it does a resource lookup. There are no methods or mutable state, only static
 * final fields, declared in ascending order of value, and each is a compile-time constant that
 * Java copies into every class reading it.
 */
package app.core;

/**
 * String资源的id。
 */
public final class StringIds {
	/**
	 * Every value in this class has 0x7f0d as its upper sixteen bits. Unlike DrawableIds, whose
	 * first low part is 0x0001, the low parts here start at 0x0000.
	 */
	public static final int abc_action_bar_home_description = 0x7f0d0000;
	public static final int abc_action_bar_up_description = 0x7f0d0001;
	public static final int abc_action_menu_overflow_description = 0x7f0d0002;
	public static final int abc_action_mode_done = 0x7f0d0003;
	public static final int abc_activity_chooser_view_see_all = 0x7f0d0004;
	public static final int abc_activitychooserview_choose_application = 0x7f0d0005;
	public static final int abc_capital_off = 0x7f0d0006;
	public static final int abc_capital_on = 0x7f0d0007;
	public static final int abc_menu_alt_shortcut_label = 0x7f0d0008;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f0d0009;
	public static final int abc_menu_delete_shortcut_label = 0x7f0d000a;
	public static final int abc_menu_enter_shortcut_label = 0x7f0d000b;
	public static final int abc_menu_function_shortcut_label = 0x7f0d000c;
	public static final int abc_menu_meta_shortcut_label = 0x7f0d000d;
	public static final int abc_menu_shift_shortcut_label = 0x7f0d000e;
	public static final int abc_menu_space_shortcut_label = 0x7f0d000f;
	public static final int abc_menu_sym_shortcut_label = 0x7f0d0010;
	public static final int abc_prepend_shortcut_label = 0x7f0d0011;
	public static final int abc_search_hint = 0x7f0d0012;
	public static final int abc_searchview_description_clear = 0x7f0d0013;
	public static final int abc_searchview_description_query = 0x7f0d0014;
	public static final int abc_searchview_description_search = 0x7f0d0015;
	public static final int abc_searchview_description_submit = 0x7f0d0016;
	public static final int abc_searchview_description_voice = 0x7f0d0017;
	public static final int abc_shareactionprovider_share_with = 0x7f0d0018;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0d0019;
	public static final int abc_toolbar_collapse_description = 0x7f0d001a;
	/**
	 * The values jump from 0x1a to 0x1e here, so the low parts 0x1b to 0x1d have no constant in
	 * this class.
	 */
	public static final int alipay = 0x7f0d001e;
	/**
	 * The velnoza_ strings run with no gap from 0x68 to 0x8e: thirty-nine ids, one for each field
	 * through velnoza_web_link.
	 */
	public static final int velnoza_announce = 0x7f0d0068;
	public static final int velnoza_app_update = 0x7f0d0069;
	public static final int velnoza_building = 0x7f0d006a;
	public static final int velnoza_cancel = 0x7f0d006b;
	public static final int velnoza_cancel_and_exit = 0x7f0d006c;
	public static final int velnoza_donate = 0x7f0d006d;
	public static final int velnoza_donate_description = 0x7f0d006e;
	public static final int velnoza_donate_money_too_little = 0x7f0d006f;
	public static final int velnoza_donate_money_too_much = 0x7f0d0070;
	public static final int velnoza_dont_show_again = 0x7f0d0071;
	/**
	 * Despite its name, this is a string id, 0x7f0d0072. It cannot stand in for a DrawableIds
	 * value.
	 */
	public static final int velnoza_error_icon = 0x7f0d0072;
	public static final int velnoza_feedback = 0x7f0d0073;
	public static final int velnoza_feedback_empty = 0x7f0d0074;
	public static final int velnoza_feedback_exit_confirm = 0x7f0d0075;
	public static final int velnoza_feedback_list_error = 0x7f0d0076;
	public static final int velnoza_feedback_successful = 0x7f0d0077;
	public static final int velnoza_have_a_look = 0x7f0d0078;
	public static final int velnoza_http_connect_error = 0x7f0d0079;
	/**
	 * This and velnoza_http_error_code_str are separate ids, 0x7a and 0x7b. Picking one for the
	 * other fetches a different string.
	 */
	public static final int velnoza_http_error_code = 0x7f0d007a;
	public static final int velnoza_http_error_code_str = 0x7f0d007b;
	public static final int velnoza_loading = 0x7f0d007c;
	public static final int velnoza_ok = 0x7f0d007d;
	public static final int velnoza_params_error = 0x7f0d007e;
	/**
	 * The low part 0x007f here matches DrawableIds.velnoza_loading, which is 0x7f06007f. Only the
	 * type byte tells the two values apart.
	 */
	public static final int velnoza_pay = 0x7f0d007f;
	public static final int velnoza_pay_error = 0x7f0d0080;
	public static final int velnoza_pay_info_error = 0x7f0d0081;
	public static final int velnoza_pay_mode = 0x7f0d0082;
	public static final int velnoza_pay_mode_error = 0x7f0d0083;
	public static final int velnoza_pay_server_stop = 0x7f0d0084;
	public static final int velnoza_pay_successful = 0x7f0d0085;
	public static final int velnoza_price = 0x7f0d0086;
	public static final int velnoza_product_error = 0x7f0d0087;
	public static final int velnoza_product_not_exists = 0x7f0d0088;
	public static final int velnoza_retry = 0x7f0d0089;
	public static final int velnoza_submit = 0x7f0d008a;
	public static final int velnoza_thanks_for_donate = 0x7f0d008b;
	public static final int velnoza_unknown_error = 0x7f0d008c;
	public static final int velnoza_version_dialog_title = 0x7f0d008d;
	public static final int velnoza_web_link = 0x7f0d008e;
	/**
	 * The values jump from 0x8e to 0xd0 here. wechatpay, at 0xf3, holds the highest value in the
	 * class and sits far from alipay at 0x1e, even though the two names are paired.
	 */
	public static final int search_menu_title = 0x7f0d00d0;
	public static final int status_bar_notification_info_overflow = 0x7f0d00df;
	public static final int wechatpay = 0x7f0d00f3;
}
