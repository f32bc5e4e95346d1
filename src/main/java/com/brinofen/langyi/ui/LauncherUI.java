package com.brinofen.langyi.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.CoreServiceListener;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.core.platformtools.CCPHandlerThread;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.IP;
import com.brinofen.langyi.model.nat.SysPacket;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.account.LoginHistoryUI;
import com.brinofen.langyi.ui.account.LoginUI;
import com.brinofen.langyi.ui.account.WelcomeSelectView;
import com.brinofen.langyi.ui.account.WelcomeView;
import com.brinofen.langyi.ui.base.CCPCustomViewPager;
import com.brinofen.langyi.ui.base.CCPLauncherUITabView;
import com.brinofen.langyi.ui.plugin.MainSubMenuHelper;
import com.brinofen.langyi.ui.plugin.PlusSubMenuHelper;
import com.brinofen.langyi.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.DensityUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LauncherUI extends ActionBarActivity implements
		UICallback, DialTabUI.OnSearchListenr, CoreServiceListener {

	public static final String CCP_PERMISSION = "com.brinofen.langyi.permission.CCP_MESSAGE";
	public static final String ENTER_FROM_REG = "enter_from_reg";

	public static LauncherUI mLauncherUI;
	public static int mLauncherInstanceCount = 0;
	public static long mLauncherCreateTime ;
	private static final int TAB_DIAL = 0;
	private static final int TAB_COMMINICATION = 1;
	private static final int TAB_ADDRESS = 2;
	private static final int WHAT_ON_UNREAD_THREAD_COUNT = 1;
	private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();

	protected int mCurrentTab = -1;
	private boolean mTabViewInit = false;
	private boolean mLauncherCreate = false;
	private boolean mLauncherFormReg = false;

	public interface OnTabChangeListener {
		void onTabChanged(String tabName);
	}

	public CCPCustomViewPager mCustomViewPager;
	public LauncherViewPagerAdapter mLauncherViewPagerAdapter;
	public CCPLauncherUITabView mLauncherUITabView;
	public View mTopMoreActionView;
	public WelcomeView mWelcomeView;
	public View mLauncherView;

	public ActionBar mActionBar;
	private PlusSubMenuHelper mPlusSubMenuHelper;
	private MainSubMenuHelper mMainSubMenuHelper;
	private View mOverflowTips;

	private int mCurrentItemPosition = -1;
	private InternalReceiver internalReceiver;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only one launcher is kept alive. An older instance is finished and the static reference
		// is replaced, so the pager adapter's getItem, which goes through mLauncherUI, resolves
		// tabs on the newest activity.
		if (mLauncherUI != null) {
			LogUtil.i(LogUtil.getLogUtilsTag(LauncherUI.class), "finish last LauncherUI");
			mLauncherUI.finish();
		}
		mLauncherUI = this;
		// This counter is only increased here; nothing in this class decreases it.
		mLauncherInstanceCount++;

		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			if (android.os.Build.VERSION.SDK_INT < 11) {
				mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg_color)));
			}
			mActionBar.setIcon(R.drawable.actionbar_icon);
			mActionBar.setLogo(R.drawable.actionbar_icon_layer_big_padding);
			mActionBar.setTitle(R.string.app_name);
			mActionBar.hide();
		}

		mPlusSubMenuHelper = new PlusSubMenuHelper(this);
		mMainSubMenuHelper = new MainSubMenuHelper(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String mUserMobile = getUserName();
		// The launch intent is captured only when a mobile number is stored. Otherwise mIntent
		// stays null until onNewIntent delivers one.
		if (!TextUtils.isEmpty(mUserMobile)) {
			handleIntent();
		}
		APPCreateHelper.getHelper().initWindow(this);
	}

	/**
	 * 
	 * 1.启动服务判断界面的状态 2.注册广播
	 * */
	private void launcherInit() {
		launcherUIOnCreate();

		// The receiver, contacts loading and core service start happen only on the active path. An
		// inactive account is sent to LoginHistoryUI and this activity finishes.
		Boolean isActive = CCPPreferences
				.getSharedPreferences()
				.getBoolean(
						CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(),
						((Boolean) CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE
								.getDefaultValue()));

		if (!isActive) {
			Intent mIntent = new Intent(this, LoginHistoryUI.class);
			startActivity(mIntent);
			finish();
		} else {
			mFragmentManager = getSupportFragmentManager();
			// 加载通讯录
			ContactsCache.getInstance().load();

			// registerReceiver also adds the service-destroy action, and only senders holding
			// CCP_PERMISSION reach the receiver.
			registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTENT_CALLBACK_FAILED",
					"com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE",
					"com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT" });

			CCPAppManager.checkClientVersion(this);
			CCPAppManager.startHSCoreService(this);
			// Any need_wizard value other than "0" allows the first-use WhatsNewUI.
			if (!"0".equals(getResources().getString(
					R.string.need_wizard))) {
				showWhatsNewUI();
			}

		}
	}

	/**
	 * 获取登录手机号
	 * 
	 * @return
	 */
	private String getUserName() {
		String mUserMobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
						.getDefaultValue());
		return mUserMobile;
	}

	/**
	 * 注销广播
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver exists only when launcherInit took the active path, so this check prevents
		// unregistering something never registered.
		if (internalReceiver != null) {
			unregisterReceiver(internalReceiver);
		}

	}

	private void launcherUIOnCreate() {
		// Each init clears the full-exit flag, so a flag left by an earlier session cannot end
		// this one in checkExit.
		try {
			CCPPreferences.savePreference(
					CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理intent
	 * */
	private void handleIntent() {
		// The launch intent is read once per instance. Later intents replace mIntent through
		// onNewIntent.
		if (!mLauncherCreate) {
			mIntent = getIntent();
			mLauncherCreate = true;
		}
	}

	/**
	 * 展示新版本信息
	 * */
	private void showWhatsNewUI() {
		boolean firstUse = isFirstUse();
		if (firstUse) {
			dispatchResume();
		}

	}

	private void checkFirstUse() {
		boolean firstUse = isFirstUse();
		if (firstUse) {
			try {
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_FIRST_USE, false, true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 判断是否是初次登陆
	 * */
	private boolean isFirstUse() {
		boolean firstUse = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_FIRST_USE.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_FIRST_USE
						.getDefaultValue());
		return firstUse;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mIntent = intent;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		/**
		 * 处理通知栏点击事件，检查退出状态后初始化组件
		 * */
		LogUtil.e(LogUtil.getLogUtilsTag(LauncherUI.class), "onResume start");
		super.onResume();
		String mMobileNum = CCPPreferences
				.getSharedPreferences()
				.getString(
						CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM.getId(),
						(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM
								.getDefaultValue());

		String mUserMobile = CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
						.getDefaultValue());

		/**
		 * 通知栏点击事件
		 * */
		if (mIntent != null
				&& mIntent
						.getStringExtra("contactId") != null) {
			String contactId = mIntent
					.getStringExtra("contactId");
			long threadId = mIntent.getLongExtra(
					"threadId", 0);
			String mainFromUserName = mIntent
					.getStringExtra("Main_FromUserName");
			String contactPhoneNum = mIntent
					.getStringExtra("phoneNum");

			if (contactId != null) {
				// Contact ids starting with "g" are looked up as groups, and the name shown comes
				// from SQLite. Other ids use the Main_FromUserName extra.
				if (contactId.startsWith("g")) {
					// 此时是群聊
					String mGroupName = SQLiteManager.getInstance()
							.queryGroupName(contactId);

					CCPAppManager.doStartChatAction(this,
							contactId, contactPhoneNum, mGroupName);

				} else {
					CCPAppManager.doStartChatAction(this,
							contactId, contactPhoneNum, mainFromUserName);

				}
			}
		}

		// 退出app，登陆页面
		if (checkExit()) {
			return;
		}

		if (!TextUtils.isEmpty(getUserName())) {
			MobclickAgent.onResume(this);
			CASApplication.getInstance().setCoreServiceListener(this);
			updateLauncherUITabViewUnreadTips();
			// A null tab view marks this instance as not yet built, so launcherInit and
			// initLauncherUI run at most once per instance, on its first resume with a stored
			// number.
			if (mLauncherUITabView == null) {

				launcherInit();
				initLauncherUI();

			}
			// This must run after launcherInit. showWhatsNewUI reads the first-use flag during
			// init, and clearing the flag earlier would mean WhatsNewUI never opens.
			checkFirstUse();

			mLauncherUITabView.resetTabViewDesc();
			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(false);

			if (mWelcomeView != null) {
				mWelcomeView.onResume();
			}
		}

	}

	/**
	 * 
	 * 检查退出状态：完全退出时发广播并关闭服务；被踢时转向登录界面
	 * */
	public boolean checkExit() {
		// isExit stays true on both the full-exit and kickoff paths, even when savePreference
		// throws. Only the path where no flag is set returns false.
		boolean isExit = true;
		boolean mFullyExit = CCPPreferences
				.getSharedPreferences()
				.getBoolean(
						CCPPreferenceSettings.SETTINGS_FULLY_EXIT
								.getId(), false);

		if (mFullyExit) {

			try {
				// The full-exit flag is cleared first so the next launch does not exit again. The
				// broadcast carries CCP_PERMISSION, so only receivers holding that permission get
				// it.
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false,
						true);
				Context context = getApplicationContext();
				// sharePreference=false，发广播退出服务
				Intent deactiveIntent = new Intent(
						"com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE");
				context.sendBroadcast(deactiveIntent,
						LauncherUI.CCP_PERMISSION);
				context.stopService(new Intent(context,
						HSCoreService.class));

				LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
						"com_brinofen_cas_fully_exit ");
				finish();
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
		} else {

			Boolean kickoffSharePreference = CCPPreferences
					.getSharedPreferences()
					.getBoolean(
							CCPPreferenceSettings.SETTINGS_KICKOFF
									.getId(), false);
			if (kickoffSharePreference) {
				try {
					// 设置是否登录为false
					CCPPreferences.savePreference(
							CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE,
							false, true);
					CCPPreferences.savePreference(
							CCPPreferenceSettings.SETTINGS_KICKOFF, false,
							true);
					Intent mIntent = new Intent(this, LoginHistoryUI.class);

					startActivity(mIntent);
					finish();
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
			} else {
				isExit = false;
			}
		}

		return isExit;

	}

	public void restartAPP() {
		// The launcher start is requested before this process is killed.
		Intent intent = new Intent(this, LauncherUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void updateLauncherUITabViewUnreadTips() {
		ContactService.getInstance().doQueryAllSessionUnreadCount(this);
		updateMoreMenuNewTips();
	}

	private void dispatchResume() {
		// 是否在注册流程中
		mLauncherFormReg = getIntent().getBooleanExtra(ENTER_FROM_REG, false);

		Intent mIntent = new Intent(this, WhatsNewUI.class);
		mIntent.putExtra("new_user", true);
		startActivity(mIntent);
	}

	private void initLauncherUI() {
		if (mWelcomeView != null) {
			mWelcomeView = null;
		}
		mLauncherView = getLayoutInflater().inflate(R.layout.main_tab, null);
		setContentView(mLauncherView);
		mTabViewInit = true;

		mCustomViewPager = (CCPCustomViewPager) findViewById(R.id.pager);
		// With exactly three pages, a limit of 3 keeps every tab fragment alive while swiping
		// between them.
		mCustomViewPager.setOffscreenPageLimit(3);

		if (mLauncherUITabView != null) {
			mLauncherUITabView.setOnUITabViewClickListener(null);
			mLauncherUITabView.setVisibility(View.VISIBLE);
		}

		mLauncherUITabView = (CCPLauncherUITabView) findViewById(R.id.laucher_tab_top);
		mCustomViewPager.setSlideEnabled(true);
		mLauncherViewPagerAdapter = new LauncherViewPagerAdapter(this,
				mCustomViewPager);
		mLauncherUITabView.setOnUITabViewClickListener(mLauncherViewPagerAdapter);
		mActionBar.addTab(mActionBar.newTab()
				.setContentDescription("dial").setTabListener(mTabListener));
		mActionBar.addTab(mActionBar.newTab()
				.setContentDescription("comminication")
				.setTabListener(mTabListener));
		mActionBar.addTab(mActionBar.newTab()
				.setContentDescription("address").setTabListener(mTabListener));

		// mCurrentItemPosition starts at -1, so switching to TAB_DIAL (0) passes ctrlViewTab's
		// "different from current" check on first build.
		ctrlViewTab(TAB_DIAL);
		mActionBar.show();

	}

	private android.support.v7.app.ActionBar.TabListener mTabListener = new android.support.v7.app.ActionBar.TabListener() {

		public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

		}

		public void onTabSelected(android.support.v7.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

		}

		public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
				FragmentTransaction ft) {

		}
	};

	private void controlPlusSubMenu() {
		if (mPlusSubMenuHelper != null) {
			if (mPlusSubMenuHelper.isShowing()) {
				mPlusSubMenuHelper.dismiss();
			} else {
				mPlusSubMenuHelper.setOnDismissListener(null);
				mPlusSubMenuHelper.tryShow();
			}
		}
	}

	private void controlMainSubMenu() {
		if (mMainSubMenuHelper != null && mLauncherUITabView != null
				&& mLauncherUITabView.getVisibility() == View.VISIBLE) {
			if (mMainSubMenuHelper.isShowing()) {
				mMainSubMenuHelper.dismiss();
			} else {
				mMainSubMenuHelper.setOnDismissListener(null);
				mMainSubMenuHelper.tryShow();
			}
		}
	}

	private class InternalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction()))
				return;
			if ("com.brinofen.langyi.intent.CASIntent.INTENT_IM_RECIVE".equals(intent.getAction())) {
				// 更新session未读数
				ContactService.getInstance().doQueryAllSessionUnreadCount(
						LauncherUI.this);
			} else if ("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent
					.getAction())) {
				// 关闭progress
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

			} else if ("com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_KICKOFF".equals(intent
					.getAction())) {
				// 被踢通知在此不做处理
			} else if ("com.brinofen.langyi.intent.CASIntent.INTENT_CALLBACK_FAILED".equals(intent
					.getAction())) {
				// A failed callback is retried through ContactService, using the REST address as
				// "ip:port" and the phone number from the broadcast.
				ToastUtil.showMessage("回拨失败,调用备用回拨方式");
				String mCallNumber = intent
						.getStringExtra("phoneNumber");
				ContactService.getInstance().doCallBack(
						LauncherUI.this,
						Global.clientInfo().getRestIP() + ":"
								+ Global.clientInfo().getRestPort(),
						Global.clientInfo().getUserid(), mCallNumber);
			}
		}
	}

	private void updateMoreMenuNewTips() {
		if (mMainSubMenuHelper != null && mOverflowTips != null) {
			boolean showTips = mMainSubMenuHelper.showNewTips();

			if (showTips) {
				mOverflowTips.setVisibility(View.VISIBLE);
			} else {
				mOverflowTips.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			break;
		}
		return false;
	}

	FragmentManager mFragmentManager;
	public CCPProgressDialog mProgressDialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int mMenuItemHeight = getSupportActionBar().getHeight();

		// The action bar reports height 0 while hidden, so a default height from resources is
		// used, portrait or landscape by comparing screen width to height.
		if (mMenuItemHeight == 0) // action bar has been hide
		{
			DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
			if (mDisplayMetrics.widthPixels <= mDisplayMetrics.heightPixels) {
				mMenuItemHeight = getResources().getDimensionPixelSize(
						R.dimen.DefaultActionbarHeightPort);
			} else {
				mMenuItemHeight = getResources().getDimensionPixelSize(
						R.dimen.DefaultActionbarHeightLand);
			}
		}

		MenuItem topItemDescSearch = menu.add(0, 1, 0,
				R.string.top_item_desc_search);
		topItemDescSearch.setVisible(false);
		topItemDescSearch.setIcon(R.drawable.actionbar_search_icon);
		MenuItemCompat.setShowAsAction(topItemDescSearch,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		topItemDescSearch
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(new Intent(LauncherUI.this,
								LoginUI.class));

						return true;
					}
				});

		int mMenuItemWidth = DensityUtil.fromDPToPix(this, 56);

		MenuItem topItemDescMore = menu.add(0, 3, 0,
				R.string.top_item_desc_my);
		// The overflow action view is built once and reused on every menu rebuild. Its size is
		// re-applied below because the measured height can differ between rebuilds.
		if (mTopMoreActionView == null) {

			ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(mMenuItemWidth,
					mMenuItemHeight);
			mTopMoreActionView = View.inflate(this,
					R.layout.actionview_with_dot_tips, null);
			ImageView actionViewIcon = (ImageView) mTopMoreActionView
					.findViewById(R.id.icon);
			mOverflowTips = mTopMoreActionView.findViewById(R.id.tips);
			mTopMoreActionView.setLayoutParams(mLayoutParams);
			mTopMoreActionView
					.setBackgroundResource(R.drawable.actionbar_menu_selector);
			mTopMoreActionView.setMinimumHeight(mMenuItemHeight);
			mTopMoreActionView.setMinimumWidth(mMenuItemWidth);
			actionViewIcon.setImageResource(R.drawable.ccp_title_btn_menu);
			mTopMoreActionView.setContentDescription(getString(R.string.top_item_desc_my));
			mTopMoreActionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					controlMainSubMenu();
				}
			});
		}

		updateMoreMenuNewTips();
		MenuItemCompat.setActionView(topItemDescMore, mTopMoreActionView);
		MenuItemCompat.setShowAsAction(topItemDescMore,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		mTopMoreActionView.getLayoutParams().width = mMenuItemWidth;
		mTopMoreActionView.getLayoutParams().height = mMenuItemHeight;

		LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class),
				"onCreateOptionsMenu");
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), " onKeyDown");

		// On back key release, an open plus menu is dismissed first and then the main menu. Only
		// one is closed per press.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {

			if (mPlusSubMenuHelper != null && mPlusSubMenuHelper.isShowing()) {
				mPlusSubMenuHelper.dismiss();
				return true;
			}
			if (mMainSubMenuHelper != null && mMainSubMenuHelper.isShowing()) {
				mMainSubMenuHelper.dismiss();
				return true;
			}

		}
		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			controlMainSubMenu();
			return true;
		}
		// Key-down events go first to the current tab fragment, and a fragment that handles them
		// stops further dispatch.
		if (mLauncherViewPagerAdapter != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& ((TabFragment) mLauncherViewPagerAdapter
						.getItem(mCustomViewPager.getCurrentItem()))
						.onKeyDown(event.getKeyCode(), event)) {
			return true;
		}
		// An unhandled back press moves the task to the background instead of finishing the
		// launcher. The event is still passed to super afterwards.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			retiresTaskToBack();
		}
		// Exceptions from the default dispatch are logged and swallowed, and the event is reported
		// as unhandled.
		try {
			return super.dispatchKeyEvent(event);
		} catch (Exception e) {
			LogUtil.e(LogUtil.getLogUtilsTag(LauncherUI.class),
					"dispatch key event catch exception " + e.getMessage());

		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This clears the listener set in onResume, so core-service callbacks are not delivered
		// while the launcher is paused.
		CASApplication.getInstance().setCoreServiceListener(null);

		LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
				"KEVIN Launcher onPause");

		if (mPlusSubMenuHelper != null && mPlusSubMenuHelper.isShowing()) {
			mPlusSubMenuHelper.dismiss();
		}
		if (mMainSubMenuHelper != null && mMainSubMenuHelper.isShowing()) {
			mMainSubMenuHelper.dismiss();
		}

		if (mWelcomeView != null) {
			mWelcomeView.onPause();
		}

		// Dropping the intent keeps notification extras from reopening the chat on the next
		// resume.
		mIntent = null;
	}

	public void onInit() {
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onInit");
		// Posting to the UI thread lets onInit be called from any thread before views are
		// replaced.
		CCPHandlerThread.postRunOnUI(new Runnable() {

			@Override
			public void run() {
				initWelcomeSelectView(LauncherUI.this);
			}
		});
	}

	/**
	 * This returns true only when no mobile number is stored. In that case the welcome select view
	 * replaces the activity content.
	 */
	public boolean initWelcomeSelectView(final Activity activity) {

		boolean showWelcomeSelect = true;
		final String mUserMobile = CCPPreferences.getSharedPreferences()
				.getString(
						CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
								.getId(),
						(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE
								.getDefaultValue());

		if (!TextUtils.isEmpty(mUserMobile)) {
			showWelcomeSelect = false;
		} else {
			mWelcomeView = new WelcomeSelectView(activity);
			activity.setContentView(mWelcomeView);
			mWelcomeView.onInitialized();

		}

		return showWelcomeSelect;

	}

	public void retiresTaskToBack() {
		moveTaskToBack(true);

	}

	public class LauncherViewPagerAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener,
			CCPLauncherUITabView.OnUITabViewClickListener {
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private final ViewPager mViewPager;
		private ContactUI mContactUI;
		private int mClickTabCounts;

		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		public LauncherViewPagerAdapter(FragmentActivity activity,
				ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);

		}

		public void addTab(String tabSpec, Class<?> clss, Bundle args) {
			String tag = tabSpec;

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count is fixed at 3 to match TAB_DIAL, TAB_COMMINICATION and TAB_ADDRESS (0 to
			// 2), whatever addTab has stored.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return mLauncherUI.getTabView(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageScrolled " + position + " " + positionOffset + " "
							+ positionOffsetPixels);
			if (mLauncherUITabView != null) {
				mLauncherUITabView.doTranslateImageMatrix(position,
						positionOffset);
			}
			
			// 滑动时屏蔽联系人字母索引栏
			if (positionOffset != 0) {
				
				if (mContactUI == null) {
					mContactUI = (ContactUI) getTabView(TAB_ADDRESS);
				}
				mContactUI.setAlphabetScrollBarEnabled(false);
				
			}
			

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageScrollStateChanged state = " + state);

			// The bar is re-enabled only when a swipe disabled it. The reference is then dropped
			// so the next swipe looks it up again.
			if (mContactUI != null && state == ViewPager.SCROLL_STATE_IDLE) {
				mContactUI.setAlphabetScrollBarEnabled(true);
				mContactUI = null;
			}

		}

		@Override
		public void onPageSelected(int position) {
			LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
					"onPageSelected");
			if (mLauncherUITabView != null) {
				mLauncherUITabView.doChangeTabViewDisplay(position);
				// The selected position is recorded here, not in onTabClick, so onTabClick
				// compares against the page that is actually showing.
				mCurrentItemPosition = position;

			}
		}

		@Override
		public void onTabClick(int tabIndex) {
			// Clicking the tab already shown is forwarded to that fragment. Any other tab switches
			// page with the pager's default animation.
			if (tabIndex == mCurrentItemPosition) {
				LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
						"on click same index " + tabIndex);
				TabFragment tabView = (TabFragment) getItem(tabIndex);
				tabView.onTabFragmentClick();
				if (tabView instanceof OnDialTabClickListener) {
					((OnDialTabClickListener) tabView).onTabClick(tabIndex);
				}
			} else {
				mClickTabCounts++;

				LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),
						"onUITabView Click count " + mClickTabCounts);
				mViewPager.setCurrentItem(tabIndex);

			}
		}

	}

	protected final void registerReceiver(String[] actions) {
		if (actions != null) {

			IntentFilter intentfilter = new IntentFilter();
			for (String action : actions) {
				intentfilter.addAction(action);
			}
			intentfilter
					.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			registerReceiver(internalReceiver, intentfilter, CCP_PERMISSION, null);
		}

	}

	public void ctrlViewTab(int index) {
		LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "change tab to "
				+ index + ", cur tab " + mCurrentItemPosition
				+ ", has init tab " + mTabViewInit + ", tab cache size "
				+ mTabViewCache.size());
		// A switch needs a built tab view and an index from 0 to getCount()-1 (only the lower
		// bound when no adapter exists yet) that differs from the current one. With 3 tabs,
		// ctrlViewTab(3) or a repeat of the current index does nothing.
		if (mTabViewInit
				&& index >= 0
				&& (mLauncherViewPagerAdapter == null || index <= (mLauncherViewPagerAdapter
						.getCount() - 1)) && mCurrentItemPosition != index) {
			mCurrentItemPosition = index;
			if (mLauncherUITabView != null) {
				mLauncherUITabView.doChangeTabViewDisplay(mCurrentItemPosition);
			}
			if (mCustomViewPager != null) {
				// The page changes without a scroll animation, unlike a tab click.
				mCustomViewPager.setCurrentItem(mCurrentItemPosition, false);
			}
		}
	}

	/**
	 * Fragments are created lazily and cached per index. An unknown non-negative index caches
	 * null, so later calls also return null. A negative index returns null without caching.
	 */
	public final BaseFragment getTabView(int tabIndex) {
		TabFragment mTabFragment = null;
		LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "get tab index "
				+ tabIndex);
		if (tabIndex >= 0) {
			if (mTabViewCache.containsKey(tabIndex)) {
				mTabFragment = (TabFragment) mTabViewCache.get(tabIndex);
			} else {
				switch (tabIndex) {
				case TAB_DIAL:
					mTabFragment = (TabFragment) Fragment.instantiate(this,
							DialTabUI.class.getName(), null);

					if (mTabFragment instanceof DialTabUI) {
						DialTabUI mDialTabFragment = (DialTabUI) mTabFragment;

						// Only the dial tab reports search start and stop back to this activity.
						mDialTabFragment.setOnSearchListenr(this);
					}
					break;
				case TAB_ADDRESS:
					mTabFragment = (TabFragment) Fragment.instantiate(this,
							ContactUI.class.getName(), null);
					break;
				case TAB_COMMINICATION:
					mTabFragment = (TabFragment) Fragment.instantiate(this,
							CommunicationUI.class.getName(), null);

					break;

				default:
					mTabFragment = null;
					break;
				}

				if (mTabFragment != null) {
					mTabFragment.setActionBarActivity(this);

				}

				mTabViewCache.put(tabIndex, mTabFragment);
			}
		}

		return mTabFragment;
	}

	@Override
	public void onError(String requestKey, Exception e) {

	}

	@Override
	public void OnSearchStartRequest() {
		// The hide is posted so it runs after the current event finishes. It is skipped when the
		// tab view is already gone.
		if (mLauncherUITabView.getVisibility() != View.GONE) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mLauncherUITabView.setVisibility(View.GONE);
					mCustomViewPager.setSlideEnabled(false);
					mTopMoreActionView.setVisibility(View.GONE);

				}
			});

		}

	}

	@Override
	public void OnSearchStopRequest() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mLauncherUITabView.setVisibility(View.VISIBLE);
				mCustomViewPager.setSlideEnabled(true);
				mTopMoreActionView.setVisibility(View.VISIBLE);

			}
		});

	}

	@Override
	public void onTriggerAction(int action) {

	}

	@Override
	public void onShowToast(CharSequence message) {

	}

	@Override
	public void onProcess(Document document) {
		if ("101033"
				.equals(document.getRequestKey())) {
			// The unread count is handed to mHandler so the tab view is updated on the main
			// thread.
			Message mMessage = mHandler.obtainMessage(WHAT_ON_UNREAD_THREAD_COUNT);
			mMessage.obj = document.getObject();
			mHandler.sendMessage(mMessage);
		} else if ("201026".equals(document
				.getRequestKey())) {

			// 强制账户下线，返回登陆界面重新登陆
			Intent intent = new Intent(getApplicationContext(),
					LoginHistoryUI.class);
			startActivity(intent);

			// The process is killed right after LoginHistoryUI is requested, so nothing in this
			// activity runs after this call.
			android.os.Process.killProcess(android.os.Process.myPid());

		} else if ((document != null)
				&& document.getRequestKey().equals(
						"101042")) {
			IP mIP = (IP) document;
			String rest_ip = mIP.getRest_ip();
			String hide_ip = mIP.getHide_ip();
			Log4Util.e("KEY_CLIENT_CallBack rest_ip: " + rest_ip);
			Log4Util.e("KEY_CLIENT_CallBack hide_ip: " + hide_ip);
			// commit writes the addresses synchronously, so they are stored before voice is shut
			// down and registered again below.
			CCPPreferences.getSharedPreferencesEditor()
					.putString("rest_ip", rest_ip)
					.putString("hide_ip", hide_ip).commit();
			// 注册语音
			CCPCall.shutdown();
			RLVoiceHelper.getInstance().registerCCP();
		}

	}

	@Override
	public void showConnectionProgress(int connectionStatus, String string) {

	}

	@Override
	public void closeConnectionProgress() {

	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_ON_UNREAD_THREAD_COUNT:
				// 展示底部对应提示
				if (mLauncherUITabView != null && msg.obj instanceof String) {
					String mUnreadCount = (String) msg.obj;

					mLauncherUITabView.updateSecondTabUnread(Integer
							.parseInt(mUnreadCount));
				}

				break;
			default:
				break;
			}

		}
	};

	@Override
	public void notifyProgress(String uiAction, int progress) {

	}

	@Override
	public void onContactsStateChanged(ArrayList<ContactState.Entry> arrayFriendContacts) {
		ContactsCache.getInstance().loadContactsState();
	}

	@Override
	public void onUpdateVersion(SysPacket sysPacket) {

		// Version updates are posted to the main thread before the overflow tip view is touched.
		mHandler.post(new Runnable() {
			public void run() {

				updateMoreMenuNewTips();

			}
		});
	}

	@Override
	public void onRequestError(int errorCode, String errorMessage) {

	}

}
