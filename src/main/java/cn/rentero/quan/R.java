package cn.rentero.quan;

public final class R {

    public static final class anim {
        private anim() {}

        public static int dd_mask_in = 2130772002;
        public static int dd_mask_out = 2130772003;
        public static int dd_menu_in = 2130772004;
        public static int dd_menu_out = 2130772005;
    }

    public static final class attr {
        private attr() {}

        public static int dddividerColor = 2130903436;
        public static int ddmaskColor = 2130903437;
        public static int ddmenuBackgroundColor = 2130903438;
        public static int ddmenuMenuHeightPercent = 2130903439;
        public static int ddmenuSelectedIcon = 2130903440;
        public static int ddmenuTextSize = 2130903441;
        public static int ddmenuUnselectedIcon = 2130903442;
        public static int ddtextSelectedColor = 2130903443;
        public static int ddtextUnselectedColor = 2130903444;
        public static int ddunderlineColor = 2130903445;
    }

    public static final class color {
        private color() {}

        public static int black = 2131034161;
        public static int black_262626 = 2131034162;
        public static int button_red = 2131034174;
        public static int check_bg = 2131034179;
        public static int drop_down_selected = 2131034229;
        public static int drop_down_unselected = 2131034230;
        public static int fa = 2131034253;
        public static int green4 = 2131034258;
        public static int index_bottom_navigation_selector_color = 2131034264;
        public static int loading_color = 2131034265;
        public static int logo_background = 2131034266;
        public static int mask_color = 2131034679;
        public static int price = 2131034896;
        public static int primaryColor = 2131034897;
        public static int purple_200 = 2131034906;
        public static int purple_500 = 2131034907;
        public static int purple_700 = 2131034908;
        public static int secondaryTextColor = 2131034912;
        public static int teal_200 = 2131034924;
        public static int teal_700 = 2131034925;
        public static int toast_bg = 2131034930;
        public static int toast_fg = 2131034931;
        public static int un_press_color = 2131034948;
        public static int white = 2131034949;
    }

    public static final class dimen {
        private dimen() {}

        public static int marginHorizontal = 2131100181;
    }

    public static final class drawable {
        private drawable() {}

        public static int arrow_thin = 2131165308;
        public static int avatar = 2131165309;
        public static int bg_back = 2131165320;
        public static int bg_block = 2131165321;
        public static int bg_bottom_sheet = 2131165322;
        public static int bg_dropdown = 2131165323;
        public static int bg_my_gradient = 2131165324;
        public static int bg_pager = 2131165325;
        public static int bg_phone_edit = 2131165326;
        public static int button_empty = 2131165335;
        public static int button_empty_focus = 2131165336;
        public static int button_empty_normal = 2131165337;
        public static int button_full = 2131165338;
        public static int button_full_focus = 2131165339;
        public static int button_full_normal = 2131165340;
        public static int button_login = 2131165341;
        public static int button_login_disabled = 2131165342;
        public static int cursor_common = 2131165353;
        public static int default_goods = 2131165354;
        public static int header_background = 2131165430;
        public static int help = 2131165431;
        public static int icon_jd = 2131165450;
        public static int icon_pdd = 2131165451;
        public static int icon_taobao = 2131165452;
        public static int line_goods_gradient = 2131165473;
        public static int setting = 2131165556;
        public static int wechat = 2131165626;
        public static int yw_1222_baichuan = 2131165628;
    }

    public static final class id {
        private id() {}

        public static int action_my = 2131230802;
        public static int action_spread = 2131230803;
        public static int after_balance_text = 2131230808;
        public static int after_balance_value = 2131230809;
        public static int agreement = 2131230810;
        public static int agreement_area = 2131230811;
        public static int agreement_text = 2131230812;
        public static int agreement_value = 2131230813;
        public static int amount_text = 2131230838;
        public static int amount_value = 2131230839;
        public static int app = 2131230844;
        public static int area_code = 2131230850;
        public static int auth = 2131230856;
        public static int auth_text = 2131230857;
        public static int auth_value = 2131230858;
        public static int avatar = 2131230863;
        public static int back = 2131230864;
        public static int banner = 2131230865;
        public static int bottom = 2131230874;
        public static int buy = 2131230885;
        public static int cancel = 2131230888;
        public static int cancel_area = 2131230889;
        public static int cancel_text = 2131230891;
        public static int cancel_text1 = 2131230892;
        public static int cancel_value = 2131230893;
        public static int cash_out = 2131230895;
        public static int cash_status_text = 2131230896;
        public static int cash_status_value = 2131230897;
        public static int checkbox = 2131230907;
        public static int cl = 2131230911;
        public static int cl_check_update = 2131230912;
        public static int cl_code = 2131230913;
        public static int cl_date = 2131230914;
        public static int cl_fan = 2131230915;
        public static int cl_goods = 2131230916;
        public static int cl_inviter = 2131230917;
        public static int cl_logout = 2131230918;
        public static int cl_money = 2131230919;
        public static int cl_nickname = 2131230920;
        public static int cl_order = 2131230921;
        public static int cl_phone = 2131230922;
        public static int cl_price = 2131230923;
        public static int cl_profile = 2131230924;
        public static int cl_profile2 = 2131230925;
        public static int cl_status = 2131230926;
        public static int cl_version = 2131230927;
        public static int code = 2131230934;
        public static int code_text = 2131230935;
        public static int comment_share = 2131230943;
        public static int comments = 2131230944;
        public static int commission = 2131230945;
        public static int commission_text = 2131230946;
        public static int commission_title = 2131230947;
        public static int commission_view = 2131230948;
        public static int contact = 2131230952;
        public static int contact_text = 2131230953;
        public static int contact_value = 2131230954;
        public static int container = 2131230955;
        public static int content = 2131230956;
        public static int copy = 2131230961;
        public static int copy_code = 2131230962;
        public static int copy_link = 2131230963;
        public static int copy_link_value = 2131230964;
        public static int count_text = 2131230966;
        public static int count_value = 2131230967;
        public static int counter = 2131230968;
        public static int coupon = 2131230970;
        public static int coupon_title = 2131230971;
        public static int coupon_view = 2131230972;
        public static int date = 2131230998;
        public static int date_text = 2131231000;
        public static int date_value = 2131231001;
        public static int dropDownMenu = 2131231030;
        public static int estimate_area = 2131231094;
        public static int estimate_fee = 2131231095;
        public static int estimate_text = 2131231096;
        public static int et_name = 2131231102;
        public static int fan_text = 2131231107;
        public static int fan_value = 2131231108;
        public static int fanli = 2131231109;
        public static int fanli_text = 2131231110;
        public static int fee = 2131231111;
        public static int help_area = 2131231145;
        public static int help_cashout = 2131231146;
        public static int help_invite = 2131231147;
        public static int holder = 2131231150;
        public static int invite_area = 2131231176;
        public static int invite_text = 2131231177;
        public static int invite_value = 2131231178;
        public static int inviter_button = 2131231179;
        public static int inviter_code = 2131231180;
        public static int inviter_info = 2131231181;
        public static int inviter_text = 2131231182;
        public static int inviter_value = 2131231183;
        public static int item_price = 2131231187;
        public static int layout_fragment_content = 2131231201;
        public static int line = 2131231206;
        public static int line1 = 2131231207;
        public static int line2 = 2131231208;
        public static int line3 = 2131231209;
        public static int line4 = 2131231210;
        public static int list = 2131231212;
        public static int login = 2131231228;
        public static int login_or_register = 2131231229;
        public static int login_text = 2131231230;
        public static int logout = 2131231231;
        public static int name = 2131231309;
        public static int navigation = 2131231310;
        public static int nickname = 2131231321;
        public static int nickname_text = 2131231322;
        public static int nickname_value = 2131231323;
        public static int no_result = 2131231326;
        public static int num_view = 2131231334;
        public static int order = 2131231354;
        public static int order_area = 2131231355;
        public static int order_count = 2131231356;
        public static int order_date = 2131231357;
        public static int order_id = 2131231358;
        public static int order_status_text = 2131231359;
        public static int order_status_value = 2131231360;
        public static int order_text = 2131231361;
        public static int order_value = 2131231362;
        public static int other = 2131231363;
        public static int page_no = 2131231368;
        public static int paste = 2131231375;
        public static int phone = 2131231380;
        public static int phone_area = 2131231381;
        public static int phone_text = 2131231382;
        public static int phone_value = 2131231383;
        public static int pic = 2131231384;
        public static int policy = 2131231390;
        public static int policy_text1 = 2131231391;
        public static int policy_text2 = 2131231392;
        public static int price = 2131231397;
        public static int price_area = 2131231398;
        public static int price_dot = 2131231399;
        public static int price_main = 2131231400;
        public static int privacy_area = 2131231401;
        public static int privacy_policy = 2131231402;
        public static int privacy_text = 2131231403;
        public static int privacy_value = 2131231404;
        public static int profile_invite_copy = 2131231405;
        public static int profile_invite_text = 2131231406;
        public static int profile_invite_value = 2131231407;
        public static int scroll = 2131231447;
        public static int search = 2131231452;
        public static int search_result = 2131231463;
        public static int setting = 2131231482;
        public static int setting_text = 2131231485;
        public static int setting_value = 2131231486;
        public static int shop_name = 2131231492;
        public static int shop_view = 2131231493;
        public static int source = 2131231506;
        public static int spin_kit = 2131231510;
        public static int submit = 2131231530;
        public static int swipe = 2131231535;
        public static int system_setting = 2131231536;
        public static int tab = 2131231537;
        public static int tb = 2131231553;
        public static int tbauth = 2131231554;
        public static int tbauth_out = 2131231555;
        public static int tbauth_text = 2131231556;
        public static int text = 2131231562;
        public static int text1 = 2131231563;
        public static int text2 = 2131231564;
        public static int text3 = 2131231565;
        public static int time = 2131231580;
        public static int tip = 2131231581;
        public static int title = 2131231583;
        public static int tmall = 2131231589;
        public static int toolbar = 2131231591;
        public static int total_area = 2131231602;
        public static int total_fee = 2131231603;
        public static int total_text = 2131231604;
        public static int type = 2131231724;
        public static int type_text = 2131231725;
        public static int type_value = 2131231726;
        public static int update_text = 2131231731;
        public static int use = 2131231732;
        public static int user_agreement = 2131231734;
        public static int v1 = 2131231739;
        public static int v2 = 2131231740;
        public static int version_text = 2131231741;
        public static int version_value = 2131231742;
        public static int view_pager = 2131231757;
        public static int web = 2131231765;
        public static int wechat = 2131231766;
        public static int wu = 2131231783;
        public static int wxauth = 2131231784;
        public static int wxauth_out = 2131231785;
        public static int wxauth_text = 2131231786;
        public static int yin = 2131231789;
        public static int yin1 = 2131231790;
        public static int yin2 = 2131231791;
    }

    public static final class layout {
        private layout() {}

        public static int activity_auth = 2131427356;
        public static int activity_balance = 2131427357;
        public static int activity_cancel = 2131427358;
        public static int activity_fan = 2131427359;
        public static int activity_goods = 2131427360;
        public static int activity_invite = 2131427361;
        public static int activity_login = 2131427362;
        public static int activity_main = 2131427363;
        public static int activity_name = 2131427364;
        public static int activity_order = 2131427365;
        public static int activity_out = 2131427366;
        public static int activity_phone = 2131427367;
        public static int activity_profile = 2131427368;
        public static int activity_setting = 2131427369;
        public static int dialog_bind_inviter = 2131427393;
        public static int dialog_start = 2131427394;
        public static int fragment_fan = 2131427423;
        public static int fragment_fan_invalid = 2131427424;
        public static int fragment_my = 2131427425;
        public static int fragment_spread = 2131427426;
        public static int item_balance = 2131427428;
        public static int item_cash = 2131427429;
        public static int item_default_drop_down = 2131427430;
        public static int item_fan = 2131427431;
        public static int item_goods = 2131427432;
        public static int item_order = 2131427433;
        public static int item_pic = 2131427434;
        public static int sheet_bottom_jd = 2131427503;
        public static int sheet_bottom_pdd = 2131427504;
        public static int sheet_bottom_tb = 2131427505;
        public static int view_bottom_buy = 2131427560;
    }

    public static final class menu {
        private menu() {}

        public static int main_navigation_items = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int drop_down_checked = 2131623938;
        public static int drop_down_selected_icon = 2131623939;
        public static int drop_down_unselected_icon = 2131623940;
        public static int logo = 2131623961;
        public static int logo_foreground = 2131623962;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 2131755009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820591;
        public static int empty = 2131820696;
        public static int hello_blank_fragment = 2131820706;
        public static int my_title = 2131820826;
        public static int spread_title = 2131820843;
    }

    public static final class style {
        private style() {}

        public static int BottomSheetStyleWrapper = 2131886364;
        public static int PolicyCheckBox = 2131886403;
        public static int QuanAlertDialog = 2131886404;
        public static int QuanBottomSheetDialog = 2131886405;
        public static int Theme_App = 2131886657;
        public static int bottom_tab_title_active = 2131887259;
        public static int bottom_tab_title_inactive = 2131887260;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] DropDownMenu = new int[] { 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444, 2130903445 };
        public static int DropDownMenu_dddividerColor = 0;
        public static int DropDownMenu_ddmaskColor = 1;
        public static int DropDownMenu_ddmenuBackgroundColor = 2;
        public static int DropDownMenu_ddmenuMenuHeightPercent = 3;
        public static int DropDownMenu_ddmenuSelectedIcon = 4;
        public static int DropDownMenu_ddmenuTextSize = 5;
        public static int DropDownMenu_ddmenuUnselectedIcon = 6;
        public static int DropDownMenu_ddtextSelectedColor = 7;
        public static int DropDownMenu_ddtextUnselectedColor = 8;
        public static int DropDownMenu_ddunderlineColor = 9;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
    }
}
