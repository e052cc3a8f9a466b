/*
 * Holds the integer identifiers for one app's colour resources, one public static final int per
 * named colour, grouped by the screen or widget the name mentions. Each constant is a handle, not
 * a colour: code passes it where a colour resource ID is expected and gets the actual colour from
 * that lookup. Many names come in pairs, a base name and the same name ending in _black, and the
 * pair usually take neighbouring IDs. The class holds no state and no methods, so no call order
 * matters; what matters is that every ID stays unique and matches the compiled resource table it
 * was generated with.
 */
package com.netease.pris;

// Colour resource ID constants.
public final class R$color {
    /**
     * All IDs here share the high bits 0x7f0e and differ in the low 16 bits, which index the entry
     * within this colour table. Because each field is a static final int set from a constant, Java
     * treats it as a compile-time constant and copies the value into every class that reads it, so
     * changing a number here without recompiling the readers leaves them holding the old ID.
     */
    public static final int book_remark_content_rect_stroke_color = 0x7f0e015e;
    /**
     * The _black entry takes the ID right after its base name: 0x7f0e015e for
     * book_remark_content_rect_stroke_color, plus one, gives 0x7f0e015f here. The same step holds
     * for the following pairs in this remark block, for example 0x7f0e0166 and 0x7f0e0167 for the
     * line colour, but code should look up each name rather than derive one ID from the other by
     * adding one.
     */
    public static final int book_remark_content_rect_stroke_color_black = 0x7f0e015f;
    public static final int book_remark_content_rect_word_color = 0x7f0e0160;
    public static final int book_remark_content_rect_word_color_black = 0x7f0e0161;
    public static final int book_remark_edit_word_color = 0x7f0e0162;
    public static final int book_remark_edit_word_color_black = 0x7f0e0163;
    public static final int book_remark_finish_word_color = 0x7f0e0164;
    public static final int book_remark_finish_word_color_black = 0x7f0e0165;
    public static final int book_remark_line_color = 0x7f0e0166;
    public static final int book_remark_line_color_black = 0x7f0e0167;
    public static final int book_remark_title_background_color = 0x7f0e0168;
    public static final int book_remark_title_background_color_black = 0x7f0e0169;
    public static final int book_remark_title_word_color = 0x7f0e016a;
    public static final int book_remark_title_word_color_black = 0x7f0e016b;
    /**
     * The remind, right-button, search and selected groups that follow keep the same pattern of a
     * base name and a _black partner on consecutive IDs, from 0x7f0e016c through 0x7f0e017d, with
     * no gaps between pairs.
     */
    public static final int book_remind_font_bg_color = 0x7f0e016c;
    public static final int book_remind_font_bg_color_black = 0x7f0e016d;
    public static final int book_remind_font_text_color = 0x7f0e016e;
    public static final int book_remind_font_text_color_black = 0x7f0e016f;
    public static final int book_rightbtn_textcolor = 0x7f0e0170;
    public static final int book_rightbtn_textcolor_black = 0x7f0e0171;
    public static final int book_search_bookname_text_color = 0x7f0e0172;
    public static final int book_search_bookname_text_color_black = 0x7f0e0173;
    public static final int book_search_highlight_color = 0x7f0e0174;
    public static final int book_search_highlight_color_black = 0x7f0e0175;
    public static final int book_search_keyword_hint_textcolor = 0x7f0e0176;
    public static final int book_search_keyword_hint_textcolor_black = 0x7f0e0177;
    public static final int book_search_percentage_color = 0x7f0e0178;
    public static final int book_search_percentage_color_black = 0x7f0e0179;
    public static final int book_search_result_highlight_color = 0x7f0e017a;
    public static final int book_search_result_highlight_color_black = 0x7f0e017b;
    public static final int book_selected_color = 0x7f0e017c;
    public static final int book_selected_color_black = 0x7f0e017d;
    /**
     * From here to the end of the share group no name has a _black partner, yet the IDs stay
     * consecutive: 0x7f0e017e, 0x7f0e017f and so on up to 0x7f0e018c. So a suffixed name cannot be
     * assumed to exist for every base name; the six setting colours and nine share colours have
     * only one entry each.
     */
    public static final int book_setting_float2_booktext_bg = 0x7f0e017e;
    public static final int book_setting_font_word_color = 0x7f0e017f;
    public static final int book_setting_size_color = 0x7f0e0180;
    public static final int book_setting_size_select_color = 0x7f0e0181;
    public static final int book_setting_title_color = 0x7f0e0182;
    public static final int book_setting_turn_page_color = 0x7f0e0183;
    public static final int book_share_grid_color = 0x7f0e0184;
    public static final int book_share_pic_author_word_color = 0x7f0e0185;
    public static final int book_share_pic_background_color = 0x7f0e0186;
    public static final int book_share_pic_book_name_word_color = 0x7f0e0187;
    public static final int book_share_pic_chapter_word_color = 0x7f0e0188;
    public static final int book_share_pic_content_background_color = 0x7f0e0189;
    public static final int book_share_pic_content_word_color = 0x7f0e018a;
    public static final int book_share_pic_describe_word_color = 0x7f0e018b;
    public static final int book_share_pic_rect_background_color = 0x7f0e018c;
    /**
     * The special page group mixes paired and single names. This name and its _black partner take
     * 0x7f0e018d and 0x7f0e018e, while the blank tip and chapter not exist tip colours that follow
     * take 0x7f0e018f and 0x7f0e0190 with no partner, so the pairing has to be checked name by
     * name.
     */
    public static final int book_special_page_add_bookshelf_tip_word_color = 0x7f0e018d;
    public static final int book_special_page_add_bookshelf_tip_word_color_black = 0x7f0e018e;
    public static final int book_special_page_blank_tip_word_color = 0x7f0e018f;
    public static final int book_special_page_chapter_not_exist_tip_word_color = 0x7f0e0190;
    public static final int book_special_page_charge_activities_bg_color = 0x7f0e0191;
    public static final int book_special_page_charge_activities_bg_color_black = 0x7f0e0192;
    public static final int book_special_page_charge_activities_text_color = 0x7f0e0193;
    public static final int book_special_page_charge_activities_text_color_black = 0x7f0e0194;
    public static final int book_special_page_charge_baoyue_content_word_color = 0x7f0e0195;
    public static final int book_special_page_charge_baoyue_content_word_color_black = 0x7f0e0196;
    public static final int book_special_page_charge_baoyue_tip_word_color = 0x7f0e0197;
    public static final int book_special_page_charge_baoyue_tip_word_color_black = 0x7f0e0198;
    /**
     * A single name between two pairs takes the next free ID: the baoyue tip pair ends at
     * 0x7f0e0198, this entry is 0x7f0e0199, and the next pair starts at 0x7f0e019a. The ID of a
     * _black entry therefore cannot be computed from its position in the group, only from its own
     * constant.
     */
    public static final int book_special_page_charge_buy_ad_cover_color = 0x7f0e0199;
    public static final int book_special_page_charge_buy_some_tip_btn_word_color = 0x7f0e019a;
    public static final int book_special_page_charge_buy_some_tip_btn_word_color_black = 0x7f0e019b;
    public static final int book_special_page_charge_buy_tip_btn_word_color = 0x7f0e019c;
    public static final int book_special_page_charge_buy_tip_btn_word_color_black = 0x7f0e019d;
    public static final int book_special_page_charge_buy_tip_info_word_color = 0x7f0e019e;
    public static final int book_special_page_charge_buy_tip_info_word_color_black = 0x7f0e019f;
    public static final int book_special_page_charge_buy_tip_word_color = 0x7f0e01a0;
    public static final int book_special_page_charge_buy_tip_word_color_black = 0x7f0e01a1;
    public static final int book_special_page_charge_free_read_text_color = 0x7f0e01a2;
    public static final int book_special_page_charge_free_read_text_color_black = 0x7f0e01a3;
    public static final int book_special_page_charge_full_page_ad_title_word_color = 0x7f0e01a4;
    public static final int book_special_page_charge_full_page_ad_title_word_color_black = 0x7f0e01a5;
    public static final int book_special_page_charge_login_ad_title_word_color = 0x7f0e01a6;
    public static final int book_special_page_charge_login_ad_title_word_color_black = 0x7f0e01a7;
    public static final int book_special_page_charge_or_line_color = 0x7f0e01a8;
    public static final int book_special_page_charge_or_line_color_black = 0x7f0e01a9;
    public static final int book_special_page_charge_or_word_color = 0x7f0e01aa;
    public static final int book_special_page_charge_or_word_color_black = 0x7f0e01ab;
    /**
     * Only the word colour of the sub tip has a _black partner; this button word colour stands
     * alone at 0x7f0e01ac, and the pair that follows uses 0x7f0e01ad and 0x7f0e01ae.
     */
    public static final int book_special_page_charge_sub_tip_btn_word_color = 0x7f0e01ac;
    public static final int book_special_page_charge_sub_tip_word_color = 0x7f0e01ad;
    public static final int book_special_page_charge_sub_tip_word_color_black = 0x7f0e01ae;
    public static final int book_special_page_download_error_tip_word_color = 0x7f0e01af;
    public static final int book_special_page_download_error_tip_word_color_black = 0x7f0e01b0;
    /**
     * The download progress background and foreground colours have no _black entries, while the
     * progress tip word colour right after them does, again taking consecutive IDs 0x7f0e01b3 and
     * 0x7f0e01b4.
     */
    public static final int book_special_page_download_progress_background_color = 0x7f0e01b1;
    public static final int book_special_page_download_progress_foreground_color = 0x7f0e01b2;
    public static final int book_special_page_download_progress_tip_word_color = 0x7f0e01b3;
    public static final int book_special_page_download_progress_tip_word_color_black = 0x7f0e01b4;
    public static final int book_special_page_download_tip_money_word_color = 0x7f0e01b5;
    public static final int book_special_page_download_tip_word_color = 0x7f0e01b6;
    public static final int book_special_page_download_tip_word_color_black = 0x7f0e01b7;
    public static final int book_special_page_free_to_receive_tip_word_color = 0x7f0e01b8;
    public static final int book_special_page_free_to_receive_tip_word_color_black = 0x7f0e01b9;
    public static final int book_special_page_lack_money_tip_word_color = 0x7f0e01ba;
    public static final int book_special_page_lack_money_tip_word_color_black = 0x7f0e01bb;
    public static final int book_special_page_local_error_tip_word_color = 0x7f0e01bc;
    public static final int book_special_page_local_error_tip_word_color_black = 0x7f0e01bd;
    /**
     * The no net tip word colour has no _black partner, unlike the local error and subscribe fail
     * tips on either side of it.
     */
    public static final int book_special_page_no_net_tip_word_color = 0x7f0e01be;
    public static final int book_special_page_subscribe_fail_tip_word_color = 0x7f0e01bf;
    public static final int book_special_page_subscribe_fail_tip_word_color_black = 0x7f0e01c0;
    public static final int book_special_page_title_word_color = 0x7f0e01c1;
    public static final int book_special_page_title_word_color_black = 0x7f0e01c2;
    public static final int book_status_textcolor = 0x7f0e01c3;
    public static final int book_status_textcolor_black = 0x7f0e01c4;
    /**
     * This pair and the next sit outside the main sequence: book_status_textcolor_black ends at
     * 0x7f0e01c4, these four take 0x7f0e0969 through 0x7f0e096c, and the following sub menu entry
     * resumes at 0x7f0e01c5. The constants are listed by name, not by number, so a numeric range
     * such as 0x7f0e01c4 to 0x7f0e01c5 says nothing about which names lie between them.
     */
    public static final int book_store_channel_tab_color = 0x7f0e0969;
    public static final int book_store_channel_tab_color_black = 0x7f0e096a;
    public static final int book_store_tab_color = 0x7f0e096b;
    public static final int book_store_tab_color_black = 0x7f0e096c;
    /**
     * The sub menu bar animation background has no _black partner; its ID 0x7f0e01c5 follows
     * directly after 0x7f0e01c4 from the status text colour above.
     */
    public static final int book_sub_menu_bar_anim_bg = 0x7f0e01c5;
    public static final int book_sub_menu_seek_bar_text_color = 0x7f0e01c6;
    public static final int book_sub_menu_seek_bar_text_color_black = 0x7f0e01c7;
    public static final int book_sub_menu_selector_color = 0x7f0e01c8;
    public static final int book_sub_menu_selector_color_black = 0x7f0e01c9;
    /**
     * When a name has both a state and a theme suffix, the state comes first: _press then _black,
     * giving book_sub_menu_selector_color_press_black at 0x7f0e01cb after the plain _press entry
     * at 0x7f0e01ca.
     */
    public static final int book_sub_menu_selector_color_press = 0x7f0e01ca;
    public static final int book_sub_menu_selector_color_press_black = 0x7f0e01cb;
    public static final int book_sub_menu_theme_txt_color = 0x7f0e01cc;
    public static final int book_sub_menu_theme_txt_color_black = 0x7f0e01cd;
    public static final int book_sub_menu_turn_page_selected_txt = 0x7f0e01ce;
    public static final int book_sub_menu_turn_page_selected_txt_black = 0x7f0e01cf;
    public static final int book_sub_menu_txt_color = 0x7f0e01d0;
    public static final int book_sub_menu_txt_color_black = 0x7f0e01d1;
    public static final int book_sub_menu_txt_download_percent_color = 0x7f0e01d2;
    public static final int book_sub_menu_txt_download_percent_color_black = 0x7f0e01d3;
    public static final int book_sub_menu_txt_select_color = 0x7f0e01d4;
    public static final int book_sub_menu_txt_select_color_black = 0x7f0e01d5;
    /**
     * The three synchronize popup colours have no _black entries and take 0x7f0e01d6 to
     * 0x7f0e01d8. Their names are used exactly as spelled, since a field name that differs by one
     * letter is a different symbol and will not compile.
     */
    public static final int book_synchronize_popop_window_immediately_synchronzie_word_color = 0x7f0e01d6;
    public static final int book_synchronize_popop_window_pris_copyright_statement_word_color = 0x7f0e01d7;
    public static final int book_synchronize_popop_window_prompt_word_color = 0x7f0e01d8;
    public static final int book_title_page_background_color = 0x7f0e01d9;
    public static final int book_title_page_background_color_black = 0x7f0e01da;
    public static final int book_title_split_line_color = 0x7f0e01db;
    public static final int book_title_split_line_color_black = 0x7f0e01dc;
    /**
     * The title button text colour is the only entry between the title split line pair and the
     * table of contents group with no _black partner.
     */
    public static final int book_titlebutton_textcolor = 0x7f0e01dd;
    public static final int book_toc_key_color = 0x7f0e01de;
    public static final int book_toc_key_color_black = 0x7f0e01df;
    public static final int book_toc_mark_color = 0x7f0e01e0;
    public static final int book_toc_mark_color_black = 0x7f0e01e1;
    public static final int book_toc_mark_str_div_color = 0x7f0e01e2;
    public static final int book_toc_mark_str_div_color_black = 0x7f0e01e3;
    public static final int book_toc_name_color = 0x7f0e01e4;
    public static final int book_toc_name_color_black = 0x7f0e01e5;
    public static final int book_toc_no_content_text_color = 0x7f0e01e6;
    public static final int book_toc_no_content_text_color_black = 0x7f0e01e7;
    public static final int book_toc_notes_export_btn_color = 0x7f0e01e8;
    public static final int book_toc_notes_export_btn_color_black = 0x7f0e01e9;
    public static final int book_toc_sort_text_color = 0x7f0e01ea;
    public static final int book_toc_sort_text_color_black = 0x7f0e01eb;
    public static final int book_toc_status_color = 0x7f0e01ec;
    public static final int book_toc_status_color_black = 0x7f0e01ed;
    public static final int book_toc_text_color = 0x7f0e01ee;
    public static final int book_toc_text_color_black = 0x7f0e01ef;
    public static final int book_toc_title_color = 0x7f0e01f0;
    public static final int book_toc_title_color_black = 0x7f0e01f1;
    /**
     * Table of contents list entries stack suffixes in a fixed order: _disable before _black, so
     * the four content entries are the base name, its _black form, the _disable form and the
     * _disable_black form, at 0x7f0e01f2 through 0x7f0e01f5. The tag mark content entries follow
     * the same order with _other in place of _disable.
     */
    public static final int book_toc_toc_list_content = 0x7f0e01f2;
    public static final int book_toc_toc_list_content_black = 0x7f0e01f3;
    public static final int book_toc_toc_list_content_disable = 0x7f0e01f4;
    public static final int book_toc_toc_list_content_disable_black = 0x7f0e01f5;
    public static final int book_toc_toc_list_tagmark_chapter_title = 0x7f0e01f6;
    public static final int book_toc_toc_list_tagmark_chapter_title_black = 0x7f0e01f7;
    public static final int book_toc_toc_list_tagmark_content = 0x7f0e01f8;
    public static final int book_toc_toc_list_tagmark_content_black = 0x7f0e01f9;
    public static final int book_toc_toc_list_tagmark_content_other = 0x7f0e01fa;
    public static final int book_toc_toc_list_tagmark_content_other_black = 0x7f0e01fb;
    /**
     * The top bar buy colour and the top buy button word colour are two separate pairs, each with
     * its own _black entry, at 0x7f0e01fc through 0x7f0e01ff.
     */
    public static final int book_top_bar_buy_color = 0x7f0e01fc;
    public static final int book_top_bar_buy_color_black = 0x7f0e01fd;
    public static final int book_top_buy_button_word_color = 0x7f0e01fe;
    public static final int book_top_buy_button_word_color_black = 0x7f0e01ff;
    /**
     * Every one of the 25 topic names from here to book_topic_title_text_hint_color has a _black
     * partner, so this block holds 50 constants on the unbroken run 0x7f0e0200 through 0x7f0e0231,
     * each base name on an even low byte and its _black form on the next odd one.
     */
    public static final int book_topic_background_color = 0x7f0e0200;
    public static final int book_topic_background_color_black = 0x7f0e0201;
    public static final int book_topic_content_prompt_beyond_count_text_color = 0x7f0e0202;
    public static final int book_topic_content_prompt_beyond_count_text_color_black = 0x7f0e0203;
    public static final int book_topic_content_prompt_count_text_color = 0x7f0e0204;
    public static final int book_topic_content_prompt_count_text_color_black = 0x7f0e0205;
    public static final int book_topic_content_prompt_text_color = 0x7f0e0206;
    public static final int book_topic_content_prompt_text_color_black = 0x7f0e0207;
    public static final int book_topic_desp_txt_color = 0x7f0e0208;
    public static final int book_topic_desp_txt_color_black = 0x7f0e0209;
    public static final int book_topic_explore_txt_color = 0x7f0e020a;
    public static final int book_topic_explore_txt_color_black = 0x7f0e020b;
    public static final int book_topic_head_split_color = 0x7f0e020c;
    public static final int book_topic_head_split_color_black = 0x7f0e020d;
    public static final int book_topic_info_bg_color = 0x7f0e020e;
    public static final int book_topic_info_bg_color_black = 0x7f0e020f;
    public static final int book_topic_item_desp_txt_color = 0x7f0e0210;
    public static final int book_topic_item_desp_txt_color_black = 0x7f0e0211;
    public static final int book_topic_list_background_color = 0x7f0e0212;
    public static final int book_topic_list_background_color_black = 0x7f0e0213;
    public static final int book_topic_list_create_background_color = 0x7f0e0214;
    public static final int book_topic_list_create_background_color_black = 0x7f0e0215;
    public static final int book_topic_list_create_text_color = 0x7f0e0216;
    public static final int book_topic_list_create_text_color_black = 0x7f0e0217;
    public static final int book_topic_list_item_bg_color = 0x7f0e0218;
    public static final int book_topic_list_item_bg_color_black = 0x7f0e0219;
    public static final int book_topic_list_item_comment_time_color = 0x7f0e021a;
    public static final int book_topic_list_item_comment_time_color_black = 0x7f0e021b;
    public static final int book_topic_list_item_content_text_color = 0x7f0e021c;
    public static final int book_topic_list_item_content_text_color_black = 0x7f0e021d;
    public static final int book_topic_list_item_divider_line_color = 0x7f0e021e;
    public static final int book_topic_list_item_divider_line_color_black = 0x7f0e021f;
    public static final int book_topic_list_item_levl_text_color = 0x7f0e0220;
    public static final int book_topic_list_item_levl_text_color_black = 0x7f0e0221;
    public static final int book_topic_list_item_name_text_color = 0x7f0e0222;
    public static final int book_topic_list_item_name_text_color_black = 0x7f0e0223;
    public static final int book_topic_list_item_press_bg_color = 0x7f0e0224;
    public static final int book_topic_list_item_press_bg_color_black = 0x7f0e0225;
    public static final int book_topic_list_item_time_text_color = 0x7f0e0226;
    public static final int book_topic_list_item_time_text_color_black = 0x7f0e0227;
    public static final int book_topic_list_item_title_text_color = 0x7f0e0228;
    public static final int book_topic_list_item_title_text_color_black = 0x7f0e0229;
    public static final int book_topic_title_background_color = 0x7f0e022a;
    public static final int book_topic_title_background_color_black = 0x7f0e022b;
    public static final int book_topic_title_border_color = 0x7f0e022c;
    public static final int book_topic_title_border_color_black = 0x7f0e022d;
    public static final int book_topic_title_text_color = 0x7f0e022e;
    public static final int book_topic_title_text_color_black = 0x7f0e022f;
    public static final int book_topic_title_text_hint_color = 0x7f0e0230;
    public static final int book_topic_title_text_hint_color_black = 0x7f0e0231;
    /**
     * The bookstore group returns to mixed pairing: the header press colour and the label text
     * colour that follow have no _black entry, while the header default colour and the divide line
     * do.
     */
    public static final int bookstore_first_header_divide_line = 0x7f0e0232;
    public static final int bookstore_first_header_divide_line_black = 0x7f0e0233;
    public static final int bookstore_header_item_default_color = 0x7f0e0234;
    public static final int bookstore_header_item_default_color_black = 0x7f0e0235;
    public static final int bookstore_header_item_press_color = 0x7f0e0236;
    public static final int bookstore_label_text_color = 0x7f0e0237;
    public static final int bookstore_linear_model_book_author_color = 0x7f0e0238;
    public static final int bookstore_linear_model_book_author_color_black = 0x7f0e0239;
    public static final int bookstore_linear_model_book_content_color = 0x7f0e023a;
    public static final int bookstore_linear_model_book_content_color_black = 0x7f0e023b;
    public static final int bookstore_linear_model_book_ori_price_color = 0x7f0e023c;
    public static final int bookstore_linear_model_book_ori_price_color_black = 0x7f0e023d;
    public static final int bookstore_linear_model_book_price_color = 0x7f0e023e;
    public static final int bookstore_linear_model_book_price_color_black = 0x7f0e023f;
    public static final int bookstore_linear_model_book_title_color = 0x7f0e0240;
    public static final int bookstore_linear_model_book_title_color_black = 0x7f0e0241;
    public static final int bookstore_model_item_default_color = 0x7f0e0242;
    public static final int bookstore_model_item_default_color_black = 0x7f0e0243;
    /**
     * The model item foreground normal and press colours are single entries, 0x7f0e0244 and
     * 0x7f0e0245, between paired names; the title colours that follow are paired again.
     */
    public static final int bookstore_model_item_forground_normal_color = 0x7f0e0244;
    public static final int bookstore_model_item_forground_press_color = 0x7f0e0245;
    public static final int bookstore_model_item_title_begin_default_color = 0x7f0e0246;
    public static final int bookstore_model_item_title_begin_default_color_black = 0x7f0e0247;
    public static final int bookstore_model_item_title_end_default_color = 0x7f0e0248;
    public static final int bookstore_model_item_title_end_default_color_black = 0x7f0e0249;
    public static final int bookstore_model_item_title_more_color = 0x7f0e024a;
    public static final int bookstore_model_item_title_more_color_black = 0x7f0e024b;
    public static final int bookstore_model_item_title_switch_color = 0x7f0e024c;
    public static final int bookstore_model_item_title_switch_color_black = 0x7f0e024d;
    public static final int bookstore_model_matrix_item_book_author_color = 0x7f0e024e;
    public static final int bookstore_model_matrix_item_book_author_color_black = 0x7f0e024f;
    public static final int bookstore_model_matrix_item_book_title_color = 0x7f0e0250;
    public static final int bookstore_model_matrix_item_book_title_color_black = 0x7f0e0251;
    public static final int bookstore_model_matrix_ranking_text_color = 0x7f0e0252;
    public static final int bookstore_model_matrix_ranking_text_color_black = 0x7f0e0253;
    /**
     * These monthly subscription names are spelled as they stand, and the book count entries below
     * use a different spelling of the same word, so each must be referenced exactly as declared
     * here.
     */
    public static final int bookstore_monthly_sebscription_discount_background_color = 0x7f0e0254;
    public static final int bookstore_monthly_sebscription_discount_background_color_black = 0x7f0e0255;
    public static final int bookstore_monthly_sebscription_discount_color = 0x7f0e0256;
    public static final int bookstore_monthly_sebscription_discount_color_black = 0x7f0e0257;
    public static final int bookstore_monthly_sebscription_price_color = 0x7f0e0258;
    public static final int bookstore_monthly_sebscription_price_color_black = 0x7f0e0259;
    public static final int bookstore_monthly_subscription_book_count_color = 0x7f0e025a;
    public static final int bookstore_monthly_subscription_book_count_color_black = 0x7f0e025b;
    public static final int bookstore_multi_model_book_item_book_ori_price_color = 0x7f0e025c;
    public static final int bookstore_multi_model_book_item_book_ori_price_color_black = 0x7f0e025d;
    /**
     * The multi model book price colour has no _black partner, unlike the original price colour
     * just above it at 0x7f0e025c and 0x7f0e025d.
     */
    public static final int bookstore_multi_model_book_item_book_price_color = 0x7f0e025e;
    public static final int bookstore_ranking_text_color = 0x7f0e025f;
    public static final int bookstore_ranking_text_color_black = 0x7f0e0260;
    public static final int bookstore_single_multi_model_section_title_color = 0x7f0e0261;
    public static final int bookstore_single_multi_model_section_title_color_black = 0x7f0e0262;
    public static final int bookstore_spare_color = 0x7f0e0263;
    public static final int bookstore_spare_color_black = 0x7f0e0264;
    /**
     * The five entries from here to the two banner foreground press colour are single, with no
     * _black form, and take 0x7f0e0265 through 0x7f0e0269 in order.
     */
    public static final int bookstore_specail_desc_color = 0x7f0e0265;
    public static final int bookstore_specail_line_background_color = 0x7f0e0266;
    public static final int bookstore_specail_title_color = 0x7f0e0267;
    public static final int bookstore_specail_view_color = 0x7f0e0268;
    public static final int bookstore_two_banner_forground_press_color = 0x7f0e0269;
    /**
     * The bright foreground and button colours below carry dark or light in the name instead of a
     * _black suffix, so they are separate entries for each look rather than base and _black pairs;
     * each still has its own ID, 0x7f0e026a through 0x7f0e0274.
     */
    public static final int bright_foreground_dark = 0x7f0e026a;
    public static final int bright_foreground_disabled_material_dark = 0x7f0e026b;
    public static final int bright_foreground_disabled_material_light = 0x7f0e026c;
    public static final int bright_foreground_inverse_material_dark = 0x7f0e026d;
    public static final int bright_foreground_inverse_material_light = 0x7f0e026e;
    public static final int bright_foreground_material_dark = 0x7f0e026f;
    public static final int bright_foreground_material_light = 0x7f0e0270;
    public static final int btn_text_change_avatar = 0x7f0e0271;
    public static final int btn_text_change_avatar_black = 0x7f0e0272;
    public static final int button_material_dark = 0x7f0e0273;
    public static final int button_material_light = 0x7f0e0274;
    /**
     * This selector is another member of the high run: the four store tab entries used 0x7f0e0969
     * to 0x7f0e096c, this takes 0x7f0e096d, the category tab selectors below take 0x7f0e096e to
     * 0x7f0e0971, and the color_ selectors take 0x7f0e0972 to 0x7f0e0977. That run follows name
     * order on its own even though it is scattered through the list.
     */
    public static final int button_text_white_selector = 0x7f0e096d;
    public static final int cartoon_background_color = 0x7f0e0275;
    public static final int cartoon_background_color_black = 0x7f0e0276;
    public static final int category_list_tag = 0x7f0e0277;
    public static final int category_list_tag_black = 0x7f0e0278;
    /**
     * Both category tab selectors come with _black partners, keeping the rule that a _black ID is
     * one above its base even inside the high run, for example 0x7f0e096e and 0x7f0e096f.
     */
    public static final int category_tab_sub_text_color_selector = 0x7f0e096e;
    public static final int category_tab_sub_text_color_selector_black = 0x7f0e096f;
    public static final int category_tab_text_color_selector = 0x7f0e0970;
    public static final int category_tab_text_color_selector_black = 0x7f0e0971;
    public static final int category_title_item_normal = 0x7f0e0279;
    public static final int category_title_item_normal_black = 0x7f0e027a;
    public static final int category_title_item_select = 0x7f0e027b;
    public static final int category_title_item_select_black = 0x7f0e027c;
    /**
     * The night form of the center button press colour is named with _night inside the name rather
     * than a _black suffix, so it is found by its own name; it still takes the next ID,
     * 0x7f0e027e.
     */
    public static final int center_btn_press_color = 0x7f0e027d;
    public static final int center_btn_press_night_color = 0x7f0e027e;
    public static final int checkbox_add_comment_text_color = 0x7f0e027f;
    public static final int checkbox_add_comment_text_color_black = 0x7f0e0280;
    public static final int checkbox_sub_text_color = 0x7f0e0281;
    public static final int checkbox_sub_text_color_black = 0x7f0e0282;
    /**
     * Each collection item colour has a normal and a press entry and no _black form, six constants
     * in all on 0x7f0e0283 through 0x7f0e0288.
     */
    public static final int collection_item_blue_bg_color = 0x7f0e0283;
    public static final int collection_item_blue_bg_press_color = 0x7f0e0284;
    public static final int collection_item_red_bg_color = 0x7f0e0285;
    public static final int collection_item_red_bg_press_color = 0x7f0e0286;
    public static final int collection_item_yellow_bg_color = 0x7f0e0287;
    public static final int collection_item_yellow_bg_press_color = 0x7f0e0288;
    /**
     * The color_ names are used as they stand. This first one has no _black partner, while most
     * that follow do.
     */
    public static final int color_20000000 = 0x7f0e0289;
    /**
     * Java names are case-sensitive, so color_24211F and color_24211f_ed6460_selector are
     * unrelated symbols with IDs 0x7f0e028a and 0x7f0e0972; a reference has to match the capitals
     * exactly.
     */
    public static final int color_24211F = 0x7f0e028a;
    public static final int color_24211F_black = 0x7f0e028b;
    /**
     * The selector entries inside the color_ list jump to the high run and the plain entries then
     * resume at 0x7f0e028c, so a colour and a selector with similar names are never neighbours by
     * ID.
     */
    public static final int color_24211f_ed6460_selector = 0x7f0e0972;
    public static final int color_24211f_ed6460_selector_black = 0x7f0e0973;
    public static final int color_24221f = 0x7f0e028c;
    public static final int color_24221f_black = 0x7f0e028d;
    public static final int color_2a2800 = 0x7f0e028e;
    public static final int color_2a2800_black = 0x7f0e028f;
    public static final int color_339b9b9b = 0x7f0e0290;
    public static final int color_339b9b9b_black = 0x7f0e0291;
    public static final int color_439b35 = 0x7f0e0292;
    public static final int color_439b35_black = 0x7f0e0293;
    public static final int color_45423e = 0x7f0e0294;
    public static final int color_45423e_black = 0x7f0e0295;
    public static final int color_545454 = 0x7f0e0296;
    public static final int color_545454_black = 0x7f0e0297;
    public static final int color_595550 = 0x7f0e0298;
    public static final int color_595550_black = 0x7f0e0299;
    public static final int color_60aaed = 0x7f0e029a;
    public static final int color_60aaed_black = 0x7f0e029b;
    /**
     * This selector pair takes 0x7f0e0974 and 0x7f0e0975; the next plain entry returns to the low
     * run at 0x7f0e029c, right after color_60aaed_black at 0x7f0e029b.
     */
    public static final int color_60aaed_c3c3c3_selector = 0x7f0e0974;
    public static final int color_60aaed_c3c3c3_selector_black = 0x7f0e0975;
    public static final int color_666461 = 0x7f0e029c;
    public static final int color_666461_black = 0x7f0e029d;
    public static final int color_666461_ed6460_selector = 0x7f0e0976;
    public static final int color_666461_ed6460_selector_black = 0x7f0e0977;
    public static final int color_6c6358 = 0x7f0e029e;
    public static final int color_6c6358_black = 0x7f0e029f;
    public static final int color_763a0d = 0x7f0e02a0;
    public static final int color_763a0d_black = 0x7f0e02a1;
    public static final int color_807a73 = 0x7f0e02a2;
    public static final int color_807a73_black = 0x7f0e02a3;
    public static final int color_80b1b1b1 = 0x7f0e02a4;
    public static final int color_80b1b1b1_black = 0x7f0e02a5;
    public static final int color_8a8886 = 0x7f0e02a6;
    public static final int color_8a8886_black = 0x7f0e02a7;
    /**
     * The last pair ends the class at 0x7f0e02a9. Any new constant has to use an ID that no other
     * field here uses, because two names sharing one int would resolve to the same colour entry.
     */
    public static final int color_999794 = 0x7f0e02a8;
    public static final int color_999794_black = 0x7f0e02a9;
}
