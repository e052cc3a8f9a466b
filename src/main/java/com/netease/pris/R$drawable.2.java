package com.netease.pris;

// Drawable resource ID constants.
public final class R$drawable {
    /**
     * Each value has the form 0xPPTTEEEE: PP is the package byte, TT the resource type byte and
     * EEEE the entry index within that type. Every constant here starts with 0x7f02, so only the
     * entry part differs. For example, load_7 = 0x7f020774 is package 0x7f, type 0x02, entry
     * 0x0774 = 1908. These are static final ints with constant initializers, so javac copies the
     * literal into every class that reads them. A new value only reaches classes compiled against
     * it. The same property lets them serve as switch case labels. The numbers must match the
     * compiled resource table built with them. An ID that is not in that table makes
     * Resources.getDrawable throw Resources.NotFoundException. An ID that collides with another
     * entry silently loads the wrong drawable.
     */
    public static final int load_7=0x7f020774;
    public static final int load_8=0x7f020775;
    public static final int load_9=0x7f020776;
    /**
     * Not every name has a _black counterpart: loading has none, while loading_banner and
     * loading_logo do. Other names without one include more_selector, login_but_normal and the mx_
     * entries. Code that picks a variant by name has to handle a missing _black form.
     */
    public static final int loading=0x7f020777;
    public static final int loading_banner=0x7f020778;
    public static final int loading_banner_black=0x7f020779;
    public static final int loading_big_logo=0x7f02077a;
    public static final int loading_big_logo_black=0x7f02077b;
    /**
     * A plain name and its _black form are not always one apart. loading_book is 0x7f02077c but
     * loading_book_black is 0x7f02077f, because loading_book_big and loading_book_big_black sort
     * between them. Likewise, loading_logo is 0x7f020782 and loading_logo_black is 0x7f020789. The
     * counterpart must be looked up by its own constant, never computed by adding 1.
     */
    public static final int loading_book=0x7f02077c;
    public static final int loading_book_big=0x7f02077d;
    public static final int loading_book_big_black=0x7f02077e;
    public static final int loading_book_black=0x7f02077f;
    public static final int loading_book_large=0x7f020780;
    public static final int loading_book_large_black=0x7f020781;
    public static final int loading_logo=0x7f020782;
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
    public static final int login_ic_sinaweibo=0x7f0207ab;
    public static final int login_ic_sinaweibo_black=0x7f0207ac;
    /**
     * Suffix order is not uniform across groups. Here only login_ic_sinaweibo has a _black form,
     * and its _press form has none. mybook_icon_icloud_press_black, by contrast, combines both
     * suffixes with _press first. A variant name built by joining suffixes in a fixed order will
     * match some groups and miss others.
     */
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
     * The four _color entries here do not follow the main sequence. They take IDs from 0x7f020d57
     * up, while the names around them stay consecutive: mode_text_bg_black is 0x7f020823 and
     * monthly_ic_sort is 0x7f020824. Names that sort next to each other therefore need not have
     * adjacent IDs, and no code may treat the IDs of one name prefix as a contiguous range or
     * iterate over them by adding to a base ID.
     */
    public static final int mode_text_bg_color=0x7f020d57;
    public static final int mode_text_bg_color_black=0x7f020d58;
    public static final int mode_text_bg_normal_color=0x7f020d59;
    public static final int mode_text_bg_normal_color_black=0x7f020d5a;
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
    public static final int new1=0x7f0208a8;
    public static final int new_book_shadow_box=0x7f0208a9;
    public static final int new_book_shadow_box_black=0x7f0208aa;
    public static final int new_guide_experience=0x7f0208ab;
    public static final int new_guide_icon_normal=0x7f0208ac;
    public static final int new_guide_icon_select=0x7f0208ad;
    public static final int new_guide_item_arrow=0x7f0208ae;
    /**
     * These eight entries also sit in the upper block, 0x7f020d5b to 0x7f020d62, directly after
     * mode_text_bg_normal_color_black (0x7f020d5a). They are not placed between
     * new_guide_item_arrow (0x7f0208ae) and no_avatar (0x7f0208af), which stay consecutive around
     * them.
     */
    public static final int new_main_grid_activity_add_background_normal_color=0x7f020d5b;
    public static final int new_main_grid_activity_add_background_normal_color_black=0x7f020d5c;
    public static final int new_main_grid_activity_add_background_press_color=0x7f020d5d;
    public static final int new_main_grid_activity_add_background_press_color_black=0x7f020d5e;
    public static final int new_main_grid_activity_message_popup_item_normal_bg_color=0x7f020d5f;
    public static final int new_main_grid_activity_message_popup_item_normal_bg_color_black=0x7f020d60;
    public static final int new_main_grid_activity_message_popup_item_press_bg_color=0x7f020d61;
    public static final int new_main_grid_activity_message_popup_item_press_bg_color_black=0x7f020d62;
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
     * This value continues the upper block at 0x7f020d63, right after
     * new_main_grid_activity_message_popup_item_press_bg_color_black (0x7f020d62). Its
     * alphabetical neighbours notice_line_black (0x7f0208c5) and nowifi_smallpic (0x7f0208c6)
     * remain adjacent in the main run.
     */
    public static final int notification_template_icon_bg=0x7f020d63;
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
}
