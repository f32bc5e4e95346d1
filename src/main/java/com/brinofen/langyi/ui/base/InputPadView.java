/*
 * Dial pad built row by row in the constructor: the digits field with a delete key, four rows of
 * three keys taken from KEYS, then the call button. All keys share one click handler. It tells
 * call and delete apart by identity and the other keys by their Integer tag, an index into KEYS.
 * The text watcher passes every change to the search listener, including deletes and
 * clearDigitsEdit. A tone generator exists only between onResume and onPause; outside that window,
 * key presses add digits silently.
 */
package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brinofen.rtmx.R;

/**
 * Dial pad: the typed digits, a delete key, the twelve keys and the call button. Every change of
 * the digits is handed to the search listener; the call button hands them to the DialInteface.
 */
public class InputPadView extends LinearLayout implements View.OnClickListener {

	public interface OnDialPadViewSearchListener {
		void onSearch(CharSequence s);
	}

	public interface DialInteface {
		void dial(String digitsNumber);
	}

	/**
	 * The tag is the index here: positions 0 to 8 hold digits 1 to 9, 9 is '*', 10 is '0' and 11
	 * is '#'.
	 */
	private static final String KEYS = "123456789*0#";

	private final EditText mDigits;
	private final View mDelete;
	private final View mCall;
	private OnDialPadViewSearchListener mSearchListener;
	private DialInteface mDialInteface;
	private ToneGenerator mToneGenerator;

	public InputPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = addRow();
		mDigits = new EditText(context);
		// The soft keyboard is not raised on focus, so digits come from the pad keys.
		mDigits.setShowSoftInputOnFocus(false);
		mDigits.setSingleLine();
		mDigits.setGravity(Gravity.CENTER);
		mDigits.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		mDigits.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSearchListener != null) {
					mSearchListener.onSearch(s);
				}
			}
		});
		row.addView(mDigits, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageButton delete = new ImageButton(context);
		delete.setImageResource(android.R.drawable.ic_input_delete);
		// The delete key keeps its wrap-content size, and the digits field's weight takes the rest
		// of the first row.
		mDelete = addKey(row, delete);
		for (int i = 0; i < KEYS.length(); i++) {
			// A new row starts at every third key, so the 12 keys fill 4 rows.
			if (i % 3 == 0) {
				row = addRow();
			}
			Button key = new Button(context);
			key.setText(KEYS.substring(i, i + 1));
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			key.setTag(i);
			// Width 0 with weight 1 spreads the three keys of a row evenly.
			addKey(row, key).setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		Button call = new Button(context);
		call.setText(R.string.ccp_view_dial_call);
		mCall = addKey(addRow(), call);
		// The call button is alone in its row, so its weight makes it fill the width.
		mCall.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private View addKey(LinearLayout row, View key) {
		key.setOnClickListener(this);
		row.addView(key);
		return key;
	}

	public void setOnDialPadViewSearchListener(OnDialPadViewSearchListener l) {
		mSearchListener = l;
	}

	public void setmDialInteface(DialInteface dialInteface) {
		mDialInteface = dialInteface;
	}

	@Override
	public void onClick(View v) {
		Editable digits = mDigits.getText();
		if (v == mCall) {
			if (mDialInteface != null) {
				// The whole text is passed, which may be the empty string.
				mDialInteface.dial(digits.toString());
			}
		} else if (v == mDelete) {
			if (digits.length() > 0) {
				// Only the last character is removed, wherever the cursor is.
				digits.delete(digits.length() - 1, digits.length());
			}
		} else {
			int i = (Integer) v.getTag();
			digits.append(KEYS.charAt(i));
			// This relies on the consecutive TONE_DTMF_1 to TONE_DTMF_9 constants: key '5' has
			// index 4 and gives TONE_DTMF_1 + 4, which is TONE_DTMF_5. Index 9 ('*') maps to
			// TONE_DTMF_S, 10 to TONE_DTMF_0 and 11 ('#') to TONE_DTMF_P.
			playTone(i < 9 ? ToneGenerator.TONE_DTMF_1 + i
					: i == 9 ? ToneGenerator.TONE_DTMF_S : i == 10 ? ToneGenerator.TONE_DTMF_0 : ToneGenerator.TONE_DTMF_P);
		}
	}

	/**
	 * Key tones sound only in normal ringer mode.
	 */
	private void playTone(int tone) {
		AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// The tone is skipped without a generator or when the ringer is silent or vibrate;
		// otherwise it plays for 150 ms.
		if (mToneGenerator != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mToneGenerator.startTone(tone, 150);
		}
	}

	public void switchDialPadVisibility() {
		// Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE.
		doSwitchDialPad(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void doSwitchDialPad(int visibility) {
		setVisibility(visibility);
	}

	public boolean isDigitsEdit() {
		return mDigits.length() > 0;
	}

	/**
	 * The search listener then gets the empty text.
	 */
	public void clearDigitsEdit() {
		mDigits.getText().clear();
	}

	public EditText getEditText() {
		return mDigits;
	}

	/**
	 * 0 while digits are being edited (cursor shown at their end), 1 when idle (cursor hidden).
	 */
	public void setModel(int model) {
		mDigits.setCursorVisible(model == 0);
		if (model == 0) {
			// The cursor is placed after the last digit so typing continues at the end.
			mDigits.setSelection(mDigits.length());
		}
	}

	public void onResume() {
		// This guard stops repeated onResume calls from making a second generator.
		if (mToneGenerator == null) {
			try {
				// Volume is 80 of a possible 100 on the DTMF stream. The constructor can throw
				// when audio is unavailable; the field then stays null and playTone skips the
				// tone.
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			} catch (RuntimeException e) {
				mToneGenerator = null;
			}
		}
	}

	public void onPause() {
		if (mToneGenerator != null) {
			mToneGenerator.release();
			// Setting null after release lets the next onResume build a fresh generator.
			mToneGenerator = null;
		}
	}
}
