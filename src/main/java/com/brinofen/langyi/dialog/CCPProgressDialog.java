package com.brinofen.langyi.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's progress dialog.
 */
public class CCPProgressDialog extends ProgressDialog {

	public CCPProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Creates and shows a progress dialog. style is a ProgressDialog style (0 spinner, 1 bar); the
	 * listener, which may be null, hears a cancel.
	 */
	public static CCPProgressDialog showCCPProgressDialog(Context context, String message, boolean cancelable,
			int style, DialogInterface.OnCancelListener listener) {
		CCPProgressDialog dialog = new CCPProgressDialog(context);
		dialog.setProgressStyle(style);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		dialog.show();
		return dialog;
	}
}
