package mondo.volantino.lib;

public final class R {
    public static final class drawable {
        public static final int back_gradient = 2130837504;
        public static final int banner = 2130837505;
        public static final int book = 2130837506;
        public static final int cat_gray = 2130837507;
        public static final int down = 2130837508;
        public static final int icon = 2130837509;
        public static final int maps = 2130837510;
        public static final int next = 2130837511;
        public static final int nonet = 2130837512;
        public static final int orange_gradient = 2130837513;
        public static final int pdf = 2130837514;
        public static final int pdf_download = 2130837515;
        public static final int pin = 2130837516;
        public static final int pin_gray = 2130837517;
        public static final int row_gradient = 2130837518;
        public static final int search = 2130837519;
        public static final int sfondo_volantini = 2130837520;
        public static final int star_48 = 2130837521;
        public static final int star_48_gray = 2130837522;
        public static final int swipe_and_tap = 2130837523;
        public static final int volantino_icon = 2130837524;
        public static final int volantino_icon_preferito = 2130837525;
        public static final int volantino_icon_preview = 2130837526;
        public static final int warning = 2130837527;
    }
    public static final class layout {
        public static final int ad_act = 2130903040;
        public static final int catena_list_act = 2130903041;
        public static final int catena_listrow = 2130903042;
        public static final int catena_mapview = 2130903043;
        public static final int centrovolantini_main = 2130903044;
        public static final int preferences = 2130903045;
        public static final int volantini_search = 2130903046;
        public static final int volantino_details_act = 2130903047;
        public static final int volantino_list_act = 2130903048;
        public static final int volantino_listrow = 2130903049;
        public static final int volantino_viewer = 2130903050;
        public static final int volantino_webview = 2130903051;
        public static final int webview = 2130903052;
    }
    public static final class id {
        public static final int adGoogleView = 2131296257;
        public static final int adMarabel = 2131296261;
        public static final int adView = 2131296291;
        public static final int adlayout = 2131296260;
        public static final int adsdkContent = 2131296292;
        public static final int bottomcattext = 2131296303;
        public static final int bottomtext = 2131296271;
        public static final int button = 2131296305;
        public static final int buttonInstall = 2131296308;
        public static final int buttonSearch = 2131296288;
        public static final int button_anteprime = 2131296276;
        public static final int button_cat_filter = 2131296265;
        public static final int button_clear = 2131296285;
        public static final int button_elenco = 2131296278;
        public static final int button_loc_filter = 2131296264;
        public static final int button_mapview = 2131296301;
        public static final int button_mostra = 2131296298;
        public static final int button_open_toolbar = 2131296267;
        public static final int button_pdf = 2131296300;
        public static final int button_pdf_download = 2131296299;
        public static final int button_preferiti = 2131296277;
        public static final int button_search = 2131296266;
        public static final int button_skip_ads = 2131296258;
        public static final int chkContent = 2131296289;
        public static final int edText = 2131296287;
        public static final int image = 2131296304;
        public static final int imagePreferiti = 2131296272;
        public static final int image_next = 2131296273;
        public static final int image_swipe_tap = 2131296306;
        public static final int img_copertina = 2131296281;
        public static final int img_gallery = 2131296284;
        public static final int img_logo_catena = 2131296269;
        public static final int itemLocActive = 2131296313;
        public static final int itemLocDeactive = 2131296314;
        public static final int mapview = 2131296274;
        public static final int menuItemCategoryGroup = 2131296316;
        public static final int menuItemFilter = 2131296315;
        public static final int menuItemLocation = 2131296311;
        public static final int menuItemLocationGroup = 2131296312;
        public static final int menuItemPreferences = 2131296310;
        public static final int menuItemSort = 2131296317;
        public static final int menuItemSortByCategory = 2131296319;
        public static final int menuItemSortByDate = 2131296318;
        public static final int menuItemUpdateDB = 2131296309;
        public static final int progressBar = 2131296259;
        public static final int rating_bar = 2131296280;
        public static final int scroll_view = 2131296275;
        public static final int text_catena = 2131296302;
        public static final int text_data = 2131296282;
        public static final int text_description = 2131296283;
        public static final int text_nonet = 2131296296;
        public static final int text_num_vol = 2131296262;
        public static final int text_vol_category = 2131296294;
        public static final int text_vol_localita = 2131296295;
        public static final int text_warning = 2131296297;
        public static final int textView1 = 2131296286;
        public static final int toggleButtonPreferiti = 2131296293;
        public static final int toolbar_layout = 2131296263;
        public static final int top_layout = 2131296256;
        public static final int toptext = 2131296270;
        public static final int txt_msg = 2131296290;
        public static final int txt_no_result = 2131296268;
        public static final int vonantino_panel = 2131296279;
        public static final int webview = 2131296307;
    }
    public static final class style {
        public static final int Theme_Light_Workaround = 2131099650;
        public static final int Widget_AutoCompleteTextViewLight = 2131099648;
        public static final int Widget_DropDownItemLight = 2131099649;
    }
    public static final class styleable {
        public static final int[] MyGallery = { 16842828 };
        public static final int MyGallery_android_galleryItemBackground = 0;
    }
    public static final class xml {
        public static final int app_preferences = 2130968576;
    }
    public static final class menu {
        public static final int catena_list_menu = 2131230720;
        public static final int main_page_menu = 2131230721;
        public static final int volantino_list_menu = 2131230722;
    }
    public static final class color {
        public static final int title_color = 2131165184;
    }
    public static final class string {
		public static final int activate = 2131034131;
		public static final int deactivate = 2131034132;
		public static final int update_db = 2131034114;
		public static final int app_name = 2131034178;
		public static final int flash_warning = 2131034155;
		public static final int internet_non_acc = 2131034147;
		public static final int data_loading = 2131034118;
		public static final int connection_problem = 2131034116;
		public static final int attezione_indiriz_negozio = 2131034148;
		public static final int anteprime = 2131034143;
		public static final int btn_anteprime = 2131034144;
		public static final int btn_preferiti = 2131034145;
		public static final int btn_tutti = 2131034146;
		public static final int autoupdate_summary = 2131034137;
		public static final int autoupdate_title = 2131034136;
		public static final int internal_browser_title = 2131034138;
		public static final int internal_browser_summary = 2131034139;
		public static final int flash_plugin_title = 2131034134;
		public static final int flash_plugin_summary = 2131034135;
		public static final int pdf_download = 2131034163;
		public static final int show_pdf = 2131034164;
		public static final int skip_ads = 2131034170;
		public static final int msg_new_db_available = 2131034115;
		public static final int search_content = 2131034159;
		public static final int clear_cache = 2131034167;
		public static final int clear_cache_done = 2131034173;
		public static final int vol_search = 2131034158;
		public static final int mostra_punti_vend = 2131034150;
		public static final int doppio_click_msg = 2131034157;
		public static final int novita = 2131034151;
		public static final int clear_cache_title = 2131034171;
		public static final int nessun_filtro = 2131034152;
		public static final int site_url = 2131034179;
		public static final int downloading_pdf = 2131034165;
		public static final int sort_by_catena = 2131034121;
		public static final int clear_cache_summary = 2131034172;
		public static final int clear_msg = 2131034168;
		public static final int categoria = 2131034153;
		public static final int localita_db_name = 2131034182;
		public static final int nella_tua_loc = 2131034154;
		public static final int volantini_db_name = 2131034181;
		public static final int txt_tutti = 2131034162;
		public static final int preferiti_set = 2131034140;
		public static final int preferiti_unset = 2131034141;
		public static final int preferiti = 2131034142;
		public static final int local_db_path = 2131034177;
		public static final int no_pdf_app_msg = 2131034169;
		public static final int wait = 2131034120;
		public static final int already_updated = 2131034117;
		public static final int site_db_path = 2131034180;
		public static final int catena = 2131034122;
		public static final int vol_title = 2131034156;
		public static final int download_db = 2131034119;
		public static final int filter = 2131034125;
		public static final int search_msg_online = 2131034161;
		public static final int general = 2131034133;
		public static final int main_no_items = 2131034112;
		public static final int location = 2131034130;
		public static final int msg_no_result = 2131034166;
		public static final int sort_by_loc = 2131034113;
		public static final int sfoglia_vol = 2131034149;
		public static final int search_msg = 2131034160;
		public static final int sort = 2131034123;
		public static final int un_volantino = 2131034127;
		public static final int sort_by_date = 2131034124;
		public static final int msg_localita = 2131034129;
		public static final int ad_unit_id_banner_1 = 2131034174;
		public static final int ad_unit_id_banner_2 = 2131034175;
		public static final int ad_unit_id_interstitial = 2131034176;
		public static final int num_volantini = 2131034128;
		public static final int sort_by_category = 2131034126;
    }
}
