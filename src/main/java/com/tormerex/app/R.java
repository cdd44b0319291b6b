package com.tormerex.app;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int bottom_sheet_slide_in = 2130771980;
        public static int bottom_sheet_slide_out = 2130771981;
        public static int item_fade_slide = 2130771999;
        public static int layout_anim = 2130772000;

        private anim() {
        }
    }

    public static final class attr {
        public static int x_align = 2130969988;
        public static int x_background_color = 2130969989;
        public static int x_badge = 2130969990;
        public static int x_button_color = 2130969991;
        public static int x_checked = 2130969992;
        public static int x_color = 2130969993;
        public static int x_custom_color = 2130969994;
        public static int x_custom_size = 2130969995;
        public static int x_disabled = 2130969996;
        public static int x_expandable = 2130969997;
        public static int x_icon = 2130969998;
        public static int x_icon_color = 2130969999;
        public static int x_icon_font_family = 2130970000;
        public static int x_icon_position = 2130970001;
        public static int x_icon_size = 2130970002;
        public static int x_image = 2130970003;
        public static int x_is_enable = 2130970004;
        public static int x_is_loading = 2130970005;
        public static int x_label = 2130970006;
        public static int x_label_background = 2130970007;
        public static int x_label_style = 2130970008;
        public static int x_length = 2130970009;
        public static int x_loading_type = 2130970010;
        public static int x_place_holder = 2130970011;
        public static int x_placeholder_image = 2130970012;
        public static int x_shadow = 2130970013;
        public static int x_show_back = 2130970014;
        public static int x_show_logo = 2130970015;
        public static int x_size = 2130970016;
        public static int x_sub_title = 2130970017;
        public static int x_switch = 2130970018;
        public static int x_text = 2130970019;
        public static int x_text_color = 2130970020;
        public static int x_text_size = 2130970021;
        public static int x_title = 2130970022;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int border_color = 2131099683;
        public static int darkgray = 2131099709;
        public static int darkgreen = 2131099710;
        public static int darkred = 2131099711;
        public static int formbackground = 2131099765;
        public static int formbackground2 = 2131099766;
        public static int gray = 2131099767;
        public static int green = 2131099768;
        public static int ic_launcher_background = 2131099772;
        public static int iconbackground = 2131099773;
        public static int label_background_green = 2131099774;
        public static int label_background_lightgray = 2131099775;
        public static int label_background_red = 2131099776;
        public static int label_background_warning = 2131099777;
        public static int label_background_yellow = 2131099778;
        public static int label_color_green = 2131099779;
        public static int label_color_lightgray = 2131099780;
        public static int label_color_warning = 2131099781;
        public static int label_color_yellow = 2131099782;
        public static int lightgray = 2131099784;
        public static int lightgraysmoke = 2131099785;
        public static int menu_color = 2131100385;
        public static int modalbg = 2131100386;
        public static int red = 2131100452;
        public static int shadow_light = 2131100459;
        public static int switch_thumb_color = 2131100460;
        public static int textgray = 2131100469;
        public static int white = 2131100474;
        public static int whitesmoke = 2131100475;
        public static int yellow = 2131100476;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int appbar_padding = 2131165267;
        public static int appbar_padding_top = 2131165268;
        public static int fab_margin = 2131165367;
        public static int xbutton_corner_radius = 2131166028;
        public static int xbutton_height_large = 2131166029;
        public static int xbutton_height_medium = 2131166030;
        public static int xbutton_height_small = 2131166031;
        public static int xbutton_shadow_radius = 2131166032;
        public static int xbutton_text_large = 2131166033;
        public static int xbutton_text_medium = 2131166034;
        public static int xbutton_text_small = 2131166035;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int avatar_driver = 2131230839;
        public static int avatar_office = 2131230840;
        public static int avatar_user = 2131230841;
        public static int background_7seg = 2131230844;
        public static int background_dialog = 2131230845;
        public static int background_field_border = 2131230846;
        public static int background_field_container = 2131230847;
        public static int background_field_gray = 2131230848;
        public static int background_field_green = 2131230849;
        public static int background_field_white = 2131230850;
        public static int background_pin_digit = 2131230851;
        public static int background_rounded_lightgray = 2131230852;
        public static int background_rounded_white = 2131230853;
        public static int background_snackbar = 2131230854;
        public static int background_xdialog = 2131230855;
        public static int background_xdialog_rounded_bottom = 2131230856;
        public static int background_xdialog_rounded_center = 2131230857;
        public static int background_xdialog_rounded_none = 2131230858;
        public static int background_xdialog_rounded_top = 2131230859;
        public static int background_xmenu_button = 2131230860;
        public static int badge_background = 2131230861;
        public static int bg_round = 2131230862;
        public static int bg_round_bottom = 2131230863;
        public static int bg_round_up = 2131230864;
        public static int bg_rounded_light = 2131230865;
        public static int button_background = 2131230874;
        public static int circle_background = 2131230875;
        public static int default_image = 2131230897;
        public static int dialog_header_bg = 2131230907;
        public static int divider_line = 2131230908;
        public static int empty_list = 2131230909;
        public static int enemad = 2131230910;
        public static int error_image = 2131230911;
        public static int error_list = 2131230912;
        public static int fade_stagger_circles_white = 2131230994;
        public static int ic_arrow_back = 2131230997;
        public static int ic_arrow_down = 2131230999;
        public static int ic_close = 2131231008;
        public static int ic_dollar = 2131231009;
        public static int ic_driver = 2131231010;
        public static int ic_favorite = 2131231011;
        public static int ic_home = 2131231012;
        public static int ic_location = 2131231014;
        public static int ic_menu = 2131231018;
        public static int ic_message = 2131231019;
        public static int ic_mission = 2131231020;
        public static int ic_notification = 2131231025;
        public static int ic_phone = 2131231026;
        public static int ic_refresh = 2131231027;
        public static int ic_round_trip = 2131231028;
        public static int ic_taxi = 2131231030;
        public static int ic_time = 2131231031;
        public static int image_shadow = 2131231032;
        public static int iran_plate = 2131231034;
        public static int item_background = 2131231035;
        public static int list = 2131231036;
        public static int logo = 2131231037;
        public static int logoh = 2131231038;
        public static int map_image = 2131231050;
        public static int menu_icon_taxi = 2131231061;
        public static int no_data = 2131231100;
        public static int offices = 2131231114;
        public static int outline_airplay_24 = 2131231115;
        public static int plate_background = 2131231116;
        public static int reload = 2131231117;
        public static int report = 2131231118;
        public static int ripple_rounded_black = 2131231119;
        public static int ripple_rounded_gray = 2131231120;
        public static int ripple_rounded_green = 2131231121;
        public static int ripple_rounded_red = 2131231122;
        public static int ripple_rounded_white = 2131231123;
        public static int ripple_rounded_yellow = 2131231124;
        public static int rounded_button = 2131231125;
        public static int shimmer_bg = 2131231126;
        public static int splash_background = 2131231127;
        public static int xedit_border = 2131231131;
        public static int xedit_border_white = 2131231132;

        private drawable() {
        }
    }

    public static final class font {
        public static int digital_number = 2131296256;
        public static int iran_yekan_xvf = 2131296257;
        public static int iran_yekan_xvf_100 = 2131296258;
        public static int iran_yekan_xvf_1000 = 2131296259;
        public static int iran_yekan_xvf_200 = 2131296260;
        public static int iran_yekan_xvf_300 = 2131296261;
        public static int iran_yekan_xvf_400 = 2131296262;
        public static int iran_yekan_xvf_500 = 2131296263;
        public static int iran_yekan_xvf_700 = 2131296264;
        public static int iran_yekan_xvf_900 = 2131296265;
        public static int iranyekan = 2131296266;
        public static int iranyekan_xvf = 2131296267;
        public static int iranyekanwebblackfanum = 2131296268;
        public static int iranyekanwebboldfanum = 2131296269;
        public static int iranyekanweblightfanum = 2131296270;
        public static int iranyekanwebmediumfanum = 2131296271;
        public static int iranyekanwebregularfanum = 2131296272;
        public static int iranyekanwebthinfanum = 2131296273;
        public static int linear_1 = 2131296274;
        public static int linear_2 = 2131296275;
        public static int linear_3 = 2131296276;
        public static int lnr = 2131296277;
        public static int seven_segment = 2131296279;

        private font() {
        }
    }

    public static final class id {
        public static int addressListBox = 2131361864;
        public static int addressOrigin = 2131361865;
        public static int agreeCheckbox = 2131361868;
        public static int amountContainer = 2131361874;
        public static int angleDown = 2131361877;
        public static int angleUp = 2131361878;
        public static int appRequest = 2131361883;
        public static int badgeTab2 = 2131361893;
        public static int badgeTab3 = 2131361894;
        public static int badgeTab4 = 2131361895;
        public static int badgeTab5 = 2131361896;
        public static int banner_container = 2131361897;
        public static int black = 2131361904;
        public static int blueBand = 2131361906;
        public static int blueBandText = 2131361907;
        public static int bodyRoot = 2131361908;
        public static int border = 2131361909;
        public static int bottom_section = 2131361911;
        public static int btn100k = 2131361917;
        public static int btn1m = 2131361918;
        public static int btn200k = 2131361919;
        public static int btn500k = 2131361920;
        public static int btnAccept = 2131361921;
        public static int btnAction0 = 2131361922;
        public static int btnAction1 = 2131361923;
        public static int btnAction2 = 2131361924;
        public static int btnApprove = 2131361925;
        public static int btnBack = 2131361926;
        public static int btnCall = 2131361927;
        public static int btnCashPayment = 2131361928;
        public static int btnCharge = 2131361929;
        public static int btnClear = 2131361930;
        public static int btnClose = 2131361931;
        public static int btnConfirm = 2131361932;
        public static int btnConfirmPackets = 2131361933;
        public static int btnCustom1 = 2131361934;
        public static int btnDelay = 2131361935;
        public static int btnEnd = 2131361936;
        public static int btnExitStation = 2131361937;
        public static int btnMessage = 2131361938;
        public static int btnMsg1 = 2131361939;
        public static int btnMsg2 = 2131361940;
        public static int btnMsg3 = 2131361941;
        public static int btnNavigate = 2131361942;
        public static int btnNewOffices = 2131361943;
        public static int btnNext = 2131361944;
        public static int btnNextDelivery = 2131361945;
        public static int btnOk = 2131361946;
        public static int btnPay = 2131361947;
        public static int btnReject = 2131361948;
        public static int btnRetry = 2131361949;
        public static int btnSMS = 2131361950;
        public static int btnSaveSign = 2131361951;
        public static int btnSearch = 2131361952;
        public static int btnSeen = 2131361953;
        public static int btnSelect = 2131361954;
        public static int btnSendCode = 2131361955;
        public static int btnShowDetail = 2131361956;
        public static int btnSnackbar = 2131361957;
        public static int btnStart = 2131361958;
        public static int btnStations = 2131361959;
        public static int btnSubmit = 2131361960;
        public static int btnText = 2131361961;
        public static int btnUpdate = 2131361962;
        public static int btnUpdateRequest = 2131361963;
        public static int btnVerify = 2131361964;
        public static int buttonDialog1 = 2131361965;
        public static int buttonDialog2 = 2131361966;
        public static int buttonDialog3 = 2131361967;
        public static int buttonDialog4 = 2131361968;
        public static int buttonSearchMap = 2131361970;
        public static int cardRoot = 2131361974;
        public static int card_root = 2131361975;
        public static int center = 2131361977;
        public static int centerRow = 2131361980;
        public static int checkboxLayout = 2131361987;
        public static int colDistance = 2131361996;
        public static int colTime = 2131361997;
        public static int constraintLayout = 2131362003;
        public static int container = 2131362005;
        public static int contentContainer = 2131362007;
        public static int customBottomNav = 2131362017;
        public static int customImage = 2131362018;
        public static int customSwitch = 2131362020;
        public static int deliveryAddress = 2131362028;
        public static int deliveryDetailTitle = 2131362029;
        public static int detailPanel = 2131362037;
        public static int dialogContainer = 2131362038;
        public static int dialogRoot = 2131362039;
        public static int dots = 2131362049;
        public static int dropdownButton = 2131362058;
        public static int editText = 2131362065;
        public static int emptyLayout = 2131362070;
        public static int emptyVideo = 2131362071;
        public static int emptyView = 2131362072;
        public static int errorLayout = 2131362078;
        public static int etAddress = 2131362080;
        public static int etAmount = 2131362081;
        public static int etDescription = 2131362082;
        public static int etEmail = 2131362083;
        public static int etFirstName = 2131362084;
        public static int etLastName = 2131362085;
        public static int etMobile = 2131362086;
        public static int etName = 2131362087;
        public static int etNationalId = 2131362088;
        public static int etPhone = 2131362089;
        public static int etSearch = 2131362090;
        public static int etState = 2131362091;
        public static int etToken = 2131362092;
        public static int fontIcon = 2131362162;
        public static int footerButtons = 2131362163;
        public static int goToSource = 2131362171;
        public static int gpsStatus = 2131362173;
        public static int gray = 2131362176;
        public static int green = 2131362177;
        public static int groupLogin = 2131362178;
        public static int groupVerify = 2131362179;
        public static int headerRoot = 2131362184;
        public static int headerView = 2131362185;
        public static int iconAddress = 2131362197;
        public static int iconLeft = 2131362198;
        public static int iconRight = 2131362199;
        public static int iconTab2 = 2131362200;
        public static int iconTab3 = 2131362201;
        public static int iconTab4 = 2131362202;
        public static int iconTab5 = 2131362203;
        public static int iconView = 2131362204;
        public static int iconWave = 2131362205;
        public static int icon_left = 2131362207;
        public static int icon_left_text = 2131362208;
        public static int image = 2131362213;
        public static int imageMap = 2131362214;
        public static int imageSlider = 2131362215;
        public static int imgLogo = 2131362217;
        public static int imgSearchIcon = 2131362218;
        public static int innerFormLayout = 2131362223;
        public static int ivDollar = 2131362230;
        public static int ivEmpty = 2131362231;
        public static int label = 2131362234;
        public static int labelCode = 2131362235;
        public static int labelMessage = 2131362236;
        public static int labelStatus = 2131362237;
        public static int labelText = 2131362238;
        public static int labelTime = 2131362239;
        public static int labelView = 2131362240;
        public static int large = 2131362242;
        public static int layoutAcceptReject = 2131362244;
        public static int layoutDeliveryAction = 2131362245;
        public static int layoutDestinations = 2131362246;
        public static int layoutDoneNext = 2131362247;
        public static int layoutFinishDelivery = 2131362248;
        public static int layoutLost = 2131362249;
        public static int layoutshowDetail = 2131362250;
        public static int left = 2131362251;
        public static int left_container = 2131362253;
        public static int llStats = 2131362263;
        public static int loadingLayout = 2131362264;
        public static int loadingView = 2131362265;
        public static int lottie = 2131362267;
        public static int main = 2131362271;
        public static int medium = 2131362297;
        public static int menuCharge = 2131362298;
        public static int menuDeliveryArchive = 2131362299;
        public static int menuDesign = 2131362300;
        public static int menuMyOffices = 2131362301;
        public static int menuProfile = 2131362302;
        public static int menuSetting = 2131362303;
        public static int menuSignout = 2131362304;
        public static int menuTransactions = 2131362305;
        public static int middle_section = 2131362308;
        public static int mySwitch = 2131362341;
        public static int navTab2 = 2131362342;
        public static int navTab3 = 2131362343;
        public static int navTab4 = 2131362344;
        public static int navTab5 = 2131362345;
        public static int nav_favorites = 2131362347;
        public static int nav_home = 2131362348;
        public static int nav_menu = 2131362350;
        public static int nav_missions = 2131362351;
        public static int newRequestButton = 2131362362;
        public static int pinView = 2131362405;
        public static int plate = 2131362406;
        public static int progress = 2131362411;
        public static int progressBar = 2131362412;
        public static int progressLine = 2131362413;
        public static int progressNextPage = 2131362414;
        public static int recycler = 2131362421;
        public static int recyclerMissions = 2131362422;
        public static int recyclerNewOffices = 2131362423;
        public static int recyclerOffices = 2131362424;
        public static int recyclerQueued = 2131362425;
        public static int recyclerView = 2131362426;
        public static int red = 2131362427;
        public static int reloadPage = 2131362428;
        public static int right = 2131362433;
        public static int rightBox = 2131362434;
        public static int root = 2131362439;
        public static int rootAddress = 2131362440;
        public static int rootDeliveryDetails = 2131362441;
        public static int rootDeliveryMap = 2131362442;
        public static int rootDeliveryPrice = 2131362443;
        public static int rootLayout = 2131362444;
        public static int rootMultiAddress = 2131362445;
        public static int rowFare = 2131362447;
        public static int rowRoot = 2131362448;
        public static int rvResults = 2131362451;
        public static int scrollForm = 2131362458;
        public static int scroll_area = 2131362462;
        public static int searchContainer = 2131362464;
        public static int sectionStation = 2131362475;
        public static int sectionStationSummary = 2131362476;
        public static int sectionWorkingSummary = 2131362477;
        public static int section_label = 2131362478;
        public static int selectedItem = 2131362481;
        public static int serviceType = 2131362483;
        public static int shadowView = 2131362484;
        public static int shimmerLayout = 2131362487;
        public static int signatureButtons = 2131362492;
        public static int signatureView = 2131362493;
        public static int small = 2131362500;
        public static int snackbar_root = 2131362502;
        public static int snackbar_text = 2131362503;
        public static int spGender = 2131362508;
        public static int status = 2131362528;
        public static int stopTime = 2131362530;
        public static int switchEnableGPS = 2131362536;
        public static int switchLabel = 2131362537;
        public static int switchStopBeep = 2131362538;
        public static int taxiMeter = 2131362555;
        public static int taxiPayekDetail = 2131362556;
        public static int taxiReturn = 2131362557;
        public static int text = 2131362558;
        public static int textTab2 = 2131362564;
        public static int textTab3 = 2131362565;
        public static int textTab4 = 2131362566;
        public static int textTab5 = 2131362567;
        public static int textValue = 2131362569;
        public static int textView = 2131362570;
        public static int textViewContent = 2131362571;
        public static int text_container = 2131362572;
        public static int tiny = 2131362585;
        public static int topImage = 2131362591;
        public static int topRow = 2131362593;
        public static int top_section = 2131362594;
        public static int tvActiveMissionLabel = 2131362608;
        public static int tvActiveMissionValue = 2131362609;
        public static int tvAddress = 2131362610;
        public static int tvAmount = 2131362611;
        public static int tvCarCode = 2131362612;
        public static int tvDate = 2131362613;
        public static int tvDateTime = 2131362614;
        public static int tvDialogTitle = 2131362615;
        public static int tvEmpty = 2131362616;
        public static int tvError = 2131362617;
        public static int tvInfo = 2131362618;
        public static int tvIran = 2131362619;
        public static int tvLabel = 2131362620;
        public static int tvLabelDistance = 2131362621;
        public static int tvLabelFare = 2131362622;
        public static int tvLabelTime = 2131362623;
        public static int tvLeftCode = 2131362624;
        public static int tvLetter = 2131362625;
        public static int tvMessage = 2131362626;
        public static int tvName = 2131362627;
        public static int tvNewMissionLabel = 2131362628;
        public static int tvNewMissionValue = 2131362629;
        public static int tvNote = 2131362630;
        public static int tvNumber = 2131362631;
        public static int tvRegion = 2131362632;
        public static int tvRequestNumber = 2131362633;
        public static int tvRequestTime = 2131362634;
        public static int tvSender = 2131362635;
        public static int tvSpacer1 = 2131362636;
        public static int tvSpacer2 = 2131362637;
        public static int tvState = 2131362638;
        public static int tvStatus = 2131362639;
        public static int tvTaximeterLabel = 2131362640;
        public static int tvTaximeterValue = 2131362641;
        public static int tvTime = 2131362642;
        public static int tvTimer = 2131362643;
        public static int tvTitle = 2131362644;
        public static int tvValue = 2131362645;
        public static int tvValueDistance = 2131362646;
        public static int tvValueFare = 2131362647;
        public static int tvValueTime = 2131362648;
        public static int tvVersion = 2131362649;
        public static int tvWaiting = 2131362650;
        public static int txtBackground = 2131362651;
        public static int txtCode = 2131362652;
        public static int txtEmpty = 2131362653;
        public static int txtEmptyNew = 2131362654;
        public static int txtFrom = 2131362655;
        public static int txtOfficeAddress = 2131362656;
        public static int txtOfficeName = 2131362657;
        public static int txtRequestTime = 2131362658;
        public static int txtStatus = 2131362659;
        public static int txtTitle = 2131362660;
        public static int txtTo = 2131362661;
        public static int userCard = 2131362667;
        public static int user_card = 2131362668;
        public static int user_card_passenger = 2131362669;
        public static int user_details = 2131362670;
        public static int user_image = 2131362671;
        public static int user_name = 2131362672;
        public static int vanetDetail = 2131362673;
        public static int viewPager = 2131362677;
        public static int viewRoot = 2131362678;
        public static int viewRoot2 = 2131362679;
        public static int view_pager = 2131362681;
        public static int walletBalance = 2131362690;
        public static int white = 2131362693;
        public static int wsStatus = 2131362702;
        public static int xAddressBox = 2131362703;
        public static int xAddressComplete = 2131362704;
        public static int xDeliveryButtons = 2131362705;
        public static int xDeliveryDetail = 2131362706;
        public static int xDeliveryDetailList = 2131362707;
        public static int xDeliveryFinStatus = 2131362708;
        public static int xDeliveryForm = 2131362709;
        public static int xDeliveryItem = 2131362710;
        public static int xDeliveryMap = 2131362711;
        public static int xDeliveryMapStatus = 2131362712;
        public static int xDeliveryMessage = 2131362713;
        public static int xDeliveryPrice = 2131362714;
        public static int xDeliveryStatus = 2131362715;
        public static int xDeliveryView = 2131362716;
        public static int xDetailReturn = 2131362717;
        public static int xDetailStopTime = 2131362718;
        public static int xFieldStatusStationName = 2131362719;
        public static int xFiledStatusStationDriverOrder = 2131362720;
        public static int xFiledStatusStationTime = 2131362721;
        public static int xFiledStatusStationTotalDrivers = 2131362722;
        public static int xFiledStatusWorkingOffice = 2131362723;
        public static int xFiledStatusWorkingState = 2131362724;
        public static int xFiledStatusWorkingTime = 2131362725;
        public static int xFontState = 2131362726;
        public static int xGlassLoad = 2131362727;
        public static int xMenuButtonOffices = 2131362728;
        public static int xMenuDeliveryHistory = 2131362729;
        public static int xMountain = 2131362730;
        public static int xPassenger = 2131362731;
        public static int xReturnBack = 2131362732;
        public static int xSearchView = 2131362733;
        public static int xSelect1 = 2131362734;
        public static int xSelectOffice = 2131362735;
        public static int xService = 2131362736;
        public static int xTaxiMeter = 2131362737;
        public static int xTotalMissions = 2131362738;
        public static int xTrafficLoad = 2131362739;
        public static int xedit1 = 2131362742;
        public static int xlinkTextView = 2131362743;
        public static int xlinkTextViewVerify = 2131362744;
        public static int xselect_root = 2131362745;
        public static int yellow = 2131362746;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_charge = 2131558428;
        public static int activity_delivery_archive = 2131558429;
        public static int activity_design = 2131558430;
        public static int activity_login = 2131558431;
        public static int activity_main = 2131558432;
        public static int activity_office = 2131558433;
        public static int activity_profile = 2131558434;
        public static int activity_setting = 2131558435;
        public static int activity_splash = 2131558436;
        public static int activity_transactions = 2131558437;
        public static int dialog_address_complete_box = 2131558454;
        public static int dialog_delivery = 2131558455;
        public static int dialog_delivery_detail_update = 2131558456;
        public static int dialog_passenger = 2131558457;
        public static int dialog_routing = 2131558458;
        public static int dialog_search = 2131558459;
        public static int dialog_station = 2131558460;
        public static int fragment_alert = 2131558471;
        public static int fragment_delivery = 2131558472;
        public static int fragment_home = 2131558473;
        public static int fragment_main = 2131558474;
        public static int fragment_menu = 2131558475;
        public static int fragment_mission = 2131558476;
        public static int fragment_office_new = 2131558477;
        public static int item_delivery = 2131558481;
        public static int item_notif_row = 2131558482;
        public static int item_office_new = 2131558483;
        public static int item_station_row = 2131558484;
        public static int item_station_user_row = 2131558485;
        public static int view_dr_addresscomplete_list_box = 2131558548;
        public static int view_dr_addresscomplete_list_item = 2131558549;
        public static int view_header = 2131558550;
        public static int view_xaddress = 2131558551;
        public static int view_xaddress_complete = 2131558552;
        public static int view_xaddressbox = 2131558553;
        public static int view_xbutton = 2131558554;
        public static int view_xcarplate = 2131558555;
        public static int view_xchecklist_row = 2131558556;
        public static int view_xdelivery_buttons = 2131558557;
        public static int view_xdelivery_detail = 2131558558;
        public static int view_xdelivery_detail_list = 2131558559;
        public static int view_xdelivery_detail_update = 2131558560;
        public static int view_xdelivery_fin_status = 2131558561;
        public static int view_xdelivery_form = 2131558562;
        public static int view_xdelivery_item = 2131558563;
        public static int view_xdelivery_map = 2131558564;
        public static int view_xdelivery_message = 2131558565;
        public static int view_xdelivery_price = 2131558566;
        public static int view_xdelivery_status = 2131558567;
        public static int view_xdetail_item = 2131558568;
        public static int view_xdialog = 2131558569;
        public static int view_xedit = 2131558570;
        public static int view_xfield_status = 2131558571;
        public static int view_xgis_search = 2131558572;
        public static int view_xgis_search_row = 2131558573;
        public static int view_xlabel_status = 2131558574;
        public static int view_xmenu_button = 2131558575;
        public static int view_xmenu_item = 2131558576;
        public static int view_xnotification_summary = 2131558577;
        public static int view_xpin_digit = 2131558578;
        public static int view_xselect = 2131558579;
        public static int view_xselect_dialog = 2131558580;
        public static int view_xslider_banner = 2131558581;
        public static int view_xslider_banner_item = 2131558582;
        public static int view_xsnackbar = 2131558583;
        public static int view_xswitch = 2131558584;
        public static int view_xtaximeter = 2131558585;
        public static int view_xtransaction_row = 2131558586;
        public static int view_xusercard = 2131558587;
        public static int view_xwallet_balance = 2131558588;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131689472;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int cancel_sound = 2131886080;
        public static int ding_end = 2131886081;
        public static int ding_start = 2131886082;
        public static int dingding = 2131886083;
        public static int empty_video = 2131886084;
        public static int endmission = 2131886085;
        public static int endtaximeter = 2131886086;
        public static int horn_loop = 2131886087;
        public static int horn_start = 2131886088;
        public static int horn_stop = 2131886089;
        public static int neshan = 2131886090;
        public static int newmission = 2131886091;
        public static int newrequest = 2131886092;
        public static int ok_sound = 2131886093;
        public static int starttaximeter = 2131886094;
        public static int warning = 2131886095;

        private raw() {
        }
    }

    public static final class string {
        public static int app_company_name = 2131951644;
        public static int app_name = 2131951645;
        public static int back = 2131951647;
        public static int font_icon_angle_down = 2131951745;
        public static int font_icon_angle_right = 2131951746;
        public static int font_icon_angle_up = 2131951747;
        public static int font_icon_archive = 2131951748;
        public static int font_icon_bell = 2131951749;
        public static int font_icon_bill_wave = 2131951750;
        public static int font_icon_boxes = 2131951751;
        public static int font_icon_bullseye = 2131951752;
        public static int font_icon_circle_checked = 2131951753;
        public static int font_icon_circle_warning = 2131951754;
        public static int font_icon_clock = 2131951755;
        public static int font_icon_comments = 2131951756;
        public static int font_icon_config = 2131951757;
        public static int font_icon_edit = 2131951758;
        public static int font_icon_envelope_square = 2131951759;
        public static int font_icon_hand_to_hand = 2131951760;
        public static int font_icon_home = 2131951761;
        public static int font_icon_location_arrow = 2131951762;
        public static int font_icon_map_pin = 2131951763;
        public static int font_icon_menu = 2131951764;
        public static int font_icon_money_bill_wave = 2131951765;
        public static int font_icon_peyk = 2131951766;
        public static int font_icon_phone_volume = 2131951767;
        public static int font_icon_post = 2131951768;
        public static int font_icon_search = 2131951769;
        public static int font_icon_sign_out = 2131951770;
        public static int font_icon_sliders_h = 2131951771;
        public static int font_icon_source_tree = 2131951772;
        public static int font_icon_stopwatch = 2131951773;
        public static int font_icon_store_alt = 2131951774;
        public static int font_icon_taxi = 2131951775;
        public static int font_icon_user_edit = 2131951776;
        public static int font_icon_vanet = 2131951777;
        public static int font_icon_wallet = 2131951778;
        public static int tab_text_1 = 2131951908;
        public static int tab_text_2 = 2131951909;
        public static int title_activity_design = 2131951911;
        public static int title_activity_main = 2131951912;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Sohapeyk = 2132017272;
        public static int CircleImage = 2132017443;
        public static int CustomDialogTheme = 2132017444;
        public static int DialogSlideAnimation = 2132017445;
        public static int FastBottomSheetAnimation = 2132017479;
        public static int FastBottomSheetDialog = 2132017480;
        public static int FastBottomSheetDialogAnimation = 2132017481;
        public static int FastBottomSheetDialogTheme = 2132017482;
        public static int FontIconLinear = 2132017485;
        public static int HintAppearance = 2132017486;
        public static int Theme_Sohapeyk = 2132017825;
        public static int Theme_Sohapeyk_AppBarOverlay = 2132017826;
        public static int Theme_Sohapeyk_NoActionBar = 2132017827;
        public static int Theme_Sohapeyk_PopupOverlay = 2132017828;
        public static int Theme_Sohapeyk_Splash = 2132017829;
        public static int Theme_Splash = 2132017830;
        public static int TransparentBottomSheet = 2132017945;
        public static int Widget_App_XEdit = 2132017946;
        public static int Widget_App_XEdit_EditText = 2132017947;

        private style() {
        }
    }

    public static final class styleable {
        public static int XAttributes_android_inputType;
        public static int XAttributes_x_align = 1;
        public static int XAttributes_x_background_color = 2;
        public static int XAttributes_x_badge = 3;
        public static int XAttributes_x_button_color = 4;
        public static int XAttributes_x_checked = 5;
        public static int XAttributes_x_color = 6;
        public static int XAttributes_x_custom_color = 7;
        public static int XAttributes_x_custom_size = 8;
        public static int XAttributes_x_disabled = 9;
        public static int XAttributes_x_expandable = 10;
        public static int XAttributes_x_icon = 11;
        public static int XAttributes_x_icon_color = 12;
        public static int XAttributes_x_icon_font_family = 13;
        public static int XAttributes_x_icon_position = 14;
        public static int XAttributes_x_icon_size = 15;
        public static int XAttributes_x_image = 16;
        public static int XAttributes_x_is_enable = 17;
        public static int XAttributes_x_is_loading = 18;
        public static int XAttributes_x_label = 19;
        public static int XAttributes_x_label_background = 20;
        public static int XAttributes_x_label_style = 21;
        public static int XAttributes_x_length = 22;
        public static int XAttributes_x_loading_type = 23;
        public static int XAttributes_x_place_holder = 24;
        public static int XAttributes_x_placeholder_image = 25;
        public static int XAttributes_x_shadow = 26;
        public static int XAttributes_x_show_back = 27;
        public static int XAttributes_x_show_logo = 28;
        public static int XAttributes_x_size = 29;
        public static int XAttributes_x_sub_title = 30;
        public static int XAttributes_x_switch = 31;
        public static int XAttributes_x_text = 32;
        public static int XAttributes_x_text_color = 33;
        public static int XAttributes_x_text_size = 34;
        public static int XAttributes_x_title = 35;
        public static int[] XAttributes = {android.R.attr.inputType, R.attr.x_align, R.attr.x_background_color, R.attr.x_badge, R.attr.x_button_color, R.attr.x_checked, R.attr.x_color, R.attr.x_custom_color, R.attr.x_custom_size, R.attr.x_disabled, R.attr.x_expandable, R.attr.x_icon, R.attr.x_icon_color, R.attr.x_icon_font_family, R.attr.x_icon_position, R.attr.x_icon_size, R.attr.x_image, R.attr.x_is_enable, R.attr.x_is_loading, R.attr.x_label, R.attr.x_label_background, R.attr.x_label_style, R.attr.x_length, R.attr.x_loading_type, R.attr.x_place_holder, R.attr.x_placeholder_image, R.attr.x_shadow, R.attr.x_show_back, R.attr.x_show_logo, R.attr.x_size, R.attr.x_sub_title, R.attr.x_switch, R.attr.x_text, R.attr.x_text_color, R.attr.x_text_size, R.attr.x_title};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int file_paths = 2132148226;
        public static int network_security_config = 2132148227;

        private xml() {
        }
    }
}
