package com.brinofen.langyi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brinofen.langyi.TestSupport;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.parser.ContactParserImpl;
import com.brinofen.langyi.core.parser.json.JSONParserImpl;
import com.brinofen.langyi.model.AuthCode;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.backup.DownloadPacket;
import com.brinofen.langyi.model.enterprise.EnterpriseBook;
import com.brinofen.langyi.ui.account.LoginUI;
import com.brinofen.langyi.ui.base.CCPFormInputView;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.rtmx.R;
import com.brinofen.standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

	private String server;

	@Rule
	public final ExternalResource lifecycle = TestSupport.lifecycle();

	@Before
	public void setUp() {
		server = GlobalConstance.HTTP_ADDRESS;
	}

	/** Keeps what the pipeline hands back, as the worker thread gives it. */
	private static class Recorder implements UICallback {
		/**
		 * Volatile because the callbacks run on a thread other than the test's, which polls done()
		 * from waitFor.
		 */
		volatile Document doc;
		volatile Exception error;
		volatile String code;
		volatile int shown, closed;

		public void onProcess(Document d) {
			// code is written before doc, so once done() sees doc the code is visible as well.
			code = d.getRespCode();
			doc = d;
		}

		public void onError(String requestKey, Exception e) {
			error = e;
		}

		public void showConnectionProgress(int style, String label) {
			shown++;
		}

		public void closeConnectionProgress() {
			closed++;
		}

		public void notifyProgress(String label, int percent) {
		}

		boolean done() {
			return doc != null || error != null;
		}
	}

	@Test
	public void requestRunsThroughThePipelineToOnProcess() {
		Recorder rec = new Recorder();
		ContactService.getInstance().doRegister(rec, "13800005001", 0);
		TestSupport.waitFor(rec::done);
		assertNull(rec.error);
		assertEquals("000000", rec.code);
		assertEquals("101010", rec.doc.getRequestKey());
		assertEquals(0, ((AuthCode) rec.doc).getType());
		assertNotNull(StandInServer.getSmsCode("13800005001"));
		// The request must have shown a progress indicator and closed it again, at least once
		// each.
		assertTrue(rec.shown > 0 && rec.closed > 0);
	}

	@Test
	public void serverCodeReachesTheScreenAsItsText() {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		((CCPFormInputView) login.findViewById(R.id.login_account_auto)).getFormInputEditView().setText("13800005009");
		((CCPFormInputView) login.findViewById(R.id.login_password_et)).getFormInputEditView().setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitForToast("账号不存在");
	}

	private static InputStream in(String reply) {
		return new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
	}

	/** The json reply to the key with the body, as the pipeline hands it to the parser. */
	private static Document json(String key, String body) throws Exception {
		// Wraps the body in the Response envelope with a success head; the Resource built from the
		// key picks the model the parser returns.
		return new JSONParserImpl().doParser(new Resource(key), in("{\"Response\":{\"head\":{\"statuscode\":\"000000\"},\"body\":" + body + "}}"));
	}

	/** Replies are parsed by their key alone, and reply fields the parsers don't take are passed over. */
	@Test
	public void repliesWithOtherFieldsParse() throws Exception {
		// The contactinfo element carries startno and endno besides allnum; the parse must still
		// succeed and read allnum as 2.
		DownloadPacket page = (DownloadPacket) new ContactParserImpl().doParser("201032", false, in("<Response><head><statuscode>000000</statuscode>"
				+ "</head><body><contactinfoList><contactinfo><allnum>2</allnum><startno>1</startno><endno>2</endno>"
				+ "</contactinfo></contactinfoList></body></Response>"));
		assertEquals(2, page.getAllnum());
		assertEquals("000000", json("201032", "{\"allnum\":\"2\"}").getRespCode());
		ContactState states = (ContactState) json("101016",
				"{\"count\":\"1\",\"voipinfo\":[{\"mobilenum\":\"13900001111\",\"voipaccount\":\"v1\"}]}");
		assertEquals("v1", states.getEntryList().get(0).getSipaccount());
		// person and parent_dept are null, and updatetime is the string "5" that must come back as
		// the number 5.
		EnterpriseBook book = (EnterpriseBook) json("101031", "{\"company\":\"c\",\"person\":null,"
				+ "\"dept\":[{\"department_id\":1,\"parent_dept\":null,\"department_name\":\"d\"}],\"updatetime\":\"5\"}");
		assertEquals(5, book.getUpdateTime());
		assertEquals(1, book.getDataList().size());
	}

	/** Asks for a registration code and waits for the reply. */
	private static Recorder register() {
		Recorder rec = new Recorder();
		ContactService.getInstance().doRegister(rec, "13800005002", 0);
		TestSupport.waitFor(rec::done);
		return rec;
	}

	/** A packet with a head and no body is still JSON. */
	@Test
	public void packetWithAHeadOnlyIsJson() throws Exception {
		// The two trailing nulls leave the packet without a body; the head field must still be
		// readable under Request.head.
		JSONObject packet = new JSONObject(ProtocolUtil.buildJSONPacketBody(new String[] { "useragent" }, new Object[] { "Android" }, null, null));
		assertEquals("Android", packet.getJSONObject("Request").getJSONObject("head").getString("useragent"));
	}

	/** An LTE connection whose APN has a name of its own, or none, is online. */
	@Test
	public void lteWithAnApnOfItsOwnIsConnected() {
		Context app = RuntimeEnvironment.getApplication();
		// Each round installs a fresh LTE NetworkInfo and runs initNetwork again before asking
		// isConnected, so the null case does not lean on the named one.
		for (String apn : new String[] { "ctlte", null }) {
			NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
					TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
			lte.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
			lte.setExtraInfo(apn);
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
			ProtocolUtil.initNetwork(app);
			assertTrue(apn, ProtocolUtil.isConnected());
		}
	}

	@Test
	public void ioFailureSwitchesToHideIp() throws Exception {
		int closed;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so requests to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String dead = "http://127.0.0.1:" + closed;
		// The switch asks the new address for the signed-in user.
		TestSupport.signUp("13800005003");
		try {
			CCPPreferences.getSharedPreferences().edit().putString("app_ip", dead).commit();
			GlobalConstance.HTTP_ADDRESS = dead;
			Recorder rec = register();
			assertTrue(String.valueOf(rec.error), rec.error instanceof HandlerException);
			assertEquals(server, GlobalConstance.HTTP_ADDRESS);
			// The new address is asked of the server behind hide_ip and kept as app_ip.
			TestSupport.waitFor(() -> server.equals(CCPPreferences.getSharedPreferences().getString("app_ip", null)));
			assertEquals("000000", register().code);
			// With hide_ip the failing address too, there is nothing to switch to: still an error.
			CCPPreferences.getSharedPreferences().edit().putString("hide_ip", dead).commit();
			GlobalConstance.HTTP_ADDRESS = dead;
			Recorder none = register();
			assertTrue(String.valueOf(none.error), none.error instanceof HandlerException);
		} finally {
			TestSupport.startServer();
		}
	}
}
