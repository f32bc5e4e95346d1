package com.brinofen.langyi.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog: a title, a message or a custom view, and up to two buttons. Built by
 * CCPAlertBuilder; a button with no listener only closes the dialog.
 */
public class CCPAlertDialog extends AlertDialog {

	public CCPAlertDialog(Context context) {
		super(context);
	}
}
