/*
 * Reads the groups and all contacts from ContactsManager and turns them into XML text packets: one
 * <groupinfo> packet first, then one packet per PACKET_SIZE contacts. The loop checks the
 * resource's cancel flag before each contact. Text and attributes go through htmlEncode, so quotes
 * and angle brackets in names or numbers cannot break the markup.
 */
package com.brinofen.langyi.core.tools;

import android.text.TextUtils;
import android.util.Base64;

import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.model.backup.UploadPacket;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Email;
import com.brinofen.langyi.model.contact.Group;
import com.brinofen.langyi.model.contact.GroupMemberShip;
import com.brinofen.langyi.model.contact.IM;
import com.brinofen.langyi.model.contact.Phone;

import java.util.LinkedList;
import java.util.List;

/**
 * Splits the local address book into backup packets. The first packet is the
 * &lt;groupinfo&gt; block, the others hold up to PACKET_SIZE contact &lt;entry&gt; elements, in the
 * element names of the cloud restore reply (201032), so the server can hand them back as they are.
 */
public class SplitPacket {

	public static final int PACKET_SIZE = 100;

	public static LinkedList<UploadPacket> getSingleSplitPacket(Resource res) throws SplitPackException {
		List<Group> groups;
		List<Contact> contacts;
		try {
			groups = ContactsManager.getInstance().getGroupList();
			contacts = ContactsManager.getInstance().getContactsList(true);
		} catch (Exception e) {
			// Wraps a read failure of either list, so callers see only SplitPackException.
			throw new SplitPackException(e);
		}
		LinkedList<UploadPacket> packets = new LinkedList<UploadPacket>();
		StringBuilder xml = new StringBuilder("<groupinfo>");
		for (Group g : groups) {
			xml.append("<entry id=\"").append(escape(g.getCgid())).append("\" name=\"")
					.append(escape(g.getTitle())).append("\"/>");
		}
		packets.add(new UploadPacket(xml.append("</groupinfo>").toString()));
		xml.setLength(0);
		int count = 0;
		// A cancel stops reading contacts, and the packets completed so far are returned.
		for (int i = 0; i < contacts.size() && !res.isCancelled(); i++) {
			appendContact(xml, contacts.get(i));
			// Flushes on every 100th contact and on the last one: 250 contacts give packets of
			// 100, 100 and 50 after the group packet. With no contacts, only the group packet is
			// returned.
			if (++count == PACKET_SIZE || i == contacts.size() - 1) {
				packets.add(new UploadPacket(xml.toString()));
				xml.setLength(0);
				count = 0;
			}
		}
		return packets;
	}

	private static void appendContact(StringBuilder xml, Contact c) {
		xml.append("<entry id=\"").append(c.getId()).append("\"><dname>")
				.append(escape(c.getDisplayName())).append("</dname>");
		for (Phone p : c.getPhoneList()) {
			xml.append("<tel type=\"").append(p.getType()).append("\">").append(escape(p.getPhoneNum())).append("</tel>");
		}
		for (Email e : c.getEmailList()) {
			xml.append("<email type=\"").append(e.getType()).append("\">").append(escape(e.getAddress())).append("</email>");
		}
		for (IM im : c.getImAddressesList()) {
			xml.append("<im type=\"").append(im.getType()).append("\">").append(escape(im.getImCode())).append("</im>");
		}
		if (!c.getGroupMemberShipList().isEmpty()) {
			StringBuilder ids = new StringBuilder();
			for (GroupMemberShip m : c.getGroupMemberShipList()) {
				// Joins group ids with commas, such as "3,7".
				ids.append(ids.length() > 0 ? "," : "").append(m.getGroupId());
			}
			xml.append("<group>").append(escape(ids.toString())).append("</group>");
		}
		if (c.getIcon() != null) {
			// Puts photo bytes in as one-line Base64, so no line breaks enter the element.
			xml.append("<photo>").append(Base64.encodeToString(c.getIcon(), Base64.NO_WRAP)).append("</photo>");
		}
		xml.append("</entry>");
	}

	private static String escape(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
}
