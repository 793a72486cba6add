package lu.lanlenia;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131034176;

    private color() {}
  }

  public static final class drawable {
    public static int article_placeholder = 2131165263;

    public static int google_sign_in_button = 2131165291;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_foreground = 2131492865;

    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class plurals {
    public static int hours_ago = 2131558400;

    public static int minutes_ago = 2131558401;

    public static int new_articles_available = 2131558402;

    private plurals() {}
  }

  public static final class string {
    public static int account = 2131623963;

    public static int additional_details_optional = 2131623964;

    public static int already_have_account = 2131623965;

    public static int analytics_off = 2131623966;

    public static int app_name = 2131623970;

    public static int article_by_author = 2131623971;

    public static int article_details_partial = 2131623972;

    public static int article_details_unavailable = 2131623973;

    public static int article_language = 2131623974;

    public static int article_language_description = 2131623975;

    public static int article_language_explanation = 2131623976;

    public static int cancel = 2131623984;

    public static int cancel_reply = 2131623985;

    public static int choose_topics = 2131623986;

    public static int clear = 2131624213;

    public static int clear_all = 2131623987;

    public static int clear_history = 2131623988;

    public static int close = 2131623989;

    public static int collapse = 2131623992;

    public static int comment = 2131623993;

    public static int comment_report_submitted = 2131623994;

    public static int comments_login_body = 2131623995;

    public static int comments_login_required = 2131623996;

    public static int confirm = 2131624015;

    public static int confirm_password = 2131624016;

    public static int continue_label = 2131624017;

    public static int continue_sign_in = 2131624214;

    public static int continue_with_google = 2131624018;

    public static int create_account = 2131624019;

    public static int create_account_prompt = 2131624020;

    public static int culture = 2131624021;

    public static int daily_limit_reached = 2131624022;

    public static int demo_content = 2131624025;

    public static int discover = 2131624026;

    public static int display_name = 2131624027;

    public static int display_name_requirements = 2131624028;

    public static int economy = 2131624030;

    public static int education = 2131624031;

    public static int email = 2131624032;

    public static int emergency = 2131624033;

    public static int employment = 2131624034;

    public static int environment = 2131624035;

    public static int events = 2131624036;

    public static int expand = 2131624037;

    public static int fallback_image = 2131624038;

    public static int feed_error = 2131624039;

    public static int get_started = 2131624040;

    public static int google_setup_required = 2131624041;

    public static int government = 2131624042;

    public static int guest = 2131624043;

    public static int guest_article_limit_body = 2131624044;

    public static int guest_body = 2131624045;

    public static int guest_can_view_comments = 2131624046;

    public static int guest_cannot_comment = 2131624047;

    public static int guest_cannot_like = 2131624048;

    public static int guest_cannot_save = 2131624049;

    public static int guest_search_limit_body = 2131624050;

    public static int guest_searches_remaining = 2131624051;

    public static int guest_share_limit_body = 2131624052;

    public static int health = 2131624053;

    public static int home = 2131624054;

    public static int housing = 2131624055;

    public static int image_description = 2131624056;

    public static int interface_language = 2131624059;

    public static int invalid_email = 2131624060;

    public static int latest = 2131624061;

    public static int like = 2131624062;

    public static int loading_comments = 2131624063;

    public static int local_news = 2131624064;

    public static int no_comments_yet = 2131624123;

    public static int no_results = 2131624124;

    public static int no_results_body = 2131624125;

    public static int no_saved = 2131624126;

    public static int no_saved_body = 2131624127;

    public static int no_saved_search_results = 2131624128;

    public static int no_unread_articles = 2131624129;

    public static int offline = 2131624131;

    public static int pan_wide_images = 2131624132;

    public static int pan_wide_images_confirmation = 2131624133;

    public static int pan_wide_images_description = 2131624134;

    public static int password = 2131624135;

    public static int password_requirements = 2131624136;

    public static int passwords_do_not_match = 2131624137;

    public static int politics = 2131624138;

    public static int preferences = 2131624139;

    public static int privacy = 2131624140;

    public static int profile = 2131624141;

    public static int published_now = 2131624142;

    public static int publishers = 2131624143;

    public static int read_full_article = 2131624146;

    public static int recent_searches = 2131624147;

    public static int refresh = 2131624148;

    public static int refresh_complete = 2131624149;

    public static int refresh_failed = 2131624150;

    public static int register = 2131624151;

    public static int registration_success_email = 2131624152;

    public static int remove_saved = 2131624215;

    public static int reply = 2131624153;

    public static int replying_to = 2131624154;

    public static int report_comment = 2131624155;

    public static int report_reason_copyright = 2131624156;

    public static int report_reason_harassment = 2131624157;

    public static int report_reason_illegal = 2131624158;

    public static int report_reason_other = 2131624159;

    public static int report_reason_personal_information = 2131624160;

    public static int report_reason_spam = 2131624161;

    public static int report_reason_threats = 2131624162;

    public static int retry = 2131624163;

    public static int save = 2131624164;

    public static int saved = 2131624165;

    public static int saved_requires_sign_in = 2131624166;

    public static int scroll_to_top = 2131624167;

    public static int search = 2131624216;

    public static int search_failed = 2131624168;

    public static int search_hint = 2131624169;

    public static int search_news = 2131624171;

    public static int search_publishers = 2131624172;

    public static int search_saved = 2131624173;

    public static int search_short = 2131624174;

    public static int search_topics = 2131624175;

    public static int select_all = 2131624176;

    public static int select_at_least_one_language = 2131624177;

    public static int selected_count = 2131624179;

    public static int selected_publishers = 2131624180;

    public static int selected_topics = 2131624181;

    public static int send_comment = 2131624182;

    public static int share = 2131624183;

    public static int share_article_text = 2131624184;

    public static int show_more = 2131624185;

    public static int sign_in = 2131624186;

    public static int sign_in_or_register = 2131624187;

    public static int sign_in_required = 2131624188;

    public static int sign_in_with_email = 2131624189;

    public static int sign_out = 2131624190;

    public static int signing_in = 2131624191;

    public static int sports = 2131624192;

    public static int submit_report = 2131624197;

    public static int technology = 2131624200;

    public static int topics = 2131624204;

    public static int transport = 2131624205;

    public static int trending = 2131624206;

    public static int unselect_all = 2131624207;

    public static int weather = 2131624208;

    public static int welcome_body = 2131624209;

    public static int welcome_title = 2131624210;

    public static int write_comment = 2131624211;

    public static int write_reply = 2131624212;

    private string() {}
  }

  public static final class style {
    public static int Theme_LanleNia = 2131689744;

    private style() {}
  }
}
