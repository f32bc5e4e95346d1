package com.brinofen.langyi.ui.plugin;

public class MenuKey {
	
	/**
	 * The four MENU_ ids run consecutively from 1 to 4.
	 */
	public static final int MENU_CREATE_GROUP = 0x1;

	public static final int MENU_JOIN_GROUP = MENU_CREATE_GROUP + 1;
	
	public static final int MENU_CHATROOM = MENU_CREATE_GROUP + 2;
	
	public static final int MENU_TALKROOM = MENU_CREATE_GROUP + 3;
	
	
	/**
	 * Values 1..7 double as row positions in the main menu, where row 0 is the header. They also
	 * name the cases in MainSubMenuHelper.onItemClick.
	 */
	public class MainMenuKey {
		public final static int PAY = 1; // 话费充值
		public final static int PAY_MOBILENET = 2;// 流量充值
		public final static int BALANCE_QUERY = 3; // 余额查询
		public final static int SETTING_PCENTER = 4; // 个人资料
		public final static int SETTING = 5; // 设置
		public final static int ABOUT = 6; // 关于
		public final static int EXIT = 7; // 退出
		
		//以下功能不使用了
		public final static int MY_GROUPS = 14; // 群操作
		public final static int ENTERPRISE_DEPT = 15; // 企业部门
	}
	
}
