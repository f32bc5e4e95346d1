/*
 * Drives the plus popup menu. tryShow fills a SparseArray from row position to SubMenu, the
 * adapter draws one row per entry, and onItemClick maps the clicked row's menu id to an action
 * before the base handling runs. With the current loop, the array holds a single create-group row
 * at position 0, so the adapter reports one row.
 */
package com.brinofen.langyi.ui.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.tools.SubMenuHelperBase;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

@SuppressLint("NewApi")
public class PlusSubMenuHelper  extends SubMenuHelperBase{
	private Context mContext;
	
	public PlusSubMenuHelper(ActionBarActivity contextThemeWrapper) {
		super(contextThemeWrapper);
		mContext = contextThemeWrapper;
		mLayoutInflater = LayoutInflater.from(contextThemeWrapper);
		enableStatuBar();
	}
	
	/**
	 * Creates the adapter once and reuses it, so it always reads the current array.
	 */
	@Override
	protected BaseAdapter buildMenuAdapter() {
		if(mPlusSubMenuAdapter == null) {
			mPlusSubMenuAdapter = new PlusSubMenuAdapter();
		}
		return mPlusSubMenuAdapter;
	}

	@Override
	public boolean tryShow() {
		LogUtil.d(LogUtil.getLogUtilsTag(PlusSubMenuHelper.class) , "custom plus config is null, we use default one");
		
		if(mSparseArray == null) {
			mSparseArray = new SparseArray<SubMenu>();
		}
		
		mSparseArray.clear();
		// Menu id i is stored at key i-1 so that keys line up with row positions: id 1,
		// MENU_CREATE_GROUP, lands at position 0.
		for(int i = 1 ; i <= 1 ; i ++) {
		    SubMenu subMenu = PlusSubMenuHelper.createMenu(i);
		    mSparseArray.put(i-1, subMenu);
		}
		
		return super.tryShow();
	}
	
	private SparseArray<SubMenu> mSparseArray;
	
	/**
	 * Returns a create-group row for MENU_CREATE_GROUP and null for every other id. The row has
	 * icon -1 and an empty description, so getView hides its icon.
	 */
	public static SubMenu createMenu(int menuId) {
		SubMenu subMenu = null;
		Context context = CCPAppManager.getContext();
		switch (menuId) {
		case MenuKey.MENU_CREATE_GROUP:
			subMenu = new SubMenu(MenuKey.MENU_CREATE_GROUP, -1,
					context.getString(R.string.menu_item_add_group), "");
			break;
		default:
			break;
		}
		
		return subMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The activity's options menu is invalidated before the action runs.
		if(mContext instanceof ActionBarActivity) {
			((ActionBarActivity)mContext).supportInvalidateOptionsMenu();
		}
		
		// The row is looked up by position and dispatched by its menu id. With one entry, only
		// position 0 exists, and it starts a new group.
		SubMenu subMenu = mSparseArray.get(position);
		int menuId = subMenu.getMenuId();
		switch (menuId) {
		case MenuKey.MENU_CREATE_GROUP:
			CCPAppManager.doStartNewGroup(mContext);
			break;
		case MenuKey.MENU_JOIN_GROUP:
			CCPAppManager.doGroupChatAction(mContext, 1);
			break;
		case MenuKey.MENU_CHATROOM:
			CCPAppManager.doCapabilityAction(mContext, 2);
			break;
		case MenuKey.MENU_TALKROOM:
			CCPAppManager.doCapabilityAction(mContext, 1);
			break;
		default:
			break;
		}

		// Base handling runs after the action for every position.
		super.onItemClick(parent, view, position, id);
	}
	
	
	private class PlusSubMenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count is the array size, which is one after tryShow.
			return mSparseArray.size();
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
			
			// A null entry leaves the recycled view's earlier icon and title as they were; only
			// the background is updated.
			SubMenu subMenu = mSparseArray.get(position);
			
			if (subMenu != null) {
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
			}
			
			// With a single row, position 0 is also the last row and gets the background without a
			// divider.
			if(getCount() -1 == position) {
				view.setBackgroundResource(R.drawable.submenu_item_selector_no_divider);
			} else {
				view.setBackgroundResource(R.drawable.submenu_item_selector);
			}
			
			return view;
		}
		
		class ViewHolder {
			ImageView mIcon;
			TextView mTitle;
			ImageView mNewDot;
			TextView mUnreadCount;
			TextView mNewTips;
		}
	}
	
	private PlusSubMenuAdapter mPlusSubMenuAdapter;
	
	private LayoutInflater mLayoutInflater;

}
