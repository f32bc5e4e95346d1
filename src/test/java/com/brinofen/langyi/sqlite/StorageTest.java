package com.brinofen.langyi.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.provider.CallLog;
import android.widget.EditText;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.im.IMConversation;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.ui.account.LoginUI;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;

/**
 * The account's database: the merged call log, conversation unread counts and the switch of
 * database at each login.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Test
	public void callLogMergesVoipAndPhoneCallsNewestFirst() {
		// The phone calls are dated one minute before and after the start, so the VoIP calls
		// inserted meanwhile must sort between them.
		long now = System.currentTimeMillis();
		PhoneProviders.add(4, "李四", "13912345678");
		phoneCall("13912345678", now - 60000);
		phoneCall("10086", now + 60000);
		// Two VoIP calls to one number merge into one entry whose count, getNum, is 2.
		SQLiteManager.getInstance().insertVoipCall("13800060009", "8001", 2, 30);
		SQLiteManager.getInstance().insertVoipCall("13800060009", "8001", 1, 10);
		List<CallsListItem> log = callLog(false);
		assertEquals("[10086, 13800060009, 13912345678]", numbers(log));
		assertEquals(2, log.get(1).getNum());
		assertEquals("8001", log.get(1).getSipaccount());
		// An entry from the phone's call log has no VoIP account.
		assertNull(log.get(2).getSipaccount());
		// The reload also names the numbers found in the address book.
		log = callLog(true);
		assertEquals("[10086, 13800060009, 13912345678]", numbers(log));
		// The 4 is the id given to PhoneProviders.add; 13800060009 is not in the address book, so
		// it gets null and -1.
		assertEquals("李四 4", log.get(2).getName() + " " + log.get(2).getRawContactId());
		assertEquals("null -1", log.get(1).getName() + " " + log.get(1).getRawContactId());
	}

	@Test
	public void unreadCountsPerConversationAndInAll() {
		SQLiteManager db = SQLiteManager.getInstance();
		long t = System.currentTimeMillis();
		// The last argument 1 marks a received message; 2 on m3 marks one the user sent, which
		// adds nothing to the unread counts.
		db.insertIMessage(IMessageDetailFactory.newReceiveIMTextInstance("m1", null, "8001", "8001", "a", t - 4000, null), 1);
		db.insertIMessage(IMessageDetailFactory.newReceiveIMTextInstance("m2", null, "8001", "8001", "b", t - 3000, null), 1);
		// The same message again, and one sent by the user, add nothing.
		assertTrue(db.insertIMessage(IMessageDetailFactory.newReceiveIMTextInstance("m2", null, "8001", "8001", "b", t - 3000, null), 1).isEmpty());
		db.insertIMessage(IMessageDetailFactory.newReceiveIMTextInstance("m3", null, "8001", "8001", "c", t - 2000, null), 2);
		db.insertIMessage(IMessageDetailFactory.newReceiveIMTextInstance("m4", null, "8002", "8002", "d", t - 1000, null), 1);
		// m1, m2 and m4 are unread: two for 8001 and one for 8002.
		assertEquals("3", TestSupport.call(r -> ContactService.getInstance().doQueryAllSessionUnreadCount(r)).getObject());
		@SuppressWarnings("unchecked")
		List<IMConversation> sessions = (List<IMConversation>) TestSupport.call(r -> ContactService.getInstance().loadIMessageSessions(r)).getDataList();
		List<String> s = new ArrayList<String>();
		for (IMConversation c : sessions) {
			s.add(c.getContactId() + ":" + c.getUnreadCount() + ":" + c.getRecentMessage());
		}
		// Sessions come newest first; 8001's recent message is the sent c, though it is not
		// counted as unread.
		assertEquals("[8002:1:d, 8001:2:c]", s.toString());
		// A deleted unread message no longer counts.
		db.deleteIMessage("m1");
		assertEquals(2, db.queryAllSessionUnreadCount());
		// Marks only 8001's thread read, leaving 8002's one message.
		TestSupport.call(r -> ContactService.getInstance().doSetIMessageTextThreadRead(r, db.querySessionIdByContactId("8001"), "8001"));
		assertEquals(1, db.queryAllSessionUnreadCount());
	}

	@Test
	public void eachAccountKeepsItsOwnDatabaseAcrossLogins() {
		TestSupport.signUp("13800060001");
		SQLiteManager.getInstance().insertVoipCall("10086", "8001", 2, 5);
		// The second account gets its own database, without the first account's call.
		TestSupport.signUp("13800060002");
		assertEquals("13800060002", SQLiteManager.getInstance().queryClientAuthInfo().getUserid());
		assertTrue(SQLiteManager.getInstance().getVoipCallsLog(0, false).isEmpty());

		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		input(login.findViewById(R.id.login_account_auto)).setText("13800060001");
		// The same password signUp gave every account.
		input(login.findViewById(R.id.login_password_et)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> "13800060001".equals(Global.clientInfo().getUserid()));
		assertEquals("13800060001", SQLiteManager.getInstance().queryClientAuthInfo().getUserid());
		// Logging in again as the first account opens its database again, call included.
		assertEquals("[10086]", numbers(SQLiteManager.getInstance().getVoipCallsLog(0, false)));
	}

	private static EditText input(android.view.View form) {
		return ((CCPFormInputView) form).getFormInputEditView();
	}

	private static void phoneCall(String number, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		v.put(CallLog.Calls.DATE, date);
		// Goes through the call log provider the lifecycle rule installed.
		CASApplication.getInstance().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@SuppressWarnings("unchecked")
	private static List<CallsListItem> callLog(boolean reload) {
		// The reload flag picks which of the two service calls runs; both hand back the list as
		// the reply's data list.
		return (List<CallsListItem>) TestSupport.call(r -> {
			if (reload) {
				ContactService.getInstance().reloadCallLog(r);
			} else {
				ContactService.getInstance().loadCallLog(r);
			}
		}).getDataList();
	}

	private static String numbers(List<CallsListItem> log) {
		List<String> s = new ArrayList<String>();
		for (CallsListItem c : log) {
			s.add(c.getPhoneNum());
		}
		return s.toString();
	}
}
