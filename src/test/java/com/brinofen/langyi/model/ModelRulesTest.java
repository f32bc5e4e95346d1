/*
 * Checks small model rules without the server: how CallLogComparator orders call log entries, and
 * what IMessageDetailFactory fills in for text, file and interphone invite messages.
 */
package com.brinofen.langyi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.brinofen.langyi.model.conference.Interphone;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.IMessageDetailFactory;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.model.list.comparator.CallLogComparator;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;

public class ModelRulesTest {

	@Test
	public void callLogIsNewestFirstWithUndatedCallsLast() {
		List<CallsListItem> log = new ArrayList<CallsListItem>();
		// Two entries have no usable date, a null and "x"; only the first three places are
		// checked, so their order at the end is left open.
		for (String date : new String[]{"1000", null, "3000", "x", "2000"}) {
			CallsListItem item = new CallsListItem();
			item.setCallDate(date);
			log.add(item);
		}
		Collections.sort(log, new CallLogComparator());
		List<String> dates = new ArrayList<String>();
		for (CallsListItem item : log) {
			dates.add(item.getCallDate());
		}
		assertEquals(Arrays.asList("3000", "2000", "1000"), dates.subList(0, 3));
	}

	@Test
	public void messageKinds() {
		// Built with a null thread argument, the text message comes back with thread 0 and no file
		// URL.
		IMessageDetail text = IMessageDetailFactory.newReceiveIMTextInstance("m1", null, "g1", "小王", "你好", 5L, "ud");
		assertEquals(1, text.getMessageType());
		assertEquals(0, text.getThreadId());
		assertEquals(1, text.getBox());
		assertNull(text.getFileUrl());

		IMessageDetail voice = IMessageDetailFactory.newReceiveIMInstance("m2", 3, 7L, "g1", "小王", "", 5L, "ud",
				"http://f/a.amr", "/sd/a.amr", "amr", 0);
		assertEquals(3, voice.getMessageType());
		assertEquals(7, voice.getThreadId());
		assertEquals(1, voice.getBox());
		assertEquals("/sd/a.amr", voice.getFileLocalPath());

		// The conference number is the first argument and the contact the second.
		Interphone invite = IMessageDetailFactory.newInviteInterphone(new InterphoneInviteMsg("c9", "80010001", "2024-01-01 10:00:00"));
		assertEquals(1, invite.getType());
		assertEquals("80010001", invite.getContactId());
		assertEquals("c9", invite.getConfNo());
	}
}
