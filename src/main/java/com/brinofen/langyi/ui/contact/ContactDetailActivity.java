package com.brinofen.langyi.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Email;
import com.brinofen.langyi.model.contact.IM;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.plugin.OverflowSubMenuHelper;
import com.brinofen.langyi.ui.plugin.menu.ActionMenu;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.util.ArrayList;

public class ContactDetailActivity extends CASActivity implements View.OnClickListener {

	private Resources resources;

	private LayoutInflater inflater;

	private LinearLayout contact_details;

	/**
	 * Label arrays loaded in onCreate; phone and email types index them from 1, IM types from 0.
	 */
	private String[] phoneTypes;
	private String[] emailTypes;
	private String[] imTypes;

	/**
	 * Label shown when a stored type lies past the end of its label array.
	 */
	private String unknown;

	private ImageButton photoBtn;

	/**
	 * Reloaded on each onResume; released and cleared in onDestroy.
	 */
	private Contact contact;

	private SharedPreferences sharedPreferences;

	/**
	 * Number used for IM, video and the contact-state photo; set in handleContactDetails to the
	 * first number with a SIP account, otherwise null.
	 */
	private String mainPhone;

	private TextView xMoodTv;
	/**
	 * Row holding the IM and video actions, shown only when Global.IsActive and a SIP number was
	 * found.
	 */
	private View mActiveLayout;

	private PhoneCallListener mPhoneCallListener;
	private TelephonyManager mTelephonyManager;

	// Answers the ringing call by simulating a headset plug and a headset hook key press.
	public synchronized void answerRingingCall() {
		try {
			// First step: a simulated headset plug event (state 1, with microphone), delivered
			// only to registered receivers.
			Intent plugIn = new Intent("android.intent.action.HEADSET_PLUG");
			plugIn.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			plugIn.putExtra("state", 1);
			plugIn.putExtra("microphone", 1);
			plugIn.putExtra("name", "Headset");
			sendOrderedBroadcast(plugIn, "android.permission.CALL_PRIVILEGED");
			// Press and release of the headset hook key, the key event that answers a ringing
			// call.
			Intent hookDown = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			hookDown.putExtra("android.intent.extra.KEY_EVENT", keyDown);
			sendOrderedBroadcast(hookDown, "android.permission.CALL_PRIVILEGED");
			Intent hookUp = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			hookUp.putExtra("android.intent.extra.KEY_EVENT", keyUp);
			sendOrderedBroadcast(hookUp, "android.permission.CALL_PRIVILEGED");
			// Unplug event with state 0, so the simulated headset does not stay connected after
			// the call is answered.
			Intent unplug = new Intent("android.intent.action.HEADSET_PLUG");
			unplug.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			unplug.putExtra("state", 0);
			unplug.putExtra("microphone", 1);
			unplug.putExtra("name", "Headset");
			sendOrderedBroadcast(unplug, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
			// If any broadcast throws, falls back to a single hook-up key event sent without a
			// permission requirement.
			Intent hookUp = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			hookUp.putExtra("android.intent.extra.KEY_EVENT", keyUp);
			sendOrderedBroadcast(hookUp, null);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		setActionBarTitle(R.string.contact_contactDetail);
		// The back menu item only closes the activity.
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		resources = getResources();
		inflater = getLayoutInflater();
		contact_details = (LinearLayout) findViewById(R.id.contact_details);
		// Read once here; handleContactDetails indexes these by each entry's stored type.
		phoneTypes = resources.getStringArray(R.array.phone_type);
		emailTypes = resources.getStringArray(R.array.email_type);
		imTypes = resources.getStringArray(R.array.im_type);
		unknown = getString(R.string.contact_unknown);
		photoBtn = (ImageButton) findViewById(R.id.editPhotoBtn);
		// The four action buttons share onClick, which dispatches on the view id.
		findViewById(R.id.sms_chat).setOnClickListener(this);
		findViewById(R.id.im_chat).setOnClickListener(this);
		findViewById(R.id.net_phone_chat).setOnClickListener(this);
		findViewById(R.id.video_chat).setOnClickListener(this);
		xMoodTv = (TextView) findViewById(R.id.x_mood);
		mActiveLayout = findViewById(R.id.active_capacity);
		mPhoneCallListener = new PhoneCallListener();
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events drive the auto-answer in PhoneCallListener. This listener is removed
		// in onPause and registered again in onResume.
		mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops call-state callbacks, so no call is auto-answered while this screen is not in
		// front.
		mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Shows the overflow menu built by mCreateActionMenuListener; picks go to
	 * doOverflowActionMenuClick.
	 */
	private void doOverflowSubMenuAction() {
		OverflowSubMenuHelper mOverflowHelper = new OverflowSubMenuHelper(this);
		mOverflowHelper.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
		mOverflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
		mOverflowHelper.tryShow();
	}

	/**
	 * Call-state listener for auto-answer; its other callbacks only log and pass on to the base
	 * class.
	 */
	public class PhoneCallListener extends PhoneStateListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onCallStateChanged(int,
		 * java.lang.String)
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(getClass().getName(), "onCallStateChanged-state: " + state);
			Log.v(getClass().getName(), "onCallStateChanged-incomingNumber: " + incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Answers only when the app-level auto-accept setting is on and the call comes
				// from the configured call-back number.
				if (CASApplication.getInstance().getAutoAcceptCall()
						&& CASApplication.getInstance().getResources()
						.getString(R.string.global_huibo_phone)
						.equals(incomingNumber)) {
					answerRingingCall();
				}
				break;
			// Off-hook and idle states need no action.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onDataConnectionStateChanged
		 * (int)
		 */
		@Override
		public void onDataConnectionStateChanged(int state) {
			Log.v(getClass().getName(), "onDataConnectionStateChanged-state: " + state);
			super.onDataConnectionStateChanged(state);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onDataConnectionStateChanged
		 * (int, int)
		 */
		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			Log.v(getClass().getName(), "onDataConnectionStateChanged-state: " + state);
			Log.v(getClass().getName(), "onDataConnectionStateChanged-networkType: " + networkType);
			super.onDataConnectionStateChanged(state, networkType);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onServiceStateChanged(android
		 * .telephony.ServiceState)
		 */
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			Log.v(getClass().getName(), "onServiceStateChanged-ServiceState: " + serviceState);

			super.onServiceStateChanged(serviceState);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onSignalStrengthChanged(int)
		 */
		@Override
		public void onSignalStrengthChanged(int asu) {
			Log.v(getClass().getName(), "onSignalStrengthChanged-asu: " + asu);
			super.onSignalStrengthChanged(asu);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.telephony.PhoneStateListener#onSignalStrengthsChanged(android
		 * .telephony.SignalStrength)
		 */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.v(getClass().getName(), "onSignalStrengthsChanged-signalStrength: " + signalStrength);
			super.onSignalStrengthsChanged(signalStrength);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the listener removed in onPause.
		mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The contact is loaded again on every resume, so the rows show it as stored at that
		// moment.
		Intent intent = getIntent();
		if (intent != null) {
			// Gives -1 when the extra is missing or not a Long; finish does not stop this method,
			// so the lookup below still runs.
			long rawContactId = getRawContactId(intent);
			contact = getContact(rawContactId);
			if (contact == null) {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
				finish();
			} else {
				updataUI(contact);
			}
		}

	}

	/**
	 * The name is set only when present, leaving the layout's text otherwise; the rows are then
	 * rebuilt.
	 */
	private void updataUI(Contact contact) {
		TextView nameTv = (TextView) findViewById(R.id.contact_nameTv);
		String name = contact.getDisplayName();
		if (name != null) {
			nameTv.setText(name);
		}
		handleContactDetails(contact);
	}

	private void handleContactDetails(Contact contact) {
		// The stored contact photo becomes the button background; a contact-state photo found
		// below may replace it.
		byte[] icon = contact.getIcon();
		if (icon != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			photoBtn.setBackgroundDrawable(new BitmapDrawable(photo));
		}
		// Old rows are removed first because this runs on every resume.
		contact_details.removeAllViews();
		// One container holds phone, email and IM rows, added in that order.
		LinearLayout phoneLayoutRoot = (LinearLayout) inflater.inflate(R.layout.layout_contact_detail_container_simple, null);
		LinearLayout contactContainer = (LinearLayout) phoneLayoutRoot.findViewById(R.id.contact_info);
		ArrayList<Phone> phoneList = contact.getPhoneList();
		if (phoneList != null && phoneList.size() > 0) {
			// isXFirend makes only the first number with a SIP account become mainPhone;
			// setXMoodFlag keeps only the first non-blank signature.
			boolean isXFirend = false;
			boolean setXMoodFlag = false;
			// Reset so a number from the previous load is not kept.
			mainPhone = null;
			phoneLayoutRoot.setVisibility(View.VISIBLE);
			int count = phoneList.size();
			for (int i = 0; i < count; i++) {
				RelativeLayout phoneLayout = null;
				Phone phone = phoneList.get(i);
				final String phoneNum = phone.getPhoneNum();
				// Always empty here, so getPhoneSimpleLabel shows the unknown-location string.
				String addr = "";
				int type = phone.getType();
				// Phone types are 1-based into phoneTypes: type 1 uses phoneTypes[0]. A type past
				// the array shows "unknown"; type 0 or below uses the contact's custom label.
				if (type > phoneTypes.length) {
					phoneLayout = getPhoneSimpleLabel(unknown, phoneNum, addr);
				} else if (type > 0) {
					phoneLayout = getPhoneSimpleLabel(phoneTypes[type - 1], phoneNum, addr);
				} else {
					phoneLayout = getPhoneSimpleLabel(phone.getCustomLabel(), phoneNum, addr);
				}
				LinearLayout dial_layout = (LinearLayout) phoneLayout.findViewById(R.id.dial_layout);
				// Tag is the row index plus KEY_CALL, so the third number gets 10002.
				dial_layout.setTag(i + KEY_CALL);
				phoneLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toDoDial(phoneNum);
					}
				});
				contactContainer.addView(phoneLayout);
				// Only numbers passing checkMDN are looked up in the stored contact state.
				if (CheckUtil.checkMDN(phoneNum)) {
					ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(phoneNum);
					if (entry != null) {
						if (!TextUtils.isEmpty(entry.getSipaccount()) && !isXFirend) {
							isXFirend = true;
							mainPhone = phoneNum;
						}
						// loadCCPPhoto reads mainPhone, so this photo comes from the first SIP
						// number found so far and is fetched again for each later matching number.
						Bitmap bt = loadCCPPhoto();
						if (bt != null) {
							photoBtn.setBackgroundDrawable(new BitmapDrawable(bt));
						}

						if (!setXMoodFlag && entry.getSignature() != null && entry.getSignature().trim().length() > 0) {
							xMoodTv.setText(entry.getSignature());
							setXMoodFlag = true;
						}
					}
				}
			}

			// With Global.IsActive off, the number label and action row keep their layout state.
			if (Global.IsActive) {
				if (isXFirend) {
					findViewById(R.id.contact_numer).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.contact_numer)).setText(mainPhone);
					mActiveLayout.setVisibility(View.VISIBLE);
				} else {
					mActiveLayout.setVisibility(View.GONE);
					findViewById(R.id.contact_numer).setVisibility(View.GONE);
				}

			}

		}
		ArrayList<Email> emailList = contact.getEmailList();
		if (emailList != null && emailList.size() > 0) {
			phoneLayoutRoot.setVisibility(View.VISIBLE);
			for (Email email : emailList) {
				RelativeLayout beforeEmailLayout = null;
				int type = email.getType();
				// Email types are 1-based like phone types; a type past the array or below 0 shows
				// "unknown", and 0 uses the custom label.
				if (type > emailTypes.length || type < 0) {
					beforeEmailLayout = getSimpleLabel(unknown, email.getAddress());
				} else if (type != 0) {
					// A type of 1 uses emailTypes[0].
					beforeEmailLayout = getSimpleLabel(emailTypes[type - 1], email.getAddress());
				} else {
					beforeEmailLayout = getSimpleLabel(email.getCustomLabel(), email.getAddress());
				}
				contactContainer.addView(beforeEmailLayout);
			}
		}
		ArrayList<IM> imList = contact.getImAddressesList();
		if (imList != null && imList.size() > 0) {
			phoneLayoutRoot.setVisibility(View.VISIBLE);
			for (IM im : imList) {
				RelativeLayout beforIm = null;
				int type = im.getType();
				// IM types index imTypes from 0, so type 2 uses imTypes[2]; -1 and a type equal to
				// the array length both fall through to the custom label.
				if (type > imTypes.length) {
					beforIm = getSimpleLabel(unknown, im.getImCode());
				} else if (type != -1 && type < imTypes.length) {
					beforIm = getSimpleLabel(imTypes[type], im.getImCode());
				} else {
					beforIm = getSimpleLabel(im.getCustomLabel(), im.getImCode());
				}
				contactContainer.addView(beforIm);
			}
		}
		// The last row's divider is hidden so the list has no trailing line, and the title shows
		// only when at least one row exists.
		if (contactContainer.getChildCount() > 0) {
			contactContainer.setVisibility(View.VISIBLE);
			View lastRow = contactContainer.getChildAt(contactContainer.getChildCount() - 1);
			lastRow.findViewById(R.id.contact_detial_dividing_line).setVisibility(View.GONE);
			phoneLayoutRoot.findViewById(R.id.contact_type_title).setVisibility(View.VISIBLE);
		} else {
			contactContainer.setVisibility(View.GONE);
			phoneLayoutRoot.findViewById(R.id.contact_type_title).setVisibility(View.GONE);
		}
		contact_details.addView(phoneLayoutRoot);
	}

	/**
	 * Null until a SIP number has been chosen as mainPhone.
	 */
	private Bitmap loadCCPPhoto() {
		if (TextUtils.isEmpty(mainPhone)) {
			return null;
		}
		return UserSipInfoStorage.getInstance().loadContactStatePhoto(mainPhone);
	}

	/**
	 * Inflates a phone row; an empty type becomes the default type string and an empty addr
	 * becomes the unknown-location string.
	 */
	private RelativeLayout getPhoneSimpleLabel(String type, String content, String addr) {
		RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_phone_simple, null);
		TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
		if (TextUtil.isEmpty(type)) {
			type = getString(R.string.contact_default_type);
		}
		if (TextUtil.isEmpty(addr)) {
			addr = getString(R.string.contact_detail_addr_unknown);
		}
		typeTv.setText(type);
		TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
		contentTv.setText(content);
		TextView addrTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_phone_addr);
		addrTv.setText(addr);
		return simpleLabel;
	}

	/**
	 * Like getPhoneSimpleLabel without the location field; used for email and IM rows.
	 */
	private RelativeLayout getSimpleLabel(String type, String content) {
		RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_simple, null);
		TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
		if (TextUtil.isEmpty(type)) {
			type = getString(R.string.contact_default_type);
		}
		typeTv.setText(type);
		TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
		contentTv.setText(content);
		return simpleLabel;
	}

	/**
	 * Returns null and calls finish when the contact is absent (with a toast) or when
	 * ContactsManager throws ContactsException (without one).
	 */
	private Contact getContact(long rawContactId) {
		Contact contact = null;
		try {
			contact = ContactsManager.getInstance().getContact(rawContactId);
			if (contact != null) {
				return contact;
			} else {
				ToastUtil.showMessage(R.string.contact_is_not_exist);
				finish();
			}
		} catch (ContactsException e) {
			finish();
		}
		return contact;
	}

	/**
	 * A missing bundle or a value of another type gives -1 and calls finish, which closes the
	 * activity only after the current callback returns.
	 */
	private long getRawContactId(Intent intent) {
		long rawContactId = -1;
		Bundle mBundle = intent.getExtras();
		if (mBundle == null) {
			finish();
		} else {
			Object obj = mBundle.get("rawContactId");
			if (obj != null && obj instanceof Long) {
				rawContactId = (Long) obj;
			} else {
				finish();
			}
		}
		return rawContactId;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_contact_detail;
	}

	/**
	 * No document updates are handled by this screen.
	 */
	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.sms_chat == id) {
			sendSms(true);
		} else if (R.id.im_chat == id || R.id.video_chat == id) {
			// IM and video act only when Global.IsActive; both use the SIP account stored for
			// mainPhone, and IM also opens that account's existing session.
			if (Global.IsActive) {
				ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
				long sessionId = SQLiteManager.getInstance().querySessionIdByContactId(entry.getSipaccount());
				if (R.id.im_chat == id)
					CCPAppManager.startIMessageActivity(this, sessionId, entry.getSipaccount(), mainPhone, contact.getDisplayName());
				else if (R.id.video_chat == id) {
					CCPAppManager.getNetPhoneManager(this).startVideoCall(this, mainPhone, entry.getSipaccount());
				}
				return;
			}
		} else if (R.id.net_phone_chat == id) {
			// A single number is dialed at once; several open the choice dialog with the call
			// title, which makes ItemClickListener dial the pick.
			ArrayList<Phone> phoneList = contact.getPhoneList();
			if (phoneList != null && phoneList.size() != 0) {
				int count = phoneList.size();
				if (count == 1) {
					toDoDial(phoneList.get(0).getPhoneNum());
				} else {
					String[] mobiles = new String[count];
					for (int i = 0; i < count; i++) {
						mobiles[i] = phoneList.get(i).getPhoneNum();
					}
					showMultiMobilePhoneChoice(R.string.contact_select_phone_num_call, mobiles);
				}
			} else {
				ToastUtil.showMessage(R.string.contact_none_phone_num);
			}

		}
	}

	/**
	 * Builds a non-cancelable number list with only a Cancel button. The first entry equal to
	 * mainPhone gets the checked marker and the tips text, since the tips visibility serves as the
	 * already-marked flag.
	 */
	private void showMultiMobilePhoneChoice(int id, String[] mobiles) {
		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(id);
		alertBuilder.setNegativeButton(R.string.dialog_cancel_button, null);
		View switchView = View.inflate(this, R.layout.ccp_alert_switch, null);
		LinearLayout switcherContainer = (LinearLayout) switchView.findViewById(R.id.switcher_container);
		TextView tipsTv = (TextView) switchView.findViewById(R.id.tips_tv);
		tipsTv.setVisibility(View.GONE);
		int sz = mobiles.length;
		for (int i = 0; i < sz; i++) {
			String popup = mobiles[i];
			boolean isNetPhonePhone = false;
			if (!TextUtils.isEmpty(popup)) {
				if (popup.equals(mainPhone) && tipsTv.getVisibility() == View.GONE) {
					isNetPhonePhone = true;
					tipsTv.setText(R.string.setting_netphone_tips);
					tipsTv.setVisibility(View.VISIBLE);
				}
			}
			setDialogItemView(switcherContainer, popup, isNetPhonePhone, new ItemClickListener(switcherContainer, id));
		}

		alertBuilder.setCustomView(switchView);
		CCPAlertDialog dialog = alertBuilder.create();
		// The dialog is kept on the container's tag so ItemClickListener can dismiss it after a
		// pick.
		switcherContainer.setTag(dialog);
		dialog.show();
	}
	/**
	 * Offset added to phone-row indexes for the dial_layout tag.
	 */
	private final int KEY_CALL = 10000;

	/**
	 * Handles a pick in the number dialog; mId is the dialog's title string and chooses between
	 * dialing and the system SMS screen.
	 */
	private final class ItemClickListener implements View.OnClickListener {

		private final int mId;

		private final LinearLayout mSwitchContainer;

		public ItemClickListener(LinearLayout container, int id) {
			mSwitchContainer = container;
			mId = id;
		}

		@Override
		public void onClick(final View v) {
			// The tag holds the number set in setDialogItemView.
			String msisdn = (String) v.getTag();
			if (mId == R.string.contact_select_phone_num_call) {
				toDoDial(msisdn);
			} else {
				CCPAppManager.startSystemMessage(ContactDetailActivity.this, msisdn);
			}
			// Dismissal is posted to the view's queue, so it runs after this click handler
			// returns.
			v.post(new Runnable() {
				@Override
				public void run() {
					Dialog dialog = (Dialog) mSwitchContainer.getTag();
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Adds one tappable row tagged with its number; isNetPhone picks the checked instead of the
	 * normal round marker.
	 */
	private void setDialogItemView(LinearLayout container, CharSequence mobile, boolean isNetPhone, View.OnClickListener listener) {
		TextView item = (TextView) View.inflate(this, R.layout.radio_btn_item, null);
		item.setText(mobile);
		item.setTag(mobile);
		container.addView(item);
		item.setOnClickListener(listener);
		if (isNetPhone) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal, 0);
		}

	}

	/**
	 * SMS button entry point, with isFromInvite false.
	 */
	private void sendSms(boolean isNeedCheck) {
		sendSms(isNeedCheck, false);
	}

	/**
	 * Opens the system SMS screen for a single number, asks which one when there are several, and
	 * shows a message when there are none.
	 */
	private void sendSms(boolean isNeedCheck, boolean isFromInvite) {
		ArrayList<Phone> phoneList = contact.getPhoneList();
		if (phoneList != null && phoneList.size() != 0) {
			int count = phoneList.size();
			if (count == 1) {
				String phone = phoneList.get(0).getPhoneNum();
				CCPAppManager.startSystemMessage(ContactDetailActivity.this, phone);
			} else {
				String[] mobiles = new String[count];
				for (int i = 0; i < count; i++) {
					mobiles[i] = phoneList.get(i).getPhoneNum();
				}
				// The contact_select_phone_num title makes ItemClickListener open the SMS screen
				// instead of dialing.
				showMultiMobilePhoneChoice(R.string.contact_select_phone_num, mobiles);
			}
		} else {
			ToastUtil.showMessage(R.string.contact_none_phone_num);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflater = null;
		contact_details = null;
		// Releases the loaded contact so it is not kept after the screen is gone.
		if (contact != null) {
			contact.released();
			contact = null;
		}
		releaseStringArray(phoneTypes);
		releaseStringArray(emailTypes);
		releaseStringArray(imTypes);
		unknown = null;
		resources = null;

		// Detaches the button's image drawable before recycling its bitmap, so the view no longer
		// draws it.
		if (photoBtn != null && photoBtn.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable) photoBtn.getDrawable()).getBitmap();
			photoBtn.setImageDrawable(null);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Forwards overflow menu picks by item id to doOverflowActionMenuClick.
	 */
	private final ActionMenu.OnActionMenuItemSelectedListener mActionMenuItemSelectedListener = new ActionMenu.OnActionMenuItemSelectedListener() {
		@Override
		public void OnActionMenuSelected(MenuItem menu, int position) {
			doOverflowActionMenuClick(menu.getItemId());
		}
	};

	/**
	 * Adds edit and delete entries; the click handler matches on R.string.contact_edit.
	 */
	private final ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener = new ActionMenu.OnCreateActionMenuListener() {
		@Override
		public void OnCreateActionMenu(ActionMenu menu) {
			menu.add(0, R.string.contact_edit);

			menu.add(1, R.string.contact_del);

		}
	};

	private void doOverflowActionMenuClick(int id) {
		switch (id) {

		// Edit opens the editor for this contact's id; any other id falls to default.
		case R.string.contact_edit:
			CCPAppManager.startEditContacts(this, contact.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * Dial mode in fixed priority: call-back (on by default), then auto, then direct; with all
	 * three off nothing is dialed. For example, with call-back off and auto on, doNetPhone runs
	 * with true.
	 */
	public void toDoDial(String voipCall) {
		if (sharedPreferences.getBoolean("settings_dial_mod_backcall", true)) {
			CCPAppManager.getNetPhoneManager(this).doBackCallDial(voipCall);
		} else if (sharedPreferences.getBoolean("settings_dial_mod_auto", false)) {
			CCPAppManager.getNetPhoneManager(this).doNetPhone(voipCall, true);

		} else if (sharedPreferences.getBoolean("settings_dial_mod_direct", false)) {
			CCPAppManager.getNetPhoneManager(this).doDirectCallDial(voipCall);

		}
	}
}
