/*
 * Holds int constants named after strings, split between literal-initialized compile-time
 * constants and blank finals assigned in the static block.
 */
package app.resources;

public final class StringRes {

	public static final int search_menu_title = 2131755249;
	/**
	 * Blank final assigned 2131755038 below; reading it, unlike reading an inline constant,
	 * triggers class initialization.
	 */
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_activitychooserview_choose_application = 2131755033;
	public static final int abc_shareactionprovider_share_with = 2131755052;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_searchview_description_voice = 2131755051;
	public static final int abc_shareactionprovider_share_with_application = 2131755053;
	public static final int abc_action_bar_home_description = 2131755028;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_action_bar_up_description;
	public static final int abc_searchview_description_search;
	public static final int abc_search_hint = 2131755046;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_searchview_description_clear = 2131755047;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_action_mode_done = 2131755031;
	public static final int abc_toolbar_collapse_description = 2131755054;
	public static final int abc_searchview_description_submit = 2131755050;
	public static final int abc_action_menu_overflow_description = 2131755030;
	public static final int abc_menu_sym_shortcut_label;
	/**
	 * 2131755035 sits one above abc_capital_off at 2131755034 and one below the menu shortcut
	 * labels, which start at 2131755036 in the static block.
	 */
	public static final int abc_capital_on = 2131755035;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_activity_chooser_view_see_all = 2131755032;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_capital_off = 2131755034;
	public static final int status_bar_notification_info_overflow = 2131755254;
	public static final int abc_searchview_description_query = 2131755048;

	static {
		// Assigns each blank final once, and order is free since no line reads another field. The
		// menu shortcut labels cover 2131755036 through 2131755044, one number each, with the
		// prepend label next at 2131755045.
		abc_searchview_description_search = 2131755049;
		abc_action_bar_up_description = 2131755029;
		abc_prepend_shortcut_label = 2131755045;
		abc_menu_sym_shortcut_label = 2131755044;
		abc_menu_function_shortcut_label = 2131755040;
		abc_menu_space_shortcut_label = 2131755043;
		abc_menu_meta_shortcut_label = 2131755041;
		abc_menu_enter_shortcut_label = 2131755039;
		abc_menu_shift_shortcut_label = 2131755042;
		abc_menu_delete_shortcut_label = 2131755038;
		abc_menu_ctrl_shortcut_label = 2131755037;
		// The alt label takes 2131755036, the lowest of the shortcut labels, even though it is
		// assigned last.
		abc_menu_alt_shortcut_label = 2131755036;
	}
}
