/*
 * Shows a group's detail screen, built as a preference list: the name, the notice, a member grid,
 * three per-group chat switches, and actions to clear the history or to quit or dissolve the
 * group. onCreate reads the group id, name and joined flag from the intent. If the group is not in
 * the local database yet, onCreate requests it and stops; when the reply arrives the group is
 * stored and the activity is recreated. Server requests go through ContactService with this
 * activity as the callback, and replies come back to onUpdateUI or onError keyed by request key.
 * ChatroomMemberSyncHelper refreshes the member grid through the listener methods at the end. The
 * group and the user setting are loaded lazily and cached in fields, and the result intent carries
 * EXTRA_RELOAD or EXTRA_QUIT.
 */
package com.brinofen.langyi.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.dialog.CCPAlertBuilder;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.model.im.UserSetting;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSettingInfoStorage;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.base.preference.CCPPreference;
import com.brinofen.langyi.ui.base.preference.CheckBoxPreference;
import com.brinofen.langyi.ui.base.preference.IPreferenceScreen;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.base.preference.SignaturePreference;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.ui.plugin.applet.ChatroomMemberSyncHelper;
import com.brinofen.langyi.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详情界面
 */
public class GroupInfoUI extends CCPPreference implements ChatroomMemberSyncHelper.OnChatroomMemberRefreshListener
{
    public static final String TAG = LogUtil.getLogUtilsTag(GroupInfoUI.class);

    /**
     * Result extra set to true once the group has been left or removed locally and this screen has
     * closed.
     */
    public static final String EXTRA_QUIT = "com.brinofen.langyi_quit";

    /**
     * Result extra carrying mClearMsg when the screen is left through goBack.
     */
    public static final String EXTRA_RELOAD = "com.brinofen.langyi_reload";

    /**
     * Request codes matched in onActivityResult; an edit-notice result is processed whenever data
     * is present, while the other codes also need RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_DECLARED = 1;

    public static final int REQUEST_CODE_CAPABILITY_MEMBER = 2;

    private static final int REQUEST_CODE_INVITE_MEMBER = 3;

    private static final int REQUEST_CODE_APPLY = 4;

    private String mRoomId; //群id

    private String mRoomName;  //群名称

    /**
     * Comes from the "group_joined" extra and defaults to false; while it is false, onCreate adds
     * an apply-to-join button.
     */
    private boolean mJoined;

    /**
     * Filled by getGroup; stays null while the group has no row in the database.
     */
    private IMGroup mImGroup;  //群信息实体类

    /**
     * Becomes true once message deletion is confirmed or its reply arrives; goBack passes it to
     * the caller as EXTRA_RELOAD.
     */
    private boolean mClearMsg = false;//是否具备删除记录

    /**
     * Either the setting stored for mRoomId or a new one whose username stays null until
     * updateUserSetting first inserts it.
     */
    private UserSetting mUserSetting;//用户信息

    private ContactListExpandPreference mContactArchListPref;

    /**
     * Assigned in initBaseChatRoomView; initBaseChatEnableSetting, setRoomBaseInfo and the refresh
     * callbacks dereference it, so it must be set before they run.
     */
    private IPreferenceScreen iPreferenceScreen;

    @Override
    protected void onUpdateUI(Document document) throws Exception
    {
        // Every reply closes the progress dialog first, including replies for keys that are not
        // matched below.
        closeConnectionProgress();

        if ("201018".equals(document.getRequestKey())) {
            mClearMsg = true;
        }
        else if ("201016".equals(document.getRequestKey())

                || "201017".equals(document.getRequestKey())) {

            // For "201016" the group row is kept and marked not joined (0); for "201017" the row
            // is removed. Both paths then delete the messages and close with EXTRA_QUIT.
            if ("201016".equals(document.getRequestKey())) {
                SQLiteManager.getInstance().updateGroupJoined(mRoomId, 0);
            }
            else {
                SQLiteManager.getInstance().deleteGroupsById(mRoomId);
            }
            //删除会话记录
            SQLiteManager.getInstance().deleteIMessage(mRoomId);
            SQLiteManager.getInstance().deleteIMessageByContactId(mRoomId);
            // The screen finishes here with EXTRA_QUIT true, so goBack and its EXTRA_RELOAD
            // result are not used on this path.
            Intent intent = new Intent(this, ChattingUI.class);
            intent.putExtra(EXTRA_QUIT, true);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if ("201019".equals(document.getRequestKey())) {
            // The cached group was already changed in place (new name or notice) before the
            // request, so storing getGroup() writes that change, and the summaries are then
            // redrawn from it.
            SQLiteManager.getInstance().updateGroupInfo(getGroup());
            setRoomBaseInfo();
            ToastUtil.showMessage(R.string.toast_modify_declared);

        }
        else if ("201038".equals(document.getRequestKey())) {
            // nothing to do
        }
        else if ("201013".equals(document.getRequestKey())) {
            // A group not stored yet is kept as not joined; the screen is then built for it.
            IMGroup group = (IMGroup) document;
            // The row is keyed by mRoomId, which getGroup queries. recreate then runs onCreate
            // again on a fresh instance, which finds the row and builds the screen.
            group.setGroupId(mRoomId);
            SQLiteManager.getInstance().insertIMGroupInfo(group);
            recreate();
        }
        else if ("201014".equals(document.getRequestKey())) {
            List<IMMember> iMembers =(List<IMMember>)document.getDataList();
            // The cast below requires getDataList to return an ArrayList.
            SQLiteManager.getInstance().insertIMGroupMembers(iMembers,getGroup().getGroupId());

            syncContactListPref((ArrayList<IMMember>) iMembers);
        }
    }

    @Override
    public void onError(String requestKey, Exception ex)
    {
        closeConnectionProgress();
        super.onError(requestKey, ex);
        // Without the group there is nothing to show.
        if ("201013".equals(requestKey)) {
            finish();
        }
    }

    /**
     * 返回退出群详情
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back is routed through goBack so the result carries EXTRA_RELOAD instead of ending with
        // a plain finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack()
    {
        Intent intent = new Intent(this, ChattingUI.class);
        intent.putExtra(EXTRA_RELOAD, mClearMsg);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getPreferencesFromResourceId()
    {
        return R.xml.roominfo_pref;
    }

    @Override
    protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,
            Preference preference)
    {
        // Returns true for the clear, quit and three checkbox keys, and false for the name row,
        // the notice row and any other key.
        boolean b = true;
        String key = preference.getKey();

        if ("room_clear_chatting_history".equals(key)) {

            CCPAlertBuilder builder = new CCPAlertBuilder(GroupInfoUI.this);

           String msg =  getString(
                R.string.fmt_delcontactmsg_confirm_group);

            builder.setMessage(msg)
                .setPositiveButton(R.string.dialog_ok_button,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {

                                showConnectionProgress(0, getString(
                                        R.string.fmt_delcontactmsg_confirm,
                                        mRoomName));
                                // Set before the request is sent, so leaving the screen at once
                                // still asks the caller to reload.
                                mClearMsg = true;

                                ContactService.getInstance()
                                        .deleteIMessageByContactId(
                                                GroupInfoUI.this, mRoomId);
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel_button, null);

            builder.create().show();

        }
        else if ("room_del_quit".equals(key)) {

            // The owner sees the del_groups button text and every other member sees quit_groups;
            // the last argument of the request below is true only for a non-owner.
            int title = R.string.del_groups;
            if (!isGroupOwner()) {
                //非群主
                title = R.string.quit_groups;
            }

            String msg = getString(R.string.del_room_mem_comfirm);

            CCPAlertBuilder builder = new CCPAlertBuilder(GroupInfoUI.this);
            builder.setMessage(msg)
                .setPositiveButton(title, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //退出群
                        showConnectionProgress(0,
                                getString(R.string.str_group_quit));
                        ContactService.getInstance().doQuitOrDelFromGroup(
                                GroupInfoUI.this, mRoomId, !isGroupOwner());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);

            builder.create().show();

        }
        else if ("room_name".equals(key)) {
            // Clicks on the name row are not handled here.
            b = false;
        }
        else if ("room_notice".equals(key)) {
            // Only the owner can open the notice editor; its result returns under
            // REQUEST_CODE_EDIT_DECLARED.
            if (!isGroupOwner()) {
                return false;
            }
            else {
                Intent intent = new Intent(this, ModifyGroupNoticeUI.class);
                intent.putExtra("group_id", getGroup().getGroupId());
                startActivityForResult(intent, REQUEST_CODE_EDIT_DECLARED);
                b = false;
            }

        }
        else if ("room_notify_new_msg".equals(key)) {
            UserSetting setting = getUserSetting();
            // The new checked state is read back from shared preferences under the same key, which
            // initBaseChatEnableSetting seeded from the stored setting. The default here applies
            // only when the key is absent.
            setting.newMsgNotification = getSharedPreferences().getBoolean(
                    "room_notify_new_msg", true);
            updateUserSetting(setting);
        }
        else if ("room_placed_to_the_top".equals(key)) {
            UserSetting setting = getUserSetting();
            setting.stickyTop = getSharedPreferences().getBoolean(
                    "room_placed_to_the_top", false);
            updateUserSetting(setting);

        }
        else if ("room_msg_show_username".equals(key)) {
            UserSetting setting = getUserSetting();
            setting.onScreenName = getSharedPreferences().getBoolean(
                    "room_msg_show_username", false);
            updateUserSetting(setting);

        }
        else {
            b = false;
        }
        return b;
    }

    /**
     * A setting with a null username came from getNewUserSetting, so it is given mRoomId and
     * inserted. Because this is the cached object, its username is now set and later toggles take
     * the update branch. For example, a first toggle inserts the row and a second toggle updates
     * it.
     */
    private void updateUserSetting(UserSetting setting)
    {
        if (setting != null) {
            if(setting.username!=null){
                UserSettingInfoStorage.getInstance().updateUserSettingInfo(
                        setting);
            }else{
                setting.username=mRoomId;
                UserSettingInfoStorage.getInstance().insertUserSettingInfo(
                        setting);
            }

        }
    }

    /**
     * Lazy lookup by mRoomId. A null result is not cached, so later calls query again; that is how
     * onCreate detects a group that is not stored yet.
     */
    private IMGroup getGroup()
    {
        if (mImGroup == null) {
            mImGroup = SQLiteManager.getInstance()
                    .queryGroupByGroupid(mRoomId);
        }
        return mImGroup;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent)
    {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_QUIT_GROUP_SELF".equals(action)) {
            String group_id = intent.getStringExtra("groupId");
            // Other groups' broadcasts are ignored. For this group the member list is resynced,
            // and the result arrives in OnChatroomMemberRefresh.
            if (getGroup().getGroupId().equals(group_id)) {
                ChatroomMemberSyncHelper.getInstance().doSyncChatroomMember(
                        mRoomId, this);
            }
        }
    }

    /**
     * Trims the input, and treats null as empty. Returns false only when the name is rejected
     * (more than 50 characters, or empty after trimming, such as "   "). Returns true when the
     * name equals mRoomName or when a modify request is sent; for example "  Team  " becomes
     * "Team" and is sent if it differs from mRoomName.
     */
    private boolean doEditRoomName(CharSequence newRoomName)
    {
        boolean need2Rollback = true;
        String name = null;
        if (newRoomName == null) {
            name = "";
        }
        else {
            name = newRoomName.toString().trim();
        }
        if (name.equals(mRoomName)) {
            LogUtil.d(TAG, "same room name return");
        }
        else if (name.length() > 50) {
            ToastUtil.showMessage(R.string.room_chartting_room_max_len_tip);
            need2Rollback = false;
        }
        else if (name.length() == 0) {
            ToastUtil.showMessage(R.string.room_chartting_room_null_len_tip);
            need2Rollback = false;
        }
        else {
            showConnectionProgress(0,
                    getString(R.string.right_button_modify_group));
            IMGroup group = getGroup();
            // The cached group object is renamed before the request, so the local object keeps the
            // new name even if the request fails.
            group.setName(name);

            ContactService.getInstance().doModifyGroup(GroupInfoUI.this, group);
        }
        return need2Rollback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mRoomId = getIntent().getStringExtra("group_id");

        mRoomName = getIntent().getStringExtra("group_name");

        mJoined = getIntent().getBooleanExtra("group_joined", false);

        // A group opened from the public list may not be stored yet: it is loaded first.
        if (getGroup() == null) {
            showConnectionProgress(0, mRoomName);
            ContactService.getInstance().doQueryGroupWithGroupId(this, mRoomId);
            // Returns before the preference views are built, because nothing can be shown without
            // a stored group.
            return;
        }
        if (!mJoined) {
            setActionMenuItem(0, getString(R.string.group_apply_join), new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Opens the apply flow with the group's permission; its result comes back as
                    // REQUEST_CODE_APPLY.
                    CCPAppManager.ApplyWithGroupPermissionForResult(GroupInfoUI.this, mRoomId,
                            getGroup().getPermission(), REQUEST_CODE_APPLY);
                    return true;
                }
            }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
        }

        mImGroup = getGroup();

        // This order is required: initBaseChatRoomView sets iPreferenceScreen, which
        // initBaseChatEnableSetting then uses.
        initBaseChatRoomView();
        initBaseChatEnableSetting();

        IMGroup group = getGroup();
        // For a group named "Team" with a count of 5, the title is "Team(5)".
        String title = group.getName() + "(" + group.getCount() + ")";
        setActionBarTitle(title);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                hideSoftKeyboard();
                goBack();
                return true;
            }
        });
        // Lets onReceiveBroadcast resync members when the quit-self action names this group.
        registerReceiver(new String[] { "com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_QUIT_GROUP_SELF" });
    }

    /**
     * Copies the three stored flags into shared preferences and into their checkboxes, so
     * onPreferenceClick later reads a state that matches the stored setting. Each preference is
     * skipped if it is not on the screen.
     */
    private void initBaseChatEnableSetting()
    {
        UserSetting setting = getUserSetting();
        CheckBoxPreference showUsernameCB = (CheckBoxPreference) iPreferenceScreen
                .getBasePreference("room_msg_show_username");
        if (showUsernameCB != null) {
            // commit writes synchronously, so the value is in place before any click can read it.
            getSharedPreferences().edit()
                    .putBoolean("room_msg_show_username", setting.onScreenName)
                    .commit();
            showUsernameCB.setChecked(setting.onScreenName);

        }

        CheckBoxPreference stickTop = (CheckBoxPreference) iPreferenceScreen
                .getBasePreference("room_placed_to_the_top");
        if (stickTop != null) {
            getSharedPreferences().edit()
                    .putBoolean("room_placed_to_the_top", setting.stickyTop)
                    .commit();
            stickTop.setChecked(setting.stickyTop);
        }

        CheckBoxPreference m_new_msg_notify = (CheckBoxPreference) iPreferenceScreen
                .getBasePreference("room_notify_new_msg");
        if (m_new_msg_notify != null) {
            getSharedPreferences().edit()
                    .putBoolean("room_notify_new_msg", setting.newMsgNotification)
                    .commit();
            m_new_msg_notify.setChecked(setting.newMsgNotification);
        }
        Preference sp = iPreferenceScreen.getBasePreference("room_del_quit");
        if(isGroupOwner()){
            // Sets the owner's and the member's titles for the quit row; this needs
            // "room_del_quit" to exist in the preference resource.
            sp.setTitle("解散群组");
        }else{
            sp.setTitle("退出群组");
        }
        iPreferenceScreen.notifyDataSetChanged();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Compares the current account with the group's owner. Returns false when mRoomId is null;
     * otherwise it needs getGroup() to be non-null.
     */
    private boolean isGroupOwner()
    {
        if (mRoomId != null) {
            IMGroup group = getGroup();
            return Global.clientInfo().getVoipAccount()
                    .equals(group.getOwner());
        }
        return false;
    }

    /**
     * Cached after the first call. If storage has no row for mRoomId (null username), a fresh
     * setting is used instead, and updateUserSetting later inserts it under mRoomId.
     */
    private UserSetting getUserSetting()
    {
        if (mUserSetting != null) {
            return mUserSetting;
        }
        mUserSetting = UserSettingInfoStorage.getInstance()
                .getUserSetting(mRoomId);
        if(mUserSetting.username !=null){
            return mUserSetting;
        }else{
            mUserSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
            return mUserSetting;
        }

    }

    private void initBaseChatRoomView()
    {
        LogUtil.d(TAG, "initBaseChatRoomView");

        iPreferenceScreen = getIPreferenceScreen();

        mContactArchListPref = (ContactListExpandPreference) iPreferenceScreen
                .getBasePreference("roominfo_contact_anchor");
        // Anchors the expandable member grid at its own key within this screen.
        mContactArchListPref.setExpandArch(iPreferenceScreen,
                mContactArchListPref.getKey());

        // Shows the locally stored members at once, while getChatroomMembers also starts a server
        // sync that replaces them later.
        ArrayList<IMMember> members = getChatroomMembers();
        syncContactListPref(members);

        setRoomBaseInfo();

        	iPreferenceScreen.getBasePreference("room_upgrade_entry")
    		.setSummary(R.string.room_upgrade_entry_maxcount_summary_normal);

    }

    /**
     * Non-owners can neither invite nor remove. An owner alone in the list can invite but not
     * remove, and an owner with two or more members can do both. For example, an owner with
     * members [self, A] gets both.
     */
    private void syncContactListPref(ArrayList<IMMember> members)
    {
        if (!isGroupOwner()) {
            mContactArchListPref.setCanInvite(false).setRemovable(false);
        }
        else if (members.size() == 1) {
            mContactArchListPref.setCanInvite(true).setRemovable(false);
        }
        else {
            mContactArchListPref.setCanInvite(true).setRemovable(true);
        }
        mContactArchListPref.setChattingMembers(mRoomId, members);

    }

    private ArrayList<IMMember> getChatroomMembers()
    {
        ArrayList<IMMember> members = (ArrayList) SQLiteManager
                .getInstance().queryGroupMembersByGroupId(mRoomId);
        // With no stored members, the grid still shows one entry: the current account.
        if (members == null || members.isEmpty()) {
            members = new ArrayList<IMMember>();
            IMMember member = new IMMember();
            member.setBelong(mRoomId);
            member.setVoipAccount(Global.clientInfo().getVoipAccount());
            members.add(member);
        }
        // The sync reports back through OnChatroomMemberRefresh with this activity as the
        // listener.
        ChatroomMemberSyncHelper.getInstance().doSyncChatroomMember(mRoomId,
                this);
        return members;
    }

    private void setRoomBaseInfo()
    {
        IMGroup group = getGroup();
        // Does nothing while the group is not stored.
        if (group != null) {
            SignaturePreference sPreference = ((SignaturePreference) iPreferenceScreen
                    .getBasePreference("room_name"));
            sPreference.setSummary(getGroup().getName());
            Preference roomNotice = iPreferenceScreen
                    .getBasePreference("room_notice");
            roomNotice.setSummary(group.getDeclared());
            iPreferenceScreen.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("onActivityResult: requestCode=" + requestCode
                + ", resultCode=" + resultCode + ", data=" + data);
        // The notice editor's result is used whenever data is present, whatever the resultCode;
        // the other codes are used only with RESULT_OK.
        if (requestCode == REQUEST_CODE_EDIT_DECLARED) {
            if (data == null) {
                return;
            }
        }
        else {
            if (resultCode != RESULT_OK) {
                LogUtil.d("onActivityResult: bail due to resultCode="
                        + resultCode);
                return;
            }
        }
        switch (requestCode) {
            case REQUEST_CODE_EDIT_DECLARED: {
                String declared = data.getStringExtra("com.brinofen.langyi_declared");
                // An empty notice is ignored and no request is sent.
                if (!TextUtils.isEmpty(declared)) {
                    // 添加修改群组信息的代码
                    showConnectionProgress(0,
                            getString(R.string.right_button_modify_group));
                    IMGroup group = getGroup();
                    group.setDeclared(declared);


                    ContactService.getInstance().doModifyGroup(GroupInfoUI.this,
                            group);

                }
                break;
            }
            case REQUEST_CODE_CAPABILITY_MEMBER: {

                // Forwards the chosen members, with the group id added, to the invite screen; its
                // reply comes back as REQUEST_CODE_INVITE_MEMBER.
                if (data.hasExtra("extra_members")) {
                    Bundle extras = data.getExtras();
                    Intent intent = new Intent(GroupInfoUI.this,
                            GroupInviteMembers.class);
                    intent.putExtras(extras);
                    intent.putExtra("group_id", mRoomId);
                    startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
                }
                break;
            }
            case REQUEST_CODE_INVITE_MEMBER: {
                // The extra holds the invite screen's checkbox state. Only when the box was left
                // unchecked are the members queried again right away, both through ContactService
                // and through the sync helper.
                if (data.hasExtra(GroupInviteMembers.IS_NEED_SURE)) {
                    boolean access = data.getBooleanExtra(
                            GroupInviteMembers.IS_NEED_SURE, false);
                    if (!access) {
                        //查询新群成员
                        showConnectionProgress(0, mRoomName);
                        ContactService.getInstance()
                                .doQueryGroupMembersWithGroupId(
                                        GroupInfoUI.this, mRoomId);
                        ChatroomMemberSyncHelper.getInstance()
                                .doQueryChatroomMembers(mRoomId, GroupInfoUI.this);
                    }
                }
                break;
            }
            case REQUEST_CODE_APPLY: {
                // A group open to all is joined now and its chat opens; other groups wait for
                // the owner's answer.
                if (SQLiteManager.getInstance().isJoinGroup(mRoomId)) {
                    CCPAppManager.doStartChatAction(this, mRoomId, null, mRoomName);
                }
                finish();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Removal results come back to OnChatroomRemoveMember, which rebuilds the grid from the
     * database.
     */
    public void doRemoveMember(String... members)
    {
        ChatroomMemberSyncHelper.getInstance().doDeleteChatroomMember(this,
                mRoomId, this, members);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ChatroomMemberSyncHelper.getInstance().cancel();
    }

    @Override
    public void OnChatroomMemberRefresh(String groupId, List<IMMember> members)
    {
        // The helper may report other groups, so only refreshes for mRoomId update this screen.
        if (mRoomId.equals(groupId)) {
            ArrayList<IMMember> sMembers = (ArrayList<IMMember>) members;
            syncContactListPref(sMembers);
            setRoomBaseInfo();
            iPreferenceScreen.notifyDataSetChanged();
        }

    }

    @Override
    public void OnChatroomRemoveMember(String groupId, String... members)
    {
        // Reloads this screen's members from the database, whatever groupId the callback names.
        List<IMMember> _members = SQLiteManager.getInstance()
                .queryGroupMembersByGroupId(mRoomId);
        mContactArchListPref.setChattingMembers(mRoomId, _members);

    }

}
