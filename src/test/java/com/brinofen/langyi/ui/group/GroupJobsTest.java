/*
 * Drives the group screens end to end under Robolectric. Each test signs accounts up through
 * TestSupport and creates groups through the real create screen. It then opens the list, detail,
 * notice editor, picker and invite activities, handing each started intent and each result on to
 * the next screen by hand with receiveResult. Background work is awaited by polling the database
 * or view counts with TestSupport.waitFor. The private helpers at the bottom find list rows by
 * group id, find grid cells once their count is reached, and confirm any dialog a preference row
 * opens.
 */
package com.brinofen.langyi.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSettingInfoStorage;
import com.brinofen.langyi.ui.CapabilityMembers;
import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/**
	 * Every test method runs inside the resource returned by TestSupport.lifecycle, so its before
	 * and after steps bracket each test.
	 */
	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	/** Job 1: public groups (201010) and my groups (201012, refreshed by 201015). */
	@Test
	public void myGroupsAndPublicGroups() {
		// The first account creates a group and then gives way to a second account, so the second
		// account sees one foreign group and one of its own.
		TestSupport.signUp("13815000011");
		String other = createGroup("群甲");
		TestSupport.signUp("13815000012");
		String mine = createGroup("群乙");

		// GROUP_INDEX 1 opens the public list, which must show both groups before rows are
		// clicked.
		GroupActivity pub = TestSupport.open(GroupActivity.class, new Intent().putExtra("com.brinofen.langyi.GROUP_INDEX", 1));
		ListView list = waitForList(pub, 2);
		click(list, other);
		// getNextStartedActivity pops the started intent, so each call consumes exactly one start
		// and the order of clicks and reads must match.
		Intent detail = shadowOf(pub).getNextStartedActivity();
		assertEquals(GroupInfoUI.class.getName(), detail.getComponent().getClassName());
		assertFalse(detail.getBooleanExtra("group_joined", true));
		// A group the account belongs to skips the detail screen and opens its chat directly.
		click(list, mine);
		assertEquals(ChattingUI.class.getName(), shadowOf(pub).getNextStartedActivity().getComponent().getClassName());

		// The stored list lost the group: the server's list of my groups brings it back.
		SQLiteManager.getInstance().deleteGroupsById(mine);
		// With no GROUP_INDEX the screen shows only this account's groups; the row was deleted
		// locally, so the single row must come from the server.
		GroupActivity my = TestSupport.open(GroupActivity.class, new Intent());
		list = waitForList(my, 1);
		click(list, mine);
		Intent chat = shadowOf(my).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		// recipients carries the group id, the same key createGroup reads back.
		assertEquals(mine, chat.getStringExtra("recipients"));
	}

	/** Job 2: a name of 30 characters is refused; a valid group is stored with its creator and its chat opens. */
	@Test
	public void createGroup() {
		TestSupport.signUp("13815000021");
		// The 30-character name is set directly on the field; the confirm action at menu id 0 must
		// then refuse it with a toast.
		CreateGroupActivity ui = TestSupport.open(CreateGroupActivity.class, null);
		((EditText) ui.findViewById(R.id.group_name)).setText("123456789012345678901234567890");
		((EditText) ui.findViewById(R.id.group_notice)).setText("公告");
		shadowOf(ui).clickMenuItem(0);
		// A condition that is already true acts only as a settle step before the toast is read;
		// the same pattern recurs in the helpers below.
		TestSupport.waitFor(() -> true);
		assertEquals(ui.getString(R.string.create_group_notice), ShadowToast.getTextOfLatestToast());
		assertFalse(ui.isFinishing());

		// createGroup fills the notice with the same text that is checked against the stored
		// group.
		String id = createGroup("同事群");
		IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(id);
		assertEquals("同事群", group.getName());
		assertEquals("公告", group.getDeclared());
		assertEquals(Global.clientInfo().getVoipAccount(), group.getOwner());
		// The creator is both the owner and the only member, with the current account's VoIP
		// account.
		assertTrue(SQLiteManager.getInstance().isJoinGroup(id));
		List<IMMember> members = SQLiteManager.getInstance().queryGroupMembersByGroupId(id);
		assertEquals(1, members.size());
		assertEquals(Global.clientInfo().getVoipAccount(), members.get(0).getVoipAccount());
	}

	/** Job 3: a group not stored is loaded (201013), joined (201023) and opens its chat; a member may quit (201016). */
	@Test
	public void applyToJoinAGroupThenQuit() {
		TestSupport.signUp("13815000031");
		String id = createGroup("开放群");
		// The second account applies to the group the first one created.
		TestSupport.signUp("13815000032");
		// A group the server does not know closes the screen.
		GroupInfoUI gone = TestSupport.open(GroupInfoUI.class, new Intent().putExtra("group_id", "g0").putExtra("group_joined", false));
		// The wait is the whole check here: the screen must finish itself once the server does not
		// know the group.
		TestSupport.waitFor(gone::isFinishing);

		Intent notJoined = new Intent().putExtra("group_id", id).putExtra("group_name", "开放群").putExtra("group_joined", false);
		TestSupport.open(GroupInfoUI.class, notJoined);
		// The group has been loaded from the server once its row exists in the database.
		TestSupport.waitFor(() -> SQLiteManager.getInstance().queryGroupByGroupid(id) != null);
		// The screen recreates itself for the stored group; the controller does not follow that, so it opens again.
		GroupInfoUI info = TestSupport.open(GroupInfoUI.class, notJoined);
		// The title is the name followed by the member count; here 1, the owner alone.
		assertEquals("开放群(1)", ((TextView) info.findViewById(R.id.title)).getText().toString());
		shadowOf(info).clickMenuItem(0);
		Intent apply = shadowOf(info).getNextStartedActivity();
		// The apply intent carries the group's permission; a group made through createGroup has 0.
		assertEquals(0, apply.getIntExtra("group_permission", -1));
		ApplyWithGroupPermission ui = TestSupport.open(ApplyWithGroupPermission.class, apply);
		shadowOf(ui).clickMenuItem(0);
		TestSupport.waitFor(ui::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// Robolectric starts nothing, so the apply screen's RESULT_OK is fed back to the detail
		// screen, which then opens the chat.
		shadowOf(info).receiveResult(apply, Activity.RESULT_OK, null);
		assertEquals(ChattingUI.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SQLiteManager.getInstance().isJoinGroup(id));

		// detail(id) reports group_joined true, so a non-owner sees the quit title on the
		// delete/quit row.
		GroupInfoUI member = TestSupport.open(GroupInfoUI.class, detail(id));
		Preference quit = member.getIPreferenceScreen().getBasePreference("room_del_quit");
		assertEquals("退出群组", quit.getTitle().toString());
		clickPref(member, "room_del_quit");
		TestSupport.waitFor(member::isFinishing);
		// EXTRA_QUIT tells the caller the group was left; the local membership flag is cleared,
		// but the group row and its name stay.
		assertTrue(shadowOf(member).getResultIntent().getBooleanExtra(GroupInfoUI.EXTRA_QUIT, false));
		assertFalse(SQLiteManager.getInstance().isJoinGroup(id));
		assertEquals("开放群", SQLiteManager.getInstance().queryGroupName(id));
	}

	/** Job 4: the owner edits the notice, invites and removes a member, sets the group, clears its history and dismisses it. */
	@Test
	public void manageAGroup() {
		// The signed-up account is the owner and has one friend, whose account is returned; an
		// owner sees the dismiss title.
		String friend = TestSupport.signUpWithFriend("13815000041", "13815000042");
		String id = createGroup("管理群");
		GroupInfoUI info = TestSupport.open(GroupInfoUI.class, detail(id));
		assertEquals("解散群组", info.getIPreferenceScreen().getBasePreference("room_del_quit").getTitle().toString());

		// Notice (201019); cancelled, the editor returns no data
		clickPref(info, "room_notice");
		Intent edit = shadowOf(info).getNextStartedActivity();
		ModifyGroupNoticeUI notice = TestSupport.open(ModifyGroupNoticeUI.class, edit);
		// The home item cancels: the editor finishes without setting a result intent.
		shadowOf(notice).clickMenuItem(android.R.id.home);
		assertTrue(notice.isFinishing());
		assertNull(shadowOf(notice).getResultIntent());
		// Reopened from the same intent, the editor shows the notice stored at creation.
		notice = TestSupport.open(ModifyGroupNoticeUI.class, edit);
		assertEquals("公告", ((EditText) notice.findViewById(R.id.content)).getText().toString());
		((EditText) notice.findViewById(R.id.content)).setText("明天开会");
		shadowOf(notice).clickMenuItem(0);
		// The editor's own result code and data are relayed, and the summary is checked only after
		// the database holds the new notice.
		shadowOf(info).receiveResult(edit, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
		TestSupport.waitFor(() -> "明天开会".equals(SQLiteManager.getInstance().queryGroupByGroupid(id).getDeclared()));
		assertEquals("明天开会", info.getIPreferenceScreen().getBasePreference("room_notice").getSummary().toString());

		// Invite: the grid's invite cell, the picker (101024), the invitation (201020), members again (201014)
		clickCell(info, 1, 2);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(CapabilityMembers.class.getName(), pick.getComponent().getClassName());
		ActivityController<CapabilityMembers> pc = Robolectric.buildActivity(CapabilityMembers.class, pick);
		// The calling activity is set before setup so the picker sees the detail screen as its
		// caller, as a real startActivityForResult would arrange.
		shadowOf(pc.get()).setCallingActivity(new ComponentName(info, GroupInfoUI.class));
		CapabilityMembers picker = pc.setup().get();
		ListView people = (ListView) picker.findViewById(R.id.simple_list);
		// The friend is the only candidate, so checking row 0 and confirming returns the friend's
		// account in extra_members.
		TestSupport.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		people.setItemChecked(0, true);
		shadowOf(picker).clickMenuItem(0);
		assertEquals(friend, shadowOf(picker).getResultIntent().getStringExtra("extra_members"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Intent invite = shadowOf(info).getNextStartedActivity();
		GroupInviteMembers inviter = TestSupport.open(GroupInviteMembers.class, invite);
		assertFalse(((CheckBox) inviter.findViewById(R.id.checkbox)).isChecked());
		shadowOf(inviter).clickMenuItem(0);
		TestSupport.waitFor(inviter::isFinishing);
		shadowOf(info).receiveResult(invite, Activity.RESULT_OK, shadowOf(inviter).getResultIntent());
		// The member count reaches two once the invitation succeeds and the members are reloaded.
		TestSupport.waitFor(() -> SQLiteManager.getInstance().queryGroupMembersByGroupId(id).size() == 2);

		// Remove (201038): the remove cell, then the member
		clickCell(info, 3, 4);
		ListAdapter cells = TestSupport.find(info.getWindow().getDecorView(), GridView.class).getAdapter();
		// The order of members in the adapter is not fixed, so the friend's cell is picked by
		// comparing the account of cell 0.
		clickCell(info, friend.equals(((IMMember) cells.getItem(0)).getVoipAccount()) ? 0 : 1, 4);
		TestSupport.waitFor(() -> SQLiteManager.getInstance().queryGroupMembersByGroupId(id).size() == 1);

		// Per-group setting, clear history (201018)
		clickPref(info, "room_placed_to_the_top");
		// The sticky-top row writes a per-group setting keyed by the group id.
		assertTrue(UserSettingInfoStorage.getInstance().getUserSetting(id).stickyTop);
		clickPref(info, "room_clear_chatting_history");
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after clearing the history returns EXTRA_RELOAD so the caller reloads the chat.
		assertTrue(shadowOf(info).getResultIntent().getBooleanExtra(GroupInfoUI.EXTRA_RELOAD, false));

		// Dismiss (201017)
		info = TestSupport.open(GroupInfoUI.class, detail(id));
		clickPref(info, "room_del_quit");
		TestSupport.waitFor(info::isFinishing);
		assertTrue(shadowOf(info).getResultIntent().getBooleanExtra(GroupInfoUI.EXTRA_QUIT, false));
		// Dismissing removes the group row entirely, unlike quitting, which keeps it.
		assertNull(SQLiteManager.getInstance().queryGroupByGroupid(id));
	}

	/** Job 4: the member grid with a remove tile but no invite tile; a recycled tile for a member without a number. */
	@Test
	public void memberGridTiles() {
		TestSupport.signUp("13815000051");
		IMMember member = new IMMember();
		member.setVoipAccount("80000000000");
		member.setDisplayName("甲");
		// The adapter is built directly, without a screen; with remove set and no invite tile, one
		// member gives 2 cells.
		ContactsListArchAdapter cells = new ContactsListArchAdapter(RuntimeEnvironment.getApplication());
		cells.setRemove(true);
		cells.setMemberList(Arrays.asList(member));
		assertEquals(2, cells.getCount());
		// Position 1 is past the member list, so it is the remove tile showing the delete
		// drawable.
		View tile = cells.getView(1, null, null);
		ImageView image = (ImageView) tile.findViewById(R.id.roominfo_img);
		assertEquals(R.drawable.big_del_selector, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(cells.isRemoveViewItem(1));

		// The remove tile is passed back as convertView for member 0; -1 from getCreatedFromResId
		// shows the reused image no longer comes from a resource id.
		cells.getView(0, tile, null);
		assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static Intent detail(String id) {
		// The name is read back from the database, so this builds the intent a joined member's
		// list would send.
		return new Intent().putExtra("group_id", id).putExtra("group_name", SQLiteManager.getInstance().queryGroupName(id))
				.putExtra("group_joined", true);
	}

	/** Clicks the row of the key and confirms the dialog it opens, if any. */
	private static void clickPref(GroupInfoUI ui, String key) {
		// The latest dialog is compared by identity: a different instance afterwards means this
		// click opened one, and only then is it confirmed.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.clickPref(ui, key);
		if (ShadowAlertDialog.getLatestAlertDialog() != before) {
			TestSupport.ok();
		}
		TestSupport.waitFor(() -> true);
	}

	/** Clicks a cell of the member grid once it shows count cells. */
	private static void clickCell(Activity ui, int position, int count) {
		// The grid fills asynchronously; once it has exactly count children, each position maps
		// directly to a child view.
		TestSupport.waitFor(() -> TestSupport.find(ui.getWindow().getDecorView(), GridView.class).getChildCount() == count);
		GridView grid = TestSupport.find(ui.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(grid.getChildAt(position), position, position);
		TestSupport.waitFor(() -> true);
	}

	private static ListView waitForList(Activity a, int count) {
		ListView list = (ListView) a.findViewById(R.id.simple_list);
		// Waits for exactly count rows, not at least count.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static void click(ListView list, String groupId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (groupId.equals(((IMGroup) list.getAdapter().getItem(i)).getGroupId())) {
				// Rows are matched by group id rather than position because the list order is not
				// fixed; a missing id fails with an AssertionError naming it.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(groupId);
	}

	/** Creates a group through CreateGroupActivity; returns its id. */
	private static String createGroup(String name) {
		CreateGroupActivity ui = TestSupport.open(CreateGroupActivity.class, null);
		((EditText) ui.findViewById(R.id.group_name)).setText(name);
		((EditText) ui.findViewById(R.id.group_notice)).setText("公告");
		// Menu id 0 confirms creation; the notice is always the same fixed text.
		shadowOf(ui).clickMenuItem(0);
		TestSupport.waitFor(ui::isFinishing);
		// The new group's id is read from the chat intent the screen starts as it finishes.
		return shadowOf(ui).getNextStartedActivity().getStringExtra("recipients");
	}
}
