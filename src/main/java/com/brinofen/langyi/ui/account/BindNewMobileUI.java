/*
 * Screen for binding a new mobile number to the current account. One button asks the server to
 * send a verification code to the typed number; the other sends the formatted number together with
 * the entered code. Server replies arrive in onUpdateUI, told apart by request key. A successful
 * bind writes the new number into the shared client auth info, the database and the
 * remembered-number preference, then closes the screen. mNewNumber links the two halves: it is set
 * just before the bind request and read when that request's reply arrives.
 */
package com.brinofen.langyi.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPFormMobileInputView;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

public class BindNewMobileUI extends CASActivity implements View.OnClickListener
{
    public static final String TAG = LogUtil.getLogUtilsTag(BindNewMobileUI.class);

    public CCPProgressDialog mProgressDialog;

    public Button mRegNext;

    private EditText mobilephone_et, validatecode_et;

    /** The number as sent to be bound, stored as the user id when the bind succeeds. */
    private String mNewNumber;

    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private final AuthCodeContentObserver.OnAuthCodeListener onAuthCodeListener = new AuthCodeContentObserver.OnAuthCodeListener() {
        @Override
        public void onAuthCode(String code) {
        }
    };

    /**
     * 处理手机号码输入改变的回调方法
     */
    private final CCPFormMobileInputView.onFormMobileViewInputChangeListener mOnInputChangeListener = new CCPFormMobileInputView.onFormMobileViewInputChangeListener() {


        @Override
        public void onInputChange(CharSequence formattedNumber) {}
    };

    private Runnable mScrollToBottom = new Runnable() {
        @Override
        public void run() {}
    };

    @Override
    protected void onUpdateUI(Document document) throws Exception
    {
        // Any reply, whatever its key, first closes a progress dialog that is showing.
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if("101010".equals(document.getRequestKey()))
        {
            ToastUtil.showMessage("获取验证码成功");
        }
        // A bind reply counts as success only when it carries a non-empty description. With an
        // empty one nothing is saved and the screen stays open.
        if("101036".equals(document.getRequestKey()))
        {
            if (!TextUtils.isEmpty(document.getRespDesc())){
                ToastUtil.showMessage(document.getRespDesc());

                //Update the client auth info in the database
                ClientAuthInfo clientInfo=Global.clientInfo();
                // Takes the user id from the number that was sent, not the field as it is now.
                clientInfo.setUserid(mNewNumber);

                // The object from Global.clientInfo() is changed before it is written, so
                // clientInfo.getUserid() on the next line returns mNewNumber.
                SQLiteManager.getInstance().updateClientAuthInfo(clientInfo);
                // The remembered number is the one LoginHistoryUI logs in with.
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, clientInfo.getUserid(), true);

                // The screen is left only on the success path.
                finish();
            }


        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.bindnewmobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mRegNext = (Button) findViewById(R.id.reg_next);
        mobilephone_et = (EditText)findViewById(R.id.mobilephone_et);
        validatecode_et = (EditText)findViewById(R.id.validatecode_et);
        String title = getString(R.string.bindnewmobile_title);
        setActionBarTitle(title);
        mRegNext.setOnClickListener(this);
        findViewById(R.id.getcode_btn).setOnClickListener(this);
        // Back hides the keyboard, then closes the screen, and returns true to consume the click.
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);


    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows the keyboard each time the screen comes back to the front.
        showSoftKeyboard();
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.getcode_btn:
                // Only emptiness is checked, so a number made only of spaces passes.
                if (TextUtils.isEmpty(mobilephone_et.getText())) {
                    ToastUtil.showMessage("新的手机号码不能为空");
                }
                else{
                    // The code request sends the text as typed, while the bind below sends it
                    // through CheckUtil.formatMobileNumber; the 0 is passed on as given.
                    ContactService.getInstance().doRegister(this, mobilephone_et.getText().toString(), 0);
                }

                break;
            case R.id.reg_next:
                if (TextUtils.isEmpty(mobilephone_et.getText())) {
                    ToastUtil.showMessage("新的手机号码不能为空");
                }
                else {
                    if (TextUtils.isEmpty(validatecode_et.getText())) {
                        ToastUtil.showMessage("验证码不能为空");
                    } else {
                        // Must be assigned before doBindNewNumber, because the success branch of
                        // onUpdateUI reads it.
                        mNewNumber = CheckUtil.formatMobileNumber(mobilephone_et.getText().toString());
                        ContactService.getInstance().doBindNewNumber(this, mNewNumber, validatecode_et.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }



}
