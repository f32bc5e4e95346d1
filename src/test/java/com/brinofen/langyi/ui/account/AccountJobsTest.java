package com.brinofen.langyi.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.ui.LauncherUI;
import com.brinofen.langyi.ui.RegisterCASActivity;
import com.brinofen.langyi.ui.StartCASActivity;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.Global;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void firstStartShowsTheWelcomeChoice() {
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class).setup().get();
		TestSupport.waitFor(() -> true);
		ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof WelcomeSelectView);
	}

	@Test
	public void registerWithTheCodeFromTheService() {
		StartCASActivity start = Robolectric.buildActivity(StartCASActivity.class).setup().get();
		start.findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start.getString(R.string.input_filter), ShadowToast.getTextOfLatestToast());
		((EditText) start.findViewById(R.id.login_mobile_et)).setText("1234");
		start.findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start.getString(R.string.regbymobile_reg_mobile_format_err_msg), ShadowToast.getTextOfLatestToast());

		((EditText) start.findViewById(R.id.login_mobile_et)).setText("13800000001");
		start.findViewById(R.id.login_btn).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegisterCASActivity.class.getName(), next.getComponent().getClassName());
		RegisterCASActivity reg = Robolectric.buildActivity(RegisterCASActivity.class, next).setup().get();
		reg.findViewById(R.id.auth_code_sms).performClick();
		TestSupport.waitFor(() -> StandInServer.getSmsCode("13800000001") != null);
		((EditText) reg.findViewById(R.id.auth_code)).setText(StandInServer.getSmsCode("13800000001"));
		((EditText) reg.findViewById(R.id.regbymobilereg_pass_et)).setText("abc123");
		reg.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(() -> CCPPreferences.getSharedPreferences()
				.getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), false));
		assertEquals(LauncherUI.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000001", Global.clientInfo().getUserid());
	}
}
