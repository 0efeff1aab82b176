package com.android.mpgame.gksc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int btn_text_white = 0x7f040008;
		/** 图标描述（详细描述）颜色 */
		public static final int doudou_title = 0x7f040002;
		public static final int item_label = 0x7f040001;
		/** 文本内容颜色 （有内容）进度条提示信息 */
		public static final int item_text = 0x7f040009;
		/** 列表标题颜色 （正常状态） */
		public static final int module_msg_list_title_color = 0x7f040005;
		/** 分类选择后变蓝色 */
		public static final int tab_focus_blue = 0x7f040006;
		/** 分类选择按钮，其他状态是灰色 */
		public static final int tab_head_blue = 0x7f040007;
		/** 分类列表（未选中）状态时灰色 */
		public static final int tab_head_gray = 0x7f040004;
		/** 分类上按下的效果 */
		public static final int tab_head_gray_press = 0x7f040003;
		public static final int white = 0x7f040000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}

	public static final class drawable {
		/** 对话框背景 */
		public static final int bg_dialog_frame = 0x7f020000;
		public static final int button_bg = 0x7f020001;
		public static final int button_bg_gray = 0x7f020002;
		public static final int button_bg_gray_pressed = 0x7f020003;
		public static final int button_bg_gray_selector = 0x7f020004;
		public static final int button_bg_pressed = 0x7f020005;
		public static final int button_bg_selector = 0x7f020006;
		public static final int checkbox = 0x7f020007;
		public static final int default_icon = 0x7f020008;
		public static final int grid_normal = 0x7f020009;
		public static final int grid_sel = 0x7f02000a;
		public static final int icon = 0x7f02000b;
		/** 状态栏图标 */
		public static final int icon_mini = 0x7f02000c;
		public static final int icon_warning = 0x7f02000d;
		public static final int loading = 0x7f02000e;
		public static final int local_check = 0x7f02000f;
		public static final int local_un_check = 0x7f020010;
		/** 启动图 */
		public static final int logo_start = 0x7f020011;
		public static final int mygame_icon = 0x7f020012;
		public static final int plugin_bg = 0x7f020013;
		public static final int plugin_close_btn = 0x7f020014;
		public static final int plugin_close_n = 0x7f020015;
		public static final int plugin_close_s = 0x7f020016;
		public static final int plugin_in_bg = 0x7f020017;
		public static final int plugin_logo = 0x7f020018;
		public static final int plugin_more = 0x7f020019;
		public static final int plugin_rect = 0x7f02001a;
		/** 启动界面 标题栏背景 */
		public static final int plugin_title = 0x7f02001b;
		public static final int probarstyle = 0x7f02001c;
		public static final int progress_bg = 0x7f02001d;
		public static final int progress_loading_intern = 0x7f02001e;
		public static final int push_btn_normal = 0x7f02001f;
		public static final int push_btn_press = 0x7f020020;
		public static final int push_item_butn = 0x7f020021;
		public static final int pushbg = 0x7f020022;
	}

	public static final class id {
		public static final int app_content = 0x7f080024;
		public static final int app_icon = 0x7f080015;
		public static final int app_name = 0x7f080019;
		public static final int bgLayout = 0x7f080025;
		public static final int button_layout = 0x7f080009;
		public static final int cancel_button = 0x7f08002a;
		public static final int close_btn = 0x7f08001e;
		public static final int dialogLayout = 0x7f080026;
		public static final int dialog_buttom = 0x7f080029;
		public static final int dialog_content = 0x7f080003;
		public static final int dialog_left_btn = 0x7f08000a;
		public static final int dialog_right_btn = 0x7f08000b;
		public static final int dialog_top = 0x7f080027;
		public static final int dl_cover = 0x7f080016;
		public static final int down_progress = 0x7f080011;
		public static final int down_progress_layout = 0x7f080010;
		public static final int gridview = 0x7f080008;
		public static final int icon = 0x7f080001;
		public static final int icon_new = 0x7f080017;
		public static final int img_icon = 0x7f08000d;
		public static final int item_body = 0x7f08000c;
		public static final int item_detail = 0x7f080012;
		public static final int item_label = 0x7f08000f;
		public static final int item_middle = 0x7f08000e;
		public static final int item_size = 0x7f080014;
		public static final int item_version = 0x7f080013;
		public static final int list_layout = 0x7f080007;
		public static final int myGames = 0x7f08001a;
		public static final int myGamesScroll = 0x7f08001f;
		public static final int netAsk = 0x7f080021;
		public static final int note_text = 0x7f080020;
		public static final int ok_button = 0x7f08002b;
		public static final int progressBar = 0x7f080018;
		public static final int push_title = 0x7f080023;
		public static final int subtitle_icon = 0x7f080005;
		public static final int subtitle_layout = 0x7f080004;
		public static final int text_right = 0x7f080022;
		public static final int tipslayout = 0x7f080002;
		public static final int titileText = 0x7f080028;
		public static final int title = 0x7f08001d;
		public static final int title_bar_layout = 0x7f08001b;
		public static final int title_layout = 0x7f080000;
		public static final int title_logo = 0x7f08001c;
		public static final int trueExit_tips = 0x7f080006;
	}

	public static final class layout {
		public static final int dialog_app_confirm = 0x7f030000;
		public static final int download_item_notifiy = 0x7f030001;
		public static final int local_grid_item = 0x7f030002;
		public static final int mygames = 0x7f030003;
		public static final int net_note = 0x7f030004;
		public static final int push_item_notifiy = 0x7f030005;
		public static final int start_main = 0x7f030006;
		public static final int userconfirm_dialog = 0x7f030007;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int mygames = 0x7f060001;
		/** 网络访问不通提示 */
		public static final int netnotecontent = 0x7f060003;
		/** 网络提示信息 */
		public static final int netnotetitle = 0x7f060002;
		/** 是 */
		public static final int yes = 0x7f060004;
		/** 否 */
		public static final int no = 0x7f060005;
		/** 不再提示联网 */
		public static final int netnodecheckbox = 0x7f060006;
		/** 一般提示，网络异常（URL地址不通，404或其他） */
		public static final int serv_error_net_failure = 0x7f060007;
		public static final int no_connect = 0x7f060008;
		public static final int no_connect_hint = 0x7f060009;
		public static final int error_frame = 0x7f06000a;
		/** 已经发送查询，服务器未返回记录时的提示 */
		public static final int search_key_null = 0x7f06000b;
		/** 暂时无法找到你添加的手游 ，请稍候重试 */
		public static final int notfindapp = 0x7f06000c;
		public static final int neterrorcode = 0x7f06000d;
		/** 手机空间不足 */
		public static final int phone_not_enghspace = 0x7f06000f;
		public static final int start_failure = 0x7f06000e;
		public static final int retry = 0x7f060012;
		public static final int exit = 0x7f060011;
		/** 更多手游 */
		public static final int more_game = 0x7f060010;
		public static final int insufficient_storge = 0x7f060013;
		/** 当前已经是最新版本 */
		public static final int marketSelfUpdata = 0x7f060016;
		/** 检测商场更新失败 */
		public static final int marketUpdataCheck = 0x7f060017;
		/** 版本更新信息 */
		public static final int newCh = 0x7f060014;
		public static final int newCh_ = 0x7f060015;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
		public static final int Dialog_Tip = 0x7f070002;
		public static final int dialogTitle = 0x7f070003;
		public static final int text_dialog_leftbutton = 0x7f070004;
		public static final int text_dialog_rightbutton = 0x7f070005;
		/** 应用主页，应用名称跳动的的效果 */
		public static final int font_textview_marquee = 0x7f070006;
		/** 等待框（进度条）样式 */
		public static final int progressBar_activity_wait = 0x7f070007;
		public static final int dialog_style = 0x7f070008;
	}
}
