package com.brinofen.standin.server;

import com.brinofen.phone.core.voice.util.Cryptos;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the app's own HTTP service (accounts, users and photos, groups over REST, contact
 * backup, billing, version, feedback, advert, terms page, enterprise directory), on the JDK's HTTP server at
 * 127.0.0.1, state kept in memory. SMS codes are printed to the log instead of being sent (stands
 * in for the SMS gateway); billing answers unpaid; call-back dialling is not rebuilt. Run from the
 * project root: java -cp target/classes com.brinofen.standin.server.StandInServer [port] [latest version]
 */
public class StandInServer implements HttpHandler {

	/** Same key as Resource.QES_KEY: request bodies are encrypted with it. */
	private static final String QES_KEY = "YOUR_QES_KEY";
	/** Folder of the data files (recharge packages, enterprise directory, terms page). */
	private static final String DATA_DIR = System.getProperty("standin.data", "stubs/com/brinofen/standin/server/");
	private static final String OK = "000000";
	private static final String APP_ID = "standin";
	/** Replies in the xml envelope; all other calls answer json. */
	private static final Set<String> XML_REPLIES = Set.of("UnReg", "ChargeYeeBao", "ChargeAliGetOrder", "ChargeUpompGetOrder", "DownloadContacts");
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	private static final Pattern MEMBER = Pattern.compile("<member>([^<]*)</member>");
	private static final Pattern GROUPINFO = Pattern.compile("<groupinfo>(.*?)</groupinfo>", Pattern.DOTALL);
	private static final Pattern ENTRY = Pattern.compile("<entry(?:\\s[^>]*)?(?<!/)>.*?</entry>", Pattern.DOTALL);

	/** Latest client version, compared by /GetVersion and /ClientAuth. */
	public static String latestVersion = "1.0.0";

	private static HttpServer server;
	private static int port;
	private static int seq;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, String> smsCodes = new HashMap<>();
	private static final Map<String, Group> groups = new LinkedHashMap<>();

	private static class Account {
		String mobile, pwd, voip, voipPwd, sub, token, nick = "", sign = "", photoMd5 = "", backup, company;
		byte[] photo;
		boolean oldNumberVerified;
		double balance;
		/** {begin (epoch s), begin text, callee, cost, duration} */
		List<String[]> bills = new ArrayList<>();
		/** {time, fee, type} */
		List<String[]> charges = new ArrayList<>();
	}

	private static class Group {
		String id, name, owner, declared;
		int type, permission;
		long created;
		Set<String> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>(), asking = new LinkedHashSet<>();
	}

	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private record Reply(String msg, Object body) {
	}

	/** Raw json text inside a built reply. */
	private record J(String s) {
		public String toString() {
			return s;
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) {
			latestVersion = args[1];
		}
		System.out.println("[stand-in] listening on http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/**
	 * Starts the server on 127.0.0.1 (0 = a free port) unless it runs already; returns the bound port.
	 */
	public static synchronized int start(int wanted) throws IOException {
		if (server == null) {
			// Only the loopback address is bound, so unlike a deployed service it cannot be
			// reached from another machine.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 0);
			server.createContext("/", new StandInServer());
			server.start();
			port = server.getAddress().getPort();
			if (!Files.isDirectory(Path.of(DATA_DIR))) {
				System.out.println("[stand-in] data folder " + DATA_DIR + " not found: no packages, no enterprise directory");
			}
		}
		return port;
	}

	/**
	 * Stops the server and forgets everything it held. The stop waits for a request in hand, whose
	 * handler needs this class's lock, so it runs outside the lock.
	 */
	public static void stop() {
		HttpServer running;
		synchronized (StandInServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
		synchronized (StandInServer.class) {
			// Accounts, codes and groups live only in these maps and are dropped here, so nothing
			// survives a stop or a restart of the process.
			accounts.clear();
			smsCodes.clear();
			groups.clear();
		}
	}

	public static synchronized int getPort() {
		return port;
	}

	/** The last SMS code issued for the number, or null. */
	public static synchronized String getSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Test hook only: credits a payment (yuan) to the account, as a paid recharge would. */
	public static synchronized void addCharge(String mobile, double fee, String type) {
		Account a = accounts.get(mobile);
		a.balance += fee;
		a.charges.add(new String[]{now("yyyy-MM-dd HH:mm:ss"), money(fee), type});
	}

	/** Test hook only: records one billed call (begin in ms, duration in seconds, cost in yuan) for /SearchBill. */
	public static synchronized void addBill(String mobile, long begin, String callee, int duration, double cost) {
		accounts.get(mobile).bills.add(new String[]{String.valueOf(begin / 1000),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(begin)), callee, money(cost), String.valueOf(duration)});
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] out;
		synchronized (StandInServer.class) {
			String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
			String cmd = seg[0];
			String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Account a = "photo".equals(cmd) && seg.length > 1 ? accounts.get(seg[1]) : null;
			if ("photo".equals(cmd)) {
				status = a == null || a.photo == null ? 404 : 200;
				out = status == 200 ? a.photo : new byte[0];
				type = "image/png";
			} else if ("advert.png".equals(cmd)) {
				// The advert image is drawn anew on each request as a 480x120 PNG of one flat
				// colour, not a stored picture.
				out = advertImage();
				type = "image/png";
			} else if ("advert".equals(cmd)) {
				// The advert page is one fixed HTML snippet with a heading and a single line, the
				// same for every caller.
				out = "<html><body><h3>充值优惠</h3><p>充值享受赠送话费。</p></body></html>".getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else if ("agreement.html".equals(cmd) && Files.exists(Path.of(DATA_DIR, cmd))) {
				out = Files.readAllBytes(Path.of(DATA_DIR, cmd));
				type = "text/html; charset=UTF-8";
			} else if ("download".equals(cmd)) {
				// The "client package" is only the UTF-8 text "client " followed by the latest
				// version. It is sent with the Android package type but cannot be installed, and
				// GetVersion reports this text's length as the size.
				out = apk();
				type = "application/vnd.android.package-archive";
			} else if (("Group".equals(cmd) || "Member".equals(cmd)) && seg.length > 2) {
				out = answer(true, () -> rest(cmd + "/" + seg[1], seg[2], ex.getRequestURI().getRawQuery(), raw));
			} else if (Set.of("GetAuthSMS", "ClientAuth").contains(cmd) || seg.length > 1) {
				out = answer(XML_REPLIES.contains(cmd), () -> api(cmd, seg.length > 1 ? seg[1] : null, raw));
			} else {
				status = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private interface Call {
		Reply run() throws Exception;
	}

	/** Runs a call and wraps its answer (or failure) in the xml or json envelope. */
	private static byte[] answer(boolean xml, Call call) {
		String code = OK, msg;
		Object body = xml ? "" : o();
		try {
			Reply r = call.run();
			msg = r.msg();
			body = r.body();
		} catch (Fail f) {
			code = f.code;
			msg = f.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			code = "100005";
			msg = "请求格式错误";
		}
		String s = xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><head><statuscode>" + code + "</statuscode><statusmsg>"
				+ x(msg) + "</statusmsg></head><body>" + body + "</body></Response>"
				: o("Response", o("head", o("statuscode", code, "statusmsg", msg), "body", body)).toString();
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The app's own calls: /Name or /Name/{userid}. */
	private static Reply api(String cmd, String uid, String raw) throws Exception {
		String text = decrypt(raw);
		Map<String, Object> b = text.startsWith("{") ? json(text) : fields(text);
		Account a = uid == null ? null : account(uid);
		String base = "http://127.0.0.1:" + port;
		switch (cmd) {
		case "GetAuthSMS": {
			String m = need(b, "mobilenum");
			// The six random digits are never sent by SMS. They are printed to standard output and
			// kept per number for checkCode and the getSmsCode hook, and a later request for the
			// same number replaces the earlier code.
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			smsCodes.put(m, code);
			System.out.println("[stand-in] SMS code for " + m + ": " + code);
			return ok(o("sms_notice_num", m, "type", accounts.containsKey(m) ? "1" : "0"));
		}
		case "ClientAuth": {
			String m = need(b, "mobilenum"), code = s(b, "smsverifycode"), pwd = need(b, "userpasswd");
			a = accounts.get(m);
			if (code != null) {
				checkCode(m, code);
				if (a == null) {
					a = newAccount(m);
				}
				a.pwd = pwd;
			} else if (a == null) {
				throw new Fail("100001", "账号不存在");
			} else if (!pwd.equals(a.pwd)) {
				throw new Fail("100003", "密码错误");
			}
			String[] ua = String.valueOf(s(b, "useragent")).split(";");
			boolean listed = person(m) != null;
			return ok(o("appid", APP_ID, "subaccount", a.sub, "subtoken", a.token, "voipaccount", a.voip, "voippasswd", a.voipPwd,
					"clientpwd", a.voipPwd, "companyInvite", listed && a.company == null ? "1" : "0",
					"companyid", listed ? company()[1] : "", "companyname", listed ? company()[2] : "", "restHttp", base,
					"clientversion", latestVersion, "clientverdesc", "新版本 " + latestVersion,
					"clientupdatetag", updateTag(ua.length > 2 ? ua[2] : ""), "downloadaddr", base + "/download/client.apk"));
		}
		case "VerifyOldNumber":
			checkCode(uid, need(b, "smsverifycode"));
			a.oldNumberVerified = true;
			return new Reply("验证成功", o());
		case "BindNewNumber": {
			String n = need(b, "newnumber");
			if (!a.oldNumberVerified) {
				throw new Fail("100009", "请先验证原手机号");
			}
			if (accounts.containsKey(n)) {
				throw new Fail("100004", "该号码已注册");
			}
			checkCode(n, need(b, "smsverifycode"));
			accounts.remove(uid);
			a.mobile = n;
			a.oldNumberVerified = false;
			accounts.put(n, a);
			return new Reply("绑定成功", o());
		}
		case "UnReg":
			checkCode(uid, need(b, "smsverifycode"));
			accounts.remove(uid);
			for (Group g : new ArrayList<>(groups.values())) {
				if (a.voip.equals(g.owner)) {
					groups.remove(g.id);
				}
				g.members.remove(a.voip);
			}
			return ok("");
		case "UpdatePwd": {
			String auth = need(b, "auth");
			if ("1".equals(s(b, "type"))) {
				if (!auth.equals(a.pwd)) {
					throw new Fail("100003", "密码错误");
				}
			} else {
				checkCode(uid, auth);
			}
			a.pwd = need(b, "new_pwd");
			return new Reply("密码修改成功", o());
		}
		case "GetVOIPUserInfo": {
			List<J> list = new ArrayList<>();
			Object ms = b.get("mobilenum");
			for (Object m : ms instanceof List ? (List<?>) ms : Arrays.asList(ms)) {
				Account u = accounts.get(String.valueOf(m));
				if (u != null) {
					list.add(o("mobilenum", u.mobile, "voipaccount", u.voip, "signature", u.sign, "photourl", photoUrl(u),
							"nickname", u.nick, "urlmd5", u.photoMd5));
				}
			}
			return ok(o("voipinfo", list));
		}
		case "SetUserInfo":
			if (s(b, "photo_content") != null) {
				a.photo = Base64.getMimeDecoder().decode(s(b, "photo_content"));
				a.photoMd5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(a.photo));
			}
			a.nick = s(b, "nickname") == null ? a.nick : s(b, "nickname");
			a.sign = s(b, "signature") == null ? a.sign : s(b, "signature");
			return ok(o());
		case "GetAdvert":
			return ok(o("advurl", base + "/advert", "imgurl", base + "/advert.png"));
		case "CallBack":
			// No call is placed. The request is only logged, and the caller gets the same
			// server-address reply as GetNewIP.
			System.out.println("[stand-in] call-back asked from " + s(b, "from") + " to " + s(b, "to") + " (telephony not rebuilt)");
			// fall through: both answer this server's own address
		case "GetNewIP":
			return ok(o("new_ip", "127.0.0.1:" + port, "rest_ip", "127.0.0.1:" + port, "hide_ip", base));
		case "Charge":
		case "ChargeFlow":
		case "ChargeYeeBao":
			// These three recharge calls answer the card-error reply whatever they are sent, so no
			// recharge through them succeeds. Only the addCharge hook raises a balance.
			throw new Fail("112201", "卡密错误");
		case "ChargeAliGetOrder":
		case "ChargeUpompGetOrder": {
			String[] p = pack(need(b, "packageid"));
			String id = now("yyyyMMddHHmmss") + (++seq), time = now("yyyyMMddHHmmss");
			// The order id is the current time plus the shared counter. The order is only logged:
			// it is never paid, and nothing later credits the account.
			System.out.println("[stand-in] order " + id + " for " + uid + ": " + p[1] + " yuan, unpaid");
			if ("ChargeAliGetOrder".equals(cmd)) {
				String order = "orderid=" + id + "&packageid=" + p[0] + "&amount=" + p[1] + "&subject=充值" + p[1] + "元";
				// This sign is just the Base64 of the order string, not a cryptographic signature.
				return ok("<orderid>" + id + "</orderid><sign>" + Base64.getEncoder().encodeToString(order.getBytes(StandardCharsets.UTF_8)) + "</sign>");
			}
			// This sign is an MD5 of the app id, order id and time with no merchant key mixed in.
			String sign = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((APP_ID + id + time).getBytes(StandardCharsets.UTF_8)));
			return ok("<merchantId>" + APP_ID + "</merchantId><merchantOrderId>" + id + "</merchantOrderId><merchantOrderTime>" + time
					+ "</merchantOrderTime><sign>" + sign + "</sign>");
		}
		case "GetReChargeable": {
			List<J> list = new ArrayList<>();
			for (String[] p : data("packages.txt")) {
				list.add(o("packageId", p[0], "amount", p[1], "realCharge", p[2], "desc", p[3], "isYeePay", p[4]));
			}
			return ok(o("packages", list));
		}
		case "SearchBill": {
			long from = Long.parseLong(need(b, "begin")), to = Long.parseLong(need(b, "end"));
			List<J> list = new ArrayList<>();
			for (String[] r : page(a.bills.stream().filter(r -> Long.parseLong(r[0]) >= from && Long.parseLong(r[0]) <= to).toList(), b)) {
				list.add(o("begin", r[1], "callee", r[2], "cost", r[3], "duration", r[4]));
			}
			return ok(o("bills", list));
		}
		case "SearchCharge": {
			List<J> list = new ArrayList<>();
			for (String[] r : page(a.charges, b)) {
				list.add(o("time", r[0], "fee", r[1], "type", r[2]));
			}
			return ok(o("charges", list));
		}
		case "SearchBalance":
			// The gift balance is always 0.00 and the days left always "0". Only the main balance
			// changes, through addCharge.
			return ok(o("balance", money(a.balance), "gitbalance", money(0), "leftday", "0"));
		case "GetVersion": {
			String cur = String.valueOf(s(b, "version"));
			return ok(o("version", latestVersion, "verdesc", "新版本 " + latestVersion, "tag", updateTag(cur),
					"url", base + "/download/client.apk", "size", String.valueOf(apk().length)));
		}
		case "FeedBack":
			System.out.println("[stand-in] feedback from " + uid + ": " + need(b, "feedback"));
			return ok(o());
		case "DownloadCOMAddBook": {
			List<J> dept = new ArrayList<>(), people = new ArrayList<>();
			for (String[] r : data("enterprise.txt")) {
				if ("D".equals(r[0])) {
					dept.add(o("department_id", Integer.valueOf(r[1]), "parent_dept", r[2].isEmpty() ? null : Integer.valueOf(r[2]), "department_name", r[3]));
				} else if ("P".equals(r[0])) {
					Account u = accounts.get(r[5]);
					people.add(o("person_id", Long.valueOf(r[1]), "name", r[2], "place", r[3], "department_id", Integer.valueOf(r[4]),
							"mobilenum", r[5], "extension_number", nul(r[6]), "mail", nul(r[7]), "qq", nul(r[8]),
							"photourl", u == null ? null : nul(photoUrl(u)), "signature", u == null ? null : u.sign,
							"urlmd5", u == null ? null : u.photoMd5, "voipaccount", u == null ? "" : u.voip));
				}
			}
			Path file = Path.of(DATA_DIR, "enterprise.txt");
			return ok(o("updatetime", String.valueOf(Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0), "dept", dept, "person", people));
		}
		case "GetComStatus": {
			boolean listed = person(uid) != null;
			return ok(o("invitetype", listed && a.company == null ? "1" : "0", "companyid", listed ? company()[1] : "",
					"companyname", listed ? company()[2] : "", "accountsid", a.sub, "appid", APP_ID));
		}
		case "ConfirmInvit":
			if (person(uid) == null || !company()[1].equals(s(b, "companyid"))) {
				throw new Fail("100013", "企业不存在");
			}
			a.company = need(b, "type");
			return ok(o());
		case "BackupContacts":
			a.backup = raw;
			return ok(o());
		case "DownloadContacts": {
			String up = a.backup == null ? "" : a.backup;
			StringBuilder gs = new StringBuilder(), cs = new StringBuilder();
			Matcher m = GROUPINFO.matcher(up);
			while (m.find()) {
				gs.append(m.group(1).trim());
			}
			int n = 0;
			for (m = ENTRY.matcher(GROUPINFO.matcher(up).replaceAll("")); m.find(); n++) {
				cs.append(m.group());
			}
			return ok("<groupinfo>" + gs + "</groupinfo><contactinfoList><contactinfo><allnum>" + n + "</allnum><startno>1</startno><endno>"
					+ n + "</endno>" + cs + "</contactinfo></contactinfoList>");
		}
		default:
			throw new Fail("100005", "请求格式错误");
		}
	}

	/** The group calls: /Group/{op}/{subaccount}?ts=..&sig=md5(subaccount+subtoken+ts), plain xml body. */
	private static Reply rest(String op, String sub, String query, String raw) throws Exception {
		Account me = accounts.values().stream().filter(a -> a.sub.equals(sub)).findFirst().orElseThrow(() -> new Fail("100001", "账号不存在"));
		Map<String, String> q = new HashMap<>();
		for (String kv : String.valueOf(query).split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		String sig = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((sub + me.token + q.get("ts")).getBytes(StandardCharsets.UTF_8)));
		if (!sig.equalsIgnoreCase(q.get("sig"))) {
			throw new Fail("100010", "签名错误");
		}
		String text = decrypt(raw);
		Map<String, Object> b = fields(text);
		List<String> members = new ArrayList<>();
		for (Matcher m = MEMBER.matcher(text); m.find(); ) {
			Account u = accounts.values().stream().filter(a -> a.voip.equals(m.group(1)) || a.mobile.equals(m.group(1))).findFirst()
					.orElseThrow(() -> new Fail("100011", "用户不存在"));
			members.add(u.voip);
		}
		if ("Group/CreateGroup".equals(op)) {
			Group g = new Group();
			g.id = "g" + (80000 + ++seq);
			g.name = need(b, "name");
			g.declared = s(b, "declared") == null ? "" : s(b, "declared");
			g.type = Integer.parseInt(need(b, "type"));
			g.permission = Integer.parseInt(need(b, "permission"));
			g.owner = me.voip;
			g.created = System.currentTimeMillis();
			g.members.add(me.voip);
			groups.put(g.id, g);
			return ok("<groupId>" + g.id + "</groupId>");
		}
		if ("Member/QueryGroup".equals(op) || "Group/GetPublicGroups".equals(op)) {
			String asker = b.get("asker") == null ? me.voip : s(b, "asker");
			String since = s(b, "lastUpdateTime");
			StringBuilder sb = new StringBuilder();
			for (Group g : groups.values()) {
				boolean mine = g.members.contains(asker);
				boolean open = g.permission != 2 && (since == null || !since.matches("\\d+") || g.created > Long.parseLong(since));
				if ("Member/QueryGroup".equals(op) ? mine : open) {
					sb.append("<group>").append(groupXml(g)).append("</group>");
				}
			}
			return ok(sb.toString());
		}
		Group g = groups.get(need(b, "groupId"));
		if (g == null) {
			throw new Fail("100006", "群组不存在");
		}
		boolean owner = me.voip.equals(g.owner), member = g.members.contains(me.voip);
		switch (op) {
		case "Group/QueryGroupDetail":
			return ok(groupXml(g));
		case "Member/QueryMember": {
			StringBuilder sb = new StringBuilder();
			for (String v : g.members) {
				Account u = accounts.values().stream().filter(a -> a.voip.equals(v)).findFirst().orElse(null);
				sb.append("<member><voipAccount>").append(v).append("</voipAccount><displayName>")
						.append(x(u == null ? v : u.nick.isEmpty() ? u.mobile : u.nick)).append("</displayName><tel>")
						.append(u == null ? "" : u.mobile).append("</tel></member>");
			}
			return ok(sb.toString());
		}
		case "Group/JoinGroup":
			if (g.permission == 2) {
				throw new Fail("100008", "该群组不允许申请加入");
			}
			(g.permission == 0 ? g.members : g.asking).add(me.voip);
			return ok("");
		case "Member/InviteGroup":
			if (!g.invited.remove(me.voip)) {
				throw new Fail("100007", "没有权限");
			}
			if ("0".equals(s(b, "confirm"))) {
				g.members.add(me.voip);
			}
			return ok("");
		case "Group/LogoutGroup":
			if (!member || owner) {
				throw new Fail("100007", "没有权限");
			}
			g.members.remove(me.voip);
			return ok("");
		case "Group/ModifyGroup":
			if (!member) {
				throw new Fail("100007", "没有权限");
			}
			g.name = s(b, "name") == null ? g.name : s(b, "name");
			g.declared = s(b, "declared") == null ? g.declared : s(b, "declared");
			g.permission = s(b, "permission") == null ? g.permission : Integer.parseInt(s(b, "permission"));
			return ok("");
		default:
			break;
		}
		if (!owner) {
			throw new Fail("100007", "没有权限");
		}
		switch (op) {
		case "Group/DeleteGroup":
			groups.remove(g.id);
			return ok("");
		case "Group/InviteJoinGroup":
			// confirm "1": added at once; otherwise each invitee answers with Member/InviteGroup
			(("1".equals(s(b, "confirm"))) ? g.members : g.invited).addAll(members);
			return ok("");
		case "Member/AskJoin": {
			String asker = need(b, "asker");
			if (!g.asking.remove(asker)) {
				throw new Fail("100011", "用户不存在");
			}
			if ("0".equals(s(b, "confirm"))) {
				g.members.add(asker);
			}
			return ok("");
		}
		case "Group/DeleteGroupMember":
			members.remove(g.owner);
			g.members.removeAll(members);
			return ok("");
		default:
			throw new Fail("100005", "请求格式错误");
		}
	}

	private static String groupXml(Group g) {
		return "<groupId>" + g.id + "</groupId><name>" + x(g.name) + "</name><owner>" + g.owner + "</owner><declared>" + x(g.declared)
				+ "</declared><permission>" + g.permission + "</permission><type>" + g.type + "</type><count>" + g.members.size()
				+ "</count><createdDate>" + g.created + "</createdDate>";
	}

	private static Account newAccount(String mobile) {
		Account a = new Account();
		a.mobile = mobile;
		a.voip = "8001" + String.format("%07d", ++seq);
		a.voipPwd = hex(4);
		a.sub = hex(16);
		a.token = hex(16);
		accounts.put(mobile, a);
		return a;
	}

	private static Account account(String uid) {
		Account a = accounts.get(uid);
		if (a == null) {
			throw new Fail("100001", "账号不存在");
		}
		return a;
	}

	private static void checkCode(String mobile, String code) {
		if (code == null || !code.equals(smsCodes.get(mobile))) {
			throw new Fail("100002", "验证码错误");
		}
	}

	/** "1" when the latest version is newer than cur. */
	private static String updateTag(String cur) {
		String[] l = latestVersion.split("\\."), c = cur.split("\\.");
		for (int i = 0; i < l.length; i++) {
			int d = Integer.parseInt(l[i]) - (i < c.length && c[i].matches("\\d+") ? Integer.parseInt(c[i]) : 0);
			if (d != 0) {
				return d > 0 ? "1" : "0";
			}
		}
		return "0";
	}

	private static String photoUrl(Account u) {
		return u.photo == null ? "" : "http://127.0.0.1:" + port + "/photo/" + u.mobile;
	}

	/** The company line "C|id|name" of the directory. */
	private static String[] company() throws IOException {
		return data("enterprise.txt").stream().filter(r -> "C".equals(r[0])).findFirst().orElseThrow();
	}

	/** The directory line of the number, or null. */
	private static String[] person(String mobile) throws IOException {
		return data("enterprise.txt").stream().filter(r -> "P".equals(r[0]) && r[5].equals(mobile)).findFirst().orElse(null);
	}

	private static String[] pack(String id) throws IOException {
		return data("packages.txt").stream().filter(p -> p[0].equals(id)).findFirst().orElseThrow(() -> new Fail("100012", "充值套餐不存在"));
	}

	/** Rows of a data file: '|' separated, '#' lines skipped. */
	private static List<String[]> data(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		Path file = Path.of(DATA_DIR, name);
		for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	/** Rows idx_begin..idx_end (inclusive) of the list. */
	private static List<String[]> page(List<String[]> rows, Map<String, Object> b) {
		int from = Math.min(Integer.parseInt(need(b, "idx_begin")), rows.size());
		return rows.subList(from, Math.max(from, Math.min(Integer.parseInt(need(b, "idx_end")) + 1, rows.size())));
	}

	private static byte[] advertImage() throws IOException {
		BufferedImage img = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[480 * 120];
		Arrays.fill(px, 0xFE7E2C);
		img.setRGB(0, 0, 480, 120, px, 0, 480);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update file offered for download. */
	private static byte[] apk() {
		return ("client " + latestVersion).getBytes(StandardCharsets.UTF_8);
	}

	/** Encrypted bodies are decrypted; plain ones (REST, contact upload) are kept. */
	private static String decrypt(String raw) {
		if (raw.startsWith("{") || raw.startsWith("<")) {
			return raw;
		}
		try {
			return Cryptos.fromBase64QES(QES_KEY, raw).trim();
		} catch (Exception e) {
			return raw;
		}
	}

	/** Head and body fields of a json request envelope, in one map. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(String text) {
		Map<String, Object> req = (Map<String, Object>) ((Map<String, Object>) new Json(text).read()).get("Request");
		Map<String, Object> all = new HashMap<>();
		for (String part : new String[]{"head", "body"}) {
			if (req.get(part) instanceof Map) {
				all.putAll((Map<String, Object>) req.get(part));
			}
		}
		return all;
	}

	/** Text-only elements of an xml request. */
	private static Map<String, Object> fields(String text) {
		Map<String, Object> all = new HashMap<>();
		for (Matcher m = FIELD.matcher(text); m.find(); ) {
			all.put(m.group(1), m.group(2));
		}
		return all;
	}

	private static String s(Map<String, Object> b, String k) {
		return b.get(k) == null ? null : b.get(k).toString();
	}

	private static String need(Map<String, Object> b, String k) {
		String v = s(b, k);
		if (v == null || v.isEmpty()) {
			throw new Fail("100005", "请求格式错误");
		}
		return v;
	}

	private static Reply ok(Object body) {
		return new Reply("成功", body);
	}

	private static String nul(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", yuan);
	}

	/** Json object from key/value pairs: text quoted, numbers and J raw, lists as arrays. */
	private static J o(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < kv.length; i += 2) {
			j.add(v(kv[i]) + ":" + v(kv[i + 1]));
		}
		return new J(j.toString());
	}

	private static String v(Object v) {
		if (v == null || v instanceof J || v instanceof Number) {
			return String.valueOf(v);
		}
		if (v instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			((List<?>) v).forEach(e -> j.add(v(e)));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	private static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Small json reader for the request envelopes: objects, arrays, strings, other values as text. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object read() {
			char c = ws();
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				for (i++; ws() != (c == '{' ? '}' : ']'); ) {
					if (c == '{') {
						String k = (String) read();
						ws();
						i++;
						map.put(k, read());
					} else {
						list.add(read());
					}
					if (ws() == ',') {
						i++;
					}
				}
				i++;
				return c == '{' ? map : list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
						} else if ("nrtbf".indexOf(c) >= 0) {
							c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
						}
					}
				}
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String t = s.substring(st, i);
			return "null".equals(t) ? null : t;
		}

		private char ws() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}
	}
}
