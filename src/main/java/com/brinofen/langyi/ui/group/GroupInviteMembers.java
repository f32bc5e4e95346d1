/*
 * Sends group invitations. It reads the group id and a comma-separated list of member ids from the
 * intent, shows their display names, and offers a greeting field limited to 20 characters plus a
 * checkbox. The action button sends the invitation through ContactService. On the success reply
 * the screen returns RESULT_OK with IS_NEED_SURE holding the checkbox state. A missing group id
 * finishes the screen, and an empty member list leads to a dialog that returns RESULT_CANCELED.
 */
package com.brinofen.langyi.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.base.CCPClearEditText;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * 邀请群成员界面
 */
public class GroupInviteMembers extends CASActivity
{
    /**
     * Result extra carrying the checkbox state; GroupInfoUI re-queries members when it is false.
     */
    public static final String IS_NEED_SURE = "isNeedSure";

    private CheckBox mCheckBox;

    private CCPClearEditText mSayHiEdit;  //验证信息

    private TextView mMemberNames;   //成员

    private String mGroupId;   //群id

    /**
     * Ids split from "extra_members"; stays null when there are no extras or the list is empty.
     */
    private String[] members;

    @Override
    protected void onUpdateUI(Document document) throws Exception
    {
        // Only the success reply sends a result; errors just close the progress dialog in onError.
        if ("201020".equals(document
                .getRequestKey())) {
            Intent intent = new Intent(this, GroupInfoUI.class);
            intent.putExtra(IS_NEED_SURE, mCheckBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            closeConnectionProgress();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.group_invite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.dialog_title_invite_info);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                hideSoftKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                return false;
            }
        });
        setActionMenuItem(0, getString(R.string.app_title_right_button),
                new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        hideSoftKeyboard();
                        // A checked box sends "0" and an unchecked box sends "1" as the
                        // invitation's sure argument.
                        boolean selected = mCheckBox.isChecked();

                        String sure = "1";
                        if (selected) {
                            sure = "0";
                        }

                        showConnectionProgress(0,
                                getString(R.string.app_title_right_button));
                        ContactService.getInstance().doInviteGroupMembers(
                                GroupInviteMembers.this, mGroupId,
                                getInviteDeclared(), sure, members);
                        return true;
                    }
                }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

        initResourceRefs();
        handleIntent(getIntent());
    }

    @Override
    public void onError(String requestKey, Exception ex)
    {
        super.onError(requestKey, ex);
        closeConnectionProgress();
    }

    /**
     * An empty field falls back to the default greeting built from the current user id.
     */
    protected String getInviteDeclared()
    {

        String declare = mSayHiEdit.getText().toString();

        if (TextUtils.isEmpty(declare)) {
            declare = getString(R.string.invite_declared_default, Global.clientInfo()
                    .getUserid());
        }
        return declare;
    }

    private void initResourceRefs()
    {
        mSayHiEdit = (CCPClearEditText) findViewById(R.id.say_hi_content);
        InputFilter[] filters = new InputFilter[1];
        // Input filters also apply to setText, so the default greeting set in handleIntent is cut
        // to 20 characters as well.
        filters[0] = new InputFilter.LengthFilter(20);
        mSayHiEdit.setFilters(filters);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mMemberNames = (TextView) findViewById(R.id.member_str);

    }

    private void handleIntent(Intent intent)
    {

        if (intent.hasExtra("group_id")) {
            mGroupId = intent.getStringExtra("group_id");
        }
        // Without a group id nothing can be sent, so the screen closes.
        if (TextUtils.isEmpty(mGroupId)) {
            ToastUtil.showMessage(R.string.toast_group_Illegal);
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // 要邀请的好友列表
            String member = extras.getString("extra_members");
            // An empty member list offers only cancellation: both dialog buttons finish with
            // RESULT_CANCELED.
            if (TextUtils.isEmpty(member)) {
                CCPAlertBuilder builder = new CCPAlertBuilder(
                        GroupInviteMembers.this);

                String msg = getString(
                        R.string.fmt_invite_confirm);

                builder.setMessage(msg)
                    .setPositiveButton(R.string.mobile_verify_cancel_tip_back,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    doCancelInviteMembers();

                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener()
                    {
                       @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            doCancelInviteMembers();
                        }
                    });

                builder.create().show();
                return;
            }
            // For example, "a,b,c" gives three ids, each shown by its display name.
            members = member.split(",");
            String appendInviteName = appendInviteName(members);

            mMemberNames.setText(getString(R.string.invite_member_list,
                    appendInviteName));
        }
       mSayHiEdit.setText(this.getString(R.string.invite_declared_default, Global.clientInfo().getUserid()));

    }

    /**
     * 获取要邀请的好友名称字符串
     */
    private String appendInviteName(String[] members)
    {

        // Joins display names with commas, placed only between entries; for example [a, b] gives
        // "NameA,NameB", and an empty array gives "".
        StringBuffer contactNamesplit = new StringBuffer();

        for (String mem : members) {
            if (contactNamesplit.length() > 0) {
                contactNamesplit.append(",");
            }
            // 获取用户信息
           String name = Global.getContactDisplayName(mem);
            contactNamesplit.append(name);
        }
        return contactNamesplit.toString();
    }

    /**
     * 取消邀请群成员
     */
    private void doCancelInviteMembers()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
}
