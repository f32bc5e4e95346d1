/*
 * Runs a long-lived background service that keeps the client's contact, group and
 * enterprise-directory data in step with the server and reacts to connectivity, screen and account
 * broadcasts. Start commands and broadcasts become messages for two handlers that share one
 * background looper, so all network requests and database writes run one after another on a single
 * thread. Requests go through a shared path: a builder fills a Resource, handleNetwork sends it,
 * and the resulting Document goes back to the message handler under a "what" code for storing.
 * Cached auth info and the network-type fields are shared state read by many of these steps.
 */
package com.brinofen.langyi.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.CoreServiceListener;
import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.core.HSContentObservers;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.net.Connection;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.net.ProtocolHandler;
import com.brinofen.langyi.core.parser.ParserManager;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.core.tools.ContactPhotoLoader;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.ContactState.Entry;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.IP;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.enterprise.Department;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.model.enterprise.EnterpriseBook;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.langyi.ui.plugin.updater.Updater;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rtmx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

public class HSCoreService extends Service {


    /**
     * Start-command actions read by ServiceHandler; the bind action re-fetches the listener from
     * the application, and the unbind action is accepted but has no effect.
     */
    public static final String ACTION_BIND_LISTENER = "bind_listener";
    public static final String ACTION_UNBIND_LISTENER = "unbind_listener";

    // 更新通讯录时重新上传手机号码
    public static final String ACTION_RESEND_MOBILES = "resend_mobiles";

    // 获取联系人头像
    public static final String ACTION_GET_PHOTO = "get_photos";

    // 检测客户端是否有新版本
    public static final String ACTION_CHECK_VERSION = "check_version";

    /**
     * Stops the service with the start ID carried by that command's message.
     */
    public static final String ACTION_STOP = "stop_service";

    public static final String ACTION_RESTART_TIMER = "restart_timer";

    /**
     * Intervals in milliseconds: ten minutes is 600000, four minutes is 240000 and a day is
     * 86400000; the day value is the repeat interval of the alarm set in onCreate.
     */
    public static final int NEXT_OF_TEN_MINUTES = 10 * 60 * 1000;
    public static final int NEXT_OF_HOLD = 4 * 60 * 1000;
    public static final int NEXT_OF_DAY = 24 * 60 * 60 * 1000;
   
    /**
     * Message "what" codes for the message handler; WHAT_QUERY_PRIVATE_GROUPS and
     * WHAT_ENTERPRISE_BOOK also select the request in getResource, so a finished request comes
     * back under the same code.
     */
    public static final int WHAT_UPDATE_STATUS = 37;
    public static final int WHAT_ACCOUNT_LOGOUT = 38;
    public static final int WHAT_SYS_UPDATED = 39;
    public static final int WHAT_ALARM_TRRIGER = 40;
    public static final int WHAT_QUERY_PRIVATE_GROUPS = 32;
    public static final int WHAT_ENTERPRISE_BOOK = 24;
    public static final int WHAT_USER_ACTIVED = 25;

    public static final int WHAT_GET_PHOTOS = 50;
    public static final int WHAT_SERVER_ERROR = 52;
    public static final int WHAT_SCREEN_ON = 53;
    public static final int WHAT_SCREEN_OFF = 54;
    public static final int WHAT_GET_NEWIP = 55;
    public static final int WHAT_UPLOAD_MOBILES = 33;
    
    /**
     * Upload modes for the phone number upload: only TYPE_ALL and TYPE_ADD make getMobiles return
     * numbers, so other values upload just the numbers already stored.
     */
    public static final int TYPE_ALL = 0;// 全部
    public static final int TYPE_ADD = 1;// 新增
    public static final int TYPE_DEL = 2;// 删除
    public static final int TYPE_DYNAMIC = 3;// 增量


    private PowerManager.WakeLock wakeLock;
    private NotificationManager mNotificationManager;
    private AlarmManager alarmManager;
    private ServiceHandler mServiceHandler;
    private Handler mMessageHandler;
    private InnerCoreReceiver receiver;
    private Looper mServiceLooper;
    /**
     * -1 means no active network; set again by every updateNetworkState call.
     */
    private int curNetworkType = -1;
    /**
     * Keeps the type of the last active network and is left unchanged while no network is active,
     * so a reconnect to the same type does not count as a change.
     */
    private int lastConnectedNetworkType = -1;
    private long lastDisconnectTime = 0;
    private String lastWifiSSID;
    /**
     * Cached on the first isClientAuth call and cleared on logout or destroy, so the next check
     * reloads it from the database.
     */
    private ClientAuthInfo clientAuth;
    /**
     * Start ID of the previous start command, passed to stopSelfResult when the next command
     * arrives; reset to -1 in onDestroy.
     */
    private int lastStartId = -1;
    /**
     * Set by the force-deactivate broadcast; when true, notifyActivity skips the destroy
     * broadcast.
     */
    private boolean mFoceDeactive;
    private CoreServiceListener mCoreServiceListener;
    /**
     * Built once when the class loads, so the application instance must already exist at that
     * point.
     */
    public static final String TEST_CONTENT = CASApplication.getInstance()
            .getVendor() + "-" + CASApplication.getInstance().getDevice();
    public static int K = 1;

    @Override
    public void onCreate() {
        // Below API level 18 the service is put in the foreground with an empty notification.
        if (Build.VERSION.SDK_INT < 18)
            this.startForeground(-1213, new Notification());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
        intentFilter.addAction("com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT");
        intentFilter.addAction("com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE");
        intentFilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
        intentFilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_AT_TIME");
        intentFilter.addAction("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Maximum priority only affects ordered broadcasts; this receiver is registered before the
        // handlers are created, but its callbacks run on the main thread, which is still inside
        // onCreate, so both handlers exist before any onReceive runs.
        intentFilter.setPriority(Integer.MAX_VALUE);
        receiver = new InnerCoreReceiver();
        registerReceiver(receiver, intentFilter);

        initServiceHandler();
        HSContentObservers.getInstance(this).initContentObserver();

        LogUtil.w("[HSCService] onCreate");
        ProtocolUtil.initNetwork(getApplicationContext());
        mCoreServiceListener = CASApplication.getInstance()
                .fetchCoreServiceListener();
        LogUtil.i("[HSCService] fetch listener from CASApplication.");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HSCoreService.class.getName());
        
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Repeating wake-up alarm, first fired 20 seconds from now and then once a day; the
        // receiver turns each firing into a WHAT_ALARM_TRRIGER message.
        this.setAlarmTime(System.currentTimeMillis() + (20 * 1000), NEXT_OF_DAY,
                "com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
        // The VoIP helper starts here only for a registered, active user; handleNetChanged and the
        // activation message retry it later.
        if (this.isClientAuth()) {
            CASApplication.getInstance().initVoipHelper();
        }
    }

    // 初始化用户数据
    private boolean isClientAuth() {
        // Loads the auth record from the database at most once per cache lifetime; a null result
        // leaves the field null, so the next call queries again.
        if (clientAuth == null) {
            // init load user data
            clientAuth = SQLiteManager.getInstance().queryClientAuthInfo();
        }
        // Registration needs both a stored user ID and the global active flag; for example a
        // stored user with Global.IsActive false still counts as unregistered.
        boolean isReg = clientAuth != null && clientAuth.getUserid() != null
                && Global.IsActive;
        LogUtil.w("[ClientAuth] user " + (isReg ? " has been register."
                : " has not been register."));
        return isReg;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which is passed to the default handling instead
        // of being queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        
        // The intent and its start ID go to the background looper, so onStartCommand returns at
        // once and each command runs in arrival order.
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = intent;
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        int returnValue;
        if (lastStartId != -1) {
            stopSelfResult(lastStartId);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // source of the null intents handled above.
        returnValue = START_STICKY;
        lastStartId = startId;
        return returnValue;
    }

    @Override
    public void onDestroy() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(R.string.app_name);
        }
        // The partial wake lock is released only when held, since releasing an unheld lock throws.
        if (wakeLock.isHeld()) {
            LogUtil.v("release partial WakeLock");
            wakeLock.release();
        }
        if (clientAuth != null) {
            clientAuth.released();
            clientAuth = null;
        }
        lastStartId = -1;
        // Unregistering an unknown receiver throws IllegalArgumentException, which is ignored
        // here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        // Quitting the looper drops messages still queued for both handlers, including delayed
        // photo fetches.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        // With the handler cleared, postCommand ignores later network-change work.
        mServiceHandler = null;
        this.cancelAlarmTime("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER");
        notifyActivity();

        CCPCall.shutdown();
        super.onDestroy();
    }

    /**
     * Broadcasts the process ID so listeners can tell that this service was destroyed; skipped
     * after a forced deactivation.
     */
    private void notifyActivity() {
        if (!mFoceDeactive) {
            int pid = android.os.Process.myPid();
            Intent intent = new Intent("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
            intent.putExtra("HSCSERVICE_ID", pid);
            sendBroadcast(intent);

            LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
                    "notifyActivity HSCoreService OnDestory ");
        }
    }

    // 消息处理
    private final class ServiceHandler extends Handler {
        /**
         * Runs on the shared background looper, one start command at a time.
         */
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Each command waits 100 ms before it runs, which also spaces out commands that
                // arrive together.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            Intent intent = (Intent) msg.obj;
            String action;
            // A missing action becomes an empty string so the equals checks below cannot hit a
            // null.
            if (intent.getAction() == null) {
                action = "";
            } else {
                action = intent.getAction();
            }
            LogUtil.d("[HSCService] onStart action: " + action);
            int startId = msg.arg1;

            if (action.equals(HSCoreService.ACTION_STOP)) {
                stopSelfResult(startId);
            } else if (action.equals(HSCoreService.ACTION_BIND_LISTENER)) {
                // Logs only when the listener changes between present and absent; the listener
                // itself is always replaced by the application's current one.
                CoreServiceListener lastCoreServiceListener = mCoreServiceListener;
                mCoreServiceListener = CASApplication.getInstance()
                        .fetchCoreServiceListener();
                if (mCoreServiceListener != null) {
                    if (lastCoreServiceListener == null) {
                        LogUtil.w("Bind Listener foreground, adjust heart half minutes.");

                    }
                } else {
                    if (lastCoreServiceListener != null) {
                        LogUtil.w("Bind Listener background, adjust heart 4 minutes.");

                    }
                }
            } else if (action.equals(HSCoreService.ACTION_UNBIND_LISTENER)) {
                // nothing to do on unbind
            } else if (action.equals(HSCoreService.ACTION_RESEND_MOBILES)) {
                LogUtil.w("[HSCService] resend mobiles.");
                // Without an explicit type the whole local address book is read (TYPE_ALL).
                int type = intent.getIntExtra("service_resend_type",
                        HSCoreService.TYPE_ALL);
                String[] numbers = intent
                        .getStringArrayExtra("service_resend_mobiles");
                // Upload and group query run one after the other on this thread; each sends its
                // result to the message handler, which is on the same looper and so handles it
                // only after this command finishes.
                onUploadUserPhoneNumber(type, numbers);
                doSomeWorkAfterActive(HSCoreService.WHAT_QUERY_PRIVATE_GROUPS);
				
                long enterpisetime = CCPPreferences.getSharedPreferences()
                        .getLong(
                        		CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST
                                        .getId(),
                                        (Long) CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST
                                        .getDefaultValue());
                long currentTime = System.currentTimeMillis();
                // Age in seconds of the last enterprise book request; for example a request 30
                // minutes ago gives 1800, which is within the 3600-second window, so the network
                // name is queried.
                long l = (currentTime - enterpisetime) / 1000;
                if (l <= 3600) {
                    ProtocolUtil.getNetworkName();
                }
				
            } else if (action.equals(HSCoreService.ACTION_CHECK_VERSION)) {
                onCheckClientVersion();
            } else if ("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_BOOK".equals(action)) {
                doSomeWorkAfterActive(HSCoreService.WHAT_ENTERPRISE_BOOK);
            } else if (action.equals(HSCoreService.ACTION_GET_PHOTO)) {
                // 获取头像
                ArrayList<Entry> entries = (ArrayList<Entry>) intent
                        .getSerializableExtra("service_contact_entry");
                onGetContactPhotos(entries);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Delivers a result to the message handler after a delay in milliseconds; used to run photo
     * downloads 3 seconds after the data they depend on is stored.
     */
    void sendToTarget(int what, Object obj, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mMessageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same as the delayed form but queued for immediate handling.
     */
    synchronized void sendToTarget(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setTarget(mMessageHandler);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Queues a bare action as a start command; the message's arg1 stays 0, so an ACTION_STOP sent
     * this way carries start ID 0.
     */
    void sendToTarget(String action) {
        Message msg = mServiceHandler.obtainMessage();
        msg.obj = new Intent(action);
        mServiceHandler.sendMessage(msg);
    }

    // 过滤特定渠道
    private boolean filterChannel() {
        return Global.filterChannel();
    }

    // 上传本地手机号码
    private synchronized void onUploadUserPhoneNumber( int type, String[] array) {
        if (!ProtocolUtil.isConnected()) {
            LogUtil.w("[UploadPhoneNumber] network disconnect.");
            return;
        }
        // New numbers are merged into the stored list, and duplicates are skipped with a linear
        // contains check; for example stored [A, B] plus new [B, C] gives [A, B, C].
        String[] _mobiles = getMobiles(type, array);
        ArrayList<String> mobilesDB = UserSipInfoStorage.getInstance()
                .getMobiles();
        if (mobilesDB == null) {
            mobilesDB = new ArrayList<String>();
        }
        if (_mobiles != null) {
            for (String mobile : _mobiles) {
                if (!mobilesDB.contains(mobile)) {
                    mobilesDB.add(mobile);
                }
            }
        }
        String[] mobiles = mobilesDB.toArray(new String[0]);
        if (mobiles == null || mobiles.length <= 0) {
            LogUtil.w("[UploadPhoneNumber] no phone number in user contacts.");
            return;
        }
        // This also loads the auth cache that supplies the user ID below.
        boolean ret = isClientAuth();
        if (ret) {
            String userid = clientAuth == null ? null : clientAuth.getUserid();
            if (userid == null) {
                LogUtil.w("[UploadPhoneNumber] user is not register.");
            } else {
                Resource res = getResourceForUploadMobiles(userid, mobiles,
                        type);
                Document doc = null;
                try {
                    doc = handleNetwork(res);
                    if (doc != null) {
                        // The Document is handed back to the Resource's handler before the message
                        // handler receives it.
                        res.notifyHandlerFinish(doc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (res != null) {
                        res.released();
                    }
                    TextUtil.releaseStringArray(array);
                    // Sent even when the request threw, in which case doc is null and the message
                    // handler ignores it.
                    sendToTarget(WHAT_UPLOAD_MOBILES, doc);
                    System.gc();
                }
            }
        }
    }

    /**
     * Asks the server for a new IP for the blocked address and domain; the reply reaches the
     * message handler as WHAT_GET_NEWIP, which replaces the global HTTP address. Uses the cached
     * auth without reloading it, so it does nothing until isClientAuth has run.
     */
    private synchronized void onGetNewIp(String blocked_ip, String blocked_domain) {
        if (!ProtocolUtil.isConnected()) {
            LogUtil.w("[onGetNewIp] network disconnect.");
            return;
        }
        String userid = clientAuth == null ? null : clientAuth.getUserid();

        if (userid == null) {
            LogUtil.w("[onGetNewIp] user is not register.");
        } else {
            Resource res = getResourceForNewIp(userid, blocked_ip,blocked_domain);
            
            Document doc = null;
            try {
                doc = handleNetwork(res);
                if (doc != null) {
                    res.notifyHandlerFinish(doc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (res != null) {
                    res.released();
                }
                sendToTarget(WHAT_GET_NEWIP, doc);
                

                System.gc();
            }
        }
    }

    // 获取重传手机号资源
    private Resource getResourceForUploadMobiles(String userid,
           String[] mobiles, int type) {
        // The body carries the upload numbers and the brand ID, with the type field fixed to "0".
        Resource res = new Resource();
        res.setRequestKey("101016");
        res.setUrl(Global.getRequestUrl("/GetVOIPUserInfo",
                userid));
        String requestJSON = ProtocolUtil.buildJSONPacketBody(

                new String[] { "useragent",
                		"reqtime" },
                new Object[] { Global.getUser_Agent(), DateUtil.getDefaultFormat() },
                new String[] { "mobilenum",
                		"type",
                		"brandid" },
                new Object[] { mobiles, "0" ,GlobalConstance.BRANDID});
        res.setRequestBody(requestJSON);
        // The parser is chosen by the Resource's own type, so a type must be set before this call
        // if a different parser is needed.
        res.setParser(ParserManager.getInstance().getAdapterParser(
                res.getResourceType()));
        return res;
    }
    private Resource getResourceForNewIp(String userid,String blocked_ip, String blocked_domain) {
    	Resource res = new Resource();
    	res.setRequestKey("101041");
    	res.setUrl(Global.getRequestUrl("/GetNewIP",
    			userid));
    	// The request time here uses the sequence date format, not the default one used by the
    	// other requests.
    	String requestJson = ProtocolUtil.buildJSONPacketBody(
    			
    			new String[] { "useragent",
    					"reqtime" },
    					new Object[] { Global.getUser_Agent(),
    					DateUtil.getDateFormat(DateUtil.sequenceFormat) },
    					new String[] { "type",
    					
    					"blocked_ip" ,
    					"blocked_domain",
    					"brandid"},
    					new Object[] { "1",
    					
    					blocked_ip, blocked_domain,GlobalConstance.BRANDID });
    	res.setRequestBody(requestJson);
    	res.setParser(ParserManager.getInstance().getAdapterParser(
    			res.getResourceType()));
    	return res;
    }

    // 查询本地通讯录获取手机号码
    private String[] getMobiles( int type, String[] mobiles) {
        String[] returnMobiles = null;
        if (type == TYPE_ALL) {
            ArrayList<String> phoneArrays = new ArrayList<String>();
            List<Contact> contactList = null;
            try {
            	contactList = ContactsManager.getInstance().getContactsList(true);
                for (Contact contact : contactList) {
                    List<Phone> phoneList = contact.getPhoneList();
                    if (phoneList == null) {
                        continue;
                    }
                    int phoneSize = phoneList.size();
                    for (int i = 0; i < phoneSize; i++) {
                        Phone phone = phoneList.get(i);
                        if (phone != null) {
                            String phoneNumber = TextUtil.formatPhone(phone
                                    .getPhoneNum());
                            // Keeps only numbers that pass the mobile-number check and skips the
                            // user's own number: a formatted number is dropped when the user ID
                            // ends with it, for example user ID "8613800000000" and contact number
                            // "13800000000".
                            if (CheckUtil.checkMDN(phoneNumber)
                                    && !Global.clientInfo().getUserid()
                                            .endsWith(phoneNumber)) {
                                phoneArrays.add(phoneNumber);
                            }
                        }
                    }
                }
                returnMobiles = phoneArrays.toArray(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The contact list is cleared after use, so the contacts manager must return a
                // fresh list for each call.
                if (contactList != null) {
                	contactList.clear();
                    contactList = null;
                }
            }
        } else if (type == TYPE_ADD) {
            returnMobiles = mobiles;
        }
        return returnMobiles;
    }

   

  

    // 获取联系人头像
    private void onGetContactPhotos(ArrayList<Entry> list) {
        try {
            if (!isClientAuth()) {
                return;
            }
            if (!ProtocolUtil.isConnected()) {
                LogUtil.w("[UploadPhoneNumber] network disconnect.");
                return;
            }

            // A null list throws here; the outer catch logs it and the finally block still
            // notifies the listener.
            for (Entry entry : list) {
                Resource res = null;
                File file = null;
                try {
                    String file_url = entry.getPhotoUrl();
                    if (TextUtils.isEmpty(file_url)) {
                        continue;
                    }
                    // Photo URLs are fetched with protocol handler 0, which returns the raw bytes.
                    ProtocolHandler photoHandler = Connection
                            .getProtocolHandler(0);
                    byte[] result = photoHandler.handle(file_url,
                            null);
                    if (result != null) {
                    	
                        String fileNameMD5 =entry.getPhotoMD5() ;
                        String mobile = entry.getMobile();
                        // The database keeps the bytes keyed by mobile together with the entry's
                        // photo MD5, which checkUpdatePhoto later compares.
                        UserSipInfoStorage.getInstance().updateContactStatePhoto(entry.getMobile(),fileNameMD5, result);
                        
                        
                        ContactPhotoLoader.getInstance().load(entry.getMobile());
                        
                        // The file name is the MD5 of the mobile number, and the same value picks
                        // the subdirectory, so one contact always maps to one path.
                        String imageHashName = FileAccessor
                                .getFileNameMD5(mobile.getBytes());
                        if (FileAccessor.isExistExternalStore()) {
                            String photoDir = FileOperation
                                    .getMD5FileDir(FileAccessor.CCP_AVATAR,
                                            imageHashName);
                            File imageDir = new File(photoDir);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            file = new File(imageDir, imageHashName);
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                fos.write(result);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            // Clearing the reference after a complete write keeps the IOException
                            // handler from deleting a finished file.
                            file = null;
                            file_url = null;
                        }
                        result = null;
                        file_url = null;
                    }
                } catch (HandlerException e) {
                	
                    LogUtil.e(e.getMessage());
                } catch (IOException e) {
                    // drop the partly written avatar file
                    if (file != null) {
                        file.delete();
                    }
                } finally {
                    if (res != null) {
                        res.released();
                    }
                }
            }
            // Reloaded once after all entries so the cache sees every new photo.
            ContactsCache.getInstance().reload();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (list != null) {
                // The caller's list is emptied here, so callers must not reuse it afterward.
                list.clear();
                list = null;
            }
            if (mCoreServiceListener != null) {
                mCoreServiceListener.onTriggerAction(1);
            }
            System.gc();
            System.gc();
        }
    }

    /**
     * Runs one request chosen by resourceType on the calling thread and always posts the Document,
     * or null, to the message handler under the same code. A network failure (HandlerException) is
     * reported to a bound listener as error 170005.
     */
    public void doSomeWorkAfterActive(int resourceType) {
        Resource res = getResource(resourceType);
        Document doc = null;
        try {
            doc = handleNetwork(res);
            if (doc != null) {
                res.notifyHandlerFinish(doc);
            }
        } catch (HandlerException e) {
            if (mCoreServiceListener != null) {
                mCoreServiceListener.onRequestError(170005,
                        ErrorMessage.getErrorMessage(170005));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.released();
            }
            sendToTarget(resourceType, doc);
            System.gc();
        }
    }

    /**
     * Codes without a builder get an empty Resource, so their results go to the message handler
     * under that code.
     */
    public Resource getResource(int resourceType) {
        Resource res = null;
        switch (resourceType) {
            case WHAT_QUERY_PRIVATE_GROUPS:
                res = getQueryPrivateGroups();
                break;
            case WHAT_ENTERPRISE_BOOK:
                res = getEnterpriseBook();
                break;
            default:
                res = new Resource();
        }
        return res;
    }


    private Resource getEnterpriseBook() {
        // The saved update time of the last stored directory is sent as lastreqtime.
        long lastreqTime = CCPPreferences.getSharedPreferences()
                .getLong(
                		CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP
                                .getId(),
                                (Long) CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP
                                .getDefaultValue());
        Resource res = new Resource();
        // The user ID comes from the application's auth info, not this service's cache, so it must
        // already be loaded there.
        String userid = CASApplication.getInstance().getClientAuthInfo()
                .getUserid();
        res.setRequestKey("101031");
        res.setUrl(Global.getRequestUrl("/DownloadCOMAddBook",
                userid));
        String requestJson = ProtocolUtil.buildJSONPacketBody(

                new String[] { "useragent",
                	"network",
                	"reqtime" },
                new Object[] {  Global.getUser_Agent(),
                	ProtocolUtil.getNetworkName() + "", 
                	DateUtil.getDefaultFormat() },
                new String[] { "lastreqtime" },
                new Object[] { String.valueOf(lastreqTime) });
        res.setRequestBody(requestJson);
        res.setParser(ParserManager.getInstance().getAdapterParser(
                res.getResourceType()));
        return res;
    }

    private Resource getQueryPrivateGroups() {
        Resource res = new Resource();
        // The same instant supplies both the formatted timestamp in the URL and the raw
        // millisecond date header.
        long timeMillis = System.currentTimeMillis();
        String reqDataTime = VoiceUtil.formatTimestamp(timeMillis);
        res.setRequestKey("201015");
        res.setUrl(Global.getRestRequestUrl("/Member/QueryGroup",
                reqDataTime));
        res.setRequestProperties("date", timeMillis + "");
        String requestXml = ProtocolUtil.buildRestPacketBody(
        		
                new String[] { "asker" },
                new String[] { Global.clientInfo().getVoipAccount() });
        res.setRequestBody(requestXml);
        // The resource type is set before the parser lookup so the matching parser is picked.
        res.setResourceType(7);
        res.setParser(ParserManager.getInstance().getAdapterParser(
                res.getResourceType()));
        return res;
    }

    // 版本升级检测
    private void onCheckClientVersion() {
        Updater updater = Updater.updaterSilence(HSCoreService.this);
        updater.setCallBack(new CheckVersionUpdate() {
            @Override
            public void onUpdateVersoin() {
                ClientAuthInfo clientAuthInfo = SQLiteManager.getInstance()
                        .queryClientAuthInfo();
                if (mCoreServiceListener != null) {
                    mCoreServiceListener.onUpdateVersion(clientAuthInfo);
                } else {
                    String title = HSCoreService.this
                            .getString(R.string.personal_setting_update_version_dialog_title);
                    String url = clientAuthInfo.getDownloadAddr();
                    String newversion = clientAuthInfo.getNewVersion();
                    String text = clientAuthInfo.getClientVerdesc();
                    // An empty server description falls back to the localized body text with the
                    // new version number filled in.
                    if (text == null || text.length() == 0) {
                        text = String
                                .format(HSCoreService.this
                                        .getString(R.string.personal_setting_update_version_dialog_body),
                                        newversion);
                    }

                    showNotification(title, text, url, newversion);
                }
            }
        });
        updater.beginUpdate(1);
    }

    // 状态条提醒
    private void showNotification(String title,  String text, String url,
            String newVersion) {
        // Uses a fixed notification ID, so each new notification replaces the last one and
        // onDestroy cancels it.
        Notification notification = new Notification(R.drawable.notification_icon,
                text, System.currentTimeMillis());
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // Plays the app's own OGG sound when the file exists, otherwise the system default sound.
        if (FileAccessor.isAudioExist(HSCoreService.this)) {
            notification.sound = Uri.parse(FileAccessor
                    .getOGGFilePath());
        } else {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        // Tapping the notification opens the download URL in a viewer; FLAG_UPDATE_CURRENT reuses
        // the PendingIntent with the new URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                HSCoreService.this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(HSCoreService.this, title, text,
                pendingIntent);
        mNotificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Sends the request with the handler for its protocol; a null reply becomes a HandlerException
     * with a message that reports a network error.
     */
    private Document handleNetwork(Resource res) throws HandlerException {
        ProtocolHandler handler = Connection.getProtocolHandler(res
                .getRequestProtocol());
        Document doc = handler.handle(res);
        if (doc == null) {
            throw new HandlerException("网络异常，请检查你的网络或稍后重试");
        }
        String code = doc.getRespCode();
        // A response code other than 000000 is only logged and the Document is still returned, so
        // each caller must check the code itself.
        if (!code.equals("000000")) {
            LogUtil.e(LogUtil.getLogUtilsTag(getClass()),
                    "Server return error code [" + code + "], don't retry it.");
        }
        // The request key is copied onto the reply so receivers can tell which request it answers.
        doc.setRequestKey(res.getRequestKey());
        return doc;
    }

    private void setAlarmTime( long triggerAtTime,
            long interval,String actionName) {
    	
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same
        // action, so a second call replaces the repeating alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(actionName), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                // 触发服务的起始时间
                triggerAtTime,
                // 间隔一段时间
                interval, 
                // 所要启动的Intent打包成一个PendingIntent传递给AlarmManager
                pendingIntent);
    }
    
    // 取消定时器
    private void cancelAlarmTime(String actionName) {
        // The alarm is matched by action and request code 0, the same values setAlarmTime uses.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(
                		actionName),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void postCommand( Runnable command) {
        if (mServiceHandler != null) {
            mServiceHandler.post(command);
        }
    }

    /**
     * Records the active network type and sets the global network state and APN. Returns true only
     * when a network is active and its type differs from the last active one, or when Wi-Fi stays
     * Wi-Fi but the SSID changed. For example mobile then Wi-Fi gives true, while mobile, then no
     * network, then mobile again gives false. Any exception is logged and the result is false.
     */
    private boolean updateNetworkState() {
    	boolean result = false;
    	try {
    		// The previous type is read before the fields below overwrite it.
    		int lastType = lastConnectedNetworkType;
    		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
    				.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
    		if (activeInfo != null) {
    			curNetworkType = activeInfo.getType();
    			lastConnectedNetworkType = curNetworkType;
    			// Connecting counts as connected, so requests may start before the link is fully
    			// up.
    			if (activeInfo.getState() == NetworkInfo.State.CONNECTING
    					|| activeInfo.getState() == NetworkInfo.State.CONNECTED) {
    				ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.CONNECTED);
    				
    			} else if (activeInfo.getState() == NetworkInfo.State.DISCONNECTED) {
    				ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.DISCONNECTED);
    				
    			} else {
    				ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
    				
    			}
    			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    				ProtocolUtil.setApn(ProtocolUtil.APN.WIFI);
    				
    			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
    				String subType = activeInfo.getSubtypeName();
    				// On 2G subtypes the APN comes from the network's extra info; an extra-info
    				// value that maps to none of the listed APNs leaves the previous APN
    				// unchanged.
    				if ("EDGE".equalsIgnoreCase(subType)
    						|| "GPRS".equalsIgnoreCase(subType)
    						|| "2G".equalsIgnoreCase(subType)) {
    					
    					String info = activeInfo.getExtraInfo();
    					if (info != null) {
    						if ("3GNET".equalsIgnoreCase(info)) {
    							ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
    							
    						} else {
    							ProtocolUtil.APN mAPN = ProtocolUtil.toApn(info);
    							if (mAPN == ProtocolUtil.APN.CMWAP
    									|| mAPN == ProtocolUtil.APN.UNIWAP
    									|| mAPN == ProtocolUtil.APN.CTWAP) {
    								ProtocolUtil.setApn(mAPN);
    								
    							} else if (mAPN == ProtocolUtil.APN.CMNET
    									|| mAPN == ProtocolUtil.APN.UNINET
    									|| mAPN == ProtocolUtil.APN.CTNET) {
    								ProtocolUtil.setApn(mAPN);
    								
    							} else if (mAPN == ProtocolUtil.APN.INTERNET) {
    								ProtocolUtil.setApn(mAPN);
    							}
    						}
    					}
    				} else if ("LTE".equalsIgnoreCase(subType)) {
    					String info = activeInfo.getExtraInfo();
    					ProtocolUtil.APN mAPN = ProtocolUtil.toApn(info);
    					if (mAPN == ProtocolUtil.APN.CMWAP) {
    						ProtocolUtil.setApn(ProtocolUtil.APN.LTEWAP);
    						
    					} else if (mAPN == ProtocolUtil.APN.CMNET) {
    						ProtocolUtil.setApn(ProtocolUtil.APN.LTENET);
    						
    					}
    				} else {
    					ProtocolUtil.setApn(ProtocolUtil.APN.WONET);
    					
    				}
    			}
    		} else {
    			curNetworkType = -1;
    			ProtocolUtil.setNetworkState(ProtocolUtil.NetworkState.UNKNOWN);
    			ProtocolUtil.setApn(ProtocolUtil.APN.UNKNOWN);
    		}
    		result = (curNetworkType != -1)
    				&& (lastConnectedNetworkType != lastType);
    		// Between two Wi-Fi networks the type does not change, so a change of network is
    		// detected by SSID; a null SSID also counts as a change.
    		if (curNetworkType == ConnectivityManager.TYPE_WIFI
    				&& lastType == ConnectivityManager.TYPE_WIFI) {
    			WifiManager wifiManager = (WifiManager) getApplicationContext()
    					.getSystemService(Context.WIFI_SERVICE);
    			WifiInfo connInfo = wifiManager.getConnectionInfo();
    			if (connInfo != null) {
    				String lastSSID = lastWifiSSID;
    				lastWifiSSID = connInfo.getSSID();
    				if (lastWifiSSID == null || !lastWifiSSID.equals(lastSSID)) {
    					result = true;
    				}
    			} else {
    				lastWifiSSID = null;
    			}
    		} else {
    			lastWifiSSID = null;
    			
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return result;
    }
    
   

    /**
     * Runs on the background looper instead of the receiver's main thread; once onDestroy has
     * cleared the handler, postCommand drops the work.
     */
    private void handleNetChanged(final Intent intent) {
        postCommand(new Runnable() {
            public void run() {
                boolean networkState = !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                boolean connectTypeChanged = HSCoreService.this
                        .updateNetworkState();
                LogUtil.w("[NeedReconnected] type: " + curNetworkType
                        + ", network state: " + networkState
                        + ", connect type changed: " + connectTypeChanged);
                // Starts the VoIP helper once the network is up if it has no device yet, for
                // example when the service started while offline.
                if (ProtocolUtil.isConnected()
						&& RLVoiceHelper.getInstance().getDevice() == null) {
					if (isClientAuth()) {
						CASApplication.getInstance().initVoipHelper();
					}
				}
                // Every connectivity broadcast also retries pending photo downloads.
                checkUpdatePhoto();
            }
        });
    }

    /**
     * Picks contact states whose update time is empty or differs from the stored photo MD5 and
     * downloads those photos on this thread.
     */
    private void checkUpdatePhoto() {
        List<Entry> contacEntry = UserSipInfoStorage.getInstance().queryAllContactState();
        if (contacEntry == null || contacEntry.isEmpty()) {
            return;
        }
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (Entry entry : contacEntry) {
            if(TextUtil.isEmpty(entry.getUpdatetime())
                    || !entry.getUpdatetime().equals(entry.getPhotoMD5())) {
                entries.add(entry);
            }
        }
        contacEntry.clear();
        contacEntry = null;
        if (!entries.isEmpty()) {
            onGetContactPhotos(entries);
        }
    }
    /**
     * Handles request results and broadcast events on the shared looper. Codes that match no
     * branch, and the branches with no statements, only reach the default handling at the end.
     */
    private Handler initMessageHandler(Looper looper) {
        return new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_USER_ACTIVED) {
                    if (isClientAuth()) {
                        // After activation the user's own ID is uploaded as a single added number
                        // before the VoIP helper starts.
                        onUploadUserPhoneNumber(TYPE_ADD,new String[] { Global.clientInfo().getUserid()});
                        CASApplication.getInstance().initVoipHelper();
                    }
                } else if (msg.what == WHAT_UPLOAD_MOBILES) {
                    // The upload reply is expected to be parsed as a ContactState; a null reply
                    // from a failed request is ignored.
                    ContactState doc = (ContactState) msg.obj;
                    if (doc == null) {
                        return;
                    }
                    ArrayList<Entry> addUpdateEntry = UserSipInfoStorage.getInstance().addContactState(doc.getEntryList());
                    if (mCoreServiceListener != null) {
                        mCoreServiceListener.onContactsStateChanged(doc.getEntryList());
                    }
                    // Photos for new or changed states are fetched 3 seconds later, as a separate
                    // message.
                    sendToTarget(WHAT_GET_PHOTOS, addUpdateEntry, 3000);
                } else if (msg.what == WHAT_QUERY_PRIVATE_GROUPS) {
                    Document doc = (Document) msg.obj;
                    if (doc == null) {
                        return;
                    }
                    List<IMGroup> groups = (List<IMGroup>) doc.getDataList();
                    SQLiteManager.getInstance().updateJoinIMGroupInfos(groups);
                } else if (msg.what == WHAT_ENTERPRISE_BOOK) {
                    Document doc = (Document) msg.obj;
                    EnterpriseBook enterpriseBook = null;
                    if (doc != null) {
                        if (doc instanceof EnterpriseBook) {
                            // The directory is stored only when the reply parsed as an
                            // EnterpriseBook and has the success code; otherwise nothing is
                            // stored.
                            if (doc.getRespCode().equals(
                                    "000000")) {
                                enterpriseBook = (EnterpriseBook) doc;
                                if(enterpriseBook != null) {
                                    List<Department> departmentList = (List<Department>) enterpriseBook
                                            .getDataList();
                                    List<Employee> employeeList = (List<Employee>) enterpriseBook
                                            .getEmployeeDataList();
                                    // The stored directory is deleted and rewritten in full, not
                                    // merged.
                                    DeptEmploSQlManager.getInstance().deleteEnterpriseBook();
                                    DeptEmploSQlManager.getInstance().insertDepartments(departmentList);
                                    DeptEmploSQlManager.getInstance().insertEmployees(employeeList);
                                    ArrayList<Entry> refrensh = UserSipInfoStorage.getInstance().getUpdatePhotoEntry();
                                    if(refrensh != null && (!refrensh.isEmpty())) {
                                        sendToTarget(WHAT_GET_PHOTOS, refrensh, 3000);
                                    }
                                    try {
                                        // Saves the server update time for the next request's
                                        // lastreqtime, and the current time as the request time
                                        // that the resend-mobiles command checks against its
                                        // one-hour window.
                                        CCPPreferences.savePreference(
                                                CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP,
                                                enterpriseBook.getUpdateTime(),
                                                true);

                                        CCPPreferences
                                        .savePreference(
                                                CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST,
                                                System.currentTimeMillis(),
                                                true);
                                    } catch (InvalidClassException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // The init broadcast is sent after every directory request; error_code is
                    // included only when a reply arrived.
                    Intent intent = new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_ENTERPRISE_INIT");
                    if (doc != null) {
                        intent.putExtra("error_code", doc.getRespCode());
                    }
                    sendBroadcast(intent);

                } else if (msg.what == WHAT_UPDATE_STATUS) {
                    
                } else if (msg.what == WHAT_ACCOUNT_LOGOUT) {
                    // Dropping the cache makes the next isClientAuth reload from the database,
                    // which then reflects the logout.
                    if (clientAuth != null) {
                        clientAuth.released();
                        clientAuth = null;
                    }
                } else if (msg.what == WHAT_SYS_UPDATED) {
                    ClientAuthInfo clientAuthInfo = (ClientAuthInfo) msg.obj;
                    if (clientAuthInfo == null) {
                        return;
                    }
                    SQLiteManager.getInstance().updateClientAuthInfo(clientAuthInfo);
                    if (mCoreServiceListener != null) {
                        if (!filterChannel()) {
                            mCoreServiceListener.onUpdateVersion(clientAuthInfo);
                        }
                    } else {
                        // Without a listener the notification is shown only when the version
                        // comparison reports a newer version and the update tag parses to a
                        // positive number; for example a tag of " 2 " gives 2 and a notification,
                        // and a tag that does not parse gives 0 and none.
                        if (!CheckUtil.versionCompare(Global.getVersion(),
                                clientAuthInfo.getNewVersion())) {
                            return;
                        }
                        int upadteTag = 0;
                        try {
                            upadteTag = Integer.parseInt(clientAuthInfo
                                    .getClientUpdateTag().trim());
                        } catch (NumberFormatException e) {
                        }
                        if (upadteTag > 0) {
                            String title = HSCoreService.this
                                    .getString(R.string.personal_setting_update_version_dialog_title);
                            String text = clientAuthInfo.getClientVerdesc()
                                    .trim();

                            showNotification(title, text,
                                    clientAuthInfo.getDownloadAddr(),
                                    clientAuthInfo.getNewVersion());
                        }
                    }
                } else if (msg.what == WHAT_ALARM_TRRIGER) {

                    

                } else if (msg.what == WHAT_GET_PHOTOS) {
                    ArrayList<Entry> entries = (ArrayList<Entry>) msg.obj;
                    if (entries != null && entries.size() > 0) {
                        onGetContactPhotos(entries);
                    }
                } else if (msg.what == WHAT_SERVER_ERROR) {
                    if (mCoreServiceListener != null) {
                        mCoreServiceListener.onShowToast((CharSequence) msg.obj);
                    }
                } else if (msg.what == WHAT_SCREEN_ON) {
                    
                    LogUtil.w("------------Screen On.------------");
                } else if (msg.what == WHAT_SCREEN_OFF) {
                    LogUtil.w("------------Screen Off.------------");
                    // Stops media playback when the screen turns off.
                    FileAccessor.stopMedia();
                } else if (msg.what == WHAT_GET_NEWIP) {
                	 IP doc = (IP) msg.obj;
                   if (doc == null) {
                       return;
                   }
                   String new_ip = doc.getNew_ip();
                   // Replaces the global HTTP address, so requests built afterward use the new IP.
                   GlobalConstance.HTTP_ADDRESS = new_ip;
                   
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Creates one background-priority thread whose looper serves both handlers, so start commands,
     * posted network work and results never run at the same time.
     */
    private void initServiceHandler() {
        HandlerThread thread = new HandlerThread("BrinofenServiceArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mMessageHandler = initMessageHandler(mServiceLooper);
    }

    class InnerCoreReceiver extends BroadcastReceiver {
        /**
         * Reads the network state once when the receiver is created, so the state fields are set
         * before the first broadcast; the time is recorded when no network is active.
         */
        public InnerCoreReceiver() {
            HSCoreService.this.updateNetworkState();
            if (curNetworkType == -1) {
                lastDisconnectTime = System.currentTimeMillis();
            }
        }

        public void onReceive( Context context,  Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onReceive action " + intent.getAction() );
                HSCoreService.this.handleNetChanged(intent);
                
            } else if (intent.getAction().equals(
                    "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER")) {
                 
                // Activation work starts 3 seconds after the activation broadcast.
                mMessageHandler.sendEmptyMessageDelayed(WHAT_USER_ACTIVED, 3000);
                
           
            } else if (intent.getAction().equals("com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT")) {
               
                mMessageHandler.sendEmptyMessage(WHAT_ACCOUNT_LOGOUT);
            } else if (intent.getAction().equals("com.brinofen.phone.intent.BrinofenIntent.ACTION_ALARM_TRRIGER")) {
                
                mMessageHandler.sendEmptyMessage(WHAT_ALARM_TRRIGER);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mMessageHandler.sendEmptyMessage(WHAT_SCREEN_OFF);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mMessageHandler.sendEmptyMessage(WHAT_SCREEN_ON);
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                
            } else if (intent.getAction().equals("com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
                // Only sets the flag; the service keeps running, and the flag takes effect in
                // onDestroy.
                mFoceDeactive = true;
            }
        }
    }
    
    
}
