/*
 * Loads one employee by the intent's id and fills the contact detail layout from it: the header
 * texts and, when the mobile number has a stored state photo, the avatar. The number, extension,
 * mail and QQ values each become a row only when present, and the two number rows dial on tap. The
 * action buttons share onClick, which picks SMS, IM, video or dial by view id, using the mobile
 * number and VoIP account.
 */
package com.brinofen.langyi.ui.enterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * One person of the enterprise directory ("rawContactId" = the employee id), laid out and acting
 * as ContactDetailActivity: numbers (a tap dials), mail and QQ; SMS, and for an app user IM, net
 * phone and video.
 */
public class EnterpriseContactDetailActivity extends CASActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate. The click handlers are attached only after the null check below, so
	 * they can rely on it.
	 */
	private Employee mEmployee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.contact_contactDetail);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		// -1 is the fallback when no id is given. It is looked up like any other id, and a miss
		// closes the screen.
		mEmployee = DeptEmploSQlManager.getInstance().queryEmployeeById(getIntent().getLongExtra("rawContactId", -1));
		if (mEmployee == null) {
			ToastUtil.showMessage(R.string.contact_is_not_exist);
			finish();
			return;
		}
		((TextView) findViewById(R.id.contact_nameTv)).setText(mEmployee.getDisplayName());
		((TextView) findViewById(R.id.contact_numer)).setText(mEmployee.getWorkPosition());
		((TextView) findViewById(R.id.x_mood)).setText(mEmployee.getSignature());
		if (!TextUtils.isEmpty(mEmployee.getMobileNum())) {
			// The photo is looked up by mobile number, so a person without one keeps the layout's
			// default image.
			Bitmap photo = UserSipInfoStorage.getInstance().loadContactStatePhoto(mEmployee.getMobileNum());
			if (photo != null) {
				findViewById(R.id.editPhotoBtn).setBackgroundDrawable(new BitmapDrawable(photo));
			}
		}
		// The container is inflated without a parent and added to contact_details once its rows
		// are filled.
		View container = getLayoutInflater().inflate(R.layout.layout_contact_detail_container_simple, null);
		LinearLayout info = (LinearLayout) container.findViewById(R.id.contact_info);
		addRow(info, R.string.contact_default_type, mEmployee.getMobileNum(), true);
		addRow(info, R.string.enterprise_ext_number, mEmployee.getExtNumber(), true);
		addRow(info, R.string.enterprise_email, mEmployee.getEmail(), false);
		addRow(info, R.string.enterprise_qq, mEmployee.getQq(), false);
		((LinearLayout) findViewById(R.id.contact_details)).addView(container);

		findViewById(R.id.sms_chat).setOnClickListener(this);
		findViewById(R.id.im_chat).setOnClickListener(this);
		findViewById(R.id.net_phone_chat).setOnClickListener(this);
		findViewById(R.id.video_chat).setOnClickListener(this);
		// IM, net phone and video need the person's VoIP account.
		findViewById(R.id.active_capacity).setVisibility(TextUtils.isEmpty(mEmployee.getVoipaccount()) ? View.GONE : View.VISIBLE);
	}

	private void addRow(LinearLayout info, int type, final String content, boolean phone) {
		// Empty or null values add no row, so the list shows only what the directory holds.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// Phone rows use the number layout and dial their own content; for example, the extension
		// row dials the extension, not the mobile.
		View row = getLayoutInflater().inflate(phone ? R.layout.layout_contact_detail_label_phone_simple
				: R.layout.layout_contact_detail_label_simple, info, false);
		((TextView) row.findViewById(R.id.contact_detail_typeTv)).setText(type);
		((TextView) row.findViewById(R.id.contact_detail_contentTV)).setText(content);
		if (phone) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toDoDial(content);
				}
			});
		}
		info.addView(row);
	}

	@Override
	public void onClick(View v) {
		String mobile = mEmployee.getMobileNum();
		String voip = mEmployee.getVoipaccount();
		int id = v.getId();
		if (id == R.id.sms_chat) {
			CCPAppManager.startSystemMessage(this, mobile);
		} else if (id == R.id.im_chat) {
			CCPAppManager.startIMessageActivity(this, SQLiteManager.getInstance().querySessionIdByContactId(voip), voip,
					mobile, mEmployee.getDisplayName());
		} else if (id == R.id.video_chat) {
			CCPAppManager.getNetPhoneManager(this).startVideoCall(this, mobile, voip);
		} else if (id == R.id.net_phone_chat) {
			toDoDial(mobile);
		}
	}

	/**
	 * Dial mode as in ContactDetailActivity: back call (default), then auto, then direct.
	 */
	private void toDoDial(String number) {
		// This is the app's default preference file, named after the package.
		SharedPreferences sp = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// Back call defaults to true, so it wins unless that flag is stored as false. If all three
		// flags are false, nothing is dialed.
		if (sp.getBoolean("settings_dial_mod_backcall", true)) {
			CCPAppManager.getNetPhoneManager(this).doBackCallDial(number);
		} else if (sp.getBoolean("settings_dial_mod_auto", false)) {
			CCPAppManager.getNetPhoneManager(this).doNetPhone(number, true);
		} else if (sp.getBoolean("settings_dial_mod_direct", false)) {
			CCPAppManager.getNetPhoneManager(this).doDirectCallDial(number);
		}
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_contact_detail;
	}
}
