/*
 * Acts as the process-wide Application object. onCreate records the singleton and hands it to
 * CCPAppManager, then sets up logging, icon resource ids, the stored login, a MIME property table
 * and networking, in that order. Other code reaches it through getInstance and uses it as a shared
 * store: a soft-reference bitmap cache keyed by icon name, an in-memory object map, a static map
 * of Document entries, and a separate SharedPreferences file for string settings. It also wraps
 * device queries over TelephonyManager and Build. Voice setup is gated on Global.IsActive, which
 * initClientAuthInfo sets from the database and clientAccountLogout clears.
 */
package com.brinofen.langyi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.CoreServiceListener;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.structure.ArrayLists;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <p>Title: 应用入口</p>
 * <p>Description: 应用程序入口类</p>
 */
public final class CASApplication extends Application {
	
	/**
	 * Created lazily by initVoipHelper; isSdkInited treats a non-null value as proof the SDK is
	 * set up.
	 */
	private RLVoiceHelper rlVoiceHelper;
	
	private CoreServiceListener mCoreServiceListener;
	
	/**
	 * Assigned first thing in onCreate, so getInstance returns null until the platform has created
	 * the application.
	 */
	private static CASApplication instance;
	
	public static boolean isLogout = false;
	
	/**
	 * Static, so it outlives this object; onCreate creates it only when it is still null and never
	 * replaces an existing list.
	 */
	public static ArrayList<String> interphoneIds = null;
	
	private TelephonyManager mTelephonyManager;
	
	private ClientAuthInfo clientAuthInfo;
	
	/**
	 * Holds soft references, so an entry can remain in the map after the garbage collector has
	 * cleared its bitmap; getBitmapByCache decodes the bitmap again in that case.
	 */
	private final HashMap<String, SoftReference<Bitmap>> iconsCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Maps drawable field names starting with "icon_" to resource ids; initIcons fills it once and
	 * getBitmapByCache reads it.
	 */
	private final HashMap<String, Integer> iconKeyValue = new HashMap<String, Integer>();
	
	/**
	 * Default screen size of 480 x 800 until setWidth and setHeight are called.
	 */
	private int width = 480;
	
	private int height = 800;
	
	private boolean forceLogout = false;
	
	private HashMap<String, Object> dataMap = new HashMap<String, Object>();
	
	/**
	 * Static and public, so every holder of the class shares this one map, with or without the
	 * accessors below.
	 */
	public static HashMap<String, Document> rMediaMsgList = new HashMap<String, Document>();
	
	private Properties properties;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before CCPAppManager.setContext and the init calls, since any of them may call
		// getInstance.
		instance = this;
		CCPAppManager.setContext(instance);
		initAsyncTask();// 初始化公共AsyncTask类
		initApps();
		initIcons();
		// Only a non-empty stored mobile number triggers loading the saved login, so on a first
		// launch Global.IsActive is not set here.
		String phoneNum = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
		//直接登录 初始化ClientAuthInfo
		if (!TextUtils.isEmpty(phoneNum)) {
			initClientAuthInfo();
		}
		initProperties();// 加载配置文件
		initNetwork();
		if(interphoneIds == null){
			interphoneIds = new ArrayList<String>();
		}
	}
	
	
	/**
	 * Executing an empty task from onCreate makes the first use of AsyncTask, and so its class
	 * initialization, happen on the main thread.
	 */
	private void initAsyncTask() {
		/*
		 * 在主线程中先执行一次空的AsyncTask
		 */
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... nothing) {
				return null;
			}

		}.execute();
	}
	
	public boolean getAutoAcceptCall() {
		return CCPPreferences.getSharedPreferences().getBoolean("settings_auto_acceptcall", false);
	}
	
	private void initApps() {
		LogUtil.v("Application started.");
		// getLoggingSwitch reads the LOGGING manifest meta-data, so logging is on only when that
		// flag is true.
		Log4Util.init(getLoggingSwitch());
	}

	/**
	 * 初始化数据库manager
	 */
	public void initSQLiteManager() {
		SQLiteManager.getInstance();
	}

	/**
	 * Reuses the existing Properties object on a repeat call, so keys loaded from the raw mimetype
	 * resource are added to what is already there. Any failure is only printed, leaving the table
	 * empty and making getProperties return null.
	 */
	private void initProperties() {
		if (properties == null) {
			properties = new Properties();
		}
		try {
			InputStream in = getResources().openRawResource(R.raw.mimetype);
			try {
				properties.load(in);
			} finally {
				// The finally block closes the stream even when load throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initClientAuthInfo(){
		//直接从数据库中获取
		setClientAuthInfo(SQLiteManager.getInstance().queryClientAuthInfo());
		
		// A stored record without a user id counts as not registered, the same as no record at
		// all.
		if(getClientAuthInfo() == null || getClientAuthInfo().getUserid() == null) {
			Global.IsActive = false;
			LogUtil.e("[CASApplication] user is not register yet.");
		} else {
			Global.IsActive = true;
			LogUtil.e("[CASApplication] userid: " + clientAuthInfo.getUserid());
		}
		
	}
	
	private void initIcons(){
		Field[] fields = R.drawable.class.getDeclaredFields();
		if (fields != null) {
			LogUtil.d("[CASApplication] get all icons by reflect: " + fields.length);
			for (Field field : fields) {
				try {
					String fn = field.getName();
					if (fn.startsWith("icon_")) {
						// The fields are static, so the object passed to getInt is ignored and the
						// resource id is read directly.
						int resId = field.getInt(R.drawable.class);
						iconKeyValue.put(fn, resId);
						LogUtil.v("[CASApplication] get a icon by name: " + fn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initNetwork() {
		ProtocolUtil.initNetwork(getApplicationContext());
	}

	/**
	 * Does nothing until initClientAuthInfo has set Global.IsActive and a ClientAuthInfo. It
	 * reuses an existing helper and registers only when that helper has no device yet.
	 */
	public void initVoipHelper(){

		if(!Global.IsActive || clientAuthInfo == null){
			return;
		}
		
		if(rlVoiceHelper==null){
			rlVoiceHelper = RLVoiceHelper.getInstance();
		}else {
			LogUtil.w("[CASApplication] rlVoiceHelper exist.");
		}
		
		if(rlVoiceHelper.getDevice() == null){
			//先析构呼叫对象
			CCPCall.shutdown();
			// This reads SETTINGS_REGIST_MOBILENUM, a different preference key from the
			// SETTINGS_REGIST_MOBILE read in onCreate.
			String curPhone = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM.getId(), 
					(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILENUM.getDefaultValue());
			if(!"0000".equals(curPhone)){
				rlVoiceHelper.registerCCP();
			}
		}
	}
	
	/**
	 * True as soon as the helper exists while active, even if registration has not produced a
	 * device.
	 */
	public boolean isSdkInited() {
		if(Global.IsActive && rlVoiceHelper != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public Bitmap getBitmapByCache(String imageName){
		
		Bitmap bmp = null;
		
		SoftReference<Bitmap> softReference = iconsCache.get(imageName);
		// A miss covers both cases: a name that was never cached and a reference the collector has
		// cleared. For example, the first call for "icon_x" decodes the bitmap and stores it.
		// Later calls return that bitmap until it is collected or onLowMemory empties the map.
		if(softReference == null || softReference.get() == null){
			bmp = BitmapFactory.decodeResource(getResources(), iconKeyValue.get(imageName));
			iconsCache.put(imageName, new SoftReference<Bitmap>(bmp));
		}else {
			bmp = softReference == null ? null : softReference.get();
		}
		
		return bmp;
	}
	
	public String getProperties(String key){
		return properties.getProperty(key);
	}
	
	public int getCacheBitmapSize(){
		return iconsCache.size();
	}
	
	public boolean isIconCache(String imageName){
		// Checks only that a reference is stored, not that its bitmap is still alive.
		return iconsCache.containsKey(imageName) && iconsCache.get(imageName) != null;
	}
	
	public static CASApplication getInstance() {
		if (instance == null) {
			LogUtil.w("[CASApplication] instance is null.");
		}
		return instance;
	}
	
	public void sendBroadcast(String action) {
		Intent i = new Intent(action);
		sendBroadcast(i);
	}
	
	public InputStream getAssetsInputStream(String file) throws IOException {
		return getApplicationContext().getAssets().open(file);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Each live bitmap is recycled before the map is cleared, so callers must not draw bitmaps
		// they got from getBitmapByCache after this runs.
		if (iconsCache != null) {
			Iterator<SoftReference<Bitmap>> iter = iconsCache.values().iterator();
			while (iter.hasNext()) {
				SoftReference<Bitmap> sr = iter.next();
				if(sr != null && sr.get() != null){
					sr.get().recycle();
				}
			}
			iconsCache.clear();
		}
		PinyinHelper.release();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
	
	/**
	 * A non-null argument first releases the current object, then stores the result of clone()
	 * rather than the argument itself. A null argument clears the field. If clone throws, the
	 * field stays null, because the old value was already dropped.
	 */
	public void setClientAuthInfo(ClientAuthInfo clientAuthInfo) {
		try {
			if(clientAuthInfo != null) {
				if(this.clientAuthInfo != null) {
					this.clientAuthInfo.released();
					this.clientAuthInfo = null;
				}
				
				this.clientAuthInfo = (ClientAuthInfo)clientAuthInfo.clone();
			} else {
				this.clientAuthInfo = clientAuthInfo;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户端账号注销
	 * @throws HandlerException
	 * @throws SQLException
	 */
	public void clientAccountLogout() throws HandlerException,
			SQLException {
		try {
			// The flag is cleared before the broadcast, so receivers of the logout action already
			// see the account as inactive; any failure is wrapped in HandlerException.
			Global.IsActive = false;
			sendBroadcast("com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");
		} catch (Exception e) {
			e.printStackTrace();
			throw new HandlerException(e);
		}
	}
	
	public String getIMEI() {
		return getTelephonyManager().getDeviceId();
	}

	public String getCountyCode() {
		return "+86";
	}

	public String getIMSI() {
		return getTelephonyManager().getSubscriberId();
	}

	public String getMDN() {
		return getTelephonyManager().getLine1Number();
	}

	public int getSIMState() {
		return getTelephonyManager().getSimState();
	}
	
	public String getDevice() {
		return android.os.Build.MODEL;
	}
	
	public String getVendor() {
		return android.os.Build.BRAND;
	}
	
	public int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取是否打印开关
	 */
	public boolean getLoggingSwitch() {
		try {
			ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean yields false when the LOGGING key is absent.
			boolean logging = appInfo.metaData.getBoolean("LOGGING");
			LogUtil.w("[CASApplication - getLogging] logging is: " + logging);
			return logging;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return false;
	}
	
	/**
	 * 获取渠道号
	 */
	public String getChannel() {
		String channel = "999001001";
		try {
			ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A missing CHANNEL key gives getInt's default of 0, so the result is "0" and is not
			// padded.
			channel = "" + appInfo.metaData.getInt("CHANNEL");
			LogUtil.w("[CASApplication - getChannel] channel is: " + channel);
			// Left-pads to nine digits. For example, 1234567 becomes "001234567" and 12345678
			// becomes "012345678"; values of other lengths are returned unchanged.
			if(channel.length() == 8) {
				channel = "0" + channel;
			} else if(channel.length() == 7) {
				channel = "00" + channel;
			}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return channel;
	}
	
	public ArrayLists<SimpleContact> getContacts() {
		return ContactsCache.getInstance().getContacts();
	}
	
	public void reloadContacts() {
		ContactsCache.getInstance().reload();
	}
	
	public void setCoreServiceListener(CoreServiceListener coreServiceListener) {
		mCoreServiceListener = coreServiceListener;
	}
	
	public CoreServiceListener fetchCoreServiceListener() {
		return mCoreServiceListener;
	}
	
	/**
	 * Looked up lazily and cached; the IMEI, IMSI, MDN and SIM-state getters all go through here.
	 */
	public TelephonyManager getTelephonyManager() {
		if (mTelephonyManager == null)
			mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager;
	}
	
	public ClientAuthInfo getClientAuthInfo() {
		return clientAuthInfo;
	}
	
	public boolean isHaveSim() {
		String imsi = getIMSI();
		// A SIM counts as present only when the subscriber id is longer than one character.
		return imsi != null && imsi.length() > 1;
	}
	
	public String getMacAddr() {
		return "111111111111";
	}
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Object getData(String key) {
		return key != null ?dataMap.get(key) : null;
	}
	
	/**
	 * Null keys and null values are ignored, so a stored entry cannot be overwritten with null;
	 * use removeData to drop it.
	 */
	public void putData(String key, Object obj) {
		if (key != null) {
			if (obj != null)
				dataMap.put(key, obj);
		}
	}
	
	public void removeData(String key) {
		if (key != null) {
			dataMap.remove(key);
		}
	}
	
	public String getSettingParams(String key) {
		// Uses its own preferences file, separate from CCPPreferences; a missing key reads as an
		// empty string.
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	public void saveSettingParams(String key, String value) {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		// commit writes synchronously; the same applies to the clear and remove methods below.
		settings.edit().putString(key, value).commit();
	}
	
	public void clearSettingParams() {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}
	
	public void removeSettingParam(String key) {
		SharedPreferences settings = getSharedPreferences("Dynamic_Time_Preferences", Context.MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}
	
	public RLVoiceHelper getRlVoiceHelper() {
		return rlVoiceHelper;
	}

	public void setRlVoiceHelper(RLVoiceHelper rlVoiceHelper) {
		this.rlVoiceHelper = rlVoiceHelper;
	}
	
	public boolean forceLogout() {
		return forceLogout;
	}
	
	public void setforceLogout(boolean forceLogout) {
		this.forceLogout = forceLogout;
	}
	
	public Document getMediaData(String key) {
		return key != null ? rMediaMsgList.get(key) : null;
	}
	
	/**
	 * Same rules as putData, but it writes to the shared static map.
	 */
	public void putMediaData(String key, Document doc) {
		if (key != null) {
			if (doc != null)
				rMediaMsgList.put(key, doc);
		}
	}
	
	public void removeMediaData(String key) {
		if (key != null) {
			rMediaMsgList.remove(key);
		}
	}
	
	/**
	 * Returns the live static map, so changes made by the caller are visible everywhere.
	 */
	public HashMap<String, Document> getMediaMsgList() {
		return rMediaMsgList;
	}
	public static String getPhoneNum(){
		return CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
	}

}
