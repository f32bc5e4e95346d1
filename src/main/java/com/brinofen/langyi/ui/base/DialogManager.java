package com.brinofen.langyi.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.rtmx.R;

import java.util.List;

/**
 * Shows the app's common dialogs and returns them. An empty title shows no title bar, and a
 * button with no listener only closes its dialog.
 */
public class DialogManager {

	public interface OnSingleClickListener {
		void onClick(DialogInterface dialog, int index);
	}

	/** Message with one OK button. */
	public static Dialog showDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		return showDialog(context, title, message, context.getString(R.string.dialog_ok_button), null,
				okListener, null);
	}

	/** Message with two buttons; the negative one is left out when its text is null. */
	public static Dialog showDialog(Context context, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		CCPAlertDialog dialog = new CCPAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		if (negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		}
		dialog.show();
		return dialog;
	}

	/** Information with one OK button. */
	public static Dialog showDialog(Context context, int titleId, int messageId) {
		return showDialog(context, context.getString(titleId), context.getString(messageId), null);
	}

	/** OK and cancel buttons. */
	public static Dialog showDialog(Context context, int titleId, int messageId,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return showDialog(context, context.getString(titleId), context.getString(messageId),
				context.getString(R.string.dialog_ok_button), context.getString(R.string.dialog_cancel_button),
				okListener, cancelListener);
	}

	/**
	 * Single-choice list with checkedIndex marked and the tip shown under it. A tap reports the
	 * index and closes the dialog.
	 */
	public static Dialog showDialog(Context context, String title, List<CharSequence> items, int checkedIndex,
			String tip, final OnSingleClickListener listener) {
		TextView tipView = new TextView(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		tipView.setPadding(padding, padding / 2, padding, padding / 2);
		tipView.setText(tip);
		return new AlertDialog.Builder(context).setTitle(title).setView(tipView)
				.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), checkedIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								listener.onClick(dialog, which);
							}
						}).show();
	}

	public static CCPProgressDialog showProgressDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		return CCPProgressDialog.showCCPProgressDialog(context, message, cancelable, 0, listener);
	}
}
