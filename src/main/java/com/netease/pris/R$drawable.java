package com.netease.pris;

/**
 * Holds the integer IDs of drawable resources, looked up through Resources or Context. Each value
 * must equal the ID the packaged resource table gives the drawable of the same name. If it does
 * not, a lookup loads a different image or throws Resources.NotFoundException.
 */
public final class R$drawable {
	/**
	 * IDs follow the Android layout 0xPPTTEEEE. 0x7f is the application package, 0x02 is the
	 * resource type shared by every field in this class, and the low 16 bits are the entry index.
	 * For 0x7f020163 that gives package 0x7f, type 0x02 and entry 0x0163, which is 355.
	 */
	public static final int book_category_more_press = 0x7f020163;
	public static final int book_category_more_press_black = 0x7f020164;
	public static final int book_cmcc_tips_content_btn_selector = 0x7f020165;
	public static final int book_cmcc_tips_content_btn_selector_black = 0x7f020166;
	/**
	 * Many names come in pairs, where the form ending in "_black" holds the next ID:
	 * book_commend_tag_bg is 0x7f020167 and book_commend_tag_bg_black is 0x7f020168. The pairing
	 * exists only in the names. Some entries, such as book_darken_bg, have no "_black" partner, so
	 * code cannot assume a partner exists or sits at ID + 1.
	 */
	public static final int book_commend_tag_bg = 0x7f020167;
	public static final int book_commend_tag_bg_black = 0x7f020168;
	public static final int book_comment_more_icon = 0x7f020169;
	/**
	 * The values rise by exactly one per field, in the same order as the names sort, with no gaps.
	 * For example, book_comment_tag_top is 0x7f02016a, one past book_comment_more_icon at
	 * 0x7f020169. Adding or removing a name therefore shifts the ID of every later name in the
	 * table.
	 */
	public static final int book_comment_tag_top = 0x7f02016a;
	public static final int book_content_toolbar_bg = 0x7f02016b;
	public static final int book_content_top_bg = 0x7f02016c;
	public static final int book_contents_btn_view = 0x7f02016d;
	public static final int book_contents_btn_view_black = 0x7f02016e;
	public static final int book_contents_icon_contrary = 0x7f02016f;
	public static final int book_contents_icon_contrary_black = 0x7f020170;
	public static final int book_contents_icon_front = 0x7f020171;
	public static final int book_contents_icon_front_black = 0x7f020172;
	public static final int book_cover_default = 0x7f020173;
	public static final int book_cover_default_black = 0x7f020174;
	/**
	 * This name has no "_black" form. The next ID belongs to an unrelated name,
	 * book_detail_btn_left_normal.
	 */
	public static final int book_darken_bg = 0x7f020175;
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
	public static final int book_fontsize_btn_bg = 0x7f020197;
	public static final int book_guide = 0x7f020198;
	public static final int book_guide_bottom = 0x7f020199;
	public static final int book_guide_left = 0x7f02019a;
	public static final int book_guide_left_h = 0x7f02019b;
	public static final int book_guide_m = 0x7f02019c;
	public static final int book_guide_right = 0x7f02019d;
	public static final int book_guide_right_h = 0x7f02019e;
	public static final int book_guide_v = 0x7f02019f;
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
	/**
	 * The book_page_bg family runs book_page_bg, book_page_bg1, book_page_bg1_back and so on up to
	 * book_page_bg5_back, and ends with book_page_bg_back. This order holds because digits sort
	 * before '_'.
	 */
	public static final int book_page_bg = 0x7f0201cf;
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
	/**
	 * This entry sorts after every numbered variant, so its ID is 0x7f0201da rather than the slot
	 * right after book_page_bg at 0x7f0201cf. The gap is 0x1da − 0x1cf = 11 entries.
	 */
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
	 * "seperator" is spelled as it stands. The field name must match the resource name exactly, so
	 * correcting the spelling here alone would break the link between name and ID.
	 */
	public static final int book_search_noresult_seperator = 0x7f020200;
	public static final int book_search_noresult_seperator_black = 0x7f020201;
	public static final int book_search_result_seperator = 0x7f020202;
	public static final int book_search_result_seperator_black = 0x7f020203;
	public static final int book_seek_bar = 0x7f020204;
	public static final int book_seek_bar_black = 0x7f020205;
	/**
	 * The plain book_seekbar_thumb name sorts before its _normal and _pressed variants, so it
	 * takes the lowest of the three IDs, 0x7f020206.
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
	/**
	 * This "_black" name has no plain partner, unlike its neighbours. It sits between
	 * book_setup_fontsize_press_black and book_setup_ic_back.
	 */
	public static final int book_setup_ic_afresh_black = 0x7f02021f;
	public static final int book_setup_ic_back = 0x7f020220;
	public static final int book_setup_ic_back_black = 0x7f020221;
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
	 * This is the last entry, at index 0x02d1, which is 721. The class covers 721 − 355 + 1 = 367
	 * consecutive IDs from 0x7f020163 to 0x7f0202d1, one per field.
	 */
	public static final int book_topbar_icon_share_press = 0x7f0202d1;
}
