/*
 * Turns two parallel attribute arrays into a pick list: entries hold the labels and entryValues
 * the strings they stand for, matched by index. setValue records a value and, if that value is
 * among entryValues, copies the label at the same index into the summary. onClick opens the dialog
 * with the current value preselected and passes each pick through the change listener before
 * storing it.
 */
package com.brinofen.langyi.ui.base.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Row with a single-choice dialog of android:entries. The summary shows the entry of the current
 * value; a pick is offered to the change listener as the matching android:entryValues string.
 */
public class DialogPreference extends Preference {

	private final CharSequence[] mEntries;
	private final CharSequence[] mEntryValues;
	private String mValue;

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.entries, android.R.attr.entryValues });
		mEntries = a.getTextArray(0);
		mEntryValues = a.getTextArray(1);
		a.recycle();
	}

	public void setValue(String value) {
		mValue = value;
		int index = indexOf(value);
		if (index >= 0) {
			setSummary(mEntries[index]);
		}
	}

	/**
	 * Linear search by string equality. It returns -1 when no value matches, when value is null or
	 * when entryValues was not given, so the dialog then opens with nothing checked.
	 */
	private int indexOf(String value) {
		for (int i = 0; mEntryValues != null && i < mEntryValues.length; i++) {
			if (mEntryValues[i].toString().equals(value)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onClick() {
		new AlertDialog.Builder(getContext()).setTitle(getTitle())
				.setSingleChoiceItems(mEntries, indexOf(mValue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String value = mEntryValues[which].toString();
						// A listener that returns false vetoes the pick, so mValue and the summary
						// stay as they were.
						if (mChangeListener == null || mChangeListener.onPreferenceChange(DialogPreference.this, value)) {
							setValue(value);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
