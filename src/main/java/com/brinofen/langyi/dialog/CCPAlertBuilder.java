/*
 * Wraps a CCPAlertDialog made at construction and applies each setting to it directly, returning
 * the builder for chaining; create() hands back that same dialog without showing it.
 */
package com.brinofen.langyi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds a CCPAlertDialog. Every setter applies to the dialog at once and returns this builder, so
 * the calls chain and end in create().
 */
public class CCPAlertBuilder {

	private final CCPAlertDialog mDialog;

	public CCPAlertBuilder(Context context) {
		mDialog = new CCPAlertDialog(context);
	}

	public CCPAlertBuilder setTitle(int titleId) {
		mDialog.setTitle(titleId);
		return this;
	}

	public CCPAlertBuilder setMessage(CharSequence message) {
		mDialog.setMessage(message);
		return this;
	}

	/**
	 * Resolves the resource id through the dialog's context, then uses the text overload.
	 */
	public CCPAlertBuilder setMessage(int messageId) {
		return setMessage(mDialog.getContext().getString(messageId));
	}

	public CCPAlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// Turns the resource id into text at once through the dialog's context.
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mDialog.getContext().getString(textId), listener);
		return this;
	}

	public CCPAlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mDialog.getContext().getString(textId), listener);
		return this;
	}

	public CCPAlertBuilder setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public CCPAlertBuilder setCustomView(View view) {
		mDialog.setView(view);
		return this;
	}

	/**
	 * Returns the same instance on each call, so setters called after create still change that
	 * dialog.
	 */
	public CCPAlertDialog create() {
		return mDialog;
	}
}
