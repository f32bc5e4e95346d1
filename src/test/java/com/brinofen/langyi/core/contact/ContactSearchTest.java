/*
 * Checks how ContactsManager sorts and searches the contacts read from a fake address book: text
 * search by name, pinyin and number, and dial-pad search by key digits, with the highlight ranges
 * each match reports. setUp fills the address book the lifecycle rule installed and reads the list
 * once; every search in a test runs over that list. The last test checks that ContactsCache
 * rereads the book on each load.
 */
package com.brinofen.langyi.core.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brinofen.langyi.PhoneProviders;
import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.model.contact.NameHighLight;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.model.list.SimpleContactHighLight;

/**
 * Name and dial-pad search over the contacts read from the phone's address book.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

	/**
	 * Shared by all searches in a test; dialSearch writes its highlights onto these objects, so a
	 * later search overwrites what an earlier one left.
	 */
	private List<SimpleContact> contacts;

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Before
	public void setUp() throws Exception {
		// The numbers carry dashes, spaces and parentheses so matching must look past separators;
		// contact 5 has a name with no letters.
		PhoneProviders.add(1, "张三", "138-0013-8000");
		PhoneProviders.add(2, "李四", "13912345678", "020 8888 9999");
		PhoneProviders.add(3, "Tom Lee", "(010) 6655 7788");
		PhoneProviders.add(4, "王小明", "15000001111");
		PhoneProviders.add(5, "123", "10086");
		contacts = ContactsManager.getInstance().getSimpleContactList(true);
	}

	@Test
	public void listIsSortedByPinyinWithOthersLast() {
		// The names sort as li, tom, wang, zhang by their pinyin; the all-digit name falls to the
		// end.
		assertEquals("[李四, Tom Lee, 王小明, 张三, 123]", names(contacts));
		assertEquals("Wang Xiao Ming", contacts.get(2).getQpNameStr());
		assertEquals("020 8888 9999", contacts.get(0).getPhoneList().get(1).getPhoneNum());
	}

	@Test
	public void nameSearchByNamePinyinAndNumber() {
		ArrayList<SimpleContactHighLight> hl = new ArrayList<SimpleContactHighLight>();
		assertEquals("[张三]", names(ContactsManager.getInstance().contactsSearch(contacts, "三", hl)));
		// A match in the name itself gives a begin and end into the name: 三 is character 1, so
		// 1-2.
		assertEquals("1-2", hl.get(0).getNameBegin() + "-" + hl.get(0).getNameEnd());
		assertEquals("[Tom Lee]", search("tom", hl));
		assertEquals("0-3 []", hl.get(0).getNameBegin() + "-" + hl.get(0).getNameEnd() + " " + ranges(hl.get(0).getNamehlList()));
		// Initials, full and mixed pinyin, also from a later word of the name.
		assertEquals("[张三]", search("zs", hl));
		// Pinyin ranges index the spaced string "Zhang San": z is 0-1, s is 6-7, and nameEnd stays
		// -1 since no character of the name matched directly.
		assertEquals("[0-1, 6-7] -1", ranges(hl.get(0).getNamehlList()) + " " + hl.get(0).getNameEnd());
		assertEquals("[张三]", search("ZhangSan", hl));
		assertEquals("[0-5, 6-9]", ranges(hl.get(0).getNamehlList()));
		assertEquals("[张三]", search("zhangs", hl));
		assertEquals("[0-5, 6-7]", ranges(hl.get(0).getNamehlList()));
		assertEquals("[王小明]", search("xm", hl));
		// In "Wang Xiao Ming", X sits at 5 and M at 10.
		assertEquals("[5-6, 10-11]", ranges(hl.get(0).getNamehlList()));
		// Numbers match without their separators; the range indexes the number as stored.
		assertEquals("[张三]", search("0013", hl));
		// In "138-0013-8000" the digits 0013 sit at 4 to 7 after the first dash, so the end 8 is
		// exclusive; in "(010) 6655 7788" they start after ") " at 6; 8888 is in the second
		// number, index 1.
		assertEquals("0 4-8", phone(hl.get(0)));
		assertEquals("[Tom Lee]", search("6655", hl));
		assertEquals("0 6-10", phone(hl.get(0)));
		assertEquals("[李四]", search("8888", hl));
		assertEquals("1 4-8", phone(hl.get(0)));
		assertEquals("[]", search("zx", hl));
		assertTrue(hl.isEmpty());
	}

	@Test
	public void dialSearchByKeysOfPinyinAndNumber() {
		ContactsManager m = ContactsManager.getInstance();
		List<SimpleContact> r = m.dialSearch(contacts, "1380013");
		assertEquals("[张三]", names(r));
		// "1380013" spans "138-0013", eight characters including the dash.
		assertEquals("[] 0 0-8", ranges(r.get(0).getNamehlList()) + " " + r.get(0).getPhoneIndex() + " "
				+ r.get(0).getPhoneBegin() + "-" + r.get(0).getPhoneEnd());
		// z=9 s=7: the initials; the same contact no longer carries the number range.
		r = m.dialSearch(contacts, "97");
		assertEquals("[张三]", names(r));
		assertEquals("[0-1, 6-7] -1 -1", ranges(r.get(0).getNamehlList()) + " " + r.get(0).getPhoneEnd()
				+ " " + r.get(0).getNameEnd());
		// 94264726 spells zhangsan on the keypad, 726 just san.
		assertEquals("[0-5, 6-9]", ranges(m.dialSearch(contacts, "94264726").get(0).getNamehlList()));
		assertEquals("[6-9]", ranges(m.dialSearch(contacts, "726").get(0).getNamehlList()));
		// L=5 I=4; T=8 O=6, or a number holding the digits.
		assertEquals("[李四]", names(m.dialSearch(contacts, "54")));
		// 86 finds Tom by its first two letters and 123 through its number 10086.
		assertEquals("[Tom Lee, 123]", names(m.dialSearch(contacts, "86")));
	}

	/** The contact cache reads the address book again on each load, also with no stop between. */
	@Test
	public void cacheLoadsAgain() {
		ContactsCache cache = ContactsCache.getInstance();
		Object before = cache.getContacts();
		cache.load();
		// The list must be a new object, not the one held before load.
		TestSupport.waitFor(() -> cache.getContacts() != before && cache.getContacts().size() == 5);
		PhoneProviders.add(6, "赵六", "13700001111");
		cache.load();
		TestSupport.waitFor(() -> cache.getContacts().size() == 6);
	}

	private String search(String key, ArrayList<SimpleContactHighLight> hl) {
		// Cleared because contactsSearch adds to the list; each result must come with exactly one
		// highlight.
		hl.clear();
		List<SimpleContact> r = ContactsManager.getInstance().contactsSearch(contacts, key, hl);
		assertEquals(r.size(), hl.size());
		return names(r);
	}

	private static String phone(SimpleContactHighLight h) {
		return h.getPhoneIndex() + " " + h.getPhoneBegin() + "-" + h.getPhoneEnd();
	}

	private static String ranges(List<NameHighLight> list) {
		List<String> s = new ArrayList<String>();
		for (NameHighLight h : list) {
			s.add(h.begin + "-" + h.end);
		}
		return s.toString();
	}

	private static String names(List<SimpleContact> list) {
		List<String> s = new ArrayList<String>();
		for (SimpleContact c : list) {
			s.add(c.getName());
		}
		return s.toString();
	}
}
