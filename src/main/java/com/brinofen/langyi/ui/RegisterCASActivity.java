/*
 * Runs the second registration step for one mobile number: it asks the server for a verification
 * code, fills that code in from incoming SMS, and submits code plus password to register or log
 * in. onCreate reads the number from the intent, registers an SMS observer and shows a confirm
 * dialog whose OK button triggers a code request. Replies arrive through onUpdateUI: a code reply
 * starts a one-second countdown that locks both request buttons, and an auth reply saves the
 * account, rebuilds the database manager and opens LauncherUI. The timer, the handler and the
 * observer share mCountdown, isTimering and the observer's handleCursor flag, and all three are
 * reset together when the countdown ends.
 */
package com.brinofen.langyi.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.dialog.CCPAlertDialog;
import com.brinofen.langyi.model.AuthCode;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

import java.io.InvalidClassException;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterCASActivity extends CASActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnKeyListener {
    private EditText mAuthCode;
    private Button mAuthCodeSMS;
    private Button mAuthCodePhone;
    private EditText mLoginPass;
    private Button mLogin;
    /**
     * Countdown state: isTimering stops a second Timer from starting while one runs, and
     * mCountdown counts ticks down from TIME_OUT and is set back to it when the countdown ends.
     */
    private boolean isTimering = false;
    private Timer timer;
    private int mCountdown = TIME_OUT;
    private AuthContentObserver mAuthContentObserver;
    /**
     * 0 when the SMS button was pressed, 1 for the other button; it is sent with doRegister and
     * picks which button shows the remaining seconds.
     */
    private int mAuthCodeType;
    /**
     * Type taken from the AuthCode reply; it is passed back unchanged to doRegisterVerify.
     */
    private int mLoginType;
    private TextView mRegistTips;
    private String mMobileNumber;

    /**
     * Phrases from R.array.sms_content; appendSelection turns them into LIKE filters on the SMS
     * body.
     */
    private String[] mAuthContent;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setActionBarTitle(R.string.reg_type_mobile_text);

        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                goBack();
                return false;
            }
        });

        // Views must be looked up before handleIntent, which sets the text of mLogin.
        initResourceRefs();
        handleIntent(getIntent());
        mAuthContent = getResources().getStringArray(R.array.sms_content);
        mAuthContentObserver = new AuthContentObserver(new Handler());
        // The observer is built with a Handler created here, so its onChange runs on this thread;
        // the true flag also reports changes under child URIs such as the inbox.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mAuthContentObserver);

        confirmMobilePhone();
    }

    /**
     * Shows the number for confirmation: OK requests a code at once and the negative button closes
     * the screen.
     */
    private void confirmMobilePhone() {
        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
        CCPAlertDialog alertDialog = alertBuilder.setMessage(getString(R.string.regbymobile_reg_verify_mobile_msg, mMobileNumber))
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postDefaultRegist();
                    }
                })
                .setNegativeButton(R.string.mobile_verify_reinput_tip_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Fires a click on the SMS button after 300 ms, so the default code request goes out with
     * mAuthCodeType 0 through the normal onClick path.
     */
    private void postDefaultRegist() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mAuthCodeSMS != null) {
                    mAuthCodeSMS.performClick();
                }
            }
        }, 300);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initResourceRefs() {
        mAuthCode = (EditText)findViewById(R.id.auth_code);
        mAuthCodeSMS = (Button)findViewById(R.id.auth_code_sms);
        mAuthCodePhone = (Button)findViewById(R.id.auth_code_mobile);
        mLoginPass = (EditText)findViewById(R.id.regbymobilereg_pass_et);
        mLogin = (Button)findViewById(R.id.login_btn);
        mRegistTips =(TextView) findViewById(R.id.mobile_already_regist);
        mAuthCodeSMS.setOnClickListener(this);
        mAuthCodePhone.setOnClickListener(this);
        mLogin.setOnClickListener(this);

        mLoginPass.setTypeface(Typeface.DEFAULT);
        mLoginPass.setTransformationMethod(new PasswordTransformationMethod());
        mLoginPass.setOnEditorActionListener(this);
        mLoginPass.setOnKeyListener(this);
        mLoginPass.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The submit button is enabled only while the password field holds at least one
                // character.
                if(mLoginPass != null && mLoginPass.getText().toString().length() > 0) {
                    mLogin.setEnabled(true);
                }else{
                    mLogin.setEnabled(false);
                }
            }

        });
    }

    /**
     * Closes the screen with a toast when the intent has no number. Otherwise the submit button
     * reads Login when the number equals the one saved in preferences and Register in every other
     * case, including when nothing is saved.
     */
    private void handleIntent(Intent intent) {
        if(intent.hasExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId())) {
            mMobileNumber = intent.getStringExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId());
        }
        if(TextUtils.isEmpty(mMobileNumber)) {
            ToastUtil.showMessage(R.string.regbymobile_reg_mobile_format_err_msg);
            finish();
        }else {
            String editApMobileNumber = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
                    CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue().toString());
            boolean isRegist =  true;
            if(!TextUtils.isEmpty(editApMobileNumber) && mMobileNumber.equals(editApMobileNumber)) {
                isRegist = false;
            }
            if(isRegist) {
                mLogin.setText(R.string.regist);
            }else {
                mLogin.setText(R.string.login);
            }
        }
    }

    /**
     * Two reply kinds are handled, told apart by their request key; a reply with any other key is
     * ignored.
     */
    @Override
    protected void onUpdateUI(Document document) throws Exception {
        if(document.getRequestKey() == "101010") {
            if(document instanceof AuthCode) {
                AuthCode authCode = (AuthCode) document;
                mLoginType = authCode.getType();
                // The countdown starts on every code reply, but setupTimer does nothing while one
                // is already running.
                setupTimer();
                // Type 1 switches the button to Login and shows the already-registered tip; any
                // other type keeps Register and shows a long toast built from HTML text with the
                // number filled in.
                if(authCode.getType() == 1) {
                    mLogin.setText(R.string.login);
                    mRegistTips.setVisibility(View.VISIBLE);
                }else {
                    mLogin.setText(R.string.regist);
                    Spanned mSp = Html.fromHtml(getString(R.string.regbymobile_reg_input_verify_tip, mMobileNumber));
                    ToastUtil.showMessage(mSp, Toast.LENGTH_LONG);
                }
            }
        }else if(document.getRequestKey() == "101011") {
            // Auth reply: the user id falls back to the mobile number when the server left it
            // empty.
            final ClientAuthInfo authInfo = (ClientAuthInfo) document;
            if(TextUtils.isEmpty(authInfo.getUserid())) {
                authInfo.setUserid(mMobileNumber);
            }

            Global.IsActive = true;

            if(TextUtils.isEmpty(authInfo.getUserid())) {
                authInfo.setUserid(mMobileNumber);
            }
            try {
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE,
                        Global.IsActive, true);
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE,
                        mMobileNumber, true);
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM,
                        mMobileNumber, true);
                // The database manager is destroyed before the new auth info is set on the
                // application and re-created after it, and the tables are then saved for that auth
                // info.
                SQLiteManager.getInstance().destroy();
                CASApplication.getInstance().setClientAuthInfo(authInfo);
                CASApplication.getInstance().initSQLiteManager();
                SQLiteManager.getInstance().saveTableAfterAuth(authInfo);
                Global.IsActive = true;
                // Stores the value GenerateUtils.cryptosPass returns for the entered password
                // under the contact-backup setting.
                String cryPass = GenerateUtils.cryptosPass(mLoginPass.getText().toString());
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE, cryPass, true);
            } catch (InvalidClassException e) {
            }
            // After activation the launcher opens with the active flag, and RESULT_OK is set
            // before finish so the calling activity can close too.
            CCPAppManager.handleActiveAction(this, authInfo);
            Intent intent = new Intent(this, LauncherUI.class);
            intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
            startActivity(intent);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    protected int getLayoutId() {
        return R.layout.regist_ui;
    }


    /**
     * Only the first back press of a key repeat is caught; it opens the leave dialog instead of
     * closing, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log4Util.d("CASTelephone." + RegisterCASActivity.class.getSimpleName(), "keycode back , keyCode: " + keyCode);
            goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Positive button closes the screen; the negative button has no listener, so it only dismisses
     * the dialog.
     */
    private void goBack() {
        CCPAlertBuilder alertBuilder = new CCPAlertBuilder(this);
        CCPAlertDialog alertDialog = alertBuilder.setMessage(R.string.mobile_verify_cancel_tip)
                .setPositiveButton(R.string.mobile_verify_cancel_tip_back,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                )
                .setNegativeButton(R.string.mobile_verify_cancel_tip_wait, null)
                .create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing without a mobile number, so no request is sent for an empty one.
        if (TextUtils.isEmpty(mMobileNumber)) return;
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.login_btn:
                String clientPass = mLoginPass.getText().toString().trim();
                // Verification needs both a non-empty code and a password with non-blank content
                // after trimming; otherwise a toast names the missing field.
                if(TextUtils.isEmpty(mAuthCode.getText().toString().toString())) {
                    ToastUtil.showMessage(R.string.verify_seccode_tip);
                }else if(TextUtils.isEmpty(clientPass)) {
                    ToastUtil.showMessage(R.string.verify_password_null_tip);
                }else {
                    ContactService.getInstance().doRegisterVerify(this, mMobileNumber, mAuthCode.getText().toString().toString(), clientPass, mLoginType);
                }
                break;
            case R.id.auth_code_sms:
            case R.id.auth_code_mobile:
                // Both request buttons share one path and differ only in the type: 0 for the SMS
                // button, 1 for the other.
                mAuthCodeType = v.getId() == R.id.auth_code_sms ? 0 : 1;
                ContactService.getInstance().doRegister(this, mMobileNumber, mAuthCodeType);
                break;
        }

    }

    /**
     * Returning false lets the field still run its default editor action after the keyboard is
     * hidden.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideSoftKeyboard();
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {

        }
        return false;
    }

    /**
     * TIME_OUT is the number of ticks in a countdown; INTERMINAL is only the message code, while
     * the tick period is the literal 1000 in setupTimer.
     */
    private final static int TIME_OUT = 60;
    private final static int INTERMINAL = 1000;

    /**
     * Runs on the main thread and owns all countdown UI, since the Timer thread only posts
     * INTERMINAL messages here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case INTERMINAL:
                        // With TIME_OUT 60 the first tick shows 59 at once, and the sixtieth tick
                        // brings the count to 0 and ends the countdown.
                        --mCountdown;
                        if(mCountdown > 0) {
                            if(mAuthCodeType == 0) {
                                mAuthCodeSMS.setText(getString(R.string.regist_auth_code_sms_ing, mCountdown));
                            }else {
                                mAuthCodePhone.setText(getString(R.string.regist_auth_code_phone_ing, mCountdown));
                            }
                            mAuthCodeSMS.setEnabled(false);
                            mAuthCodePhone.setEnabled(false);
                        }else {
                            // End of countdown: labels and buttons come back, the Timer is
                            // stopped, the observer may fill a code again, and the count restarts
                            // at TIME_OUT.
                            mAuthCodeSMS.setText(R.string.regist_auth_code_sms);
                            mAuthCodePhone.setText(R.string.regist_auth_code_phone);
                            mAuthCodeSMS.setEnabled(true);
                            mAuthCodePhone.setEnabled(true);
                            if(timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            isTimering = false;
                            mAuthContentObserver.reset();
                            mCountdown = TIME_OUT;
                        }
                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    };

    /**
     * The first tick is posted with no delay and later ones every 1000 ms; each message is
     * processed on the handler thread, not the Timer thread.
     */
    private void setupTimer() {
        if(!isTimering) {
            isTimering = true;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(INTERMINAL);
                    }
                }
            }, 0, 1000);
        }

    }

    /**
     * Watches SMS changes and fills the code field with a six-digit code from the newest matching
     * inbox message.
     */
    public final class AuthContentObserver extends ContentObserver {
        private boolean handleCursor = false;

        public AuthContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Once a code has been filled, later changes are ignored until reset is called at the
            // end of a countdown.
            if(handleCursor) {
                return;
            }
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://sms/inbox");
                String[] projection = new String[] { "body" ,"_id", "date"};
                String selection = appendSelection();
                // No sort order is given, so rows arrive in the provider's default order and the
                // last row read is the one kept below; a null selection leaves the inbox
                // unfiltered.
                cursor = getContentResolver().query(uri, projection, selection, null, null);
                LogUtil.d("AuthContentObserver sql where: " + selection);
                if(cursor != null && cursor.getCount() > 0) {
                    int position = - 1;
                    long date = 0;
                    // Remember the last row that carries a date
                    while (cursor.moveToNext()) {
                        // Rows with a date of 0 or less are skipped, so position stays -1 when no
                        // row has a date.
                        date = cursor.getLong(cursor.getColumnIndex(projection[2])) ;
                        if(date > 0) {
                            position = cursor.getPosition();
                        }
                    }

                    // Reads the body of the last dated row. A code is filled once per countdown.
                    if(position >= 0) {
                        cursor.moveToPosition(position);

                        String text  = cursor.getString(cursor.getColumnIndex(projection[0]));
                        String authCode = splitAuthCode(0, text);
                        if(!TextUtils.isEmpty(authCode)) {
                            handleCursor = true;
                            onAuthCode(authCode);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Builds the WHERE clause from sms_content. With four entries e0 to e3 it gives ( body
         * like "%e0%" or body like "%e1%" or body like "%e2%" or  body like "%e3%" ) and date >
         * now - 300000. It returns null when there are fewer than two entries.
         */
        public String appendSelection() {
            StringBuffer stringBuffer = new StringBuffer("( ");
            String selection = null;

            // Every entry but the last gets a trailing or, and the last closes the bracket, so the
            // clause is well formed only when there are at least two entries.
            if(mAuthContent.length - 1 > 0) {
                for(int i = 0; i < (mAuthContent.length - 1); i++) {
                    stringBuffer.append("body like " + "\"%" + mAuthContent[i] + "%\" or ");
                }
            }

            if(mAuthContent.length - 1 > 0) {
                stringBuffer.append(" body like \"%" + mAuthContent[mAuthContent.length - 1] + "%\" ) ");
                // The SMS date column is compared in milliseconds with System.currentTimeMillis
                // minus 300000.
                stringBuffer.append(" and date > " + (System.currentTimeMillis() - 300000) + " ");
                selection = stringBuffer.toString();
            }
            return selection;
        }

        // Returns the first run of digits in the body if it is exactly six long
        public String splitAuthCode(int start, String authCode) {
            // Example: for "abc123456 x", start moves to 3, end grows from 4 to 9, and "123456" is
            // returned. A body with no digit yields an empty string, so null is returned, as it is
            // for a run of any length other than six.
            if(!TextUtils.isEmpty(authCode) && start < authCode.length()) {
                for (int  i = start; i < authCode.length(); i++) {
                    if(Character.isDigit(authCode.charAt(i))) {
                        break;
                    }
                    start ++;
                }

                // The character at start is already a digit, so the scan for more digits begins
                // one place after it.
                int end = Math.min(start + 1, authCode.length());
                for (int i = end; i < authCode.length(); i++) {
                    if(Character.isDigit(authCode.charAt(i))) {
                        end ++;
                    } else {
                        break;
                    }
                }
                String authStr = authCode.substring(start, end);
                if(!TextUtils.isEmpty(authStr) && authStr.length() == 6) {
                    return authStr;
                }else {
                    return null;
                }
            }
            return null;
        }

        /**
         * Called when the countdown ends so the next SMS can fill the field again.
         */
        public void reset() {
            handleCursor = false;
        }

    }

    /**
     * Only sets the field; the user still has to press the submit button.
     */
    private void onAuthCode(String authCode) {
        mAuthCode.setText(authCode);
    }

    /**
     * Unregisters the observer and stops the Timer so no ticks reach the handler after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
             if(mAuthContentObserver != null) {
                 getContentResolver().unregisterContentObserver(mAuthContentObserver);
             }
             if(timer != null) {
                 timer.cancel();
                 timer = null;
             }
        super.onDestroy();
    }
}
