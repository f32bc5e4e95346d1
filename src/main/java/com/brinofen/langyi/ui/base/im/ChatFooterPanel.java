/*
 * Chat input footer: a bar with the emoticon key, the text field and the send button, above a
 * hidden grid filled from EmoticonUtil.getEmoticons. The emoticon key toggles the grid. A picked
 * grid item replaces the current selection in the field, or is inserted at the cursor. Send passes
 * the text only when it is not blank and a listener is set, then empties the field.
 */
package com.brinofen.langyi.ui.base.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brinofen.langyi.utils.EmoticonUtil;
import com.brinofen.rtmx.R;

/**
 * The chat screen's input footer: the emoticon key, the text field and the send button, over the
 * grid of EmoticonUtil's emoticons that the emoticon key opens and closes. A picked emoticon goes
 * into the text at the cursor; send hands over non-blank text and empties the field.
 */
public class ChatFooterPanel extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface OnChatFooterPanelListener {
		void onSendText(String text);
	}

	private final EditText mEditText;
	private final View mEmoticonKey;
	private final View mSend;
	private final GridView mGrid;
	private OnChatFooterPanelListener mListener;

	public ChatFooterPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button emoticonKey = new Button(context);
		// The caption is one code point beyond the 16-bit range, so Character.toChars returns two
		// chars for it.
		emoticonKey.setText(new String(Character.toChars(0x1F600)));
		mEmoticonKey = emoticonKey;
		mEmoticonKey.setOnClickListener(this);
		bar.addView(mEmoticonKey);
		mEditText = new EditText(context);
		bar.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(context);
		send.setText(R.string.ccp_view_chat_send);
		mSend = send;
		mSend.setOnClickListener(this);
		bar.addView(mSend);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This is called before the adapter below reads getEmoticons.
		EmoticonUtil.initEmoji();
		mGrid = new GridView(context);
		mGrid.setNumColumns(8);
		mGrid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EmoticonUtil.getEmoticons()));
		mGrid.setOnItemClickListener(this);
		mGrid.setVisibility(View.GONE);
		// The grid starts hidden and is 200dp tall, e.g. 400px at density 2.
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
	}

	public void setOnChatFooterPanelListener(OnChatFooterPanelListener l) {
		mListener = l;
	}

	public EditText getEditText() {
		return mEditText;
	}

	@Override
	public void onClick(View v) {
		if (v == mEmoticonKey) {
			mGrid.setVisibility(mGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == mSend && !TextUtils.isEmpty(mEditText.getText().toString().trim()) && mListener != null) {
			mListener.onSendText(mEditText.getText().toString());
			mEditText.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection ends may be reversed or -1, so they are ordered and clamped at 0. For
		// example, a selection from 7 back to 3 replaces 3..7, and equal ends insert at the
		// cursor.
		int start = Math.max(0, Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		int end = Math.max(0, Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		// The cast matches the String items of the ArrayAdapter set on the grid.
		mEditText.getText().replace(start, end, (String) parent.getItemAtPosition(position));
	}
}
