/*
 * Runs the dial tab. It shows the call log in a pull-to-refresh list and swaps to contact search
 * results as digits are typed in the dial pad. A number is dialed in one of three modes chosen
 * from shared preferences. An advert image is downloaded in the background, and while started the
 * tab watches call state so it can auto-answer a ringing call from one configured number. Results
 * from ContactService arrive as Documents in onUpdateUI, keyed by request key. mSearching, set
 * only by onSearch, decides which adapter the list holds and how click and menu handlers read row
 * positions. onActivityCreated sets up the list, adapter and preferences that later callbacks use.
 */
package com.brinofen.langyi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.Ad;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.contact.NameHighLight;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.base.CCPPullToRefreshListView;
import com.brinofen.langyi.ui.base.InputPadView;
import com.brinofen.langyi.ui.plugin.CCPSubMenuHelper;
import com.brinofen.langyi.ui.plugin.menu.ActionMenu;
import com.brinofen.langyi.ui.plugin.webview.ui.tools.WebViewUI;
import com.brinofen.langyi.ui.tools.ListViewTools;
import com.brinofen.langyi.utils.CustomHttpClient;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.plugin.ResourceHelper;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DialTabUI extends TabFragment implements OnDialTabClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, InputPadView.OnDialPadViewSearchListener,
		ActionMenu.OnActionMenuItemSelectedListener {

	/**
	 * Looked up once in onActivityCreated. Its edit text is the search keyword and also the number
	 * used by the new-contact and send-SMS buttons.
	 */
	private InputPadView mDialpadView;
	/** 搜索联系人结果 **/
	private ArrayList<SimpleContact> mSeacherContacts;
	/** 通话记录适配器 **/
	CallLogApapter mAdapter;

	/** 搜索通话记录时 Listview **/
	private ListView mListView;

	/**
	 * Shown and hidden together with mListView. Hidden while the search-empty layout is showing.
	 */
	private View mCallEmptyView;
	/**
	 * Stays null until doSearchEmptyView first runs, which is why showListView checks it.
	 */
	private LinearLayout mSearchEmptyLayout;

	/** 快捷拨号 快捷信息 展示 **/
	ContactSeacherApapter mSeacherApapter;
	private TextView mNewContact;
	private TextView mMessage;

	View mSearchEmptyView;
	/** 是否处于搜索状态 **/
	private boolean mSearching = false;
	private SharedPreferences sharedPreferences;

	/**
	 * Lazily filled by getContactCache and passed to every dial search.
	 */
	private ArrayList<SimpleContact> mContacts;
	
	/**
	 * Advert image. Its tag holds the click-through URL set in onUpdateUI.
	 */
	private ImageView mImage;
	
	private CCPSubMenuHelper mSubMenuHelper;

	/**
	 * Created on the first advert document and then reused.
	 */
	private DownloadImageTask downloadImageTask;

	/**
	 * Rows past the headers open the context menu through mSubMenuHelper, with this fragment both
	 * building the menu and handling the selection. Returning true consumes the long press.
	 * onSearch detaches this listener during a search and restores it when the search is cleared.
	 */
	private final AdapterView.OnItemLongClickListener mViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Positions below getHeaderViewsCount() belong to list header views, which have no
			// call-log item behind them.
			if (position < mListView.getHeaderViewsCount())
				LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
						"on long click header view");
			else
				mSubMenuHelper.registerForContextMenu(view, position, id,
						DialTabUI.this, DialTabUI.this);
			return true;

		}
	};

	/**
	 * Binds contact search results and colors the matched parts of name, pinyin or number with one
	 * highlight color. A single SpannableStringBuilder is shared by all rows and is cleared before
	 * each use.
	 */
	public class ContactSeacherApapter extends
			ArrayAdapter<SimpleContact> {

		private final int mHighlight;

		private SpannableStringBuilder builder;
		private final LayoutInflater mInflater;

		public ContactSeacherApapter(Context context) {
			super(context, 0);
			// getColor
			final Resources res = context.getResources();
			// Resolved once here rather than on every bind.
			mHighlight = res.getColor(R.color.highlight);

			builder = new SpannableStringBuilder();

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Clears the adapter, then adds each entry. A null list leaves the adapter empty.
		 */
		public void setData(List<SimpleContact> data) {
			clear();
			if (data != null) {
				for (SimpleContact appEntry : data) {
					add(appEntry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View view;
			final ViewHolder mViewHolder;

			// A recycled view is reused only when it carries a ViewHolder tag. Otherwise a fresh
			// row is inflated.
			if (convertView == null || convertView.getTag() == null) {

				view = mInflater.inflate(R.layout.list_item_dial_search, parent,
						false);
				mViewHolder = new ViewHolder();

				mViewHolder.mCallName = (TextView) view
						.findViewById(R.id.tvName);

				mViewHolder.mPyNameTv = (TextView) view
						.findViewById(R.id.tvPinyin);

				mViewHolder.mCallPhone = (TextView) view
						.findViewById(R.id.tvPhone);

				mViewHolder.mCallArrow = (ImageView) view
						.findViewById(R.id.ivArrow);

				view.setTag(mViewHolder);

			} else {
				view = convertView;
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// If the item is null, the view is returned unchanged and keeps whatever it showed
			// before.
			final SimpleContact contact = getItem(position);

			if (contact != null) {

				String name = contact.getName();

				builder.clear();

				List<NameHighLight> namehlList = contact.getNamehlList();

				// Three highlight cases: pinyin matches, spanned over the full-pinyin string in
				// the pinyin line; a name substring match from nameBegin to nameEnd; or plain
				// text. The pinyin line shows only in the first case, also on a recycled row.
				mViewHolder.mPyNameTv.setVisibility(View.INVISIBLE);
				if (namehlList != null && namehlList.size() > 0) {

					mViewHolder.mCallName.setText(name);

					// Highlight offsets index into the full-pinyin string, not the display name.
					// For example, begin 0 and end 3 color the first three pinyin characters.
					builder.append(contact.getQpNameStr());

					for (NameHighLight hl : namehlList) {

						builder.setSpan(new ForegroundColorSpan(mHighlight),
								hl.begin, hl.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					}

					mViewHolder.mPyNameTv.setText(builder);

					mViewHolder.mPyNameTv.setVisibility(View.VISIBLE);

				} else if (contact.getNameEnd() >= 0) {

					// nameBegin and nameEnd index into the display name. A negative nameEnd means
					// the name did not match.
					builder.append(name);

					builder.setSpan(new ForegroundColorSpan(mHighlight),
							contact.getNameBegin(), contact.getNameEnd(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					mViewHolder.mCallName.setText(builder);

				} else {

					mViewHolder.mCallName.setText(name);

				}

				List<Phone> phoneList = contact.getPhoneList();

				if (phoneList != null && phoneList.size() > 0) {

					// phoneIndex selects which of the contact's numbers is displayed and dialed.
					// It must be a valid index into phoneList.
					final String number = phoneList.get(
							contact.getPhoneIndex()).getPhoneNum();

					// A phone-number match also hides the pinyin line, even if the pinyin branch
					// above made it visible.
					if (contact.getPhoneEnd() >= 0) {

						// Cleared again because the builder may still hold the name text from
						// above.
						builder.clear();
						builder.append(number);

						builder.setSpan(new ForegroundColorSpan(mHighlight),
								contact.getPhoneBegin(), contact.getPhoneEnd(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						mViewHolder.mCallPhone.setText(builder);

						mViewHolder.mPyNameTv.setVisibility(View.INVISIBLE);

					} else {

						mViewHolder.mCallPhone.setText(number);
					}

					// The listener is replaced on each bind, so a recycled row dials the number it
					// currently shows.
					mViewHolder.mCallArrow
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									toDoDial(number);

								}
							});
				}

			}

			return view;
		}

		class ViewHolder {
			TextView mCallName;
			TextView mPyNameTv;
			TextView mCallPhone;
			ImageView mCallArrow;
		}
	}

	/**
	 * Binds call-log rows. Rows of call type 3 get the second color list and their own icon.
	 */
	public class CallLogApapter extends ArrayAdapter<CallsListItem> {

		/**
		 * Starts at 0, so the first tap always passes the throttle check: currentTimeMillis minus
		 * 0 is far above 2000.
		 */
		private long mLastDialTime = 0;
		private final LayoutInflater mInflater;

		private ColorStateList[] colorStateLists;

		public CallLogApapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Index 0 is the normal text color and index 1 the missed-call color, picked by
			// getCallDisplayColor.
			this.colorStateLists = new ColorStateList[] {
					ResourceHelper.getColorStateList(context,
							R.color.normal_text_color),
					ResourceHelper.getColorStateList(context,
							R.color.ccp_list_textcolor_callmiss), };

		}

		/**
		 * 更新通话记录数据
		 * 
		 * @param data
		 *            通话记录数据
		 */
		public void setData(List<CallsListItem> data) {
			// clear() runs without notifying, then notification is switched back on so that each
			// add() refreshes the list.
			setNotifyOnChange(false);
			clear();
			setNotifyOnChange(true);
			if (data != null) {
				for (CallsListItem appEntry : data) {
					add(appEntry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View view;
			final ViewHolder mViewHolder;

			if (convertView == null || convertView.getTag() == null) {
				view = mInflater.inflate(R.layout.list_item_call_log, parent,
						false);
				mViewHolder = new ViewHolder();
				mViewHolder.mCallName = (TextView) view
						.findViewById(R.id.tv_name);
				mViewHolder.mCallCount = (TextView) view
						.findViewById(R.id.tv_all_count);

				mViewHolder.mCallDate = (TextView) view
						.findViewById(R.id.tv_date);

				mViewHolder.mCallPhone = (TextView) view
						.findViewById(R.id.tv_phone);

				mViewHolder.mCallType = (ImageView) view
						.findViewById(R.id.iv_type);

				mViewHolder.mCallArrow = (ImageView) view
						.findViewById(R.id.ivArrow);

				view.setTag(mViewHolder);

			} else {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			}

			final CallsListItem voipCall = getItem(position);

			String name = "";
			// A missing name is looked up by number, and the result is written back into the item.
			// Later binds and the context menu then see it.
			if (TextUtils.isEmpty(voipCall.getName())) {
				String displayName = Global.getDisplayName(voipCall.getPhoneNum());
				if (!TextUtils.isEmpty(displayName))
					voipCall.setName(displayName);
			}

			// Resolves to the stored name when there is one, otherwise to the phone number.
			name = TextUtils.isEmpty(voipCall.getName()) ? voipCall
					.getPhoneNum() : (TextUtils.isEmpty(voipCall.getName()) ? "未知号码"
					: voipCall.getName());

			mViewHolder.mCallName.setText(name);

			mViewHolder.mCallCount.setText(getContext().getString(
					R.string.voip_call_nums, voipCall.getNum()));

			// The date is stored as a string of epoch milliseconds. If it cannot be parsed, the
			// date view keeps its previous text.
			try {
				mViewHolder.mCallDate.setText(DateUtil.getDateString(
						Long.parseLong(voipCall.getCallDate()), 0).trim());

			} catch (NumberFormatException e) {

				e.printStackTrace();
			}

			// The number line is filled only when a name is shown, because without a name the name
			// line already shows the number.
			mViewHolder.mCallPhone.setText(TextUtils
					.isEmpty(voipCall.getName()) ? "" : voipCall.getPhoneNum());

			final int callType = voipCall.getCallType();

			mViewHolder.mCallType.setImageBitmap(getCallTypeImage(callType));

			mViewHolder.mCallArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Throttle: a tap within 2000 ms of the last dial from this adapter only shows
					// a toast. mLastDialTime is shared by every row, so taps on different rows count too. For
					// example, a dial at t=10000 and a tap at t=11500 gives 1500 ≤ 2000, so a
					// toast.
					if (System.currentTimeMillis() - mLastDialTime > 2 * 1000) {

						mLastDialTime = System.currentTimeMillis();

						toDoDial(voipCall.getPhoneNum());

					} else {

						ToastUtil.showMessage(v.getContext().getString(
								R.string.talk_room_network_failed));
					}

				}
			});

			// The same color goes to name, count and number, so a whole row is colored as missed
			// or normal.
			final ColorStateList colorStateList = getCallDisplayColor(callType);
			mViewHolder.mCallName.setTextColor(colorStateList);
			mViewHolder.mCallCount.setTextColor(colorStateList);
			mViewHolder.mCallPhone.setTextColor(colorStateList);

			return view;
		}

		/** 通信记录类型 图片 **/
		private Bitmap getCallTypeImage(int callType) {
			Bitmap bmp = null;
			if (callType == 1) {
				bmp = Global.getCacheBitmap("icon_c_dial_come");
			} else if (callType == 2) {
				bmp = Global.getCacheBitmap("icon_c_dial_call");
			} else if (callType == 3) {
				bmp = Global.getCacheBitmap("icon_c_dial_miss");
			} else {
				bmp = Global.getCacheBitmap("icon_c_dial_call");
			}
			return bmp;
		}

		/**
		 * Only call type 3 selects the second color list. Every other type uses the first.
		 */
		private ColorStateList getCallDisplayColor(int callType) {
			return callType == 3 ? this.colorStateLists[1] : this.colorStateLists[0];

		}

		class ViewHolder {
			TextView mCallName;
			TextView mCallCount;
			TextView mCallPhone;
			TextView mCallDate;
			ImageView mCallType;
			ImageView mCallArrow;

		}

	}

	/**
	 * Shows the empty search state with new-contact and send-SMS buttons, hiding the list and the
	 * call-log empty view. The search listener is told a search started.
	 */
	private void doSearchEmptyView() {

		// ViewStub.inflate replaces the stub in the hierarchy. After the first call this lookup
		// returns null, and the views are found directly in the else branch.
		final ViewStub stub = (ViewStub) findViewById(R.id.stub_search_contact_empty);

		if (stub != null) {
			// inflate view stub
			final View stubView = stub.inflate();
			mSearchEmptyLayout = (LinearLayout) stubView
					.findViewById(R.id.list_item_dial_search_nullview);

			mNewContact = (TextView) stubView
					.findViewById(R.id.search_nullview_new_contact);

			mMessage = (TextView) stubView
					.findViewById(R.id.search_nullview_send_sms);

		} else {
			mSearchEmptyLayout = (LinearLayout) findViewById(R.id.list_item_dial_search_nullview);

			mNewContact = (TextView) findViewById(R.id.search_nullview_new_contact);

			mMessage = (TextView) findViewById(R.id.search_nullview_send_sms);
		}
		
		if(mSearchListenr != null){
			mSearchListenr.OnSearchStartRequest();
		}
		

		mNewContact.setOnClickListener(this);
		mMessage.setOnClickListener(this);

		mSearchEmptyLayout.setVisibility(View.VISIBLE);

		mListView.setVisibility(View.GONE);
		mCallEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Returns from the empty search state to the list. Safe to call before the empty layout was
	 * ever inflated.
	 */
	public void showListView() {

		if (mSearchEmptyLayout != null) {
			mSearchEmptyLayout.setVisibility(View.GONE);
		}

		mListView.setVisibility(View.VISIBLE);
		mCallEmptyView.setVisibility(View.VISIBLE);

	}

	/**
	 * Toggles the dial pad between VISIBLE and GONE.
	 */
	@Override
	public void onTabClick(int index) {

		if (mDialpadView != null) {

			mDialpadView
					.setVisibility(mDialpadView.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);

		}

	}

	/**
	 * Opens a contact for the tapped row. Row type follows mSearching. An id of -1 means no local
	 * contact. For call-log rows the number is then looked up as an enterprise employee.
	 * Exceptions are printed and ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			if (parent == null || position < 0
					|| parent.getItemAtPosition(position) == null)
				return;

			CallsListItem item = null;
			long contactId;

			if (!mSearching) {
				item = (CallsListItem) parent.getItemAtPosition(position);
				contactId = item.getRawContactId();

			} else {
				SimpleContact contact = (SimpleContact) parent
						.getItemAtPosition(position);
				contactId = contact.getId();
			}

			// For a search row with id -1, item is still null, so nothing happens.
			if (contactId != -1)
				CCPAppManager
						.doViewContactAction(getActivity(), contactId);
			else if (item != null) {

				Employee employee = DeptEmploSQlManager.getInstance()
						.queryEmployeeName(item.getPhoneNum());

				if (employee != null)
					CCPAppManager.doViewEnterpriseContactDetail(
							getActivity(), employee.getId());

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		// 101018、101019 ==>查询通话记录
		if ("101018".equals(document.getRequestKey())
				|| "101019".equals(document.getRequestKey())) {
			@SuppressWarnings("unchecked")
			final List<CallsListItem> mVoIPcalls = (List<CallsListItem>) document
					.getDataList();
			// The adapter is created once and reattached only when the list currently holds a
			// different adapter. While a search is on, the list keeps the search results; the
			// call log comes back when the search is cleared.
			if (mAdapter == null) {

				mAdapter = new CallLogApapter(getActivity());
			}

			if (!mSearching) {
				if (!(mListView.getAdapter() instanceof CallLogApapter)) {
					mListView.setAdapter(mAdapter);
				}

				showListView();
			}

			// Data is set even during a search, so the call log is current when onSearch later
			// reattaches mAdapter.
			mAdapter.setData(mVoIPcalls);

		}
		// 101027==>查询联系人
		else if ("101027".equals(document.getRequestKey())) {

			try {

				// Contact results that arrive after the search was cleared are dropped.
				if (mSearching) {
					
					
					ArrayList<SimpleContact> newResult =  (ArrayList<SimpleContact>) document.getDataList();
					
					// An empty result shows the empty view, which offers to add the typed digits
					// as a contact or send them an SMS.
					if (newResult == null || newResult.isEmpty()) {

						// 没有搜索到联系人 , 补添加该形象在本地通讯录的选项
						doSearchEmptyView();
						
					}else{
						
						mSeacherContacts = newResult;

						long timeInMillis = System.currentTimeMillis();
						showListView();

						LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "showListView time :"+ (System.currentTimeMillis() - timeInMillis));
						
						// Created once and reused for later searches.
						if(mSeacherApapter == null){
							mSeacherApapter = new ContactSeacherApapter(getActivity());;
						}
						
						// The listener hears of a search start only when the list switches to this
						// adapter, not on every result.
						if (!(mListView.getAdapter() instanceof ContactSeacherApapter)) {
							
							mListView.setAdapter(mSeacherApapter);
							if (mSearchListenr != null) {
								mSearchListenr.OnSearchStartRequest();
							}


						}
						
						
						mSeacherApapter.setData(mSeacherContacts);
						
						
					}
					
					

					

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if("101040".equals(document.getRequestKey()) && document != null && document instanceof Ad){   

			// With a non-empty image URL, the image is shown, its tag set to the click-through URL
			// and the download started. An empty URL hides it.
			Ad ad = (Ad)document;

			Log4Util.e("Ad getAdvurl  " + ad.getImgurl() );

			if(downloadImageTask == null){
				downloadImageTask = new DownloadImageTask(getActivity());
			}


			if (!TextUtils.isEmpty(ad.getImgurl())) {

				mImage.setVisibility(View.VISIBLE);
				mImage.setTag(ad.getAdvurl());
				downloadImageTask.execute(ad.getImgurl());

			}else{
				mImage.setVisibility(View.GONE);
			}


		}

	}


	/**
	 * Last keyword searched. It lets onSearch skip a repeat of the same non-empty keyword.
	 */
	private String _keyword = null;

	@Override
	public void onSearch(CharSequence s1) {
		// Trimmed before comparison, so " 138" and "138" count as the same keyword.
		String s = s1.toString().trim();

		if (!TextUtils.isEmpty(_keyword) && _keyword.equals(s))
			return;

		_keyword = s;

		LogUtil.d(LogUtil.getLogUtilsTag(DialTabUI.class), "onSearch keyword "+s);

		if (!TextUtils.isEmpty(_keyword) && _keyword.length() > 0){
			
			mSearching = true;
			
			// The query runs only when a contact cache exists. Otherwise mSearching is already
			// true but the list is left as it was.
			if(getContactCache()!= null){
				
				ContactService.getInstance().queryContactsByDial(DialTabUI.this,_keyword, getContactCache());
				
				// Long press is off during a search because the context menu reads call-log items
				// from mAdapter by position.
				mListView.setOnItemLongClickListener(null);
			}
			
			
		}else{
			
			// An empty keyword ends the search. It restores the call-log adapter and long-press
			// handling and tells the listener the search stopped.
			mSearching = false;

			if (mSearchListenr != null)
				mSearchListenr.OnSearchStopRequest();

			showListView();

			mListView.setAdapter(mAdapter);

			mListView.setOnItemLongClickListener(mViewItemLongClickListener);
		}
		
	
		

	}

	/**
	 * Optional. Told when the tab enters or leaves search mode.
	 */
	private OnSearchListenr mSearchListenr;

	public void setOnSearchListenr(OnSearchListenr listener) {

		this.mSearchListenr = listener;
	}

	@Override
	protected void releaseUIUpdated(Document document) {
	}

	@Override
	protected int getLayoutId() {

		return R.layout.tab_dail;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sharedPreferences = getActivity().getSharedPreferences(
				getActivity().getPackageName() + "_preferences",
				Activity.MODE_PRIVATE);
		final Window window = getActivity().getWindow();
		// Keeps the soft keyboard hidden on entry and resizes the window when it does appear.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (mDialpadView == null) {
			mDialpadView = (InputPadView) findViewById(R.id.dialpad_view);
			mDialpadView.setOnDialPadViewSearchListener(DialTabUI.this);
		}

		mDialpadView.setVisibility(View.VISIBLE);

		// The dial callback ignores an empty digit string.
		mDialpadView.setmDialInteface(new InputPadView.DialInteface() {
			@Override
			public void dial(final String digitsNumber) {

				if (!TextUtils.isEmpty(digitsNumber)) {

					toDoDial(digitsNumber);


				}
			}
		});

		// The keyboard button toggles the dial pad.
		findViewById(R.id.showKeybord).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialpadView.switchDialPadVisibility();
					}
				});

		/** 注册广播 **/
		registerReceiver(new String[] {
				"com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.langyi.intent.CASIntent.ACTION_COMMON_DIAL_CALL",
				"com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT" });

		// The list is built only on the first call. A later call only refreshes the contact cache.
		if (mListView == null) {
			mSubMenuHelper = new CCPSubMenuHelper(getActivity());
			final CCPPullToRefreshListView mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setListView(getActivity(),R.layout.dial_listview);

			mImage = (ImageView) findViewById(R.id.imageview);

			mImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The URL was stored as the tag in onUpdateUI. Without one, a toast is shown
					// instead of opening the web view.
					String url = (String) mImage.getTag();

					if (!TextUtils.isEmpty(url)) {
						Intent webview = new Intent(getActivity(),WebViewUI.class);
						webview.putExtra("rawUrl", url);
						String title = "朗亿惠民商场";
						webview.putExtra("title", title);
						startActivity(webview);
					} else {
						ToastUtil.showMessage("链接地址为空");
					}

				}
			});

			mListView = mPullRefreshListView.getRefreshableView();

			// empty view
			mCallEmptyView = findViewById(R.id.tv_call_log_empty);

			mListView.setOnItemClickListener(DialTabUI.this);
			// A touch on the list while the dial pad is visible hides the pad and consumes the
			// touch, so the tap does not also select a row. Hiding is posted to run after the
			// current event.
			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					boolean handled = false;

					if (mDialpadView.getVisibility() == View.VISIBLE) {
						LogUtil.d(LogUtil.getLogUtilsTag(getClass()),
								"hide dial keybord");
						// hide
						mDialpadView.post(new Runnable() {
							public void run() {
								mDialpadView.doSwitchDialPad(View.GONE);
							}
						});

						handled = true;

					}

					return handled;
				}
			});

			mListView.setOnItemLongClickListener(mViewItemLongClickListener);

			mAdapter = new CallLogApapter(getActivity());

			mListView.setAdapter(mAdapter);

		} else {

			getContactCache();

		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is built only for call-log rows. Each item's group id is the row position.
		if (!mSearching) {

			AdapterView.AdapterContextMenuInfo menuInfoIn;

			try {

				menuInfoIn = (AdapterView.AdapterContextMenuInfo) menuInfo;

			} catch (ClassCastException e) {
				Log.e("bad menuInfoIn--->", e.getMessage());
				return;
			}

			CallsListItem callsListItem = mAdapter.getItem(menuInfoIn.position);

			if (callsListItem != null) {

				menu.setHeaderTitle(TextUtils.isEmpty(callsListItem.getName()) ? callsListItem
						.getPhoneNum() : callsListItem.getName());

				menu.add(menuInfoIn.position, R.id.item_del_record, 0,
						R.string.menu_item_del_record);

				// Offers add-contact when the entry has no name or no positive raw contact id.
				// Otherwise it offers view-contact.
				if (TextUtils.isEmpty(callsListItem.getName())
						|| callsListItem.getRawContactId() <= 0) {

					menu.add(menuInfoIn.position, R.id.item_add_contact, 0,
							R.string.menu_item_add_contact);

				} else {

					menu.add(menuInfoIn.position, R.id.item_view_contact, 0,
							R.string.menu_item_view_contact);

				}

				menu.add(menuInfoIn.position, R.id.item_call, 0,
						R.string.menu_item_call);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with digits entered clears the digits and consumes the key instead of leaving.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mDialpadView.isDigitsEdit()) {
			// UI 消失
			mDialpadView.clearDigitsEdit();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {

		super.onResume();

		mDialpadView.onResume();
		// Non-empty digits keep the pad in model 0. Otherwise the digits are cleared.
		if (!TextUtils.isEmpty(mDialpadView.getEditText().getText().toString()
				.trim())) {
			mDialpadView.setModel(0);
		} else {
			mDialpadView.clearDigitsEdit();
		}

		// Re-runs the search for the remaining digits, or reloads the call log when there are
		// none.
		if (!TextUtils.isEmpty(getDigitsEditText())) {
			onSearch(getDigitsEditText());

		} else {

			ContactService.getInstance().reloadCallLog(DialTabUI.this);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mDialpadView.onPause();
		// Model 1 is set on pause, and onResume chooses again.
		mDialpadView.setModel(1);
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {

		super.handleReceiver(context, intent);

		final String action = intent.getAction();
		// A contacts or call-log init broadcast reloads the call log and re-runs any search in
		// progress.
		if ("com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(action)
				|| "com.brinofen.langyi.intent.CASIntent.ACTION_CALL_LOG_INIT".equals(action)) {

			// 重新加载通话记录
			ContactService.getInstance().reloadCallLog(DialTabUI.this);

			if (!TextUtils.isEmpty(getDigitsEditText())) {
				onSearch(getDigitsEditText());

			}

		} else if ("com.brinofen.langyi.intent.CASIntent.ACTION_COMMON_DIAL_CALL".equals(action)) {
			if (mDialpadView != null) {
				// The common dial broadcast empties the digit field.
				mDialpadView.getEditText().getEditableText().clear(); 
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Handles the two empty-search buttons. Nothing happens when no digits are entered.
		Editable ed = mDialpadView.getEditText().getText();

		if (ed == null || ed.length() == 0)
			return;

		// do add contact to local addressbook
		switch (v.getId()) {
		case R.id.search_nullview_new_contact:
			CCPAppManager.doInsertContactAction(getActivity(), ed.toString());
			break;

		case R.id.search_nullview_send_sms:
			CCPAppManager.startSystemMessage(getActivity(), ed.toString());
			break;

		default:
			break;
		}

		// Digits are cleared after any click that reaches here, including the default case.
		ed.clear();

	}

	/**
	 * Never null. Returns "" before the dial pad exists, otherwise the trimmed digits.
	 */
	public CharSequence getDigitsEditText() {

		return mDialpadView == null ? ""
				: mDialpadView.getEditText().getText().toString().trim();
	}

	/** 获取通讯录联系人缓存 **/
	public ArrayList<SimpleContact> getContactCache() {

		// Refetched whenever the cache is null or empty, so an empty contact list is queried again
		// on every call.
		if (mContacts == null || mContacts.isEmpty()) {
			mContacts = ContactsCache.getInstance().getContacts();
		}

		return mContacts;
	}

	@Override
	protected void onReleaseTabUI() {
	}

	/**
	 * Callbacks for entering and leaving search mode.
	 */
	public interface OnSearchListenr {
		/** 搜索状态开启 **/
		public void OnSearchStartRequest();

		/** 搜索状态关闭 **/
		public void OnSearchStopRequest();
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The advert request goes out once per fragment creation, and its result comes back
		// through onUpdateUI.
		super.onCreate(savedInstanceState);
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onCreate");

		// 请求图片广告
		ContactService.getInstance().doGetAdvert(this);


	}

	

	private TelephonyManager mTelephonyManager;
	private PhoneCallListener mPhoneCallListener;

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStart");
		// A new listener is registered on each start. onStop unregisters the one stored here.
		mPhoneCallListener = new PhoneCallListener();
		mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * try to fake system gate for answer call
	 */
	public synchronized void answerRingingCall() {


		// Sends four ordered broadcasts in sequence: a headset-plug intent, a headset-hook key
		// down and key up, and a headset-unplug intent. Each requires CALL_PRIVILEGED of its
		// receivers. On an exception, only a hook key-up is sent, with no permission. The method
		// is synchronized so concurrent calls cannot interleave the sequence.
		try {
			// 1.
			Intent plugIn = new Intent(Intent.ACTION_HEADSET_PLUG);
			plugIn.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			plugIn.putExtra("state", 1);
			plugIn.putExtra("microphone", 1);
			plugIn.putExtra("name", "Headset");
			getActivity().sendOrderedBroadcast(plugIn, "android.permission.CALL_PRIVILEGED");

			// 2.
			Intent hookDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			hookDown.putExtra(Intent.EXTRA_KEY_EVENT, keyDown);
			getActivity().sendOrderedBroadcast(hookDown, "android.permission.CALL_PRIVILEGED");

			// 3.
			Intent hookUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			hookUp.putExtra(Intent.EXTRA_KEY_EVENT, keyUp);
			getActivity().sendOrderedBroadcast(hookUp, "android.permission.CALL_PRIVILEGED");

			// 4.
			Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG);
			unplug.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			unplug.putExtra("state", 0);
			unplug.putExtra("microphone", 1);
			unplug.putExtra("name", "Headset");
			getActivity().sendOrderedBroadcast(unplug, "android.permission.CALL_PRIVILEGED");

		} catch (Exception e) {
			e.printStackTrace();

			Intent hookUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			hookUp.putExtra(Intent.EXTRA_KEY_EVENT, keyUp);
			getActivity().sendOrderedBroadcast(hookUp, null);

		}

	}

	/**
	 * Only the ringing state triggers any action. The other callbacks just log and pass through to
	 * the superclass.
	 */
	public class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(getClass().getName(), "onCallStateChanged-state: " + state);
			Log.v(getClass().getName(), "onCallStateChanged-incomingNumber: " + incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				// Auto-answer runs only when the app setting is on and the incoming number equals
				// the global_huibo_phone string exactly.
				if (CASApplication.getInstance().getAutoAcceptCall()
						&& CASApplication.getInstance().getResources()
						.getString(R.string.global_huibo_phone)
						.equals(incomingNumber)) {
					answerRingingCall();
				}

				break;
			default:
				break;
			}

			super.onCallStateChanged(state, incomingNumber);

		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			Log.v(getClass().getName(), "onDataConnectionStateChanged-state: " + state);
			super.onDataConnectionStateChanged(state);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			Log.v(getClass().getName(), "onDataConnectionStateChanged-state: " + state);
			Log.v(getClass().getName(), "onDataConnectionStateChanged-networkType: " + networkType);
			super.onDataConnectionStateChanged(state, networkType);
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			Log.v(getClass().getName(), "onServiceStateChanged-ServiceState: " + serviceState);
			super.onServiceStateChanged(serviceState);
		}

		@Override
		public void onSignalStrengthChanged(int asu) {
			Log.v(getClass().getName(), "onSignalStrengthChanged-asu: " + asu);
			super.onSignalStrengthChanged(asu);
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.v(getClass().getName(), "onSignalStrengthsChanged-signalStrength: " + signalStrength);
			super.onSignalStrengthsChanged(signalStrength);
		}

		
	}


	@Override
	public void onStop() {

		super.onStop();

		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onStop");
		// Stops call-state callbacks started in onStart.
		mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroyView");

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDestroy");

		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d(getLogUtilsTag(DialTabUI.class), "onDetach");
	}

	/**
	 * Handles a context-menu choice. The row is looked up in mAdapter by the menu's position,
	 * which is valid because the menu is built only when the list shows call-log rows.
	 */
	@Override
	public void OnActionMenuSelected(MenuItem item, int position) {

		AdapterView.AdapterContextMenuInfo menuInfoIn;
		try {

			menuInfoIn = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

		} catch (ClassCastException e) {

			Log.e("bad menuInfoIn--->", e.getMessage());
			return;
		}

		final CallsListItem callsListItem = mAdapter.getItem(menuInfoIn.position);

		LogUtil.e(callsListItem.toString());

		if (callsListItem == null)
			return;

		switch (item.getItemId()) {
		case R.id.item_call:

			toDoDial(callsListItem.getPhoneNum());

			break;

		case R.id.item_add_contact:

			CCPAppManager.doInsertContactAction(getActivity(),
					callsListItem.getPhoneNum());

			break;

		case R.id.item_view_contact:

			CCPAppManager.doViewContactAction(getActivity(),
					callsListItem.getRawContactId());
			break;
		case R.id.item_del_record:

			final String name = TextUtils.isEmpty(callsListItem.getName()) ? callsListItem
					.getPhoneNum() : callsListItem.getName();

			CCPAlertBuilder builder = new CCPAlertBuilder(getActivity());
			// Deletion happens only after the user confirms in the dialog.
			builder.setMessage(
					getString(R.string.dial_dialog_deleSingleCall_boday, name))
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									try {

										int rows = 0;
										
										// 有 sip 账号的记录从 VoIP 通话记录删除，否则删除系统通话记录
										if (!TextUtils.isEmpty(callsListItem.getSipaccount())) {
											rows = SQLiteManager.getInstance().deleteUserVoipCalls(callsListItem.getPhoneNum());
										} else {
											
											rows = SQLiteManager.getInstance().deleteSysCalls(getActivity().getApplicationContext(),callsListItem.getId());
										}

										// The row leaves the list only if the store reports at
										// least one deleted row. A ContactsException is printed
										// and the row stays.
										if (rows > 0) {
											mAdapter.remove(callsListItem);
										}

									} catch (ContactsException e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.dialog_cancel_button,
							null);
			CCPAlertDialog dialog = builder.create();
			dialog.show();

			break;
		}

	}

	@Override
	protected void onTabFragmentClick() {
		LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
		if (mListView != null) {
			// A tab reselect scrolls the list back to the top.
			ListViewTools.requestListViewToTop(mListView);
			
		}
		
	}

	public void toDoDial(String number) {
		// The first enabled mode wins, in the order back-call, auto, direct. Back-call defaults to
		// true, so an unset preference dials by back-call. With all three false, nothing is
		// dialed.
		if (sharedPreferences.getBoolean("settings_dial_mod_backcall", true)) {
			CCPAppManager.getNetPhoneManager(getActivity()).doBackCallDial(number);
		} else if (sharedPreferences.getBoolean("settings_dial_mod_auto", false)) {
			CCPAppManager.getNetPhoneManager(getActivity()).doNetPhone(number, true);
		} else if (sharedPreferences.getBoolean("settings_dial_mod_direct", false)) {
			CCPAppManager.getNetPhoneManager(getActivity()).doDirectCallDial(number);
		}
	}


	/**
	 * Downloads the advert bitmap off the UI thread and sets it on mImage when it arrives.
	 */
	public class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

		private Context mContext;

		DownloadImageTask (Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Log.v("doInBackground", "doing download of image");
			return downloadImage(urls);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Nothing to do here
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {

				// A null result leaves the current image as it was.
				mImage.setImageBitmap(result);

			}

		}

		/**
		 * Only urls[0] is fetched, with a 60000 ms socket timeout. An IOException yields null, and
		 * so does image data BitmapFactory cannot decode. Progress values are published, but
		 * onProgressUpdate ignores them.
		 */
		private Bitmap downloadImage(String... urls) {

			HttpClient httpClient = CustomHttpClient.getHttpClient();
			Bitmap bitmap = null;

			try {
				HttpGet httpGet = new HttpGet(urls[0]);
				HttpParams params = new BasicHttpParams();

				HttpConnectionParams.setSoTimeout(params, 60000);
				httpGet.setParams(params);

				publishProgress(25);
				HttpResponse httpResponse = null;
				httpResponse = httpClient.execute(httpGet);

				publishProgress(50);
				byte[] image = EntityUtils.toByteArray(httpResponse.getEntity());

				publishProgress(75);
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

				publishProgress(100);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

}
