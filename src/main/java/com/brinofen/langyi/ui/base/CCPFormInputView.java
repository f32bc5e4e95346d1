/*
 * Reads a label, a hint and an input type from the standard attributes. After inflation it either
 * adopts a child edit text with id edittext or builds a label and an edit text itself. getText,
 * getFormInputEditView and addTextChangedListener all go through that edit text, so they need
 * onFinishInflate to have run first.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rtmx.R;

/**
 * Form field: a label (android:text) before an edit text with id edittext. The layout may hold
 * that edit text itself; otherwise one is made with the field's android:hint and
 * android:inputType.
 */
public class CCPFormInputView extends LinearLayout {

	private final CharSequence mLabel;
	private final CharSequence mHint;
	private final int mInputType;
	private EditText mEditText;

	public CCPFormInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.text, android.R.attr.hint, android.R.attr.inputType });
		// Indexes 0, 1 and 2 follow the order of the attribute array passed above.
		mLabel = a.getText(0);
		mHint = a.getText(1);
		mInputType = a.getInt(2, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditText = (EditText) findViewById(R.id.edittext);
		if (mEditText != null) {
			// An edit text from the layout is used as it is: no label is added, and the stored
			// hint and input type are not applied to it.
			return;
		}
		if (mLabel != null) {
			TextView label = new TextView(getContext());
			label.setText(mLabel);
			addView(label);
		}
		mEditText = new EditText(getContext());
		mEditText.setId(R.id.edittext);
		mEditText.setHint(mHint);
		if (mInputType != 0) {
			mEditText.setInputType(mInputType);
		}
		// Width 0 with weight 1 lets the edit text take all the width the label leaves.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public EditText getFormInputEditView() {
		return mEditText;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}
}
