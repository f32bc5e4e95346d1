/*
 * Shows the current user's personal-info screen and sends edits to the server through
 * ContactService. onResume fills sex, signature, username and nickname from UserSipInfoStorage; a
 * change listener writes sex changes to local storage at once. Signature and name edits open other
 * screens with REQUESTCODE_SIGNATURE; on RESULT_OK the stored state is read again and uploaded
 * without a photo. For the avatar, a two-item dialog starts a gallery pick or a camera capture
 * through CameraUtils. Request code 3023 leads to a crop, and 3021 delivers a bitmap that is
 * scaled, stored locally and uploaded behind a progress dialog. onUpdateUI and onError close that
 * dialog and handle the result for request key 101015.
 */
package com.brinofen.langyi.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.core.tools.ContactPhotoLoader;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.AccountInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.DialogPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.tools.CameraUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rtmx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsPersonalInfoUI extends CCPPreference {
	/**
	 * Assigned in onCreate; onResume and the sex listener both use it, so it must be set before
	 * the first onResume.
	 */
	private IPreferenceScreen mIPreferenceScreen;
	/**
	 * Shown only during an avatar upload. closeProgressDialog reports whether it was open, and
	 * onUpdateUI uses that to decide whether to show the success toast.
	 */
	public CCPProgressDialog mProgressDialog;

	/**
	 * The request code used to identify the activity that is to be returned with the onActivityResult() call.
	 */
	public static final int REQUESTCODE_SIGNATURE = 1;

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_personal_info_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_personal_info);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		mIPreferenceScreen = getIPreferenceScreen();
		((DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex"))
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// "male" is stored as 0 and "female" as 1, compared case-insensitively.
						// Any other value updates nothing but still refreshes the list and returns
						// true.
						String value = (String) newValue;
						if ("male".equalsIgnoreCase(value)) {
							// 更新性别
							UserSipInfoStorage.getInstance().updateContactSex(0,
									Global.clientInfo().getVoipAccount());
							((DialogPreference) preference).setValue("male");
						} else if ("female".equalsIgnoreCase(value)) {
							// 更新性别
							UserSipInfoStorage.getInstance().updateContactSex(1,
									Global.clientInfo().getVoipAccount());
							((DialogPreference) preference).setValue("female");
						}
						mIPreferenceScreen.notifyDataSetChanged();
						return true;
					}
				});

		setUserAvatar();
	}

	private void setUserAvatar() {
		String userUin = Global.clientInfo().getUserid();
		// The avatar entry is set up only when a user id exists; the id is set as the head image's
		// tag.
		if(!TextUtils.isEmpty(userUin)){
			HeadImgNewPreference headImage = (HeadImgNewPreference) getIPreferenceScreen().getBasePreference("settings_change_avatar");
			headImage.setHeadImageTag(userUin);
			headImage.setOnHeadImgNewPreferenceClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	
	@Override
	public void onError(String requestKey, Exception ex) {
		// super runs first, then the dialog closes; the failure toast appears only for this one
		// request key.
		super.onError(requestKey, ex);
		closeProgressDialog();
		if ("101015".equals(requestKey)) {
			ToastUtil.showMessage(R.string.settings_upload_hd_avatar_fail);
		}
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		super.onUpdateUI(document);
		// The dialog is closed before the key check. The success toast needs a dialog that was
		// actually open, so a matching result that arrives with no upload dialog stays silent.
		boolean isClosed = closeProgressDialog();
		if ("101015".equals(document.getRequestKey())) {
			// The cached photo is removed before load so that the newly uploaded image is fetched,
			// not the old one.
			ContactPhotoLoader instance = ContactPhotoLoader.getInstance();
			instance.removePhoto(Global.clientInfo().getUserid());
			instance.load(Global.clientInfo().getUserid());
			setUserAvatar();
			if (isClosed) {
				ToastUtil.showMessage(R.string.settings_upload_hd_avatar_success);
			}
		}
	}

	private boolean closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 刷新签名
	 */
	private void refreshSignature(ContactState.Entry entry) {
		Preference signaturePref = getIPreferenceScreen().getBasePreference("settings_signature");
		String summary = getString(R.string.settings_signature_empty);
		// A null entry, null signature or empty signature all fall back to the placeholder string.
		if (entry != null && entry.getSignature() != null && entry.getSignature().length() > 0) {
			summary = entry.getSignature();
		}
		signaturePref.setSummary(summary);
	}

	/**
	 * 刷新名字
	 */
	private void settingUserName(ContactState.Entry entry) {
		//用户名
		Preference userName = getIPreferenceScreen().getBasePreference("settings_username");
		// Without a mobile number the username summary keeps whatever it showed before.
		if (entry != null && entry.getMobile() != null && entry.getMobile().length() > 0) {
			userName.setSummary(entry.getMobile());
		}
		//昵称
		Preference displayName = getIPreferenceScreen().getBasePreference("settings_name");
		// The nickname placeholder reuses the signature-empty string.
		String nikeName = getString(R.string.settings_signature_empty);
		if (entry != null && entry.getDisplayName() != null && entry.getDisplayName().length() > 0) {
			nikeName = entry.getDisplayName();
		}
		displayName.setSummary(nikeName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int sex = UserSipInfoStorage.getInstance().queryContactSex(Global.clientInfo().getUserid());
		// Any stored value other than 0 is shown as female.
		if (sex == 0)
			((DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex")).setValue("male");
		else
			((DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex")).setValue("female");
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid());
		refreshSignature(entry);
		settingUserName(entry);
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
			Preference preference) {

		String key = preference.getKey();
		if ("settings_change_avatar".equals(key)) {
			showSettingsChangeAvatarMode();
		} else if ("settings_signature".equals(key)) {
			Intent signatureIntent = new Intent(this, EditSignatureUI.class);
			startActivityForResult(signatureIntent, REQUESTCODE_SIGNATURE);
		} else if ("settings_name".equals(key)) {
			// The name editor reuses REQUESTCODE_SIGNATURE, so its OK result also triggers the
			// re-upload in onActivityResult.
			startActivityForResult(new Intent(this, SettingsModifyNameUI.class) ,REQUESTCODE_SIGNATURE);
		}
		// Always false, whichever branch ran.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode="
				+ resultCode + ", data=" + data);
		// Codes 3023 and REQUESTCODE_SIGNATURE must come back with RESULT_OK. Any other code only
		// needs non-null data, and its result code is not checked: a 3021 result with data passes
		// here even if it was not OK.
		if (requestCode != 3023
				&& requestCode != REQUESTCODE_SIGNATURE) {

			if (data == null) {
				return;
			}
		} else if (resultCode != RESULT_OK) {
			LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
			return;
		}
		switch (requestCode) {
		case 3023: 
			CameraUtils.doCropPhoto(this, FileAccessor.getTakePicFilePath());
			break;
		case 3021:
			// A null "data" extra ends this case with no dialog, storage or upload.
			Bitmap photo = data.getParcelableExtra("data");
			if (photo != null) {
				// Scaling to 96x96 and compressing to PNG produces the bytes used for local
				// storage, the file and the upload.
				photo = Bitmap.createScaledBitmap(photo, 96, 96, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// The entry is read before the photo update, so the upload carries the stored
				// signature and display name.
				ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(
						Global.clientInfo().getUserid());
				mProgressDialog = CCPProgressDialog.showCCPProgressDialog(this,
						getString(R.string.settings_uploading_hd_avatar), false, 0, null);
				// The hash comes from VoiceUtil.md5 over the bytes turned into a String.
				UserSipInfoStorage.getInstance().updateContactStatePhoto(
						Global.clientInfo().getUserid(), baos.toByteArray(),
						VoiceUtil.md5(new String(baos.toByteArray())));
				byte[] b = baos.toByteArray();
				// The bytes are saved to a file before the upload starts; the progress dialog
				// closes later in onUpdateUI or onError.
				savePhoto(b);
				doUploadUserInfo(entry, b);
			}
			break;
		case REQUESTCODE_SIGNATURE: {
			ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(
					Global.clientInfo().getUserid());
			// A null photo makes doUploadUserInfo leave the icon and photo tag unset.
			doUploadUserInfo(entry, null);
		}
			break;
		}

	}

	private void savePhoto(byte[] b) {
		File f = null;
		try {
			// The file name comes from FileAccessor.getFileNameMD5 over the user id bytes, so each
			// save overwrites the same file. Nothing is written when no external store exists.
			String fileName = FileAccessor.getFileNameMD5(Global.clientInfo().getUserid()
					.getBytes());
			if (FileAccessor.isExistExternalStore()) {
				String filePath = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR,
						fileName);
				File filePathTag = new File(filePath);
				if (!filePathTag.exists()) {
					filePathTag.mkdirs();
				}
				f = new File(filePathTag, fileName);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(b);
					fos.flush();
				} finally {
					// Closing in finally releases the stream even when write or flush throws.
					fos.close();
				}
			}
		} catch (IOException e) {
			// On IOException a partly written file is deleted, and the error goes no further than
			// this method.
			if (f != null)
				f.delete();
		}
	}

	private void doUploadUserInfo(ContactState.Entry cacheInfo, byte[] photo) {
		AccountInfo info = new AccountInfo();
		// Blank fields, or no stored state at all, are sent as a single space rather than empty.
		info.setSignature(cacheInfo == null || TextUtils.isEmpty(cacheInfo.getSignature()) ? " " : cacheInfo
				.getSignature());
		info.setDisplayName(cacheInfo == null || TextUtils.isEmpty(cacheInfo.getDisplayName()) ? " "
				: cacheInfo.getDisplayName());
		// The "png" tag is set only together with the icon and matches the compress format used in
		// onActivityResult.
		if (photo != null) {
			info.setIcon(photo);
			info.setPhototag("png");
		}
		ContactService.getInstance().doSaveAccountInfo(this, info);
	}

	private void showSettingsChangeAvatarMode() {

		CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
		// Not cancelable, so the dialog closes only through the cancel button or an item click.
		alertBuilder.setCancelable(false).setTitle(R.string.settings_person_avatar)
				.setNegativeButton(R.string.dialog_cancel_button, null);
		View customView = View.inflate(this, R.layout.ccp_alert_switch, null);
		LinearLayout switchContainer = (LinearLayout) customView
				.findViewById(R.id.switcher_container);
		TextView tipsTextView = (TextView) customView.findViewById(R.id.tips_tv);
		tipsTextView.setVisibility(View.GONE);

		setDialogItemView(switchContainer, R.string.app_panel_pic, new ItemClickListener(
				switchContainer, R.string.app_panel_pic));
		setDialogItemView(switchContainer, R.string.app_panel_tackpic,
				new ItemClickListener(switchContainer, R.string.app_panel_tackpic));

		alertBuilder.setCustomView(customView);
		CCPAlertDialog create = alertBuilder.create();
		// The dialog is stored as the container's tag so that ItemClickListener can dismiss it
		// later.
		switchContainer.setTag(create);
		create.show();
	}

	private void setDialogItemView(LinearLayout rootView, int text, View.OnClickListener l) {
		TextView itemView = (TextView) View.inflate(this, R.layout.radio_btn_item, null);
		itemView.setText(text);
		// The tag holds the string resource id, the same value ItemClickListener keeps in mId.
		itemView.setTag(text);
		rootView.addView(itemView);
		itemView.setOnClickListener(l);
	}

	/**
	 * Compares mId with the gallery label; any other id starts the camera.
	 */
	private final class ItemClickListener implements View.OnClickListener {

		private final LinearLayout mSwitchContainer;
		private final int mId;

		public ItemClickListener(LinearLayout switchContainer, int id) {
			this.mSwitchContainer = switchContainer;
			this.mId = id;
		}

		@Override
		public void onClick(View v) {
			if (mId == R.string.app_panel_pic) {
				CameraUtils.doPickPhotoFromGallery(SettingsPersonalInfoUI.this);
			} else {
				CameraUtils.doTakePhoto(SettingsPersonalInfoUI.this);
			}
			// Posting the dismiss lets it run after the current click handling has finished.
			v.post(new Runnable() {
				@Override
				public void run() {
					((Dialog) mSwitchContainer.getTag()).dismiss();
				}
			});
		}

	}
}
