package com.brinofen.langyi.ui.plugin.updater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * Asks the server for the newest client (101012). "version_update" records whether it is newer
 * than this one, for the "new" tips of the menus; a newer one is kept in the client info and its
 * table, and then the callback is told. The progress form shows the check in a dialog over its
 * activity and ends with "update now?" or "already the latest".
 */
public class Updater implements UICallback {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CheckVersionUpdate mCallBack;
	private CCPProgressDialog mProgressDialog;
	/** Null for a silent check. */
	private final DialogInterface.OnCancelListener mCancelListener;
	private final boolean mShowProgress;

	private Updater(Context context, boolean showProgress, DialogInterface.OnCancelListener listener) {
		mContext = context;
		mShowProgress = showProgress;
		mCancelListener = listener;
	}

	/** A check with no dialog, as the core service runs it. */
	public static Updater updaterSilence(Context context) {
		return new Updater(context, false, null);
	}

	/** A check shown in dialogs over the activity; the listener (may be null) hears a cancel. */
	public static Updater showWithProgress(Context context, DialogInterface.OnCancelListener listener) {
		return new Updater(context, true, listener);
	}

	public void setCallBack(CheckVersionUpdate callBack) {
		mCallBack = callBack;
	}

	/**
	 * Starts the check; type 1, a check against the server, is the only kind.
	 */
	public void beginUpdate(int type) {
		if (mShowProgress) {
			mProgressDialog = DialogManager.showProgressDialog(mContext,
					mContext.getString(R.string.updater_checking), true, mCancelListener);
		}
		ContactService.getInstance().doUpdateVersion(this, Global.getVersion());
	}

	/**
	 * Closes the progress dialog; true if it was still showing, that is the user still waits for
	 * the answer.
	 */
	private boolean closeProgress() {
		boolean showing = mProgressDialog != null && mProgressDialog.isShowing();
		if (showing) {
			mProgressDialog.dismiss();
		}
		return showing;
	}

	private void onVersion(Document doc) {
		boolean waiting = closeProgress();
		if (!(doc instanceof ClientAuthInfo) || !"000000".equals(doc.getRespCode())) {
			if (waiting) {
				ToastUtil.showMessage(R.string.updater_check_fail);
			}
			return;
		}
		ClientAuthInfo info = (ClientAuthInfo) doc;
		boolean update = CheckUtil.versionCompare(Global.getVersion(), info.getNewVersion());
		SystemConfigPrefs.getSystemConfigPrefsEdit().putBoolean(SystemConfigPrefs.VERSION_UPDATE, update).commit();
		if (update) {
			ClientAuthInfo client = Global.clientInfo();
			client.setClientVersion(info.getNewVersion());
			client.setClientVerdesc(info.getClientVerdesc());
			client.setClientUpdateTag(info.getClientUpdateTag());
			client.setDownloadAddr(info.getDownloadAddr());
			client.setSize(info.getSize());
			SQLiteManager.getInstance().updateClientAuthInfo(client);
			if (mCallBack != null) {
				mCallBack.onUpdateVersoin();
			}
		}
		if (!waiting) {
			return;
		}
		if (!update) {
			DialogManager.showDialog(mContext, mContext.getString(R.string.app_tip),
					mContext.getString(R.string.updater_latest), null);
			return;
		}
		String text = info.getClientVerdesc();
		if (TextUtils.isEmpty(text)) {
			text = mContext.getString(R.string.personal_setting_update_version_dialog_body, info.getNewVersion());
		}
		DialogManager.showDialog(mContext, mContext.getString(R.string.personal_setting_update_version_dialog_title),
				text, mContext.getString(R.string.updater_update_now), mContext.getString(R.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext, AppUpdaterUI.class));
					}
				}, null);
	}

	/** Comes on a worker thread; the answer is handled on the main thread. */
	@Override
	public void onProcess(final Document doc) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onVersion(doc);
			}
		});
	}

	@Override
	public void onError(String requestKey, Exception e) {
		onProcess(null);
	}

	@Override
	public void showConnectionProgress(int progressIndex, String lable) {
	}

	@Override
	public void closeConnectionProgress() {
	}

	@Override
	public void notifyProgress(String lable, int percent) {
	}
}
