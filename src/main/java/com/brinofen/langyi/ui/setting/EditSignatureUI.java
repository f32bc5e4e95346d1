/*
 * Edits the current user's stored signature, loaded from and saved to UserSipInfoStorage under
 * Global.clientInfo().getUserid(). Length is measured in units by calculateCounts, 1.0 per
 * character TextUtil.characterChinese rejects and 0.5 per character it accepts, against a budget
 * of 30. filter trims input past that budget, while textWatcher shows the units left and enables
 * the save item on any change. getEditText and getColumnName choose which stored field the screen
 * edits.
 */
package com.brinofen.langyi.ui.setting;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.rtmx.R;

public class EditSignatureUI extends CASActivity {

	private EditText mContent;
	private TextView mWordcounts;

	final InputFilter filter = new InputFilter() {
		private int limit = 30;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			LogUtil.i(LogUtil.getLogUtilsTag(EditSignatureUI.class), source + " start:" + start + " end:" + end + " "
					+ dest + " dstart:" + dstart + " dend:" + dend);
			
			// The text being replaced does not count.
			float count = calculateCounts(dest) - calculateCounts(dest.subSequence(dstart, dend));
			
			// Free units, rounded: replacing a 4-unit selection in a 20-unit text gives count 16
			// and overplus 14. The result is then compared with a number of characters, not units.
			int overplus = limit - Math.round(count);
			
			// Reached from count 29.5 upward, since Math.round(29.5) is 30. At exactly 29.5, a
			// source starting with a non-Chinese character keeps just that one character; any
			// other input is dropped.
			if(overplus <= 0){
				// 如果剩余数为0的时候，
				if (java.lang.Float.compare(count, limit - 0.5f) == 0) {
					//如果最末一个字符正好是刚好只占半个字符的字符。
                    if (source.length() > 0 && !TextUtil.characterChinese(source.charAt(0))) {
                        return source.subSequence(0,1);
                    }
                    //如果是中文的话，忽略掉该输入。
                }
                return"";
			}else if(overplus >= end - start){
				// Returning null tells Android to accept the source unchanged; with 5 free units,
				// any 5-character insertion passes.
				return null; 
			}else{
				// Keeps the first overplus characters, e.g. overplus 3 on a 5-character paste
				// starting at 0 keeps characters 0..2.
				int keepEnd= overplus + start;
				// Ending the cut on a high surrogate would split a surrogate pair, so that
				// character is dropped too, and nothing is inserted if that leaves nothing.
				if (Character.isHighSurrogate(source.charAt(keepEnd - 1))){
					if(--keepEnd == start){
						return "";
					}
				}
				return source.subSequence(start, keepEnd);
			}
		}
	};
	
	private final TextWatcher textWatcher = new TextWatcher() {
		private int remainingCounts = 30;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			setAllActionBarMenuItemEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtil.d(LogUtil.getLogUtilsTag(textWatcher.getClass()), "remainingCounts="+remainingCounts);
			remainingCounts = remainingCounts(s);
			// The count goes negative when the text exceeds 30 units, so it is clamped to show 0.
			remainingCounts = remainingCounts < 0 ? 0 : remainingCounts;
			if (mWordcounts != null) {
				mWordcounts.setText(String.valueOf(remainingCounts));
			}
		}
	};
	
	@Override
	protected void onUpdateUI(Document document) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUI();
		
	}
	
	private void initUI(){
		setActionBarTitle(R.string.settings_signature);
		mContent = (EditText) findViewById(R.id.content);
		mWordcounts = (TextView) findViewById(R.id.wordcount);

		// 获取当前联系人状态信息
		ContactState.Entry queryContactState = UserSipInfoStorage.getInstance().queryContactState(
				Global.clientInfo().getUserid());
		
		String signature = getEditText(queryContactState);
		// 设置签名内容
		mContent.setText(signature);
		// 设置光标位置为末尾
		mContent.setSelection(mContent.getText().length());
		// 设置显示当前字数
		mWordcounts.setText(String.valueOf(remainingCounts(mContent.getEditableText())));
		// Filters are set after setText, so the loaded text is not cut by the filter; setFilters
		// replaces any filters given by the layout.
		mContent.setFilters(new InputFilter[]{filter});
	
		mContent.addTextChangedListener(textWatcher);
		// 点击返回按钮响应
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
			    finish();
				return false;
			}
		});
		// 点击保存
		setActionMenuItem(0, getString(R.string.app_save),
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						getIntent().getBooleanExtra("persist_signature", true);
						String signture = mContent.getText().toString().trim();
						ContentValues values = new ContentValues();
						// The trimmed text goes to the column named by getColumnName for the
						// current user id.
						values.put(getColumnName(), signture);

						UserSipInfoStorage.getInstance().updateSipConfigInfo(
								Global.clientInfo().getUserid(), values);
						hideSoftKeyboard();
						setResult(RESULT_OK);
						finish();
						return true;
					}
				}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		setAllActionBarMenuItemEnabled(false);
	}
	
	/** The stored text this screen edits; none without a stored state. */
	protected String getEditText(ContactState.Entry entry) {
		return entry == null ? null : entry.getSignature();
	}

	/** The contact_state column the saved text goes to. */
	protected String getColumnName() {
		return "SIGNATURE";
	}

	/**
	 * Example: "ab" plus two Chinese characters is 2 + 0.5 + 0.5 = 3 units, leaving 27; a single
	 * Chinese character rounds 0.5 up to 1, leaving 29.
	 */
	public static int remainingCounts(CharSequence text) {
		int count = 30 - Math.round(calculateCounts(text));
		LogUtil.v(LogUtil.getLogUtilsTag(EditSignatureUI.class), "count "+count);
        return count;
	}
	
	/**
	 * Walks char by char, so each half of a surrogate pair is tested and counted on its own.
	 */
	public static float calculateCounts(CharSequence text){
		float lengh = 0.0f;
		for (int i = 0; i < text.length(); i++) {
            if (!TextUtil.characterChinese(text.charAt(i))) {
                lengh += 1.0f;
            } else {
                lengh += 0.5f;
            }
        }
        return lengh;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_edit_signature;
	}
}
