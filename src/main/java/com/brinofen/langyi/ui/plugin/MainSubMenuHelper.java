/*
 * Drives the main popup menu. tryShow fills a map from row position to MainSubMenu; the inner
 * adapter draws a profile header at row 0 and one map entry on each later row; onItemClick turns
 * the clicked position into an activity launch or the exit dialog. The map, the row count and the
 * adapter are fields shared by these methods, so tryShow must run before the adapter is asked for
 * rows. Every click ends with the base class handling. The exit row opens a dialog that either
 * logs out or shuts the SDK down and restarts the launcher.
 */
package com.brinofen.langyi.ui.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.pay.ToPayActivity;
import com.brinofen.langyi.ui.plugin.MenuKey.MainMenuKey;
import com.brinofen.langyi.ui.plugin.menu.MainSubMenu;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.setting.SettingsAboutCCPUI;
import com.brinofen.langyi.ui.setting.SettingsAccountInfoUI;
import com.brinofen.langyi.ui.setting.SettingsNotificationUI;
import com.brinofen.langyi.ui.tools.SubMenuHelperBase;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.Map;

public class MainSubMenuHelper extends SubMenuHelperBase {
	private Context mContext;
	private boolean isShowNew;
	
	/**
	 * Keeps the activity for launching screens and building the dialog, and takes the shared
	 * PlusMenaDataManager so the About row can read the update flag.
	 */
	public MainSubMenuHelper(ActionBarActivity context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		enableStatuBar();
		mPlusMenaDataManager = PlusMenaDataManager.getInstance();
	}

	/**
	 * Creates the adapter once and returns that same instance on later calls, so it always reads
	 * the current map and count.
	 */
	@Override
	protected BaseAdapter buildMenuAdapter() {
		if(mSubMenuAdapter == null) {
			mSubMenuAdapter = new MainSubMenuAdapter();
		}
		return mSubMenuAdapter;
	}
	
	
	/**
	 * Builds the row model for a MainMenuKey value and returns null for any other id. Every row
	 * gets an empty description and icon -1, so getView hides the icon and sets no content
	 * description.
	 */
	public static MainSubMenu createMenu(int menuId) {
		MainSubMenu subMenu = null;
		Context context = CCPAppManager.getContext();
		switch (menuId) {
		
		case MainMenuKey.PAY:
			
			subMenu = new MainSubMenu("话费充值", "", -1);
			break;
		case MainMenuKey.PAY_MOBILENET:
			subMenu = new MainSubMenu("流量充值", "", -1);
			break;
		case MainMenuKey.BALANCE_QUERY:
			subMenu = new MainSubMenu("余额查询", "", -1);
			break;
		case MainMenuKey.SETTING_PCENTER:
			subMenu = new MainSubMenu(context.getString(R.string.circle_info_setting), "", -1);
			break;
		case MainMenuKey.SETTING:
			subMenu = new MainSubMenu("设置", "", -1);
			break;	
		case MainMenuKey.ABOUT:
			subMenu = new MainSubMenu("关于", "", -1);
			break;
		case MainMenuKey.MY_GROUPS:
			subMenu = new MainSubMenu(context.getString(R.string.menu_item_mygroup), "", -1);
			break;
		case MainMenuKey.ENTERPRISE_DEPT:
			subMenu = new MainSubMenu(context.getString(R.string.enb_contact), "", -1);
			break;
		case MainMenuKey.EXIT:
			subMenu = new MainSubMenu("退出", "", -1);
			break;
		}
		return subMenu;
	}
	
	
	public boolean showNewTips() {
		return mPlusMenaDataManager.showNewTips();
	}
	
	/**
	 * Rebuilds the rows on each call. The map is cleared and refilled with the seven keys 1 to 7,
	 * so no stale entry from an earlier show remains.
	 */
	@Override
	public boolean tryShow() {
		if(mMainMenuMaps == null) {
			mMainMenuMaps = new HashMap<Integer, MainSubMenu>();
		}
		
		mMainMenuMaps.clear();
		mMainMenuMaps.put(MainMenuKey.PAY, MainSubMenuHelper.createMenu(MainMenuKey.PAY));
		mMainMenuMaps.put(MainMenuKey.PAY_MOBILENET, MainSubMenuHelper.createMenu(MainMenuKey.PAY_MOBILENET));
		mMainMenuMaps.put(MainMenuKey.BALANCE_QUERY, MainSubMenuHelper.createMenu(MainMenuKey.BALANCE_QUERY));
		mMainMenuMaps.put(MainMenuKey.SETTING, MainSubMenuHelper.createMenu(MainMenuKey.SETTING));
		final MainSubMenu about = MainSubMenuHelper.createMenu(MainMenuKey.ABOUT);
		mMainMenuMaps.put(MainMenuKey.ABOUT, about);
		// About never shows a dot, and shows the new tag only while the stored version_update flag
		// is true.
		about.setShowDot(false);
		about.setShowNew(mPlusMenaDataManager.versionUpdate());
		
		mMainMenuMaps.put(MainMenuKey.EXIT, MainSubMenuHelper.createMenu(MainMenuKey.EXIT));
		
		final MainSubMenu settingProfile = MainSubMenuHelper.createMenu(MainMenuKey.SETTING_PCENTER);
		mMainMenuMaps.put(MainMenuKey.SETTING_PCENTER, settingProfile);
		
		// 第 0 项为个人资料头部
		mMainMenuCount = mMainMenuMaps.size() + 1;
	
		LogUtil.d(TAG, "isShowNew " + settingProfile.isShowNew() + " ,isShowDot " + settingProfile.isShowDot());
		
		// With the seven entries above, the adapter reports 8 rows: the header at 0 and keys 1 to
		// 7 after it. The base class result is returned unchanged.
		return super.tryShow();
	}
	
	private Map<Integer, MainSubMenu> mMainMenuMaps = new HashMap<Integer, MainSubMenu>();
	private int mMainMenuCount;
	private LayoutInflater mLayoutInflater;
	
	private MainSubMenuAdapter mSubMenuAdapter;
	
	private PlusMenaDataManager mPlusMenaDataManager;
	
	/**
	 * Kept in a field so the click listeners built in displayLogoutDialog can dismiss it. It is
	 * assigned before show, so it is set by the time a button is tapped.
	 */
	private CCPAlertDialog mLogoutDialog;
	
	/**
	 * Row 0, the profile header, matches no case and goes straight to the base handling, which
	 * runs after the action for every position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Positions 1..7 are the MainMenuKey values that tryShow puts in the map.
		switch (position) {
	
		case MainMenuKey.PAY:
			mContext.startActivity(new Intent(mContext, ToPayActivity.class));
			break;
			
		case MainMenuKey.PAY_MOBILENET:
			CCPAppManager.doViewMobileNetPayUI(mContext);
			break;
		
		case MainMenuKey.BALANCE_QUERY:
			CCPAppManager.doViewBalanceUI(mContext);
			break;
			
		case MainMenuKey.SETTING_PCENTER:
			CCPAppManager.startActivity(mContext, SettingsAccountInfoUI.class); 
			break;
			
		case MainMenuKey.SETTING:
			mContext.startActivity(new Intent(mContext, SettingsNotificationUI.class)); 
			break;
			
		case MainMenuKey.ABOUT:
			mContext.startActivity(new Intent(mContext, SettingsAboutCCPUI.class));
			break;
			
		case MainMenuKey.EXIT:
			// The exit dialog needs a LauncherUI for its progress display, so from any other
			// context this row starts nothing.
			if (mContext instanceof LauncherUI) {
				LauncherUI launcherUI = (LauncherUI) mContext;
				// 添加选择退出界面
				displayLogoutDialog(launcherUI);
			}
			break;
			
		case MenuKey.MainMenuKey.MY_GROUPS:
			CCPAppManager.doGroupChatAction(mContext, 0);
			break;
			
		case MainMenuKey.ENTERPRISE_DEPT:
			CCPAppManager.doViewSubEnterprse(mContext, 0);
			break;
		}
	
		super.onItemClick(parent, view, position, id);
	}
	
	/**
	 * Shows a custom dialog with two choices. Logout dismisses it, shows a progress message and
	 * sends the logout request through ContactService. Exit dismisses it, stores the fully-exit
	 * preference, destroys the SDK and brings LauncherUI back.
	 */
	private void displayLogoutDialog(final LauncherUI context) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		View contentView = View.inflate(context, R.layout.logout_menu_view, null);
		contentView.findViewById(R.id.menu_logout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLogoutDialog.dismiss();
				context.showConnectionProgress(0, context.getString(R.string.settings_logout));
				// 事件处理
				ContactService.getInstance().doLogoutRequest(context);
			}
		});

		contentView.findViewById(R.id.menu_exit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLogoutDialog.dismiss();
				// 真正的完全退出CCPSDK
				try {
					// If saving the preference throws InvalidClassException, the SDK is not
					// destroyed and the launcher is not restarted; only the stack trace is
					// printed.
					CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, true, true);
					
					CCPAppManager.destroySDK();
					
					//刷新掉我们的首页，保证再次进入应用的时候，可以重新来选择账户首次登录
					Intent intent = new Intent(mContext, LauncherUI.class);
					// CLEAR_TOP removes any activities above an existing LauncherUI in the task,
					// and the Intro_Switch extra is passed along with the intent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Intro_Switch", true);
					mContext.startActivity(intent);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				} 
			}
		});
		builder.setCustomView(contentView);
		mLogoutDialog = builder.create();
		mLogoutDialog.show();
	}

	
	/**
	 * The row count comes from tryShow. getItem and getItemId carry no data, so clicks are
	 * resolved by position alone.
	 */
	private class MainSubMenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mMainMenuCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder ;
			View view ;
			// The header is inflated fresh each time and gets no tag. If it is later offered as
			// convertView, the tag check below rejects it and a new item view is inflated.
			if(position == 0) {
				view = getPopmenuProfile(parent);
			} else {
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;
					mViewHolder = (ViewHolder) view.getTag();
				} else {
					view = mLayoutInflater.inflate(R.layout.ccp_submenu_item, parent, false);
					mViewHolder = new ViewHolder();
					mViewHolder.mTitle = (TextView) view.findViewById(R.id.title);
					mViewHolder.mNewTips = (TextView) view.findViewById(R.id.new_tips);
					mViewHolder.mUnreadCount = (TextView) view.findViewById(R.id.unread_count);
					mViewHolder.mIcon = (ImageView) view.findViewById(R.id.icon);
					mViewHolder.mNewDot = (ImageView) view.findViewById(R.id.new_dot);
					view.setTag(mViewHolder);
				} 
				
				// The position is used directly as the map key. This works because the keys are 1
				// to 7 and the header takes row 0.
				MainSubMenu subMenu = mMainMenuMaps.get(position);
				
				if (subMenu != null) {
					LogUtil.d(TAG, "tryShow menuid " + subMenu.getTitle());
					if (subMenu.getIcon() > 0 ) {
						mViewHolder.mIcon.setImageResource(subMenu.getIcon());
						mViewHolder.mIcon.setVisibility(View.VISIBLE);
					} else {
						// 没有图标，不显示
						mViewHolder.mIcon.setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(subMenu.getDesc())) {
						mViewHolder.mIcon.setContentDescription(subMenu.getDesc());
					}
					
					mViewHolder.mTitle.setText(subMenu.getTitle());
					
					if (subMenu.isShowNew()) {
						mViewHolder.mNewTips.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.mNewTips.setVisibility(View.GONE);
					}
					
					if(subMenu.isShowDot()) {
						mViewHolder.mNewDot.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.mNewDot.setVisibility(View.GONE);
					}
					
					// A count of zero or less hides the badge, and 99 or more shows the overflow
					// string. So 98 shows "98", and 99 or 150 shows the overflow text.
					if (subMenu.getUnreadCount() <= 0) {
						mViewHolder.mUnreadCount.setVisibility(View.GONE);
					} else {
						mViewHolder.mUnreadCount.setVisibility(View.VISIBLE);
						if (subMenu.getUnreadCount() >= 99) {
							mViewHolder.mUnreadCount.setText(mContext.getResources().getString(R.string.unread_count_overt_100));
						} else {
							mViewHolder.mUnreadCount.setText(String.valueOf(subMenu.getUnreadCount()));
						}
					}
				}
				
				// The last row, position 7 when there are 8 rows, gets the background without a
				// divider.
				if(getCount() - 1 == position) {
					view.setBackgroundResource(R.drawable.submenu_item_selector_no_divider);
				} else {
					view.setBackgroundResource(R.drawable.submenu_item_selector);
				}
			}
			
			return view;
		}
		
		
		private Bitmap mBitmap;
		//profile
		private View getPopmenuProfile(ViewGroup parent) {
			View view = mLayoutInflater.inflate(R.layout.setting_popmenu_profile, parent, false);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			TextView username_Word=(TextView)view.findViewById(R.id.username_word);
			TextView username = (TextView) view.findViewById(R.id.username);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			
			final ClientAuthInfo info = Global.clientInfo();
			if(info != null){
				username.setText(info.getUserid());
				String dname = Global.getDisplayName(info.getUserid());
				if(!TextUtils.isEmpty(dname)){
					nickname.setText(dname);
					username_Word.setVisibility(View.VISIBLE);
					nickname.setVisibility(View.VISIBLE);
				} else {
					username_Word.setVisibility(View.GONE);
					nickname.setVisibility(View.GONE);
				}
			}
			avatar.setImageResource(R.drawable.icon_touxiang_persion);
			return view;
		}

		class ViewHolder {
			ImageView mIcon;
			ImageView mAvatar;
			TextView mTitle;
			ImageView mNewDot;
			TextView mUnreadCount;
			TextView mNewTips;
		}

	}
}
