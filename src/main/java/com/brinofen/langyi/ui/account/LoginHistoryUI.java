/*
 * Login screen for a returning user whose mobile number is remembered in preferences: it shows
 * that number and a cached avatar and asks only for the password. If no number is remembered, the
 * screen closes at once. The Enter key, the keyboard's Done or Next action and the login button
 * all end in the same verify request, and the button is enabled only while the password field is
 * non-empty. When a reply with key 101011 arrives, onUpdateUI marks the account active, rebuilds
 * the local database for it, stores the password as transformed by GenerateUtils.cryptosPass and
 * opens LauncherUI. The action menu and the forgot-password list send the user to other login,
 * registration or recovery screens and close this one.
 */
package com.brinofen.langyi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.BitmapUtil;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.StartCASActivity;
import com.brinofen.langyi.ui.account.mobile.MobileInputUI;
import com.brinofen.langyi.ui.base.CCPKeyboardUperView;
import com.brinofen.langyi.ui.base.ResizeLayout;
import com.brinofen.langyi.ui.plugin.CCPSubMenuHelper;
import com.brinofen.langyi.ui.plugin.menu.ActionMenu;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InvalidClassException;

/**
 * 验证登录界面。
 *
 */
public class LoginHistoryUI extends CASActivity implements View.OnClickListener, View.OnTouchListener,
ResizeLayout.OnResizeLayoutSizeChangedListener,  TextView.OnEditorActionListener, View.OnKeyListener {
    private ImageView mLastAvatar;
    private EditText mLoginPass;
    private TextView mLoginAuto;

    private CCPKeyboardUperView mKeyboardUperView;

    private Button mLoginBtn;

    private View mFogetView;
    private Button mCreateAccount;
    private ResizeLayout mResizeLayout;



    /**
     * The remembered number, read once in initView. It is the account used for the avatar lookup,
     * the verify request and the preferences saved after login.
     */
    private String mUsername;

    private SharedPreferences mPreferences;


    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        if("101011".equals(doc.getRequestKey())) {
            // For this key the reply document is the auth info itself, so it is cast directly.
            ClientAuthInfo clientAuthInfo = (ClientAuthInfo) doc;
            // If the reply carries no user id, the remembered number fills it in before anything
            // is saved.
            if(TextUtils.isEmpty(clientAuthInfo.getUserid())) {
                clientAuthInfo.setUserid(mUsername);
            }


            Global.IsActive = true;
            // If a call in this block throws InvalidClassException, the calls after it in the
            // block are skipped, but the active action, the launcher start and finish below still
            // run.
            try {
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive, true);
                // The same number is written under both the mobile key and the mobile-number key.
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, mUsername, true);
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM, mUsername, true);
                //Initialize SQLiteManager
                SQLiteManager.getInstance().destroy();
                // The old manager is destroyed first, then the new auth info is set on the
                // application, and only then is the manager initialised again, before
                // saveTableAfterAuth runs on it.
                CASApplication.getInstance().setClientAuthInfo(clientAuthInfo);
                CASApplication.getInstance().initSQLiteManager();

                SQLiteManager.getInstance().saveTableAfterAuth(clientAuthInfo);
                String pass = mLoginPass.getText().toString();
                // The password is kept in preferences only in the form returned by
                // GenerateUtils.cryptosPass.
                String cryPass = GenerateUtils.cryptosPass(pass);
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE, cryPass, true);
            } catch (InvalidClassException e) {
                // 序列化异常 记住密码的功能就不使用了 但是登录流程继续
            }

            CCPAppManager.handleActiveAction(this, clientAuthInfo);

            // The active flag reaches LauncherUI as an extra under the preference key's id.
            // RESULT_OK is set before finishing, so a caller that started this screen for a result
            // sees success.
            Intent intent = new Intent(LoginHistoryUI.this ,LauncherUI.class);
            intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.login_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPreferences = getSharedPreferences(CCPAppManager.getSharePreferenceName(), MODE_APPEND);
        initView();
        hideSoftKeyboard();
        // Together with the call above, keeps the soft keyboard hidden when the window first
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     *  loads the cached user avatar from local storage
     * @return  avatar bitmap, or null if none is cached
     */
    private Bitmap getSelfBitmap() {
        Bitmap loadBitmap = null;
        String account =  mUsername;
        // The avatar path comes from the account: the MD5-based name of its bytes is passed with
        // CCP_AVATAR to getMD5FileDir for the directory, and the image file inside that directory
        // has the same name.
        String md5Name = FileAccessor.getFileNameMD5(account.getBytes());
        String filePath = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, md5Name);
        File file = new File(filePath);
        // Returns null when the directory or the file is missing, or when the file cannot be
        // opened.
        if(file.exists()) {
            File images = new File(file, md5Name);
            if(images.exists()) {
                try {
                    loadBitmap = BitmapUtil.decodeStream(new FileInputStream(images));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return loadBitmap;
    }



    private void initView() {
        mUsername = CCPPreferences.getSharedPreferences().
                getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
                        (String)CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());

        mLastAvatar = (ImageView) findViewById(R.id.last_avatar);
        // With no remembered number there is no account to log in as, so the screen closes and
        // none of the views below are set up.
        if(TextUtils.isEmpty(mUsername)) {
            finish();
        } else {
            Bitmap bitmap = getSelfBitmap();
            if(bitmap != null) {
                // Cuts a 5-pixel border from each side: a 100x100 avatar becomes the 90x90 region
                // starting at (5,5). The source must be wider and taller than 10 pixels, or
                // createBitmap throws.
                bitmap = Bitmap.createBitmap(bitmap, 5, 5, bitmap.getWidth() - 10, bitmap.getHeight() - 10, null, false);
                mLastAvatar.setImageBitmap(bitmap);
            }
            mKeyboardUperView = (CCPKeyboardUperView) findViewById(R.id.scrollView);

            mLoginAuto = (TextView) findViewById(R.id.login_account_auto);
            mLoginPass = (EditText) findViewById(R.id.login_password_et);

            mFogetView = findViewById(R.id.login_foget_btn);
            mFogetView.setVisibility(View.VISIBLE);
            mCreateAccount = (Button) findViewById(R.id.login_create_account_btn);
            mLoginBtn = (Button) findViewById(R.id.login_btn);
            mResizeLayout = (ResizeLayout) findViewById(R.id.resize_lv);
            // The +86 prefix is only displayed; the requests use mUsername without it.
            mLoginAuto.setText("+86 " + mUsername);
            // The scroll view is told which bottom view to keep in sight, and
            // onResizeLayoutSizeChange later passes each height change of the resize layout on to
            // it.
            mKeyboardUperView.setUperView(findViewById(R.id.fix_bottom_lv));
            mResizeLayout.setOnResizeLayoutSizeChangedListener(this);
            mLoginPass.setOnEditorActionListener(this);

            // 把明码变成密码
            mLoginPass.setTransformationMethod(new PasswordTransformationMethod());
            mLoginPass.setOnKeyListener(this);
            mLoginPass.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 密码为空 不允许登录
                    if (mLoginPass != null && mLoginPass.getText().toString().length() > 0) {
                        mLoginBtn.setEnabled(true);
                    } else {
                        mLoginBtn.setEnabled(false);
                    }
                }
            });

            mKeyboardUperView.setOnTouchListener(this);

            setActionMenuItem(0, getString(R.string.login_by_others), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(LoginHistoryUI.this, LoginUI.class);
                    // Opens the general login screen with login_type 0 and closes this one, so
                    // back does not return here.
                    intent.putExtra("login_type", 0);
                    startActivity(intent);
                    finish();
                    return true;
                }
            });


            mLoginBtn.setOnClickListener(this);

            // Sets the starting state, because the watcher only fires on edits.
            if (mLoginPass.getText().toString().length() <= 0) {
                mLoginBtn.setEnabled(false);
            }
            mFogetView.setOnClickListener(this);
            mCreateAccount.setOnClickListener(this);
            mCreateAccount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when it triggered a login, which lets the key and editor callbacks consume
     * the event. An empty password returns false, and the event goes on to default handling.
     */
    private boolean doLoginRequest() {

        boolean isLoginSuccess = false;
        if (mLoginPass.getText().toString().length()<=0) {
            isLoginSuccess = false;
        } else {
            // performClick runs onClick for login_btn, so keyboard-driven logins take the same
            // path as the button.
            mLoginBtn.performClick();
            isLoginSuccess = true;
        }

        return isLoginSuccess;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of a press is handled, so one Enter press sends one request, not
        // two.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return doLoginRequest();
        }

        return false;
    }




    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, including ones that do not log in.
        hideSoftKeyboard();
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NEXT:
                return doLoginRequest();
        }
        return false;
    }

    @Override
    public void onResizeLayoutSizeChange(int h, int oldh) {
        mKeyboardUperView.onLayoutChange(h, oldh);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSoftKeyboard();
        // Returns false so the touch still reaches the scroll view after the keyboard is hidden.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_btn:
                hideSoftKeyboard();

                // 登录
                String clientPass = mLoginPass.getText().toString().trim();
                // Sends the remembered number and the trimmed password; null and 1 are passed on
                // as given. onUpdateUI acts on the reply whose key is 101011.
                ContactService.getInstance().doRegisterVerify(this, mUsername, null, clientPass, 1);
                break;
            case R.id.login_foget_btn:
                showListMenu(LoginHistoryUI.this);
                break;
            case R.id.login_create_account_btn:
                Intent intent = new Intent(LoginHistoryUI.this, StartCASActivity.class);
                intent.putExtra("login_type", 0);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

    }
    public void showListMenu(final Context context) {
        CCPSubMenuHelper helper = new CCPSubMenuHelper(context);
        helper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
            @Override
            public void OnCreateActionMenu(ActionMenu menu) {
                // These ids are what the selection listener switches on: id 1 opens MobileInputUI
                // with purpose 2, and id 2 opens it with purpose 1.
                menu.add(1, R.string.reg_forgetpwd_ccp);
                menu.add(2, R.string.reg_forgetpwd_bymobile);
            }
        });

        helper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
            @Override
            public void OnActionMenuSelected(MenuItem item, int pos) {
                Intent intent = new Intent(context, MobileInputUI.class);
                switch (item.getItemId()) {

                    case 1: {
                        intent.putExtra("mobile_input_purpose", 2);
                        context.startActivity(intent);
                        finish();
                    } break;
                    case 2: {
                        // 手机找回
                        intent.putExtra("mobile_input_purpose", 1);
                        context.startActivity(intent);
                        finish();
                    } break;

                }
            }
        });

        helper.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen leaves the foreground, the application-wide logout flag is cleared.
        CASApplication.isLogout = false;
    }
}
