/*
 * Collects the mobile number for registration, checks it with CheckUtil.checkMDN, and passes it to
 * CCPAppManager.doRegistCodeForResult with REQUEST_CODE_REGIST. The next step can start from the
 * button or from the Enter key, and the button is enabled only while the field has text. Size
 * changes of the resize layout are forwarded to the keyboard-aware scroll view, and touching that
 * view hides the keyboard. The screen closes itself when the request comes back with RESULT_OK,
 * such as after RegisterCASActivity finishes activation.
 */
package com.brinofen.langyi.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.base.CCPKeyboardUperView;
import com.brinofen.langyi.ui.base.ResizeLayout;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

public class StartCASActivity extends CASActivity implements View.OnClickListener, View.OnTouchListener,
        ResizeLayout.OnResizeLayoutSizeChangedListener, TextView.OnEditorActionListener, View.OnKeyListener {

    /**
     * Request code for the registration step; onActivityResult closes this screen only when a
     * result with this code is OK.
     */
    public final static int REQUEST_CODE_REGIST = 0x1a;
    private CCPKeyboardUperView mUperView;
    private ResizeLayout mResizeLayout;
    private EditText mEditText;
    public static String cellNumber;
    Button nextStepButon;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setActionBarTitle(R.string.regbymoile_reg_title);
        initResourceRefs();
    }

    private void initResourceRefs() {
        nextStepButon = (Button) findViewById(R.id.login_btn);
        mUperView = (CCPKeyboardUperView) findViewById(R.id.scrollView);
        // The bottom view is handed to the scroll view, which moves it on each layout size change
        // forwarded from onResizeLayoutSizeChange.
        mUperView.setUperView(findViewById(R.id.fix_bottom_lv));
        mUperView.setOnTouchListener(this);
        mResizeLayout = (ResizeLayout)findViewById(R.id.resize_lv);
        mResizeLayout.setOnResizeLayoutSizeChangedListener(this);
        mEditText = (EditText) findViewById(R.id.login_mobile_et);
        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.setOnEditorActionListener(this);
        mEditText.setOnKeyListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The next button is enabled only while the field holds at least one character,
                // blanks included; blank input is caught later in doNextAction.
                if(mEditText != null && mEditText.getText().toString().length() > 0) {
                    nextStepButon.setEnabled(true);
                }else{
                    nextStepButon.setEnabled(false);
                }
            }
        });
        nextStepButon.setOnClickListener(this);
    }


    @Override
    protected void onUpdateUI(Document document) throws Exception {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult: requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
        // For REQUEST_CODE_REGIST, only RESULT_OK closes the screen and any other result keeps it
        // open; for any other request code it closes whenever data is not null.
        switch(requestCode) {
            case REQUEST_CODE_REGIST:
                if (resultCode == RESULT_OK) {
                } else {
                    LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
                    return;
                }
                break;
            default:
                if (data == null) {
                    return;
                }
        }
        finish();
    }

    protected int getLayoutId() {
        return R.layout.login_ui;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login_btn) {
            doNextAction();
        }
    }

    /**
     * Empty input and a number that fails checkMDN each show their own toast; only a valid trimmed
     * number starts the registration request.
     */
    private void doNextAction() {
        if(TextUtils.isEmpty(getEditAccountNumber())) {
            ToastUtil.showMessage(R.string.input_filter);
        }else if(!CheckUtil.checkMDN(getEditAccountNumber())) {
            ToastUtil.showMessage(R.string.regbymobile_reg_mobile_format_err_msg);
        }else {
            CCPAppManager.doRegistCodeForResult(this, getEditAccountNumber(), REQUEST_CODE_REGIST);
            hideSoftKeyboard();
        }
    }

    /**
     * Trims the field text, so a number typed with spaces around it is checked and sent without
     * them.
     */
    private String getEditAccountNumber() {
        return  mEditText == null ? null : mEditText.getText().toString().trim();
    }
    @Override
    public void onResizeLayoutSizeChange(int h, int oldh) {
        mUperView.onLayoutChange(h, oldh);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSoftKeyboard();
        return false;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideSoftKeyboard(); return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down starts the next step; returning false leaves the key event open to
        // other handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
                doNextAction();
            }
        }
        return false;
    }
}
