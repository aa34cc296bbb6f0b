/*
 * Holds one public static final int per drawable name, giving code a named int to pass wherever a
 * drawable identifier is expected. Some fields carry their value as an initializer and are
 * compile-time constants. The rest are blank finals that the static block sets when the class is
 * initialized. Both groups draw from one numeric range, written as decimal in initializers and as
 * hex in the static block, so a value's spelling says nothing about which group it belongs to.
 */
package app.resources;

/**
 * Final, so no subclass can add or hide identifiers; callers read the static fields directly, with
 * no instance needed.
 */
public final class DrawableRes {

	/**
	 * A blank final with no initializer: the compiler requires the static block to assign it
	 * exactly once, so deleting its assignment below, or adding a second one, stops compilation.
	 */
	public static final int abc_textfield_default_mtrl_alpha;
	/**
	 * An initializer made of a literal makes this a constant expression, which javac copies into
	 * every class that reads it; after the number changes, those classes must be recompiled or
	 * they keep the old value. As a worked check, 2131230752 is 0x7f080020, which falls between
	 * 0x7f08001f and 0x7f080021 assigned in the static block, so the decimal and hex entries share
	 * one sequence.
	 */
	public static final int abc_ic_go_search_api_material = 2131230752;
	public static final int abc_seekbar_thumb_material;
	public static final int abc_btn_borderless_material;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ratingbar_small_material;
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_item_background_holo_dark = 2131230767;
	public static final int abc_ic_menu_overflow_material = 2131230755;
	public static final int abc_list_longpressed_holo = 2131230772;
	public static final int abc_ab_share_pack_mtrl_alpha;
	public static final int abc_btn_colored_material;
	public static final int abc_ic_ab_back_material = 2131230748;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_ratingbar_material;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_list_selector_holo_dark = 2131230779;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
	public static final int abc_text_cursor_material;
	/**
	 * Its light counterpart further down is exactly one higher, 2131231051; declaration order has
	 * no effect on values, which come only from the literals.
	 */
	public static final int tooltip_frame_dark = 2131231050;
	public static final int abc_control_background_material = 2131230745;
	public static final int notification_icon_background = 2131231020;
	public static final int abc_list_focused_holo = 2131230771;
	public static final int notification_tile_bg = 2131231023;
	public static final int abc_cab_background_top_material;
	public static final int notification_action_background = 2131231013;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230844;
	public static final int abc_btn_check_material_anim;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230838;
	public static final int abc_dialog_material_background;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_vector_test = 2131230812;
	public static final int abc_list_selector_disabled_holo_light = 2131230778;
	public static final int abc_edit_text_material;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	/**
	 * 2131230732 is 0x7f08000c, directly after 0x7f08000b assigned to abc_btn_check_material_anim,
	 * so moving a name between the inline and static-block groups changes only how its number is
	 * spelled, not the number.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
	public static final int notification_template_icon_low_bg = 2131231022;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_action_bar_item_background_material = 2131230728;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
	public static final int abc_ratingbar_indicator_material;
	public static final int notification_bg_normal_pressed = 2131231019;
	public static final int notify_panel_notification_icon_bg = 2131231024;
	public static final int btn_radio_off_mtrl = 2131230841;
	public static final int tooltip_frame_light = 2131231051;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230842;
	public static final int abc_tab_indicator_material;
	public static final int btn_radio_on_mtrl = 2131230843;
	public static final int abc_seekbar_track_material;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_list_selector_holo_light = 2131230780;
	public static final int notification_template_icon_bg = 2131231021;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_btn_radio_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int btn_checkbox_checked_mtrl = 2131230837;
	public static final int notification_bg_low_normal = 2131231016;
	public static final int abc_list_divider_mtrl_alpha;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
	public static final int abc_ic_star_half_black_16dp = 2131230763;
	public static final int abc_ic_voice_search_api_material = 2131230766;
	public static final int abc_list_selector_background_transition_holo_light = 2131230776;
	public static final int notification_bg = 2131231014;
	public static final int abc_ic_star_black_16dp = 2131230760;
	public static final int abc_ic_star_half_black_48dp = 2131230765;
	public static final int notification_bg_low = 2131231015;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_ic_search_api_material = 2131230759;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
	public static final int abc_list_pressed_holo_dark = 2131230773;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
	public static final int notification_bg_normal = 2131231018;
	public static final int abc_ic_star_black_48dp = 2131230762;
	public static final int abc_list_divider_material = 2131230769;
	public static final int notification_bg_low_pressed = 2131231017;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
	public static final int abc_ic_clear_material = 2131230750;
	public static final int abc_textfield_search_material;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
	public static final int btn_checkbox_unchecked_mtrl = 2131230839;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
	public static final int abc_ic_star_black_36dp = 2131230761;
	public static final int abc_list_pressed_holo_light = 2131230774;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230840;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_switch_thumb_material;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ic_star_half_black_36dp = 2131230764;
	public static final int abc_item_background_holo_light = 2131230768;
	public static final int abc_list_selector_disabled_holo_dark = 2131230777;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
	public static final int abc_btn_check_material;
	public static final int abc_ic_commit_search_api_mtrl_alpha;

	static {
		// Runs once, on class initialization; reading any blank final triggers it, while reading
		// an initialized constant does not, since javac has already copied that value into the
		// caller. Fields set here are not constant expressions, so unlike the initialized ones
		// they cannot serve as switch case labels or annotation elements. For scale, 0x7f08000b
		// here equals 2131230731.
		abc_btn_check_material_anim = 0x7f08000b;
		abc_btn_check_material = 0x7f08000a;
		abc_ab_share_pack_mtrl_alpha = 0x7f080007;
		abc_btn_borderless_material = 0x7f080009;
		abc_btn_colored_material = 0x7f08000e;
		abc_btn_default_mtrl_shape = 0x7f08000f;
		abc_btn_radio_material = 0x7f080010;
		abc_btn_radio_material_anim = 0x7f080011;
		abc_cab_background_internal_bg = 0x7f080016;
		abc_cab_background_top_material = 0x7f080017;
		abc_cab_background_top_mtrl_alpha = 0x7f080018;
		abc_dialog_material_background = 0x7f08001a;
		abc_edit_text_material = 0x7f08001b;
		abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
		abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
		abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
		abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
		abc_ic_menu_share_mtrl_alpha = 0x7f080026;
		abc_list_divider_mtrl_alpha = 0x7f080032;
		abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
		abc_popup_background_mtrl_mult = 0x7f08003e;
		abc_ratingbar_small_material = 0x7f080041;
		abc_ratingbar_indicator_material = 0x7f08003f;
		abc_seekbar_thumb_material = 0x7f080047;
		abc_seekbar_track_material = 0x7f080049;
		abc_spinner_mtrl_am_alpha = 0x7f08004a;
		abc_spinner_textfield_background_material = 0x7f08004b;
		abc_switch_thumb_material = 0x7f08004c;
		abc_switch_track_mtrl_alpha = 0x7f08004d;
		abc_tab_indicator_material = 0x7f08004e;
		abc_textfield_search_material = 0x7f08005b;
		// Assignments need not follow numeric order: this 0x7f080025 comes after 0x7f08005b, and
		// no line in the block reads another field, so lines can be reordered without changing any
		// value.
		abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
		abc_ratingbar_material = 0x7f080040;
		abc_seekbar_tick_mark_material = 0x7f080048;
		abc_text_cursor_material = 0x7f080050;
		abc_text_select_handle_left_mtrl_dark = 0x7f080051;
		abc_text_select_handle_left_mtrl_light = 0x7f080052;
		abc_text_select_handle_middle_mtrl_dark = 0x7f080053;
		abc_text_select_handle_middle_mtrl_light = 0x7f080054;
		abc_text_select_handle_right_mtrl_dark = 0x7f080055;
		abc_text_select_handle_right_mtrl_light = 0x7f080056;
		abc_textfield_activated_mtrl_alpha = 0x7f080057;
		abc_textfield_default_mtrl_alpha = 0x7f080058;
		abc_textfield_search_activated_mtrl_alpha = 0x7f080059;
		// 0x7f08005a equals 2131230810; the textfield group runs from 0x7f080057 to 0x7f08005b,
		// one number per name.
		abc_textfield_search_default_mtrl_alpha = 0x7f08005a;
	}
}
