package com.brinofen.langyi.ui.plugin.updater;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.langyi.core.ReadDataListener;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.io.File;

/**
 * Shows the new version, downloads it through UpdaterService and then offers the file for
 * installing. UpdaterService reports to the open screen (getUpdaterInstance), on its own thread.
 * Leaving the screen stops the download; the next one goes on from where it stopped.
 */
public class AppUpdaterUI extends CASActivity implements ReadDataListener {

	/** Set in onCreate and cleared in onDestroy, as UpdaterService's own instance. */
	private static AppUpdaterUI mInstance;

	public static AppUpdaterUI getUpdaterInstance() {
		return mInstance;
	}

	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private Button mActionButton;
	private boolean mDownloaded;

	@Override
	protected int getLayoutId() {
		return R.layout.app_updater;
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setActionBarTitle(R.string.updater_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		ClientAuthInfo info = Global.clientInfo();
		((TextView) findViewById(R.id.updater_version)).setText(getString(R.string.updater_new_version,
				info.getNewVersion()));
		((TextView) findViewById(R.id.updater_desc)).setText(info.getClientVerdesc());
		mProgressBar = (ProgressBar) findViewById(R.id.updater_progress);
		mProgressText = (TextView) findViewById(R.id.updater_progress_text);
		mActionButton = (Button) findViewById(R.id.updater_action);
		mActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDownloaded) {
					doInstall();
				} else {
					mActionButton.setEnabled(false);
					mActionButton.setText(R.string.updater_downloading);
					mProgressBar.setVisibility(View.VISIBLE);
					startService(new Intent(AppUpdaterUI.this, UpdaterService.class));
				}
			}
		});
	}

	/** Opens the downloaded file (its path kept by UpdaterService) with the package installer. */
	private void doInstall() {
		String path = SystemConfigPrefs.getSystemConfigPrefs().getString(SystemConfigPrefs.APK_UPDATER_PATH, null);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** Back to the download button, after a failure or a cancel. */
	private void resetAction() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mActionButton.setEnabled(true);
				mActionButton.setText(R.string.updater_download);
			}
		});
	}

	@Override
	public void notifyByteProgress(final int totalStread, final int totalByte) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// An unknown length (-1) shows a running bar without numbers.
				mProgressBar.setIndeterminate(totalByte < 0);
				if (totalByte > 0) {
					mProgressBar.setMax(totalByte);
					mProgressBar.setProgress(totalStread);
					mProgressText.setText(getString(R.string.updater_progress, totalStread / 1024, totalByte / 1024));
				}
			}
		});
	}

	@Override
	public void onComplete() {
		UpdaterService.stopInstance();
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				mDownloaded = true;
				mActionButton.setEnabled(true);
				mActionButton.setText(R.string.updater_install);
			}
		});
	}

	@Override
	public void onCancel() {
		resetAction();
	}

	/** The download failed (UpdaterService). */
	public void onUpdaterError() {
		resetAction();
		ToastUtil.showMessage(R.string.updater_download_fail);
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
			UpdaterService.stopInstance();
		}
		super.onDestroy();
	}
}
