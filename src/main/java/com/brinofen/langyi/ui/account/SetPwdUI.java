/*
 * Abstract base for password-setting screens. The "finish" menu item runs handleUpdatePassword,
 * which reads both entries from the subclass, validates them and reports failures through
 * handleCheckPassword codes. It then either lets handleUpdatePasswordBefore take over or sends the
 * update request behind a progress dialog. The reply arrives in onUpdateUI or onError; both close
 * that dialog and pass a result code to the subclass's handleUpdatePasswordResult. mPassword is
 * written when the finish item is pressed and read again when a successful reply arrives.
 */
package com.brinofen.langyi.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.rtmx.R;

public abstract class SetPwdUI extends CASActivity {
    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        closeConnectionProgress();
        // Only replies keyed "201036" are handled; any other reply just closes the progress
        // dialog.
        if (!"201036".equals(doc.getRequestKey())) {
            return;
        }
        // The result is set before the subclass callback because that callback may call finish(),
        // and a result set after finish() does not reach the caller.
        setResult(RESULT_OK);
        handleUpdatePasswordResult(doc.getRequestKey(), 0, doc.getRespDesc());
        // After success, the encrypted new password, with any NUL characters removed, is saved to
        // the contact-backup-validation preference.
        String password = GenerateUtils.cryptosPass(mPassword).replace("\0","");
        CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE, password,true);
    }

    @Override
    public void onError(String curRequestKey, Exception error) {
        closeConnectionProgress();
        super.onError(curRequestKey, error);
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            // Expects the server code to be a decimal integer string. Errors that are not a
            // ServerException are reported as code -1.
            int resultCode = Integer.parseInt(serverException.getServerCode());
            handleUpdatePasswordResult(curRequestKey, resultCode, ErrorMessage.getErrorMessage(resultCode));
        }else{
            handleUpdatePasswordResult(curRequestKey, -1, ErrorMessage.getErrorMessage(-1));
        }
    }

    protected abstract String getPassword();

    protected abstract String getConfirmPass();

    protected abstract void handleCheckPassword(int actionType);

    protected abstract boolean handleUpdatePasswordResult(String curRequestKey, int resultCode, String respDsc);

    private String mPassword;
    private String mConfirmPassword;
    private ProgressDialog mDialog;

    /**
     * Empty override, so progress requests routed here show nothing; this screen uses mDialog
     * instead.
     */
    @Override
    public void showConnectionProgress(int lockType, String msg) {

    }

    @Override
    public void closeConnectionProgress() {
        // Dismisses and clears the dialog only while it is still showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Subclasses can override this to supply a different progress dialog. The returned dialog is
     * kept in mDialog so closeConnectionProgress can dismiss it.
     */
    protected ProgressDialog showSetPwdDialog(Context context,
            String title, String message,
            DialogInterface.OnCancelListener onCancelListener) {
        return DialogManager.showProgressDialog(context, message, true,
                onCancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionMenuItem(0, getString(R.string.app_finish),
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return handleUpdatePassword();
                    }
                }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        });
    }

    /**
     * Its value is returned from the menu click. It is true when processing stops at an empty
     * field or a failed check, and false once the request is sent or the subclass has taken over.
     */
    protected boolean handleUpdatePassword() {
        boolean result = true;
        mPassword = getPassword();
        mConfirmPassword = getConfirmPass();
        // An empty password stops here without any dialog.
        if (TextUtils.isEmpty(mPassword)) {
            return result;
        }
        if (!mPassword.equals(mConfirmPassword)) {
            handleCheckPassword(1);
            return result;
        }
        // The allowed length is 4 to 9 characters: "abc" (3) and "abcdefghij" (10) give code 2,
        // while "abcd" passes.
        if (mPassword.length() > 9 || mPassword.length() < 4) {
            // 长度不正确
            handleCheckPassword(2);
            return result;
        }
        // When GenerateUtils.checkChar returns true, the password is rejected with the
        // verify_password_using_chinese dialog and no request is sent.
        if (GenerateUtils.checkChar(mPassword)) {
            DialogManager.showDialog(this,
                    R.string.regbymobile_reg_setpwd_alert_title,
                    R.string.verify_password_using_chinese);
        } else {
            hideSoftKeyboard();
            // 密码校验通过
            if(handleUpdatePasswordBefore(mPassword)) {
                return false;
            }
            // doUpdatePwd
            Resource doUpdatePwd = ContactService.getInstance().doUpdatePwd(this, null, mPassword, 1);
            mDialog = showSetPwdDialog(this,
                    getString(R.string.app_tip), getString(R.string.reg_processing),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the progress dialog cancels the pending update request.
                            doUpdatePwd.cancel();
                        }
                    });

            result = false;
        }
        return result;
    }

    /**
     * Hook run after validation passes; returning true stops the base class before any request is
     * sent. The default lets the request go ahead.
     */
    protected boolean handleUpdatePasswordBefore(String password) {
        return false;
    }
}
