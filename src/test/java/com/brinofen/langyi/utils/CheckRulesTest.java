/*
 * Tests mobile-number validation and password storage under Robolectric, so preference saving
 * works off-device. The number test expects exactly eleven digits starting with 1, and expects
 * international forms to pass the flagged check once formatted. The password test expects
 * repeatable encryption and a round trip through the saved preference.
 */
package com.brinofen.langyi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;

@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {

	@Test
	public void mobileNumbers() {
		assertTrue(CheckUtil.checkMDN("13800000000"));
		assertFalse(CheckUtil.checkMDN("1380000000"));
		assertFalse(CheckUtil.checkMDN("138000000001"));
		assertFalse(CheckUtil.checkMDN("23800000000"));
		assertFalse(CheckUtil.checkMDN("138-0000-0000"));
		assertFalse(CheckUtil.checkMDN(null));
		// With the flag set, an eleven-digit number beginning 120 is still rejected.
		assertFalse(CheckUtil.checkMDN("12000000000", true));
		// The number check of a contact (201037) formats the number first.
		assertTrue(CheckUtil.checkMDN(CheckUtil.formatMobileNumber("+86 138-0000-0000"), true));
		assertTrue(CheckUtil.checkMDN(CheckUtil.formatMobileNumber("008613800000000"), true));
	}

	@Test
	public void passwordIsKeptAndRecovered() throws Exception {
		// Before any password is saved, decodePass yields an empty string.
		assertEquals("", GenerateUtils.decodePass());
		// The contact sync check compares two encryptions of the password.
		String kept = GenerateUtils.cryptosPass("abc123");
		assertEquals(kept, GenerateUtils.cryptosPass("abc123"));
		assertNotEquals(kept, GenerateUtils.cryptosPass("abc124"));
		// Changing the password sends the kept one back as the old password; a whole block too.
		for (String pass : new String[] { "abc123", "0123456789abcdef" }) {
			// Null characters are stripped before saving and after decoding, so null padding never
			// affects the comparison.
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
					GenerateUtils.cryptosPass(pass).replace("\0", ""), true);
			assertEquals(pass, GenerateUtils.decodePass().replace("\0", ""));
		}
		// Chinese characters are accepted here, while a '!' makes the check fail.
		assertTrue(GenerateUtils.checkChar("abc密码"));
		assertFalse(GenerateUtils.checkChar("abc123!"));
	}
}
