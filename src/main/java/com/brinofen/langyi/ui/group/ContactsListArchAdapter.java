/*
 * Adapts a group's member list for display, followed by up to two extra tiles: an add tile when
 * inviteable and a remove tile when removable. mCount caches the member count and is refreshed by
 * setMemberList and removeMembers. getView uses mCount to decide which positions are members and
 * which are tiles. getView also records the tile positions in mIncreaseIndex and mDecreaseIndex,
 * so isInviteViewItem and isRemoveViewItem only match after those tiles have been drawn. Avatars
 * come from the shared ContactPhotoLoader, and its onPhotoLoaded callback redraws the whole list.
 */
package com.brinofen.langyi.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.langyi.core.tools.ContactPhotoLoader;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.plugin.applet.OnContactArchDataChangeListener;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  ArchAdapter
 *
 */
public class ContactsListArchAdapter extends BaseAdapter implements ContactPhotoLoader.PhotoLoadCallBack{

	private Context mContext;

	private List<IMMember> members = new ArrayList<IMMember>();

	private boolean mEditMode = false;
	public boolean removable = false;
	public boolean inviteable = false;

	/**
	 * Both hold -1 until getView draws the matching tile.
	 */
	private int mIncreaseIndex = -1;
	private int mDecreaseIndex = -1;
	private int mCount;
	private String mCreater;

	public void setCreater(String creater) {
		this.mCreater = creater;
	}

	private ContactPhotoLoader mContactPhotoLoader;

	private OnContactArchDataChangeListener mListener;

	public void setArchDataChangeListener(OnContactArchDataChangeListener listener) {
		this.mListener = listener;
	}

	public void setEditMode(boolean editMode) {
		this.mEditMode = editMode;
	}

	public void setInvite(boolean isInvite) {
		this.inviteable = isInvite;
	}

	public boolean isRemovable() {
		return this.removable;
	}


	public boolean isEditMode() {
		return mEditMode;
	}

	public boolean isInviteable() {
		return inviteable;
	}

	public void setRemove(boolean isRemove) {
		this.removable = isRemove;
	}

	private String mUsername;

	public ContactsListArchAdapter(Context context) {
		this.mContext = context;
		mContactPhotoLoader = ContactPhotoLoader.getInstance();
		// The adapter registers itself so that a finished photo load calls onPhotoLoaded and the
		// list is rebuilt.
		mContactPhotoLoader.setPhotoLoadCallBack(ContactsListArchAdapter.this);
	}

	private void initData() {


	}

	@Override
	public int getCount() {
		// Example: 5 members with both flags set give 7 rows. The add tile is at position 5 and
		// the remove tile at 6. With only removable set, the remove tile is at 5.
		int memberCount = members.size();
		if (inviteable)
		{
			memberCount = memberCount +1;
		}

		if (removable) {
			memberCount = memberCount +1;
		}

	    return memberCount;
	}




	@Override
	public Object getItem(int position) {
		IMMember contact = null;

		// Tile positions at or beyond mCount have no member and return null.
		if(position < mCount){
			contact = members.get(position);
		}else{
			contact = null;
		}
		return contact;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		ViewHolder holder = null;
		int viewType = 0;
		IMMember contact = null;

		if (position < mCount) {
			contact = (IMMember) getItem(position);
			viewType = 0;
		} else if (position == mCount && inviteable && !mEditMode) {
			contact = null;
			viewType = 1;
			this.mIncreaseIndex = position;
		} else if (position == (inviteable ? mCount+1 : mCount) && removable && !mEditMode) {
			contact = null;
			viewType = 2;
			this.mDecreaseIndex = position;
		}
		if (convertView == null) {
			contentView = View.inflate(mContext,
					R.layout.group_roominfo_contact, null);
		}else{
			contentView = convertView;
		}
		// A recycled view carries its holder as a tag. A freshly inflated view gets one through
		// createViewHolder, which sets the tag.
		if (contentView.getTag() == null) {
			holder = createViewHolder(contentView);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		if (contact != null) {
			String name = "";
			String sipAccount = contact.getVoipAccount();

			// The name is looked up by VoIP account first. It falls back to the member's own
			// display name when the account is empty or the lookup gives nothing.
			if (!TextUtils.isEmpty(sipAccount)) {
				name = Global.getContactDisplayName(sipAccount);
			}

			if (TextUtils.isEmpty(name)) {
				name = contact.getDisplayName();
			}


			holder.roomContactName.setText(name);

			// The ban marker shows only when the signed-in user's VoIP account equals mCreater.
			// Everyone else sees it hidden.
			if(contact.getIsBan() != 0){
				//是管理员才有此标志，不是管理员不显示
				if(Global.clientInfo().getVoipAccount().equals(mCreater)){
					holder.roomContactStatus.setVisibility(View.VISIBLE);
				}else{
					holder.roomContactStatus.setVisibility(View.GONE);
				}
			}else{
				holder.roomContactStatus.setVisibility(View.GONE);
			}



			// Photos are keyed by the mobile number mapped from the SIP account. On a cache miss
			// or a recycled bitmap, the default avatar is shown and a load is started, and
			// onPhotoLoaded later redraws with the real photo.
			String mobile = UserSipInfoStorage.getInstance().getMobilePhoneBySip(sipAccount);

			if (!TextUtils.isEmpty(mobile)) {
				Bitmap photo = mContactPhotoLoader.getPhoto(mobile);
				if (photo == null || photo.isRecycled()) {
					holder.roomImage.setImageBitmap(mContactPhotoLoader.getDefaultAvatar());
					mContactPhotoLoader.load(mobile);
				}else {
					holder.roomImage.setImageBitmap(photo);
				}
			} else {
				holder.roomImage.setImageBitmap(mContactPhotoLoader.getDefaultAvatar());
			}


			holder.roomContactName.setVisibility(View.VISIBLE);
		}else {
			holder.roomContactName.setVisibility(View.INVISIBLE);
			holder.roomContactNameSpan.setVisibility(View.GONE);

			holder.roomContactStatus.setVisibility(View.GONE);
			holder.roomInfoDel.setVisibility(View.GONE);
			if (viewType==1) {
				holder.roomImage.setImageResource(R.drawable.big_add_selector);
			}else if (viewType==2) {
				holder.roomImage.setImageResource(R.drawable.big_del_selector);
			}else {
				holder.roomImage.setImageResource(R.drawable.ccp_trans);
			}
		}

		// The delete badge appears in edit mode on every member except the signed-in user. Both
		// branches clear the click listener, so a recycled view never keeps an earlier one.
		if(mEditMode && contact != null && !contact.getVoipAccount().equals(Global.clientInfo().getVoipAccount())) {
			holder.roomInfoDel.setVisibility(View.VISIBLE);
			holder.roomInfoDel.setOnClickListener(null);
		} else {
			holder.roomInfoDel.setOnClickListener(null);
			holder.roomInfoDel.setVisibility(View.GONE);
		}

		return contentView;
	}

	public void notifyChanged(){

	}


	/**
	 * Copies the given list into the adapter's own list, and updates mCount before notifying so
	 * that getView sees the new boundary.
	 */
	public void setMemberList(List<IMMember> tempList){
		members.clear();
		members.addAll(tempList);
		mCount = members.size();
		notifyDataSetChanged();
	}


	public void removeMembers(String... username){
		// Matches are gathered first and removed afterwards, because removing from members while
		// iterating it would throw ConcurrentModificationException. Names with no matching member
		// are ignored.
		List<IMMember> temp = new ArrayList<IMMember>();

		for(IMMember member : members){
			for(int i=0;i<username.length;i++){
				if(member.getVoipAccount().equals(username[i])){
					temp.add(member);
					break;
				}
			}
		}

		members.removeAll(temp);
		mCount = members.size();
		notifyDataSetChanged();

	}

	public void setUsername(String username){
		this.mUsername = username;
	}

	public boolean isNormalViewItem(int position){
		return false;
	}

	public boolean isInviteViewItem(int position){
		return position == mIncreaseIndex;
	}

	public boolean isRemoveViewItem(int position){
		return position == mDecreaseIndex;
	}

	public boolean isEditView(int position){
		boolean edit = false;

		// Any position at or past the member count is one of the extra tiles.
		if(position >= mCount){
			edit = true;
		}
		return edit;
	}

	public ViewHolder createViewHolder(View contentView){
		ViewHolder holder = new ViewHolder();
		holder.roomImage = (ImageView) contentView
				.findViewById(R.id.roominfo_img);
		holder.roomInfoDel = (ImageView) contentView.findViewById(R.id.room_info_contact_del);
		holder.roomContactName = (TextView) contentView
				.findViewById(R.id.roominfo_contact_name);
		holder.roomContactNameSpan = (TextView) contentView
				.findViewById(R.id.roominfo_contact_name_for_span);
		holder.roomContactStatus = (ImageView) contentView
				.findViewById(R.id.room_info_contact_status);

		// FIT_XY stretches every avatar, default or loaded, to the image view's bounds.
		holder.roomImage.setScaleType(ImageView.ScaleType.FIT_XY);
		contentView.setTag(holder);
		return holder;
	}


	class ViewHolder{

		ImageView roomImage;
		/**
		 * 删除按钮
		 */
		ImageView roomInfoDel;
		TextView roomContactName;
		TextView roomContactNameSpan;

		ImageView roomContactStatus;
	}


	@Override
	public void onPhotoLoaded() {
		notifyDataSetChanged();
	}
}
