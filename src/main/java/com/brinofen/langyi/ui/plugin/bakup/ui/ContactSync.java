/*
 * Both buttons share one click listener, which picks backup or restore from the clicked view's id
 * and opens the password dialog. Confirming the dialog stores the mode and sends the password for
 * validation. onUpdateUI then receives each reply Document and chains the next request by its
 * request key. mBackup is the only state carried from the dialog to the replies, so it always
 * holds the mode of the dialog confirmed last.
 */
package com.brinofen.langyi.ui.plugin.bakup.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.ProgressListener;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.backup.OptsLog;
import com.brinofen.langyi.model.backup.UploadPacket;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.util.List;

/**
 * Backs the phone's contacts up to the server and restores them from it, once the login password
 * is checked (201033). Backup reads the contacts into packets (201031) and uploads them (201030);
 * restore replaces the contacts with the server's copy (201032). Both run under the progress
 * dialog and end with their log line on the screen.
 */
public class ContactSync extends CASActivity {

	/**
	 * Written only when the password dialog is confirmed, and read when the 201033 reply arrives
	 * to choose between the upload prepare step and the download.
	 */
	private boolean mBackup;
	/**
	 * Receives the summary line of whichever operation finished.
	 */
	private TextView mLogView;

	@Override
	protected int getLayoutId() {
		return R.layout.contact_sync;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.contact_sync_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		mLogView = (TextView) findViewById(R.id.contact_sync_log);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the backup button's id gives true; the restore button, and any other view
				// using this listener, means restore.
				askPassword(v.getId() == R.id.contact_sync_backup);
			}
		};
		findViewById(R.id.contact_sync_backup).setOnClickListener(listener);
		findViewById(R.id.contact_sync_restore).setOnClickListener(listener);
	}

	private void askPassword(final boolean backup) {
		final EditText passView = new EditText(this);
		// The password variation masks the typed characters in the field.
		passView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passView.setHint(R.string.contact_sync_password);
		// Cancel has a null listener, so it only dismisses the dialog and no request is sent.
		new CCPAlertBuilder(this).setTitle(backup ? R.string.contact_sync_backup : R.string.contact_sync_restore)
				.setCustomView(passView).setNegativeButton(R.string.dialog_cancel_button, null)
				.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set on confirm rather than when the dialog opens, so a cancelled dialog
						// never changes the mode the reply will use.
						mBackup = backup;
						// The text goes out exactly as typed, so an empty field is sent as an
						// empty password.
						ContactService.getInstance().doValidateContactSync(ContactSync.this,
								passView.getText().toString());
					}
				}).create().show();
	}

	/**
	 * Needed for the unchecked cast of the reply object to List<UploadPacket> in the 201031
	 * branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		String key = doc.getRequestKey();
		if ("201033".equals(key)) {
			// Anything other than Boolean.TRUE, including a null object, counts as a wrong
			// password, and no progress dialog is shown.
			if (!Boolean.TRUE.equals(doc.getObject())) {
				ToastUtil.showMessage(R.string.contact_sync_password_wrong);
				return;
			}
			showConnectionProgress(ProgressListener.CUSTOM_PERCENT_PROGRESS, null);
			if (mBackup) {
				ContactService.getInstance().doUploadContactsWithAllForPrepare(this);
			} else {
				ContactService.getInstance().doDownloadContactsWithAll(this);
			}
		} else if ("201031".equals(key)) {
			// The prepare step has closed the progress dialog; the upload shows it again.
			showConnectionProgress(ProgressListener.CUSTOM_PERCENT_PROGRESS, null);
			// The packets built by the prepare step are passed straight on to the upload.
			ContactService.getInstance().doUploadContactsWithAll(this, (List<UploadPacket>) doc.getObject());
		} else if (doc.getObject() instanceof OptsLog) {
			closeConnectionProgress();
			OptsLog log = (OptsLog) doc.getObject();
			// An opts value of 10 labels the line as a backup; every other value labels it as a
			// restore. The time is formatted with DateUtil style 1.
			mLogView.setText(getString(R.string.contact_sync_log,
					getString(log.getOpts() == 10 ? R.string.contact_sync_op_backup : R.string.contact_sync_op_restore),
					log.getOpt(), log.getAdds(), DateUtil.getDateString(log.getTime(), 1)));
		}
	}
}
