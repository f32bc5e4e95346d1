/*
 * Screen where the user types feedback and sends it through ContactService. The send action reads
 * the text, shows a progress dialog and starts the request. The reply arrives in onUpdateUI or
 * onError, and both first dismiss the progress dialog. Success with key 201035 shows a dialog
 * whose button closes the screen. An error shows a dialog that only dismisses, so the typed text
 * stays for another try.
 */
package com.brinofen.langyi.ui.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.DialogManager;
import com.brinofen.rtmx.R;

public class SendFeedBackUI extends CASActivity {

    private ProgressDialog mProgressDialog;
    private EditText mEditText;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        cancelProgress();
        // Replies with any other key only close the progress dialog and leave the screen open.
        if ("201035".equals(doc.getRequestKey())) {
            DialogManager.showDialog(SendFeedBackUI.this, getString(R.string.app_tip),
                    getString(R.string.settings_feedbackui_succ),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SendFeedBackUI.this.finish();
                        }
                    });
        }
    }

    @Override
    public void onError(String key, final Exception e) {
        cancelProgress();
        super.onError(key, e);
        // Base error handling runs first. The error dialog is then posted through getHandler
        // rather than shown directly.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogManager
                        .showDialog(SendFeedBackUI.this,
                                getString(R.string.app_tip),
                                getString(R.string.settings_feedbackui_err),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initContentRefs();
    }

    private void initContentRefs() {
        // mEditText is read on every send; its id comes from the layout returned by getLayoutId.
        mEditText = (EditText) findViewById(R.id.content);
    }

    private void initActionBar() {
        setActionBarTitle(R.string.settings_feedbackui_title);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The keyboard is hidden before finish so it does not stay up after the screen
                // closes.
                hideSoftKeyboard();
                finish();
                return false;
            }
        });

        setActionMenuItem(0, getString(R.string.app_send), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                doFeedback();
                return false;
            }
        });
    }

    private void cancelProgress() {
        // Dismisses only a dialog that is showing, then drops the reference. A later call from the
        // other reply callback therefore finds null and does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void doFeedback() {
        String feedback = mEditText.getText().toString();
        // Empty text sends nothing and shows no dialog, so no reply is awaited.
        if (!TextUtils.isEmpty(feedback)) {
            hideSoftKeyboard();
            mProgressDialog = CCPProgressDialog.showCCPProgressDialog(SendFeedBackUI.this,
                    getString(R.string.app_sending), true, 0, null);
            // doFeedBack
            ContactService.getInstance().doFeedBack(SendFeedBackUI.this, feedback);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ccp_edit_signature;
    }
}
