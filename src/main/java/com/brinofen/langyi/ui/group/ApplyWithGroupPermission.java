/*
 * Lets the user send a join request with a greeting message to one group. onCreate reads the group
 * id and permission from the launching intent, then fills the message field by formatting a string
 * resource with the current user id, trimmed to fit 50 characters, and selects the inserted id.
 * The send item shows a progress dialog and passes the group id and the field text to
 * ContactService. onUpdateUI and onError both dismiss that dialog. A response whose request key is
 * 201023 may mark the group as joined in local storage, and then closes the screen with RESULT_OK.
 */
package com.brinofen.langyi.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.RegisterCASActivity;
import com.brinofen.langyi.ui.base.CCPClearEditText;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

public class ApplyWithGroupPermission extends CASActivity{

    private String mGroupId;
    private int mPermission;
    private CCPClearEditText mApplyContent;
    private String mGreetingContent;
    private CCPProgressDialog mSayHiProgress;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {

        // Runs before the key check, so the dialog is dismissed for every response, not only
        // 201023.
        closeProgress();

        String key = doc.getRequestKey();

        if("201023".equals(key)){
            // A missing "group_permission" extra reads as 0, which equals GROUP_PUBLIC, so that
            // case also marks the group joined. Other permission values only return RESULT_OK
            // without a local update.
            if(mPermission == CreateGroupActivity.GROUP_PUBLIC){
                SQLiteManager.getInstance().updateGroupJoined(mGroupId , 1);
            }

            setResult(RESULT_OK);
            finish();

        }
    }

    private void closeProgress(){

        if(mSayHiProgress!=null && mSayHiProgress.isShowing()){
            mSayHiProgress.dismiss();
        }
    }

    @Override
    public void onError(String requestKey , Exception e){
        super.onError(requestKey,e);

        closeProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.apply_with_group_permission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.apptitle_apply);

        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                return false;
            }
        });

        setActionMenuItem(0, getString(R.string.str_im_send), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();

                String mGreeting = mApplyContent.getText().toString();

                // 显示发起验证对话框
                mSayHiProgress = CCPProgressDialog.showCCPProgressDialog(ApplyWithGroupPermission.this, getString(R.string.apptitle_apply), true, 0, null);

                ContactService.getInstance().doSayHiWithGroupPermission(ApplyWithGroupPermission.this, mGroupId , mGreeting);
                return true;
            }
        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

        initResourceRefs();

        Intent intent = getIntent();
        handleIntent(intent);

        setDefaultHiReason();
    }

    private void initResourceRefs(){
        mApplyContent = (CCPClearEditText)findViewById(R.id.apply_content);
        // Caps the field at 50 characters, the same bound setDefaultHiReason uses when it trims
        // the default greeting.
        InputFilter[] filters = {new InputFilter.LengthFilter(50)};
        mApplyContent.setFilters(filters);
    }

    private void handleIntent(Intent intent){
        mGroupId = intent.getStringExtra("group_id");
        mPermission = intent.getIntExtra("group_permission", 0);

        // finish() does not stop onCreate, so setDefaultHiReason still runs after the toast when
        // the id is empty.
        if(TextUtils.isEmpty(mGroupId)){
            ToastUtil.showMessage(R.string.toast_group_Illegal);
            finish();
        }
    }

    private void setDefaultHiReason(){
        String defaultSayHiReason = Global.clientInfo().getUserid();
        if(TextUtils.isEmpty(defaultSayHiReason)){
            defaultSayHiReason = "";
        }

        String formatGreetingContent = getString(R.string.sendgreeting_content);
        //控制标识名长度
        if(formatGreetingContent.length()+defaultSayHiReason.length() > 50){
            defaultSayHiReason = defaultSayHiReason.substring(0, 50-formatGreetingContent.length());
        }

        int formatOffset = formatGreetingContent.indexOf("%s");

        mGreetingContent = String.format(formatGreetingContent, defaultSayHiReason);

        mApplyContent.append(mGreetingContent);

        // The substituted id starts where "%s" stood, so this range selects it. Typing then
        // replaces the id. The bounds checks keep the range inside the text that was actually
        // appended.
        if(formatOffset != -1 && formatOffset < mGreetingContent.length() && (formatOffset +defaultSayHiReason.length()) <= mGreetingContent.length()){
            Selection.setSelection(mApplyContent.getEditableText(), formatOffset, formatOffset+defaultSayHiReason.length());
        }

        mApplyContent.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent){

        boolean result;

        // Only the first back press (repeat count 0) is taken as a cancel. Auto-repeated key
        // events go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount()==0){
            Log4Util.d("CASTelephone." + RegisterCASActivity.class.getSimpleName(), "keycode back , keyCode: " + keyCode);
            setResult(RESULT_CANCELED);
            finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, keyevent);
        }
        return result;
    }
}
