/*
 * Maps drawable resource names to the int IDs that the Android resource system uses to find each
 * drawable in the app's compiled resource table. Other code passes these ints to platform calls
 * such as Resources.getDrawable, View.setBackgroundResource or ImageView.setImageResource, which
 * resolve them at run time; nothing here does any lookup itself. There are no methods and no
 * mutable state, so there is no call order to keep. Every value shown begins with 0x7f02, and each
 * constant is a compile-time constant that is copied into the code that reads it.
 */
package com.netease.pris;

/**
 * Declares only public static final int fields, so no instance is needed and there is no
 * per-object state. Under the Java language rules each field is a constant variable: a read such
 * as R$drawable.book_guide is replaced by its literal value when the reading class is compiled,
 * and that read does not trigger initialization of this class. As a result, editing a value here
 * changes nothing in callers that are already compiled until they are rebuilt, so the IDs and the
 * code that uses them must come from the same build.
 */
public final class R$drawable {
	/**
	 * Each value packs three parts: the top byte 0x7f, a second byte 0x02 that every constant in
	 * this class shares, and a 16-bit entry index in the low half. Here the index is 0x0163, which
	 * is 355 in decimal, and the whole int is 127 × 16777216 + 2 × 65536 + 355 = 2130837859.
	 * Because the top byte is below 0x80, the int stays positive and under Integer.MAX_VALUE
	 * (2147483647), so it can be stored, compared and sorted as an ordinary signed int.
	 */
	public static final int book_category_more_press = 0x7f020163;
	/**
	 * A name ending in _black sits next to the same name without the suffix. When no other name
	 * sorts between them, it takes the next index: 0x7f020163 above and 0x7f020164 here differ by
	 * exactly one. The platform sees no link between the two IDs and treats them as separate
	 * entries. Any switch between a name and its _black form therefore has to be made by calling
	 * code that picks the other constant.
	 */
	public static final int book_category_more_press_black = 0x7f020164;
	/**
	 * An ID carries no record of what kind of drawable it resolves to. Whether an entry such as
	 * this _selector name is a bitmap or an XML drawable definition is settled by the resource
	 * table, and the int looks the same in both cases. Whatever state-dependent drawing it has
	 * comes only from the object the platform builds when the ID is resolved.
	 */
	public static final int book_cmcc_tips_content_btn_selector = 0x7f020165;
	public static final int book_cmcc_tips_content_btn_selector_black = 0x7f020166;
	/**
	 * None of the values here is zero. This matters because the platform uses 0 to mean no
	 * resource (Resources.ID_NULL, and the result Resources.getIdentifier gives for an unknown
	 * name). A 0 that arrives where one of these IDs is expected can therefore be told apart from
	 * every constant in this class and handled as no drawable.
	 */
	public static final int book_commend_tag_bg = 0x7f020167;
	public static final int book_commend_tag_bg_black = 0x7f020168;
	public static final int book_comment_more_icon = 0x7f020169;
	public static final int book_comment_tag_top = 0x7f02016a;
	public static final int book_content_toolbar_bg = 0x7f02016b;
	public static final int book_content_top_bg = 0x7f02016c;
	public static final int book_contents_btn_view = 0x7f02016d;
	public static final int book_contents_btn_view_black = 0x7f02016e;
	public static final int book_contents_icon_contrary = 0x7f02016f;
	public static final int book_contents_icon_contrary_black = 0x7f020170;
	public static final int book_contents_icon_front = 0x7f020171;
	public static final int book_contents_icon_front_black = 0x7f020172;
	/**
	 * Because the fields are constant variables, they can be used as case labels in a switch on an
	 * int and inside other constant expressions. A switch over several of them compiles only while
	 * the chosen values differ, since two case labels with the same value are a compile error.
	 */
	public static final int book_cover_default = 0x7f020173;
	public static final int book_cover_default_black = 0x7f020174;
	public static final int book_darken_bg = 0x7f020175;
	/**
	 * This group of four shows how the two suffixes interleave: left_normal is 0x176,
	 * left_normal_black 0x177, left_select 0x178 and left_select_black 0x179. The index steps by
	 * two between the two states of one variant. Adding 1 to a state's ID gives its _black
	 * partner, not the next state.
	 */
	public static final int book_detail_btn_left_normal = 0x7f020176;
	public static final int book_detail_btn_left_normal_black = 0x7f020177;
	public static final int book_detail_btn_left_select = 0x7f020178;
	public static final int book_detail_btn_left_select_black = 0x7f020179;
	public static final int book_detail_comment_star_normal = 0x7f02017a;
	public static final int book_detail_comment_star_normal_black = 0x7f02017b;
	public static final int book_detail_comment_star_select = 0x7f02017c;
	public static final int book_detail_comment_star_select_black = 0x7f02017d;
	public static final int book_detail_comment_tag_top = 0x7f02017e;
	public static final int book_detail_comment_tag_top_black = 0x7f02017f;
	public static final int book_detail_grade_line = 0x7f020180;
	public static final int book_detail_grade_line_black = 0x7f020181;
	public static final int book_detail_icon_clock = 0x7f020182;
	public static final int book_detail_icon_clock_black = 0x7f020183;
	/**
	 * Names are ordered by their bytes, and '_' (0x5F) sorts before lowercase letters. So
	 * book_detail_icon_clock_black (0x7f020183) comes just before book_details_btn_see
	 * (0x7f020184): at the twelfth character, '_' comes before 's'. The index rises along that
	 * order, which is why the spelling of a name decides where it lands among its neighbours.
	 */
	public static final int book_details_btn_see = 0x7f020184;
	public static final int book_details_btn_see_black = 0x7f020185;
	public static final int book_details_btn_see_press = 0x7f020186;
	public static final int book_details_btn_see_press_black = 0x7f020187;
	public static final int book_details_empty_btn_disable = 0x7f020188;
	public static final int book_details_empty_btn_disable_black = 0x7f020189;
	public static final int book_details_empty_btn_line_normal = 0x7f02018a;
	public static final int book_details_empty_btn_line_normal_black = 0x7f02018b;
	public static final int book_details_empty_btn_line_normal_disable = 0x7f02018c;
	public static final int book_details_empty_btn_line_normal_disable_black = 0x7f02018d;
	public static final int book_details_empty_btn_line_press = 0x7f02018e;
	public static final int book_details_empty_btn_line_press_black = 0x7f02018f;
	public static final int book_details_empty_btn_normal = 0x7f020190;
	public static final int book_details_empty_btn_normal_black = 0x7f020191;
	public static final int book_details_empty_btn_press = 0x7f020192;
	public static final int book_details_empty_btn_press_black = 0x7f020193;
	public static final int book_easyeye_immediately_start_btn_bg_selector = 0x7f020194;
	public static final int book_font_size_btn_normal = 0x7f020195;
	public static final int book_font_size_btn_press = 0x7f020196;
	/**
	 * book_font_size_btn_press (0x7f020196) comes just before book_fontsize_btn_bg (0x7f020197)
	 * for the same reason: at the tenth character, '_' sorts before 's'. Names that differ by so
	 * little are still separate entries with separate IDs, and one cannot be used in place of the
	 * other.
	 */
	public static final int book_fontsize_btn_bg = 0x7f020197;
	public static final int book_guide = 0x7f020198;
	public static final int book_guide_bottom = 0x7f020199;
	public static final int book_guide_left = 0x7f02019a;
	public static final int book_guide_left_h = 0x7f02019b;
	public static final int book_guide_m = 0x7f02019c;
	public static final int book_guide_right = 0x7f02019d;
	public static final int book_guide_right_h = 0x7f02019e;
	public static final int book_guide_v = 0x7f02019f;
	/**
	 * An ID is only meaningful to code built against the same resource table. If a value here does
	 * not match an entry in the table that ships with the app, Resources.getDrawable throws
	 * Resources.NotFoundException, and a value that happens to match a different entry silently
	 * draws the wrong image.
	 */
	public static final int book_home_icon_download = 0x7f0201a0;
	public static final int book_home_icon_download_bg = 0x7f0201a1;
	public static final int book_home_icon_weitongbu = 0x7f0201a2;
	public static final int book_home_icon_weitongbu_black = 0x7f0201a3;
	public static final int book_home_tag_serial = 0x7f0201a4;
	public static final int book_home_tag_serial_black = 0x7f0201a5;
	public static final int book_ic_addshelf_add = 0x7f0201a6;
	public static final int book_ic_addshelf_add_black = 0x7f0201a7;
	public static final int book_ic_addshelf_bg = 0x7f0201a8;
	public static final int book_ic_addshelf_bg_black = 0x7f0201a9;
	public static final int book_ic_addshelf_bg_press = 0x7f0201aa;
	public static final int book_ic_addshelf_bg_press_black = 0x7f0201ab;
	public static final int book_ic_tag = 0x7f0201ac;
	public static final int book_ic_tag_black = 0x7f0201ad;
	public static final int book_info_baoyue_bg = 0x7f0201ae;
	public static final int book_info_baoyue_bg_black = 0x7f0201af;
	public static final int book_info_baoyue_opened_bg = 0x7f0201b0;
	public static final int book_info_baoyue_opened_bg_black = 0x7f0201b1;
	public static final int book_lighten_bg = 0x7f0201b2;
	public static final int book_list_divider = 0x7f0201b3;
	public static final int book_list_divider_black = 0x7f0201b4;
	public static final int book_loading_bg = 0x7f0201b5;
	public static final int book_loading_bg_black = 0x7f0201b6;
	public static final int book_mark_edit_bg = 0x7f0201b7;
	public static final int book_mark_edit_bg_black = 0x7f0201b8;
	public static final int book_mark_edit_bg_down_arrow = 0x7f0201b9;
	public static final int book_mark_edit_bg_down_arrow_black = 0x7f0201ba;
	public static final int book_mark_edit_bg_up_arrow = 0x7f0201bb;
	public static final int book_mark_edit_bg_up_arrow_black = 0x7f0201bc;
	public static final int book_mark_yes = 0x7f0201bd;
	/**
	 * Resources.getIdentifier, given a name such as this field's and the type "drawable", returns
	 * the same int at run time and returns 0 for a name it does not know. A name built from
	 * strings at run time therefore needs a check against 0 before it is used, whereas the fields
	 * here are checked by the compiler.
	 */
	public static final int book_menu_ic_remarks = 0x7f0201be;
	public static final int book_menu_ic_remarks_black = 0x7f0201bf;
	public static final int book_menu_pic_bg_triangle = 0x7f0201c0;
	public static final int book_menu_pic_bg_triangle_down = 0x7f0201c1;
	public static final int book_menu_pic_bg_triangle_up = 0x7f0201c2;
	public static final int book_more_icon = 0x7f0201c3;
	public static final int book_more_icon_black = 0x7f0201c4;
	public static final int book_mulu_icon_continue = 0x7f0201c5;
	public static final int book_mulu_icon_guide = 0x7f0201c6;
	public static final int book_mulu_t = 0x7f0201c7;
	public static final int book_mulu_t2 = 0x7f0201c8;
	public static final int book_navigation_setting_left_bg = 0x7f0201c9;
	public static final int book_navigation_setting_right_bg = 0x7f0201ca;
	public static final int book_navigation_setting_tip_bg = 0x7f0201cb;
	public static final int book_navigation_setting_tip_bg_black = 0x7f0201cc;
	public static final int book_operate_item_selector = 0x7f0201cd;
	public static final int book_over_iocn = 0x7f0201ce;
	public static final int book_page_bg = 0x7f0201cf;
	/**
	 * The entries book_page_bg1 to book_page_bg5 step by two (0x1d0, 0x1d2, 0x1d4, 0x1d6, 0x1d8)
	 * because each is followed by its _back form. book_page_bg_back (0x1da) lands after bg5_back
	 * because the digits 0x31 to 0x35 sort before '_'. A numbered set can be walked with a fixed
	 * stride only while every member keeps the same partners; an array that lists each constant by
	 * name does not depend on any stride.
	 */
	public static final int book_page_bg1 = 0x7f0201d0;
	public static final int book_page_bg1_back = 0x7f0201d1;
	public static final int book_page_bg2 = 0x7f0201d2;
	public static final int book_page_bg2_back = 0x7f0201d3;
	public static final int book_page_bg3 = 0x7f0201d4;
	public static final int book_page_bg3_back = 0x7f0201d5;
	public static final int book_page_bg4 = 0x7f0201d6;
	public static final int book_page_bg4_back = 0x7f0201d7;
	public static final int book_page_bg5 = 0x7f0201d8;
	public static final int book_page_bg5_back = 0x7f0201d9;
	public static final int book_page_bg_back = 0x7f0201da;
	public static final int book_payment_bg_repeat = 0x7f0201db;
	public static final int book_payment_line_repeat = 0x7f0201dc;
	public static final int book_pdf_buy_btn_bg = 0x7f0201dd;
	public static final int book_pdf_prompt = 0x7f0201de;
	public static final int book_pic_monthly = 0x7f0201df;
	public static final int book_pop_bg = 0x7f0201e0;
	public static final int book_pop_line_shadow = 0x7f0201e1;
	public static final int book_pop_list_line = 0x7f0201e2;
	public static final int book_pop_select_btn = 0x7f0201e3;
	public static final int book_popu_selector = 0x7f0201e4;
	public static final int book_popu_selector_black = 0x7f0201e5;
	public static final int book_pull_down_arrow = 0x7f0201e6;
	public static final int book_pull_down_arrow_black = 0x7f0201e7;
	public static final int book_pull_down_close_guide = 0x7f0201e8;
	public static final int book_pull_down_close_text_guide = 0x7f0201e9;
	public static final int book_recently_shadow_up = 0x7f0201ea;
	public static final int book_recently_shadow_up_black = 0x7f0201eb;
	public static final int book_recommend_back_shelf = 0x7f0201ec;
	public static final int book_recommend_back_shelf_black = 0x7f0201ed;
	public static final int book_recommend_btn_normal = 0x7f0201ee;
	public static final int book_recommend_btn_normal_black = 0x7f0201ef;
	public static final int book_recommend_btn_press = 0x7f0201f0;
	public static final int book_recommend_btn_press_black = 0x7f0201f1;
	public static final int book_recommend_message_tips = 0x7f0201f2;
	public static final int book_recommend_message_tips_black = 0x7f0201f3;
	public static final int book_recommend_tag = 0x7f0201f4;
	public static final int book_recommend_tag_black = 0x7f0201f5;
	public static final int book_remark_cancel_btn_bg = 0x7f0201f6;
	public static final int book_remark_comment_checkbox_bg = 0x7f0201f7;
	public static final int book_remark_comment_checkbox_bg_black = 0x7f0201f8;
	public static final int book_remark_content_bg = 0x7f0201f9;
	public static final int book_remark_content_bg_black = 0x7f0201fa;
	public static final int book_remark_finish_btn_bg = 0x7f0201fb;
	public static final int book_search_btn_normal = 0x7f0201fc;
	public static final int book_search_btn_press = 0x7f0201fd;
	public static final int book_search_delete = 0x7f0201fe;
	public static final int book_search_delete_black = 0x7f0201ff;
	/**
	 * Between the previous line and this one, the low index carries from 0x1ff (511) to 0x200
	 * (512), and the packed int moves from 0x7f0201ff to 0x7f020200. The 0x02 byte above it does
	 * not change, because the entry index has a full 16 bits, enough for 65536 entries of one
	 * type.
	 */
	public static final int book_search_noresult_seperator = 0x7f020200;
	public static final int book_search_noresult_seperator_black = 0x7f020201;
	public static final int book_search_result_seperator = 0x7f020202;
	public static final int book_search_result_seperator_black = 0x7f020203;
	public static final int book_seek_bar = 0x7f020204;
	public static final int book_seek_bar_black = 0x7f020205;
	/**
	 * A name that is a proper prefix of another sorts first. So book_seekbar_thumb (0x206) comes
	 * before book_seekbar_thumb_normal (0x207) and book_seekbar_thumb_pressed (0x208), and the
	 * three IDs are consecutive because no _black form comes between them.
	 */
	public static final int book_seekbar_thumb = 0x7f020206;
	public static final int book_seekbar_thumb_normal = 0x7f020207;
	public static final int book_seekbar_thumb_pressed = 0x7f020208;
	public static final int book_set_btn_back = 0x7f020209;
	public static final int book_set_btn_back_black = 0x7f02020a;
	public static final int book_set_btn_back_press = 0x7f02020b;
	public static final int book_set_btn_back_press_black = 0x7f02020c;
	public static final int book_set_btn_bg = 0x7f02020d;
	public static final int book_set_btn_bg_black = 0x7f02020e;
	public static final int book_set_icon_back = 0x7f02020f;
	public static final int book_set_icon_next = 0x7f020210;
	public static final int book_setting_brightness_seek_bar = 0x7f020211;
	public static final int book_setting_brightness_seek_bar_black = 0x7f020212;
	public static final int book_setting_brightness_seek_bar_disable = 0x7f020213;
	public static final int book_setting_brightness_seek_bar_disable_black = 0x7f020214;
	public static final int book_setting_btn_bg = 0x7f020215;
	public static final int book_setting_more_item_bg = 0x7f020216;
	public static final int book_setting_more_item_bg_black = 0x7f020217;
	public static final int book_setup_cloud = 0x7f020218;
	public static final int book_setup_cloud_black = 0x7f020219;
	public static final int book_setup_digital_bg = 0x7f02021a;
	public static final int book_setup_fontsize = 0x7f02021b;
	public static final int book_setup_fontsize_black = 0x7f02021c;
	public static final int book_setup_fontsize_press = 0x7f02021d;
	public static final int book_setup_fontsize_press_black = 0x7f02021e;
	public static final int book_setup_ic_afresh_black = 0x7f02021f;
	public static final int book_setup_ic_back = 0x7f020220;
	public static final int book_setup_ic_back_black = 0x7f020221;
	/**
	 * book_setup_ic_black and book_setup_ic_black_black are not neighbours, because
	 * book_setup_ic_black_bg and its _black form sort between them. Their IDs are 0x7f020222,
	 * 0x223, 0x224 and 0x225. The distance from the base name to its _black name is three here,
	 * not one, so adding one to a base ID does not reliably give its _black ID across this class.
	 */
	public static final int book_setup_ic_black = 0x7f020222;
	public static final int book_setup_ic_black_bg = 0x7f020223;
	public static final int book_setup_ic_black_bg_black = 0x7f020224;
	public static final int book_setup_ic_black_black = 0x7f020225;
	public static final int book_setup_ic_black_press = 0x7f020226;
	public static final int book_setup_ic_black_press_black = 0x7f020227;
	public static final int book_setup_ic_bookmark = 0x7f020228;
	public static final int book_setup_ic_bookmark_add = 0x7f020229;
	public static final int book_setup_ic_bookmark_add_black = 0x7f02022a;
	public static final int book_setup_ic_bookmark_black = 0x7f02022b;
	public static final int book_setup_ic_brightness_black = 0x7f02022c;
	public static final int book_setup_ic_brightness_ring = 0x7f02022d;
	public static final int book_setup_ic_brightness_ring_black = 0x7f02022e;
	public static final int book_setup_ic_catalog = 0x7f02022f;
	public static final int book_setup_ic_catalog_black = 0x7f020230;
	public static final int book_setup_ic_eyes = 0x7f020231;
	public static final int book_setup_ic_eyes_bg = 0x7f020232;
	public static final int book_setup_ic_eyes_bg_black = 0x7f020233;
	public static final int book_setup_ic_eyes_black = 0x7f020234;
	public static final int book_setup_ic_eyes_press = 0x7f020235;
	public static final int book_setup_ic_eyes_press_black = 0x7f020236;
	public static final int book_setup_ic_fresh = 0x7f020237;
	public static final int book_setup_ic_fresh_bg = 0x7f020238;
	public static final int book_setup_ic_fresh_bg_black = 0x7f020239;
	public static final int book_setup_ic_fresh_black = 0x7f02023a;
	public static final int book_setup_ic_fresh_press = 0x7f02023b;
	public static final int book_setup_ic_fresh_press_black = 0x7f02023c;
	public static final int book_setup_ic_more = 0x7f02023d;
	public static final int book_setup_ic_more_black = 0x7f02023e;
	public static final int book_setup_ic_night = 0x7f02023f;
	public static final int book_setup_ic_old = 0x7f020240;
	public static final int book_setup_ic_old_bg = 0x7f020241;
	public static final int book_setup_ic_old_bg_black = 0x7f020242;
	public static final int book_setup_ic_old_black = 0x7f020243;
	public static final int book_setup_ic_old_press = 0x7f020244;
	public static final int book_setup_ic_old_press_black = 0x7f020245;
	public static final int book_setup_ic_schedule_black = 0x7f020246;
	public static final int book_setup_ic_schedule_ring = 0x7f020247;
	public static final int book_setup_ic_schedule_ring_black = 0x7f020248;
	public static final int book_setup_ic_screen_black = 0x7f020249;
	public static final int book_setup_ic_setup = 0x7f02024a;
	public static final int book_setup_ic_setup_black = 0x7f02024b;
	public static final int book_setup_ic_soft = 0x7f02024c;
	public static final int book_setup_ic_soft_bg = 0x7f02024d;
	public static final int book_setup_ic_soft_bg_black = 0x7f02024e;
	public static final int book_setup_ic_soft_black = 0x7f02024f;
	public static final int book_setup_ic_soft_press = 0x7f020250;
	public static final int book_setup_ic_soft_press_black = 0x7f020251;
	public static final int book_setup_ic_white = 0x7f020252;
	public static final int book_setup_ic_white_bg = 0x7f020253;
	public static final int book_setup_ic_white_bg_black = 0x7f020254;
	public static final int book_setup_ic_white_black = 0x7f020255;
	public static final int book_setup_ic_white_press = 0x7f020256;
	public static final int book_setup_ic_white_press_black = 0x7f020257;
	/**
	 * Each field is a final primitive, fixed when the class is initialized, and assigning to it
	 * anywhere is a compile error. Any thread can read the values without locking, and no code
	 * path can change them at run time.
	 */
	public static final int book_shadow = 0x7f020258;
	public static final int book_shadow_black = 0x7f020259;
	public static final int book_shadow_box = 0x7f02025a;
	public static final int book_shadow_box_black = 0x7f02025b;
	public static final int book_shadow_box_info = 0x7f02025c;
	public static final int book_shadow_box_info_black = 0x7f02025d;
	public static final int book_shadow_down = 0x7f02025e;
	public static final int book_shadow_down_black = 0x7f02025f;
	public static final int book_shadow_history_left = 0x7f020260;
	public static final int book_shadow_history_left_black = 0x7f020261;
	public static final int book_shadow_history_right = 0x7f020262;
	public static final int book_shadow_history_right_black = 0x7f020263;
	public static final int book_shadow_history_up = 0x7f020264;
	public static final int book_shadow_history_up_black = 0x7f020265;
	public static final int book_shadow_left = 0x7f020266;
	public static final int book_shadow_left_black = 0x7f020267;
	public static final int book_shadow_right = 0x7f020268;
	public static final int book_shadow_right_black = 0x7f020269;
	public static final int book_shadow_up = 0x7f02026a;
	public static final int book_shadow_up_black = 0x7f02026b;
	public static final int book_shelf_icon_select = 0x7f02026c;
	public static final int book_shelf_icon_select_black = 0x7f02026d;
	public static final int book_shelf_list_item_bg = 0x7f02026e;
	public static final int book_shelf_list_item_bg_black = 0x7f02026f;
	public static final int book_shelf_pop_recomend_no_selecd = 0x7f020270;
	public static final int book_shelf_pop_recomend_selecd = 0x7f020271;
	public static final int book_shelf_pop_recomend_selecd_black = 0x7f020272;
	public static final int book_shelf_pop_recommend_addbookshelf_bg = 0x7f020273;
	public static final int book_shelf_pop_recommend_addbookshelf_bg_black = 0x7f020274;
	public static final int book_shelf_pop_recommend_close = 0x7f020275;
	public static final int book_shelf_pop_recommend_tag_bg = 0x7f020276;
	public static final int book_shelf_pop_recommend_tag_bg_black = 0x7f020277;
	public static final int book_shortcut_cover = 0x7f020278;
	public static final int book_small_normal_black = 0x7f020279;
	public static final int book_small_shadow_black = 0x7f02027a;
	public static final int book_special_baoyue_bg = 0x7f02027b;
	public static final int book_special_baoyue_bg_black = 0x7f02027c;
	public static final int book_special_baoyue_tip_line = 0x7f02027d;
	public static final int book_special_baoyue_tip_line_black = 0x7f02027e;
	/**
	 * The book_speech_menu_* entries carry two independent suffix choices: _normal or _selected,
	 * and with or without _black. That gives four clock constants, running 0x281 to 0x284 in the
	 * order normal, normal_black, selected, selected_black. A caller has to settle both choices to
	 * reach one ID.
	 */
	public static final int book_speech_menu_catalog_normal = 0x7f02027f;
	public static final int book_speech_menu_catalog_normal_black = 0x7f020280;
	public static final int book_speech_menu_clock_normal = 0x7f020281;
	public static final int book_speech_menu_clock_normal_black = 0x7f020282;
	public static final int book_speech_menu_clock_selected = 0x7f020283;
	public static final int book_speech_menu_clock_selected_black = 0x7f020284;
	public static final int book_speech_menu_voice_normal = 0x7f020285;
	public static final int book_speech_menu_voice_normal_black = 0x7f020286;
	public static final int book_speech_menu_voice_selected = 0x7f020287;
	public static final int book_speech_menu_voice_selected_black = 0x7f020288;
	public static final int book_speech_play_normal = 0x7f020289;
	public static final int book_speech_play_normal_black = 0x7f02028a;
	public static final int book_store_button_bg = 0x7f02028b;
	public static final int book_store_button_bg_black = 0x7f02028c;
	public static final int book_store_module_divider = 0x7f02028d;
	public static final int book_store_module_divider_black = 0x7f02028e;
	public static final int book_store_read_taste_child_item_selector = 0x7f02028f;
	public static final int book_store_read_taste_child_item_selector_black = 0x7f020290;
	public static final int book_store_tab_item_selector = 0x7f020291;
	public static final int book_store_tab_item_selector_black = 0x7f020292;
	public static final int book_store_top_tab_item_selector = 0x7f020293;
	public static final int book_store_top_tab_item_selector_black = 0x7f020294;
	public static final int book_sub_menu_fontsize_bg = 0x7f020295;
	public static final int book_sub_menu_fontsize_bg_black = 0x7f020296;
	public static final int book_tab_btn_bg = 0x7f020297;
	public static final int book_tab_btn_bg_black = 0x7f020298;
	public static final int book_tab_btn_bg_line = 0x7f020299;
	public static final int book_tab_btn_bg_line_black = 0x7f02029a;
	public static final int book_tab_btn_left_bg = 0x7f02029b;
	public static final int book_tab_btn_left_bg_black = 0x7f02029c;
	public static final int book_tab_btn_middle_bg = 0x7f02029d;
	public static final int book_tab_btn_middle_bg_black = 0x7f02029e;
	public static final int book_tab_btn_right_bg = 0x7f02029f;
	public static final int book_tab_btn_right_bg_black = 0x7f0202a0;
	public static final int book_tabbar_bg_normal = 0x7f0202a1;
	public static final int book_tabbar_bg_normal_black = 0x7f0202a2;
	public static final int book_tabbar_bg_press = 0x7f0202a3;
	public static final int book_tabbar_bg_press_black = 0x7f0202a4;
	public static final int book_tag_excerpts = 0x7f0202a5;
	public static final int book_tag_excerpts_black = 0x7f0202a6;
	public static final int book_tag_free = 0x7f0202a7;
	public static final int book_tag_free_black = 0x7f0202a8;
	public static final int book_tag_monthly = 0x7f0202a9;
	public static final int book_tag_monthly_black = 0x7f0202aa;
	public static final int book_tag_read = 0x7f0202ab;
	public static final int book_tag_read_black = 0x7f0202ac;
	public static final int book_tag_share = 0x7f0202ad;
	public static final int book_tag_share_black = 0x7f0202ae;
	public static final int book_text_checkbox_normal = 0x7f0202af;
	public static final int book_text_checkbox_normal_black = 0x7f0202b0;
	public static final int book_text_checkbox_select = 0x7f0202b1;
	public static final int book_text_checkbox_select_black = 0x7f0202b2;
	public static final int book_text_comment = 0x7f0202b3;
	public static final int book_text_eyes_toust_btn_normal = 0x7f0202b4;
	public static final int book_text_eyes_toust_btn_press = 0x7f0202b5;
	public static final int book_text_eyes_toust_close = 0x7f0202b6;
	public static final int book_text_eyes_toust_close_bg_selector = 0x7f0202b7;
	public static final int book_text_eyes_toust_close_press = 0x7f0202b8;
	public static final int book_text_note_pop_arrow = 0x7f0202b9;
	public static final int book_text_note_pop_arrow_black = 0x7f0202ba;
	public static final int book_text_note_pop_arrow_up = 0x7f0202bb;
	public static final int book_text_note_pop_arrow_up_black = 0x7f0202bc;
	public static final int book_text_note_pop_bg = 0x7f0202bd;
	public static final int book_text_note_pop_bg_black = 0x7f0202be;
	public static final int book_text_progressbar = 0x7f0202bf;
	public static final int book_text_progressbar_black = 0x7f0202c0;
	/**
	 * The five book_text_uploading_pop_* names have no _black forms between them, so they take the
	 * five consecutive indexes 0x2c1 to 0x2c5. Whether a run steps by one or by two depends only
	 * on which other names sort among it.
	 */
	public static final int book_text_uploading_pop_bg = 0x7f0202c1;
	public static final int book_text_uploading_pop_btn_normal = 0x7f0202c2;
	public static final int book_text_uploading_pop_btn_press = 0x7f0202c3;
	public static final int book_text_uploading_pop_checkbox_normal = 0x7f0202c4;
	public static final int book_text_uploading_pop_checkbox_select = 0x7f0202c5;
	public static final int book_title_front = 0x7f0202c6;
	public static final int book_title_front_black = 0x7f0202c7;
	public static final int book_toc_btn_bg = 0x7f0202c8;
	public static final int book_toc_btn_bg_black = 0x7f0202c9;
	public static final int book_toc_btn_normal = 0x7f0202ca;
	public static final int book_toc_btn_normal_black = 0x7f0202cb;
	public static final int book_toc_btn_press = 0x7f0202cc;
	public static final int book_toc_btn_press_black = 0x7f0202cd;
	public static final int book_toc_export_btn_bg = 0x7f0202ce;
	public static final int book_toc_export_btn_bg_black = 0x7f0202cf;
	public static final int book_topbar_icon_share = 0x7f0202d0;
	/**
	 * This line closes its run at 0x7f0202d1, which is 2130838225. Counting from
	 * book_category_more_press at 0x7f020163, the span is 0x2d1 − 0x163 + 1 = 367 indexes. That
	 * equals the 367 constants declared from there down to this line, whose values rise by one per
	 * line.
	 */
	public static final int book_topbar_icon_share_press = 0x7f0202d1;

    // Drawable resource ID constants.
    public static final int load_7=0x7f020774;
    /**
     * The values after the existing comment do not continue from 0x7f0202d1. load_7 above starts
     * at 0x7f020774 (index 1908, int 2130839412), and load_8 takes 0x775. Adjacent lines in this
     * class can therefore hold IDs far apart, so a range test such as first <= id && id <= last is
     * only meaningful inside one unbroken run.
     */
    public static final int load_8=0x7f020775;
    public static final int load_9=0x7f020776;
    public static final int loading=0x7f020777;
    public static final int loading_banner=0x7f020778;
    public static final int loading_banner_black=0x7f020779;
    public static final int loading_big_logo=0x7f02077a;
    public static final int loading_big_logo_black=0x7f02077b;
    public static final int loading_book=0x7f02077c;
    public static final int loading_book_big=0x7f02077d;
    public static final int loading_book_big_black=0x7f02077e;
    public static final int loading_book_black=0x7f02077f;
    public static final int loading_book_large=0x7f020780;
    public static final int loading_book_large_black=0x7f020781;
    public static final int loading_logo=0x7f020782;
    /**
     * Within the loading_logo names, adding 1 does not move from frame to frame. loading_logo_001
     * is 0x783, 001_black is 0x784 and loading_logo_002 is 0x785. loading_logo_black (0x789) sorts
     * after 003_black because '0' comes before 'b'. That puts it seven indexes from loading_logo
     * at 0x782.
     */
    public static final int loading_logo_001=0x7f020783;
    public static final int loading_logo_001_black=0x7f020784;
    public static final int loading_logo_002=0x7f020785;
    public static final int loading_logo_002_black=0x7f020786;
    public static final int loading_logo_003=0x7f020787;
    public static final int loading_logo_003_black=0x7f020788;
    public static final int loading_logo_black=0x7f020789;
    public static final int loading_subscribe=0x7f02078a;
    public static final int loading_subscribe_black=0x7f02078b;
    public static final int local_book_default_cover=0x7f02078c;
    public static final int local_wifi_address_bg=0x7f02078d;
    public static final int local_wifi_address_bg_black=0x7f02078e;
    public static final int local_wifi_listview_bg=0x7f02078f;
    public static final int local_wifi_listview_bg_black=0x7f020790;
    /**
     * The nine lock_screen_* entries have no _black forms, so they fill 0x791 to 0x799 one step at
     * a time. The index still carries no meaning of its own beyond position in the name order.
     */
    public static final int lock_screen_bg_book_desk=0x7f020791;
    public static final int lock_screen_bg_default_desktop=0x7f020792;
    public static final int lock_screen_bg_slider=0x7f020793;
    public static final int lock_screen_icon_backward=0x7f020794;
    public static final int lock_screen_icon_forward=0x7f020795;
    public static final int lock_screen_icon_pause=0x7f020796;
    public static final int lock_screen_icon_play=0x7f020797;
    public static final int lock_screen_volume_big=0x7f020798;
    public static final int lock_screen_volume_small=0x7f020799;
    public static final int login_btn_bg_selector=0x7f02079a;
    public static final int login_btn_bg_selector_black=0x7f02079b;
    public static final int login_btn_login_normal=0x7f02079c;
    public static final int login_btn_login_press=0x7f02079d;
    public static final int login_but_normal=0x7f02079e;
    public static final int login_but_press=0x7f02079f;
    public static final int login_butdisable_normal=0x7f0207a0;
    public static final int login_collection_common_btn_normal=0x7f0207a1;
    public static final int login_collection_common_btn_normal_black=0x7f0207a2;
    public static final int login_collection_common_btn_press=0x7f0207a3;
    public static final int login_collection_common_btn_press_black=0x7f0207a4;
    public static final int login_collection_common_btn_selector=0x7f0207a5;
    public static final int login_collection_common_btn_selector_black=0x7f0207a6;
    public static final int login_del_selector=0x7f0207a7;
    public static final int login_edit_selector=0x7f0207a8;
    public static final int login_ic_close=0x7f0207a9;
    public static final int login_ic_close_black=0x7f0207aa;
    /**
     * Each login_ic_* name here comes as a trio: the base name, its _black form and its _press
     * form. Sorting by the suffix's first letter puts them at 0x7ab, 0x7ac and 0x7ad for the first
     * trio, and the next trio starts three indexes later.
     */
    public static final int login_ic_sinaweibo=0x7f0207ab;
    public static final int login_ic_sinaweibo_black=0x7f0207ac;
    public static final int login_ic_sinaweibo_press=0x7f0207ad;
    public static final int login_ic_tencentweibo=0x7f0207ae;
    public static final int login_ic_tencentweibo_black=0x7f0207af;
    public static final int login_ic_tencentweibo_press=0x7f0207b0;
    public static final int login_ic_wechat=0x7f0207b1;
    public static final int login_ic_wechat_black=0x7f0207b2;
    public static final int login_ic_wechat_press=0x7f0207b3;
    public static final int login_input_normal=0x7f0207b4;
    public static final int login_input_press=0x7f0207b5;
    public static final int login_sinaweibo_btn_selector=0x7f0207b6;
    public static final int login_sinaweibo_btn_selector_black=0x7f0207b7;
    public static final int login_tencentweibo_btn_selector=0x7f0207b8;
    public static final int login_tencentweibo_btn_selector_black=0x7f0207b9;
    public static final int login_wechat_btn_selector=0x7f0207ba;
    public static final int login_wechat_btn_selector_black=0x7f0207bb;
    public static final int logo_appwidget=0x7f0207bc;
    public static final int logo_cover=0x7f0207bd;
    public static final int logo_denglu=0x7f0207be;
    public static final int logo_illustration=0x7f0207bf;
    public static final int logo_illustration_black=0x7f0207c0;
    /**
     * logo_waitting (0x7c1) comes just before logon_btn (0x7c2) because, at the fifth character,
     * '_' (0x5F) sorts before 'n' (0x6E). This is the same byte-order rule that governs the whole
     * class.
     */
    public static final int logo_waitting=0x7f0207c1;
    public static final int logon_btn=0x7f0207c2;
    public static final int logon_btn_bg=0x7f0207c3;
    public static final int logon_btn_bg_black=0x7f0207c4;
    public static final int logon_btn_checked_icon=0x7f0207c5;
    public static final int logon_btn_gray=0x7f0207c6;
    public static final int logon_btn_gray_black=0x7f0207c7;
    public static final int logon_btn_press=0x7f0207c8;
    public static final int logon_btn_select_normal=0x7f0207c9;
    public static final int logon_btn_select_normal_black=0x7f0207ca;
    public static final int logon_btn_select_press=0x7f0207cb;
    public static final int logon_btn_select_press_black=0x7f0207cc;
    public static final int logon_btn_select_s_normal=0x7f0207cd;
    public static final int logon_btn_select_s_press=0x7f0207ce;
    public static final int logon_btn_unchecked_normal_icon=0x7f0207cf;
    public static final int logon_btn_unchecked_normal_icon_black=0x7f0207d0;
    public static final int logon_or_line=0x7f0207d1;
    public static final int logon_or_line_black=0x7f0207d2;
    public static final int logout_bg=0x7f0207d3;
    public static final int logout_bg_black=0x7f0207d4;
    public static final int magzine_shadow_left=0x7f0207d5;
    public static final int mail_item_bg=0x7f0207d6;
    public static final int mail_setting_installed_ic=0x7f0207d7;
    public static final int mail_setting_uninstalled_ic=0x7f0207d8;
    public static final int mail_tips_bg=0x7f0207d9;
    public static final int mail_waiting_bg=0x7f0207da;
    public static final int main_grid_item_bg=0x7f0207db;
    public static final int main_grid_listselector=0x7f0207dc;
    public static final int main_profile_linear_bg=0x7f0207dd;
    public static final int main_profile_linear_bg_black=0x7f0207de;
    public static final int main_top_mail_bg=0x7f0207df;
    public static final int mall_book_topic_item_bg_more_selector=0x7f0207e0;
    public static final int mall_book_topic_item_bg_more_selector_black=0x7f0207e1;
    public static final int mall_book_topic_item_bg_selector=0x7f0207e2;
    public static final int mall_book_topic_item_bg_selector_black=0x7f0207e3;
    public static final int mall_bottom_item_color=0x7f0207e4;
    public static final int mall_item_add_selector=0x7f0207e5;
    public static final int mall_item_add_selector_black=0x7f0207e6;
    public static final int mall_list_item_even_selector=0x7f0207e7;
    public static final int mall_list_item_even_selector_black=0x7f0207e8;
    public static final int mall_list_item_odd_selector=0x7f0207e9;
    public static final int mall_list_item_odd_selector_black=0x7f0207ea;
    public static final int mall_list_item_selector=0x7f0207eb;
    public static final int mall_list_item_selector_black=0x7f0207ec;
    public static final int mall_recommend_dividr_more_selector=0x7f0207ed;
    public static final int mall_recommend_dividr_more_selector_black=0x7f0207ee;
    public static final int mandatory_message_dialog_bg=0x7f0207ef;
    public static final int mandatory_message_dialog_left_button_bg_selector=0x7f0207f0;
    public static final int mandatory_message_dialog_one_button_bg_selector=0x7f0207f1;
    public static final int mandatory_message_dialog_right_button_bg_selector=0x7f0207f2;
    public static final int manhua_share=0x7f0207f3;
    public static final int mark_star_list=0x7f0207f4;
    public static final int marquee_drop_down_arrow=0x7f0207f5;
    public static final int message_comment_bg_arrow=0x7f0207f6;
    public static final int message_comment_bg_arrow_black=0x7f0207f7;
    public static final int message_comment_icon_book=0x7f0207f8;
    public static final int message_comment_icon_book_black=0x7f0207f9;
    public static final int message_comment_icon_rss=0x7f0207fa;
    public static final int message_comment_icon_rss_black=0x7f0207fb;
    public static final int message_comment_icon_special=0x7f0207fc;
    public static final int message_comment_icon_special_black=0x7f0207fd;
    public static final int message_comment_icon_text=0x7f0207fe;
    public static final int message_comment_icon_text_black=0x7f0207ff;
    /**
     * This line crosses from index 0x7ff (2047) to 0x800 (2048), and the packed int goes from
     * 0x7f0207ff to 0x7f020800. Since the entry index has 16 bits, the carry stays inside the low
     * half, and a three-hex-digit index growing to four digits changes nothing for callers.
     */
    public static final int message_dialog_bg=0x7f020800;
    public static final int message_dialog_checkbox_selector=0x7f020801;
    public static final int message_dialog_choice_radio_btn_selector=0x7f020802;
    public static final int message_dialog_choice_title_bg=0x7f020803;
    public static final int message_dialog_left_button_bg_selector=0x7f020804;
    public static final int message_dialog_list_button_bg_selector=0x7f020805;
    public static final int message_dialog_list_button_end_bg_selector=0x7f020806;
    public static final int message_dialog_list_button_start_bg_selector=0x7f020807;
    public static final int message_dialog_one_button_bg_selector=0x7f020808;
    public static final int message_dialog_right_button_bg_selector=0x7f020809;
    public static final int message_dialogue_icon_fail=0x7f02080a;
    public static final int message_dialogue_icon_fail_black=0x7f02080b;
    public static final int message_dialogue_icon_refresh=0x7f02080c;
    public static final int message_dialogue_icon_refresh_black=0x7f02080d;
    public static final int message_dialogue_me=0x7f02080e;
    public static final int message_dialogue_other=0x7f02080f;
    public static final int message_dialogue_sent_bg=0x7f020810;
    public static final int message_dialogue_sent_bg_black=0x7f020811;
    public static final int message_dialogue_time_bg=0x7f020812;
    public static final int message_dialogue_time_bg_black=0x7f020813;
    public static final int message_icon_fail=0x7f020814;
    public static final int message_list_line=0x7f020815;
    public static final int message_list_line_black=0x7f020816;
    public static final int message_new_fans_icon=0x7f020817;
    public static final int message_new_fans_icon_black=0x7f020818;
    public static final int message_new_show_no_number=0x7f020819;
    public static final int message_new_show_no_number_black=0x7f02081a;
    public static final int message_newcount_bg=0x7f02081b;
    public static final int message_newcount_bg_black=0x7f02081c;
    public static final int message_news_bg=0x7f02081d;
    public static final int message_news_bg_black=0x7f02081e;
    public static final int message_no=0x7f02081f;
    public static final int message_nonet=0x7f020820;
    public static final int migu_logo_watermark=0x7f020821;
    public static final int mode_text_bg=0x7f020822;
    public static final int mode_text_bg_black=0x7f020823;
    /**
     * mode_text_bg_color and the three names after it leave the surrounding sequence. They sit at
     * 0x7f020d57 to 0x7f020d5a (index 3415 to 3418), while mode_text_bg_black just above is 0x823.
     * Name order and ID order disagree here, so no code should infer one name's ID from its
     * neighbour's.
     */
    public static final int mode_text_bg_color=0x7f020d57;
    public static final int mode_text_bg_color_black=0x7f020d58;
    public static final int mode_text_bg_normal_color=0x7f020d59;
    public static final int mode_text_bg_normal_color_black=0x7f020d5a;
    /**
     * The main sequence picks up at 0x824, one past mode_text_bg_black at 0x823, as if the four
     * _color entries above were not there. Two separate counters interleave in this part of the
     * class.
     */
    public static final int monthly_ic_sort=0x7f020824;
    public static final int monthly_ic_sort_black=0x7f020825;
    public static final int monthly_ic_sort_checkbox_checked=0x7f020826;
    public static final int monthly_ic_sort_checkbox_checked_black=0x7f020827;
    public static final int monthly_ic_sort_checkbox_normal=0x7f020828;
    public static final int monthly_ic_sort_checkbox_normal_black=0x7f020829;
    public static final int monthly_ic_sort_checkbox_pressed=0x7f02082a;
    public static final int monthly_ic_sort_checkbox_pressed_black=0x7f02082b;
    public static final int monthly_ic_sort_checked=0x7f02082c;
    public static final int monthly_ic_sort_checked_black=0x7f02082d;
    public static final int monthly_ic_sort_line=0x7f02082e;
    public static final int monthly_ic_sort_line_black=0x7f02082f;
    public static final int monthly_ic_sort_normal=0x7f020830;
    public static final int monthly_ic_sort_normal_black=0x7f020831;
    public static final int monthly_ic_sort_pressed=0x7f020832;
    public static final int monthly_ic_sort_pressed_black=0x7f020833;
    public static final int monthly_icon_search=0x7f020834;
    public static final int monthly_icon_search_black=0x7f020835;
    public static final int monthly_subscription_service_detail_discount_bg=0x7f020836;
    public static final int monthly_subscription_service_detail_discount_bg_black=0x7f020837;
    public static final int more_adown=0x7f020838;
    public static final int more_adown_black=0x7f020839;
    public static final int more_downward=0x7f02083a;
    public static final int more_downward_black=0x7f02083b;
    public static final int more_icon_middle=0x7f02083c;
    public static final int more_icon_middle_black=0x7f02083d;
    public static final int more_selector=0x7f02083e;
    public static final int more_upturn=0x7f02083f;
    public static final int more_upturn_black=0x7f020840;
    public static final int more_upward=0x7f020841;
    public static final int more_upward_black=0x7f020842;
    public static final int mulu_line=0x7f020843;
    public static final int mulu_line_black=0x7f020844;
    public static final int mx_btn_buy_selector=0x7f020845;
    public static final int mx_download_btn_bg=0x7f020846;
    public static final int mx_home_toolbar_icon_discover_normal=0x7f020847;
    public static final int mx_home_toolbar_icon_discover_press=0x7f020848;
    public static final int mx_home_toolbar_icon_friends_new=0x7f020849;
    public static final int mx_home_toolbar_icon_friends_normal=0x7f02084a;
    public static final int mx_home_toolbar_icon_friends_press=0x7f02084b;
    public static final int mx_home_toolbar_icon_me_new=0x7f02084c;
    public static final int mx_home_toolbar_icon_me_new_press=0x7f02084d;
    public static final int mx_home_toolbar_icon_me_normal=0x7f02084e;
    public static final int mx_home_toolbar_icon_me_press=0x7f02084f;
    public static final int mx_home_toolbar_icon_read_normal=0x7f020850;
    public static final int mx_home_toolbar_icon_read_press=0x7f020851;
    public static final int mx_more_selector=0x7f020852;
    /**
     * Each mx_offline_icon_* trio sorts as _disable, _normal, _press because of the first letter
     * of the suffix. So the three states of one icon are consecutive (0x853, 0x854, 0x855 for
     * delete), and the next icon starts three indexes later at 0x856.
     */
    public static final int mx_offline_icon_delete_disable=0x7f020853;
    public static final int mx_offline_icon_delete_normal=0x7f020854;
    public static final int mx_offline_icon_delete_press=0x7f020855;
    public static final int mx_offline_icon_download_disable=0x7f020856;
    public static final int mx_offline_icon_download_normal=0x7f020857;
    public static final int mx_offline_icon_download_press=0x7f020858;
    public static final int mx_offline_icon_set_disable=0x7f020859;
    public static final int mx_offline_icon_set_normal=0x7f02085a;
    public static final int mx_offline_icon_set_press=0x7f02085b;
    public static final int mx_praise_selector=0x7f02085c;
    public static final int mx_pris_main_tab_icon_discover_selector=0x7f02085d;
    public static final int mx_pris_main_tab_icon_home_selector=0x7f02085e;
    public static final int mx_pris_main_tab_icon_me_selector=0x7f02085f;
    public static final int mx_pris_main_tab_icon_me_selector_new=0x7f020860;
    public static final int mx_pris_main_tab_icon_read_circle_selector=0x7f020861;
    public static final int mx_setting_btn_bg=0x7f020862;
    public static final int mx_sub_info_btn_bg_selector=0x7f020863;
    public static final int mx_sub_info_share_btn_bg=0x7f020864;
    public static final int mx_subsource_bottom_bar_refresh_bg=0x7f020865;
    public static final int mx_transpond_selector=0x7f020866;
    public static final int mx_trash_btn_bg=0x7f020867;
    public static final int mx_write_comment=0x7f020868;
    public static final int mx_zixun_gengtie_toolbar_icon_more=0x7f020869;
    public static final int mx_zixun_gengtie_toolbar_icon_more_disable=0x7f02086a;
    public static final int mx_zixun_gengtie_toolbar_icon_more_press=0x7f02086b;
    public static final int mx_zixun_gengtie_toolbar_icon_news=0x7f02086c;
    public static final int mx_zixun_gengtie_toolbar_icon_news_disable=0x7f02086d;
    public static final int mx_zixun_gengtie_toolbar_icon_news_press=0x7f02086e;
    public static final int mx_zixun_list_icon_add_normal=0x7f02086f;
    public static final int mx_zixun_list_icon_add_press=0x7f020870;
    public static final int mx_zixun_list_icon_detail_normal=0x7f020871;
    public static final int mx_zixun_list_icon_detail_press=0x7f020872;
    public static final int mx_zixun_list_icon_praise_disable=0x7f020873;
    public static final int mx_zixun_list_icon_praise_normal=0x7f020874;
    public static final int mx_zixun_list_icon_praise_press=0x7f020875;
    public static final int mx_zixun_list_icon_refresh_new=0x7f020876;
    public static final int mx_zixun_list_icon_refresh_normal=0x7f020877;
    public static final int mx_zixun_list_icon_refresh_press=0x7f020878;
    public static final int mx_zixun_list_icon_share_disable=0x7f020879;
    public static final int mx_zixun_list_icon_share_normal=0x7f02087a;
    public static final int mx_zixun_list_icon_share_press=0x7f02087b;
    public static final int my_book_item_bg_selector=0x7f02087c;
    public static final int my_book_item_bg_selector_black=0x7f02087d;
    public static final int my_note_item_bg_selector=0x7f02087e;
    public static final int my_note_item_bg_selector_black=0x7f02087f;
    public static final int my_reader_left_tab_selector=0x7f020880;
    public static final int my_reader_left_tab_selector_black=0x7f020881;
    public static final int my_reader_normal_tab_selector=0x7f020882;
    public static final int my_reader_normal_tab_selector_black=0x7f020883;
    public static final int my_reader_right_tab_selector=0x7f020884;
    public static final int my_reader_right_tab_selector_black=0x7f020885;
    public static final int mybook_icon_icloud=0x7f020886;
    public static final int mybook_icon_icloud_black=0x7f020887;
    public static final int mybook_icon_icloud_press=0x7f020888;
    public static final int mybook_icon_icloud_press_black=0x7f020889;
    public static final int mybook_icon_upload=0x7f02088a;
    public static final int mybook_icon_upload_black=0x7f02088b;
    public static final int mynote_btn_read_normal=0x7f02088c;
    public static final int mynote_btn_read_normal_black=0x7f02088d;
    public static final int mynote_btn_read_press=0x7f02088e;
    public static final int mynote_btn_read_press_black=0x7f02088f;
    public static final int mynote_icon_delete=0x7f020890;
    public static final int mynote_icon_delete_black=0x7f020891;
    public static final int mynote_icon_read=0x7f020892;
    public static final int mynote_icon_read_black=0x7f020893;
    public static final int mynote_icon_save=0x7f020894;
    public static final int mynote_icon_save_black=0x7f020895;
    public static final int mynote_icon_share=0x7f020896;
    public static final int mynote_icon_share_black=0x7f020897;
    public static final int mypro_btn_chongzhi_normal=0x7f020898;
    public static final int mypro_btn_chongzhi_press=0x7f020899;
    public static final int mypro_btn_follow_normal=0x7f02089a;
    public static final int mypro_btn_follow_normal_black=0x7f02089b;
    public static final int mypro_btn_follow_press=0x7f02089c;
    public static final int mypro_icon_female=0x7f02089d;
    public static final int mypro_icon_male=0x7f02089e;
    public static final int mypro_icon_refresh=0x7f02089f;
    public static final int mypro_line_shadow=0x7f0208a0;
    public static final int mypro_line_shadow_black=0x7f0208a1;
    public static final int navigation_bar_bg=0x7f0208a2;
    public static final int navigation_bar_bg_black=0x7f0208a3;
    public static final int netease_common_radio_btn_bg=0x7f0208a4;
    public static final int netease_login_btn_normal=0x7f0208a5;
    public static final int netease_login_btn_press=0x7f0208a6;
    public static final int netease_login_btn_selector=0x7f0208a7;
    /**
     * new1 (0x8a8) comes before new_book_shadow_box (0x8a9) because the digit '1' (0x31) sorts
     * before '_' (0x5F). A short name with a digit can therefore sit ahead of longer names that
     * share its first letters.
     */
    public static final int new1=0x7f0208a8;
    public static final int new_book_shadow_box=0x7f0208a9;
    public static final int new_book_shadow_box_black=0x7f0208aa;
    public static final int new_guide_experience=0x7f0208ab;
    public static final int new_guide_icon_normal=0x7f0208ac;
    public static final int new_guide_icon_select=0x7f0208ad;
    public static final int new_guide_item_arrow=0x7f0208ae;
    /**
     * These eight new_main_grid_* entries continue the second counter: 0x7f020d5b follows
     * 0x7f020d5a from mode_text_bg_normal_color_black earlier in the class. Each has a _black
     * partner one index later, so the eight fill 0xd5b to 0xd62.
     */
    public static final int new_main_grid_activity_add_background_normal_color=0x7f020d5b;
    public static final int new_main_grid_activity_add_background_normal_color_black=0x7f020d5c;
    public static final int new_main_grid_activity_add_background_press_color=0x7f020d5d;
    public static final int new_main_grid_activity_add_background_press_color_black=0x7f020d5e;
    public static final int new_main_grid_activity_message_popup_item_normal_bg_color=0x7f020d5f;
    public static final int new_main_grid_activity_message_popup_item_normal_bg_color_black=0x7f020d60;
    public static final int new_main_grid_activity_message_popup_item_press_bg_color=0x7f020d61;
    public static final int new_main_grid_activity_message_popup_item_press_bg_color_black=0x7f020d62;
    /**
     * no_avatar takes 0x8af, one past new_guide_item_arrow at 0x8ae. The main counter skips over
     * the 0xd5x entries that sort between them.
     */
    public static final int no_avatar=0x7f0208af;
    public static final int no_avatar_anonymous=0x7f0208b0;
    public static final int no_avatar_black=0x7f0208b1;
    public static final int no_data_pic=0x7f0208b2;
    public static final int no_data_pic_black=0x7f0208b3;
    public static final int no_date_pic=0x7f0208b4;
    public static final int no_date_pic_black=0x7f0208b5;
    public static final int no_net_pic=0x7f0208b6;
    public static final int no_net_pic_black=0x7f0208b7;
    public static final int no_search_result_pic=0x7f0208b8;
    public static final int no_search_result_pic_black=0x7f0208b9;
    public static final int no_upload_pic=0x7f0208ba;
    public static final int no_upload_pic_black=0x7f0208bb;
    public static final int note_detail_item_bg_selector=0x7f0208bc;
    public static final int note_detail_item_bg_selector_black=0x7f0208bd;
    public static final int note_share_checkbox_disable=0x7f0208be;
    public static final int note_share_checkbox_disable_black=0x7f0208bf;
    public static final int note_share_checkbox_normal=0x7f0208c0;
    public static final int note_share_checkbox_normal_black=0x7f0208c1;
    public static final int note_share_checkbox_select=0x7f0208c2;
    public static final int note_share_checkbox_select_black=0x7f0208c3;
    public static final int notice_line=0x7f0208c4;
    public static final int notice_line_black=0x7f0208c5;
    /**
     * notification_template_icon_bg takes 0x7f020d63 (int 2130840931), the last index of the
     * second counter. That counter covers 0xd57 to 0xd63, which is 13 IDs, matching the 13
     * constants of that kind: four mode_text_bg_* color names, eight new_main_grid_* names and
     * this one.
     */
    public static final int notification_template_icon_bg=0x7f020d63;
    /**
     * nowifi_smallpic takes 0x8c6 right after notice_line_black at 0x8c5. As before, the main
     * counter skips the 0xd63 entry sorted between them.
     */
    public static final int nowifi_smallpic=0x7f0208c6;
    public static final int number_bg=0x7f0208c7;
    public static final int offline_download=0x7f0208c8;
    public static final int offline_download_btns_bg=0x7f0208c9;
    public static final int offline_download_icon_bg=0x7f0208ca;
    public static final int offline_download_icon_rate=0x7f0208cb;
    public static final int offline_download_progress_bar=0x7f0208cc;
    public static final int offline_icon_download_disable=0x7f0208cd;
    public static final int offline_icon_download_normal=0x7f0208ce;
    public static final int offline_icon_download_normal_black=0x7f0208cf;
    public static final int offline_icon_download_press=0x7f0208d0;
    public static final int offline_icon_pic_none=0x7f0208d1;
    public static final int offline_icon_pic_none_black=0x7f0208d2;
    public static final int offline_icon_rubbish_disable=0x7f0208d3;
    public static final int offline_icon_rubbish_normal=0x7f0208d4;
    public static final int offline_icon_rubbish_normal_black=0x7f0208d5;
    public static final int offline_icon_rubbish_press=0x7f0208d6;
    public static final int offline_icon_set_disable=0x7f0208d7;
    public static final int offline_icon_set_normal=0x7f0208d8;

    /**
     * The blank line above does not mark a break in numbering. offline_icon_set_normal is 0x8d8
     * and offline_icon_set_normal_black here is 0x8d9.
     */
    public static final int offline_icon_set_normal_black=0x7f0208d9;
    public static final int offline_icon_set_press=0x7f0208da;
    public static final int offline_pic_guide=0x7f0208db;
    public static final int offline_set_bg=0x7f0208dc;
    public static final int offline_set_bg_black=0x7f0208dd;
    public static final int open_score_activity_btn_selector=0x7f0208de;
    public static final int overleap_arrow=0x7f0208df;
    public static final int page_bottom_bg=0x7f0208e0;
    public static final int page_start_ad_bg=0x7f0208e1;
    public static final int payment_dialog_bottom_rounded_corner=0x7f0208e2;
    public static final int pdf_ic_right=0x7f0208e3;
    public static final int pdf_ic_wrong=0x7f0208e4;
    public static final int pdf_reduction_bg_normal=0x7f0208e5;
    public static final int pdf_reduction_bg_press=0x7f0208e6;
    public static final int pdf_search_btn_bg=0x7f0208e7;
    public static final int pdf_searchbar_bg=0x7f0208e8;
    public static final int pdf_searchbar_btn_left=0x7f0208e9;
    public static final int pdf_searchbar_btn_normal=0x7f0208ea;
    public static final int pdf_searchbar_btn_press=0x7f0208eb;
    public static final int pdf_searchbar_btn_right=0x7f0208ec;
    public static final int pdf_symmetry_ic_normal=0x7f0208ed;
    public static final int pdf_symmetry_ic_press=0x7f0208ee;
    public static final int pdf_tailor_reduction_btn_selector=0x7f0208ef;
    public static final int phone_login_btn_normal=0x7f0208f0;
    public static final int phone_login_btn_press=0x7f0208f1;
    public static final int phone_login_btn_selector=0x7f0208f2;
    public static final int pic_default=0x7f0208f3;
    public static final int pic_default_black=0x7f0208f4;
    public static final int pic_fatten_tips=0x7f0208f5;
    public static final int pic_fatten_tips_black=0x7f0208f6;
    public static final int pic_jinbi=0x7f0208f7;
    public static final int pic_jinbi_b=0x7f0208f8;
    public static final int pic_list_pg_shadow=0x7f0208f9;
    public static final int pic_long_press=0x7f0208fa;
    public static final int pic_long_press_black=0x7f0208fb;
    public static final int pic_triangle=0x7f0208fc;
    public static final int pic_triangle_black=0x7f0208fd;
    public static final int piclist_boarder=0x7f0208fe;
    public static final int piclist_boarder_black=0x7f0208ff;
    public static final int piclist_boarder_new=0x7f020900;
    public static final int piclist_press=0x7f020901;
    public static final int pinglun_tag_zhiding=0x7f020902;
    public static final int play_selector=0x7f020903;
    public static final int plug_bg=0x7f020904;
    public static final int plug_btn_cancle_selector=0x7f020905;
    public static final int plug_btn_cancle_selector_black=0x7f020906;
    public static final int plug_btn_selector=0x7f020907;
    public static final int plug_btn_selector_black=0x7f020908;
    public static final int pop_btn_buy_normal=0x7f020909;
    public static final int pop_btn_buy_press=0x7f02090a;
    public static final int pop_btn_cancel_normal=0x7f02090b;
    public static final int pop_btn_cancel_press=0x7f02090c;
    public static final int pop_btn_define_normal=0x7f02090d;
    public static final int pop_btn_define_press=0x7f02090e;
    public static final int pop_checkbox_normal=0x7f02090f;
    public static final int pop_checkbox_select=0x7f020910;
    public static final int pop_close=0x7f020911;
    public static final int pop_down_bg=0x7f020912;
    public static final int pop_top_arrow=0x7f020913;
    public static final int pop_top_arrow_black=0x7f020914;
    public static final int pop_top_bg=0x7f020915;
    /**
     * Several names here, such as pop_up_right_arrow_bg and popup_bg, differ only by an
     * underscore. '_' sorts before 'u', so pop_up_right_arrow_bg (0x916) comes before popup_bg
     * (0x917). Picking the wrong spelling in a caller compiles fine and resolves to a different
     * drawable.
     */
    public static final int pop_up_right_arrow_bg=0x7f020916;
    public static final int popup_bg=0x7f020917;
    public static final int popwindow_pic_default=0x7f020918;
    public static final int prefer_icon_close=0x7f020919;
    public static final int pris_buytip_btn_selector=0x7f02091a;
    public static final int pris_main_tab_icon_book_selector=0x7f02091b;
    public static final int pris_main_tab_icon_book_selector_black=0x7f02091c;
    public static final int pris_main_tab_icon_discover_selector=0x7f02091d;
    public static final int pris_main_tab_icon_discover_selector_black=0x7f02091e;
    public static final int pris_main_tab_icon_home_selector=0x7f02091f;
    public static final int pris_main_tab_icon_home_selector_black=0x7f020920;
    public static final int pris_main_tab_icon_me_selector=0x7f020921;
    public static final int pris_main_tab_icon_me_selector_black=0x7f020922;
    public static final int pro_list_bg=0x7f020923;
    public static final int pro_list_bg_black=0x7f020924;
    public static final int pro_morebook_bg=0x7f020925;
    public static final int profile_btn_bg=0x7f020926;
    public static final int profile_btn_bg_black=0x7f020927;
    public static final int profile_btn_recharge_normal=0x7f020928;
    public static final int profile_btn_recharge_normal_black=0x7f020929;
    public static final int profile_btn_recharge_press=0x7f02092a;
    public static final int profile_btn_recharge_press_black=0x7f02092b;
    public static final int profile_btn_record_normal=0x7f02092c;
    public static final int profile_btn_record_normal_black=0x7f02092d;
    public static final int profile_btn_record_press=0x7f02092e;
    public static final int profile_btn_record_press_black=0x7f02092f;
    public static final int profile_icon_pinglun=0x7f020930;
    public static final int profile_icon_pinglun_black=0x7f020931;
    public static final int profile_mynote=0x7f020932;
    public static final int profile_mynote_black=0x7f020933;
    public static final int profile_set_bg=0x7f020934;
    public static final int profile_set_bg_black=0x7f020935;
    public static final int profile_set_bg_line=0x7f020936;
    public static final int profile_set_bg_line_black=0x7f020937;
    public static final int profile_set_tag_bg=0x7f020938;
    public static final int profile_set_tag_bg_black=0x7f020939;
    public static final int profile_table_bg=0x7f02093a;
    public static final int profile_table_bg_black=0x7f02093b;
    public static final int profile_tag_bg=0x7f02093c;
    public static final int progress_download=0x7f02093d;
    public static final int progress_download_blue=0x7f02093e;
    public static final int progress_download_blue_black=0x7f02093f;
    public static final int progress_download_book=0x7f020940;
    public static final int progress_download_book_black=0x7f020941;
    public static final int progress_ed6460_f5f5f5=0x7f020942;
    public static final int progress_horizontal=0x7f020943;
    public static final int progress_horizontal_reverse=0x7f020944;
    public static final int progress_loading=0x7f020945;
    public static final int progress_loading_low=0x7f020946;
    public static final int progress_loading_white=0x7f020947;
    public static final int ptr_rotate_arrow=0x7f020948;
    public static final int pull_to_refresh_header_background=0x7f020949;
    public static final int quick_actions_end_item_selector=0x7f02094a;
    public static final int quick_actions_first_item_selector=0x7f02094b;
    public static final int quick_actions_middle_item_selector=0x7f02094c;
    public static final int quick_actions_only_single_item_selector=0x7f02094d;
    public static final int qzone_logo=0x7f02094e;
    public static final int ratingbarbig=0x7f02094f;
    public static final int ratingbarsmall=0x7f020950;
    public static final int ratingbarsmall_black=0x7f020951;
    public static final int read_book_buy_btn_selector=0x7f020952;
    public static final int read_book_buy_btn_selector_black=0x7f020953;
    public static final int read_book_fatten_book_cover=0x7f020954;
    public static final int read_book_fatten_book_cover_bg=0x7f020955;
    public static final int read_book_fatten_book_cover_black=0x7f020956;
    public static final int read_book_fatten_book_cover_line=0x7f020957;
    public static final int read_book_fatten_book_cover_line_black=0x7f020958;
    public static final int read_book_fatten_book_cover_no_url=0x7f020959;
    public static final int read_book_fatten_book_cover_no_url_black=0x7f02095a;
    public static final int read_book_fatten_book_cover_tag_img=0x7f02095b;
    public static final int read_book_fatten_book_cover_tag_img_black=0x7f02095c;
    public static final int read_book_follow_autor_tags=0x7f02095d;
    public static final int recharge_btn_bg_selector=0x7f02095e;
    /**
     * recommed_advindicator_dots (0x95f) comes before recommend_bg_line (0x960) because, at the
     * eighth character, 'd' sorts before 'n'. The field name is used exactly as spelled, and
     * callers must spell it the same way.
     */
    public static final int recommed_advindicator_dots=0x7f02095f;
    public static final int recommend_bg_line=0x7f020960;
    public static final int recommend_bg_line_black=0x7f020961;
    public static final int recommend_circle_icon=0x7f020962;
    public static final int recommend_dot_press=0x7f020963;
    public static final int recommend_tag_bg=0x7f020964;
    public static final int recommend_tag_dada=0x7f020965;
    public static final int recommend_tag_dada_black=0x7f020966;
    public static final int recommend_tag_down_bg=0x7f020967;
    public static final int recommend_tag_event=0x7f020968;
    public static final int recommend_tag_event_black=0x7f020969;
    public static final int recommend_tag_hot=0x7f02096a;
    public static final int recommend_tag_hot_black=0x7f02096b;
    public static final int recommend_tag_local=0x7f02096c;
    public static final int recommend_tag_local_black=0x7f02096d;
    public static final int recommend_tag_pk=0x7f02096e;
    public static final int recommend_tag_pk_black=0x7f02096f;
    public static final int recommend_tag_pop=0x7f020970;
    public static final int recommend_tag_pop_black=0x7f020971;
    public static final int recommend_tag_rec=0x7f020972;
    public static final int recommend_tag_rec_black=0x7f020973;
    public static final int recommend_tag_topic=0x7f020974;
    public static final int recommend_tag_topic_black=0x7f020975;
    public static final int refresh_all=0x7f020976;
    public static final int refresh_home_pulldown=0x7f020977;
    public static final int refresh_icon=0x7f020978;
    public static final int refresh_white=0x7f020979;
    public static final int round_corner_bg=0x7f02097a;
    public static final int round_corner_solid_bg=0x7f02097b;
    public static final int rss_ic_corrections=0x7f02097c;
    public static final int rss_ic_corrections_black=0x7f02097d;
    public static final int rss_ic_mobile=0x7f02097e;
    public static final int rss_ic_mobile_black=0x7f02097f;
    public static final int rss_ic_report=0x7f020980;
    public static final int rss_ic_report_black=0x7f020981;
    public static final int rss_icon_group=0x7f020982;
    public static final int rss_icon_group_black=0x7f020983;
    public static final int rss_icon_group_select=0x7f020984;
    public static final int rss_icon_group_select_black=0x7f020985;
    public static final int rss_icon_new=0x7f020986;
    public static final int rss_icon_new_black=0x7f020987;
    public static final int rss_list_icon_all=0x7f020988;
    public static final int rss_list_icon_all_black=0x7f020989;
    public static final int rss_list_icon_hot=0x7f02098a;
    public static final int rss_list_icon_hot_black=0x7f02098b;
    public static final int rss_list_icon_local=0x7f02098c;
    public static final int rss_list_icon_local_black=0x7f02098d;
    public static final int rss_list_icon_nice=0x7f02098e;
    public static final int rss_list_icon_nice_black=0x7f02098f;
    public static final int rss_list_tab_shadow=0x7f020990;
    public static final int rss_list_tab_shadow_black=0x7f020991;
    public static final int rss_pic_default=0x7f020992;
    public static final int rss_pic_default_black=0x7f020993;
    public static final int rss_recommend_icon_comment=0x7f020994;
    public static final int rss_recommend_icon_comment_black=0x7f020995;
    public static final int rss_recommend_icon_more=0x7f020996;
    public static final int rss_recommend_icon_more_black=0x7f020997;
    public static final int rss_recommend_icon_praise=0x7f020998;
    public static final int rss_recommend_icon_praise_black=0x7f020999;
    public static final int rss_recommend_icon_time=0x7f02099a;
    public static final int rss_recommend_icon_time_black=0x7f02099b;
    public static final int rss_self_tag_bg=0x7f02099c;
    public static final int rss_self_tag_bg_black=0x7f02099d;
    /**
     * The rss_share_icon_* names have no _black forms, so their eighteen constants take the
     * eighteen consecutive indexes 0x99e to 0x9af (0x9af − 0x99e + 1 = 18), one step each in name
     * order.
     */
    public static final int rss_share_icon_alipay=0x7f02099e;
    public static final int rss_share_icon_email=0x7f02099f;
    public static final int rss_share_icon_kongjian=0x7f0209a0;
    public static final int rss_share_icon_lofter=0x7f0209a1;
    public static final int rss_share_icon_message=0x7f0209a2;
    public static final int rss_share_icon_more=0x7f0209a3;
    public static final int rss_share_icon_qq=0x7f0209a4;
    public static final int rss_share_icon_sina=0x7f0209a5;
    public static final int rss_share_icon_sixin=0x7f0209a6;
    public static final int rss_share_icon_tengxun=0x7f0209a7;
    public static final int rss_share_icon_weixin=0x7f0209a8;
    public static final int rss_share_icon_weixinquan=0x7f0209a9;
    public static final int rss_share_icon_yingxiangbiji=0x7f0209aa;
    public static final int rss_share_icon_yixin=0x7f0209ab;
    public static final int rss_share_icon_yixinmark=0x7f0209ac;
    public static final int rss_share_icon_yixinquan=0x7f0209ad;
    public static final int rss_share_icon_youdao=0x7f0209ae;
    public static final int rss_share_icon_yueduquan=0x7f0209af;
    public static final int rss_text_tabbar_icon_comment=0x7f0209b0;
    public static final int rss_text_tabbar_icon_comment_black=0x7f0209b1;
    public static final int rss_text_tabbar_icon_comment_disable=0x7f0209b2;
    public static final int rss_text_tabbar_icon_comment_disable_black=0x7f0209b3;
    /**
     * The rss_text_tabbar_icon_good entries combine four state forms (plain, _disable, _press,
     * _select) with the _black choice. This gives eight consecutive IDs, 0x9b4 to 0x9bb, where
     * every even step changes the state and every odd step adds _black.
     */
    public static final int rss_text_tabbar_icon_good=0x7f0209b4;
    public static final int rss_text_tabbar_icon_good_black=0x7f0209b5;
    public static final int rss_text_tabbar_icon_good_disable=0x7f0209b6;
    public static final int rss_text_tabbar_icon_good_disable_black=0x7f0209b7;
    public static final int rss_text_tabbar_icon_good_press=0x7f0209b8;
    public static final int rss_text_tabbar_icon_good_press_black=0x7f0209b9;
    public static final int rss_text_tabbar_icon_good_select=0x7f0209ba;
    public static final int rss_text_tabbar_icon_good_select_black=0x7f0209bb;
    public static final int rss_text_tabbar_icon_mark_disable=0x7f0209bc;
    public static final int rss_text_tabbar_icon_mark_disable_black=0x7f0209bd;
    public static final int rss_text_tabbar_icon_mark_normal=0x7f0209be;
    public static final int rss_text_tabbar_icon_mark_normal_black=0x7f0209bf;
    public static final int rss_text_tabbar_icon_mark_press=0x7f0209c0;
    public static final int rss_text_tabbar_icon_mark_press_black=0x7f0209c1;
    public static final int rss_text_tabbar_icon_share=0x7f0209c2;
    public static final int rss_text_tabbar_icon_share_black=0x7f0209c3;
    public static final int rss_text_tabbar_icon_share_disable=0x7f0209c4;
    public static final int rss_text_tabbar_icon_share_disable_black=0x7f0209c5;
    public static final int rss_top_search=0x7f0209c6;
    public static final int rss_top_search_black=0x7f0209c7;
    public static final int rss_view_list=0x7f0209c8;
    public static final int rss_view_list_black=0x7f0209c9;
    public static final int rss_view_piece=0x7f0209ca;
    public static final int rss_view_piece_black=0x7f0209cb;
    public static final int scroll_left=0x7f0209cc;
    public static final int scroll_right=0x7f0209cd;
    public static final int scroll_title_bg=0x7f0209ce;
    public static final int scroll_title_bg_black=0x7f0209cf;
    public static final int search_bar_line=0x7f0209d0;
    public static final int search_bg=0x7f0209d1;
    public static final int search_bg_black=0x7f0209d2;
    public static final int search_btn_all_normal=0x7f0209d3;
    public static final int search_btn_all_normal_black=0x7f0209d4;
    public static final int search_btn_all_press=0x7f0209d5;
    public static final int search_btn_all_press_black=0x7f0209d6;
    public static final int search_btn_all_selector=0x7f0209d7;
    public static final int search_btn_all_selector_black=0x7f0209d8;
    public static final int search_btn_bg_down_shadow=0x7f0209d9;
    public static final int search_btn_book_normal=0x7f0209da;
    public static final int search_btn_book_normal_black=0x7f0209db;
    public static final int search_btn_book_press=0x7f0209dc;
    public static final int search_btn_book_press_black=0x7f0209dd;
    public static final int search_btn_normal=0x7f0209de;
    public static final int search_btn_normal_black=0x7f0209df;
    public static final int search_btn_null=0x7f0209e0;
    public static final int search_btn_null_black=0x7f0209e1;
    public static final int search_btn_press=0x7f0209e2;
    public static final int search_btn_press_black=0x7f0209e3;
    public static final int search_btn_result_bg=0x7f0209e4;
    public static final int search_btn_result_bg_black=0x7f0209e5;
    public static final int search_btn_zixun_normal=0x7f0209e6;
    public static final int search_btn_zixun_normal_black=0x7f0209e7;
    public static final int search_btn_zixun_press=0x7f0209e8;
    public static final int search_btn_zixun_press_black=0x7f0209e9;
    public static final int search_custom_bg_normal=0x7f0209ea;
    public static final int search_custom_bg_normal_black=0x7f0209eb;
    public static final int search_custom_bg_press=0x7f0209ec;
    public static final int search_custom_bg_press_black=0x7f0209ed;
    public static final int search_custom_line=0x7f0209ee;
    public static final int search_custom_line_black=0x7f0209ef;
    public static final int search_empty_feed_selector=0x7f0209f0;
    public static final int search_empty_feed_selector_black=0x7f0209f1;
    public static final int search_icon_boost_normal=0x7f0209f2;
    public static final int search_icon_boost_press=0x7f0209f3;
    /**
     * search_input (0x9f4) and search_input_black (0x9f9) are five apart, because four
     * search_input_bg names sort between them. search_input_bg_2_black (0x9f7) comes before
     * search_input_bg_black (0x9f8) because '2' sorts before 'b'.
     */
    public static final int search_input=0x7f0209f4;
    public static final int search_input_bg=0x7f0209f5;
    public static final int search_input_bg_2=0x7f0209f6;
    public static final int search_input_bg_2_black=0x7f0209f7;
    public static final int search_input_bg_black=0x7f0209f8;
    public static final int search_input_black=0x7f0209f9;
    public static final int search_input_null=0x7f0209fa;
    public static final int search_lenovo_ic_book=0x7f0209fb;
    public static final int search_lenovo_ic_book_black=0x7f0209fc;
    public static final int search_lenovo_ic_go=0x7f0209fd;
    public static final int search_lenovo_ic_go_black=0x7f0209fe;
    public static final int search_lenovo_ic_information=0x7f0209ff;
    /**
     * This line crosses from index 0x9ff to 0xa00, so the packed int becomes 0x7f020a00. As at the
     * earlier crossings, only the low 16 bits change.
     */
    public static final int search_lenovo_ic_information_black=0x7f020a00;
    public static final int search_lenovo_ic_search=0x7f020a01;
    public static final int search_lenovo_ic_search_black=0x7f020a02;
    public static final int search_nav_filter_btn_bg_selector=0x7f020a03;
    public static final int search_nav_filter_btn_bg_selector_black=0x7f020a04;
    public static final int search_nav_filter_button=0x7f020a05;
    public static final int search_nav_selector=0x7f020a06;
    public static final int search_nav_selector_black=0x7f020a07;
    public static final int search_noresult=0x7f020a08;
    public static final int search_noresult_black=0x7f020a09;
    public static final int search_pic_bg=0x7f020a0a;
    public static final int search_pic_bg_black=0x7f020a0b;
    public static final int search_result_btn_read_normal=0x7f020a0c;
    public static final int search_result_btn_read_normal_black=0x7f020a0d;
    public static final int search_result_btn_read_press=0x7f020a0e;
    public static final int search_result_btn_read_press_black=0x7f020a0f;
    public static final int search_result_empty_btn_normal=0x7f020a10;
    public static final int search_result_empty_btn_normal_black=0x7f020a11;
    public static final int search_result_empty_btn_press=0x7f020a12;
    public static final int search_result_empty_btn_press_black=0x7f020a13;
    public static final int search_result_ic_star_dis=0x7f020a14;
    public static final int search_result_ic_star_dis_black=0x7f020a15;
    public static final int search_result_ic_star_normal=0x7f020a16;
    public static final int search_result_ic_star_normal_black=0x7f020a17;
    public static final int search_select_channel_pop=0x7f020a18;
    public static final int search_select_channel_pop_black=0x7f020a19;
    public static final int search_shadow=0x7f020a1a;
    public static final int search_shadow_up=0x7f020a1b;
    public static final int searchbar_bg=0x7f020a1c;
    public static final int searchbar_bg_black=0x7f020a1d;
    public static final int searchbar_close=0x7f020a1e;
    public static final int searchbar_close_normal=0x7f020a1f;
    public static final int searchbar_close_press=0x7f020a20;
    public static final int searchbar_edit=0x7f020a21;
    public static final int searchbar_ic_close=0x7f020a22;
    public static final int searchbar_ic_return=0x7f020a23;
    public static final int searchbar_ic_return_black=0x7f020a24;
    public static final int searchbar_show=0x7f020a25;
    public static final int seek_thumb=0x7f020a26;
    public static final int seekbar_horizontal=0x7f020a27;
    public static final int seekbar_horizontal_black=0x7f020a28;
    public static final int seekbar_horizontal_black_reverse=0x7f020a29;
    public static final int seerbar_lock_screen=0x7f020a2a;
    public static final int seg_account_line=0x7f020a2b;
    public static final int seg_account_line_black=0x7f020a2c;
    /**
     * selecor_shelf_item_filter (0xa2d) and its _black form sort ahead of select_menu_bg (0xa2f)
     * because, at the sixth character, 'o' comes before 't'. The fields take their names as
     * spelled, so the nearby select_* names are unrelated entries.
     */
    public static final int selecor_shelf_item_filter=0x7f020a2d;
    public static final int selecor_shelf_item_filter_black=0x7f020a2e;
    public static final int select_menu_bg=0x7f020a2f;
    /**
     * The select_menu_* names pair a plain form with an _on form instead of _black: bg 0xa2f and
     * bg_on 0xa30, then left, middle and right in the same pattern up to 0xa36. Here, too, adding
     * one to an ID gives the paired form.
     */
    public static final int select_menu_bg_on=0x7f020a30;
    public static final int select_menu_left=0x7f020a31;
    public static final int select_menu_left_on=0x7f020a32;
    public static final int select_menu_middle=0x7f020a33;
    public static final int select_menu_middle_on=0x7f020a34;
    public static final int select_menu_right=0x7f020a35;
    public static final int select_menu_right_on=0x7f020a36;
    public static final int select_tool_bg=0x7f020a37;
    public static final int selected_del_item_bg=0x7f020a38;
    public static final int selected_del_item_bg_black=0x7f020a39;
    public static final int selected_has_more_bg=0x7f020a3a;
    public static final int selected_has_more_bg_black=0x7f020a3b;
    public static final int selected_item_background_selector=0x7f020a3c;
    public static final int selected_item_background_selector_black=0x7f020a3d;
    public static final int selected_new_article_toast_bg=0x7f020a3e;
    /**
     * seleted_no_netwok_toast_bg (0xa3f) comes after every selected_* name (0xa38 to 0xa3e)
     * because, at the fifth character, 'c' sorts before 't'. Names that look alike can be far
     * apart in ID order.
     */
    public static final int seleted_no_netwok_toast_bg=0x7f020a3f;
    public static final int self_account_tips_color=0x7f020a40;
    public static final int self_account_tips_color_black=0x7f020a41;
    public static final int self_account_tips_top=0x7f020a42;
    public static final int self_account_tips_top_black=0x7f020a43;
    public static final int self_fragment_lv_bg=0x7f020a44;
    public static final int self_fragment_lv_bg_black=0x7f020a45;
    public static final int self_fragment_more_icon=0x7f020a46;
    public static final int self_fragment_more_icon_black=0x7f020a47;
    public static final int self_info_social_msg_bg_disable=0x7f020a48;
    public static final int self_info_social_msg_bg_normal=0x7f020a49;
    public static final int self_info_social_msg_bg_selector=0x7f020a4a;
    public static final int self_item_bg_selector=0x7f020a4b;
    public static final int self_item_bg_selector_black=0x7f020a4c;
    public static final int self_trumpet_advertisement_bg=0x7f020a4d;
    public static final int self_trumpet_advertisement_bg_black=0x7f020a4e;
    public static final int self_trumpet_advertisement_dot=0x7f020a4f;
    public static final int self_trumpet_advertisement_dot_black=0x7f020a50;
    public static final int selffragment_item_background=0x7f020a51;
    public static final int selffragment_item_background_black=0x7f020a52;
    public static final int send_btn_selector=0x7f020a53;
    public static final int send_btn_selector_black=0x7f020a54;
    public static final int sent_pic=0x7f020a55;
    public static final int sent_pic_black=0x7f020a56;
    public static final int set_checkbox_normal=0x7f020a57;
    /**
     * set_checkbox_normal_black closes the main counter at 0x7f020a58 (int 2130840152). From
     * load_7 at 0x774, that counter covers 0xa58 − 0x774 + 1 = 741 indexes. Together with the 13
     * entries of the 0xd5x counter, this accounts for all 754 constants from load_7 down to this
     * line.
     */
    public static final int set_checkbox_normal_black=0x7f020a58;
}
