/*
 * Runs the app-update download on a background thread owned by this service. onCreate registers a
 * connectivity receiver and starts a HandlerThread whose looper backs the handler. Each start
 * posts a task to that thread: it builds the target file from the download address, stores the
 * path in shared preferences, then runs an UpdaterDownloader that reports errors to AppUpdaterUI.
 * The static instance lets other code reach the live service or stop it. onDestroy and the posted
 * task share the downloader and the destroyed flag under the service's lock, so a destroy that
 * races the task still cancels the download.
 */
package com.brinofen.langyi.ui.plugin.updater;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;

import java.io.File;

public class UpdaterService extends Service {

    public final static String TAG = LogUtil.getLogUtilsTag(UpdaterService.class);
    /**
     * When this boolean extra is true, onStartCommand makes the service foreground with a
     * notification before posting the download.
     */
    public final static String INTENT_EXTRA = "intent_extra_run_in_foreground";
    /** Id of the foreground notification; an id of 0 does not make the service foreground. */
    private final static int FOREGROUND_ID = 0x0C0002;
    /** connection listener */
    public static final String CONNECT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service is alive.
     */
    private static UpdaterService mInstance;

    public static UpdaterService getUpdaterService() {
        return mInstance;
    }

    /**
     * Cancels the download before stopSelf, so the transfer ends without waiting for onDestroy; it
     * does nothing when no instance is alive.
     */
    public static void stopInstance() {
        LogUtil.d(TAG, "UpdaterService stopInstance()");
        if (mInstance != null) {
            if (mInstance.downloader != null) {
                mInstance.downloader.cancel();
            }
            mInstance.stopSelf();
        }
    }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private UpdaterDownloader downloader;

    public UpdaterDownloader getUpdaterDownloader() {
        return downloader;
    }


    /**
     * The intent is not read. The work is posted because doDownload runs on the calling thread,
     * and nothing is posted once onDestroy has cleared the handler.
     */
    private void initServiceState(Intent intent) {

        this.postCommand(new Runnable() {

            @Override
            public void run() {
                String url = Global.clientInfo().getDownloadAddr();
                final String fileName;
                if (!TextUtils.isEmpty(url)) {
                    File updaterFile;
                    // The file name is computed only from the URL bytes and placed under
                    // APPS_ROOT_DIR.
                    fileName = FileAccessor.getFileNameMD5(url.getBytes());
                    updaterFile = new File(FileAccessor.APPS_ROOT_DIR, fileName);
                    try {
                        mInstallPath = updaterFile.getAbsolutePath();
                        // The downloader gets updater_sumByte, which is 0 when it was never saved.
                        int sumByte = getSystemConfigPrefs().getInt(
                                "updater_sumByte", 0);
                        // commit writes synchronously, so the stored install path is on disk
                        // before the download starts.
                        getSystemConfigPrefs().edit().putString("apk_updater_path", mInstallPath).commit();

                        final UpdaterDownloader d;
                        // A destroy that ran before this point found no download to cancel.
                        synchronized (UpdaterService.this) {
                            d = downloader = new UpdaterDownloader(sumByte, AppUpdaterUI
                                    .getUpdaterInstance());
                            if (mDestroyed)
                                d.cancel();
                        }
                        // The download runs outside the lock, so onDestroy can take the lock and
                        // cancel it mid-transfer.
                        d.doDownload(url, mInstallPath);
                    } catch (HandlerException e) {
                        e.printStackTrace();
                        // Errors reach the updater UI only when an updater UI instance exists.
                        if (AppUpdaterUI.getUpdaterInstance() != null)
                            AppUpdaterUI.getUpdaterInstance().onUpdaterError();

                    }

                }
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        mInstance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECT_ACTION);
        mInternalReceiver = new InternalReceiver();
        registerReceiver(mInternalReceiver, filter);
        initServiceHandler();
    }

    private void initServiceHandler() {

        // Background priority keeps the download thread from competing with the UI thread.
        HandlerThread thread = new HandlerThread("BrinofenServiceArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

    }

    private void postCommand(Runnable runnable) {

        if (mServiceHandler != null)
            mServiceHandler.post(runnable);
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Either this block sees the downloader and cancels it, or the task later sees mDestroyed
        // and cancels its own.
        synchronized (this) {
            mDestroyed = true;
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
        }
        if (mInternalReceiver != null)
            unregisterReceiver(mInternalReceiver);

        if (mServiceLooper != null) {
            // quit drops tasks still queued on the looper; a task already running carries on until
            // its cancelled download returns.
            mServiceLooper.quit();
        }
        mServiceHandler = null;
        // stopForeground is called only when onStartCommand made the service foreground.
        if (mForeground)
            stopForeground(true);
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart intent = " + intent);

        initServiceState(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand intent = " + intent);

        if (null != intent) {
            if (intent.getBooleanExtra(INTENT_EXTRA, false)) {
                Notification notification = new Notification(
                        0, "updater service running forground",
                        System.currentTimeMillis());
                PendingIntent pi = PendingIntent.getService(this, 0,
                        new Intent(),
                        0);
                notification.setLatestEventInfo(this,
                        "Updater Service", "updater service running forground",
                        pi);
                startForeground(FOREGROUND_ID, notification);
                mForeground = true;
            }
        }

        initServiceState(intent);
        // START_NOT_STICKY means a killed process does not bring the service back, so the download
        // is not resumed automatically.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private InternalReceiver mInternalReceiver;
    private boolean mForeground;
    private boolean mDestroyed;
    private String mInstallPath;

    /**
     * The preferences are opened through CCPAppManager's context under the name
     * system_config_prefs.
     */
    public SharedPreferences getSystemConfigPrefs() {
        return CCPAppManager.getContext().getSharedPreferences("system_config_prefs",
                Context.MODE_PRIVATE);
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignore
            }

            Intent intent = (Intent) msg.obj;
            LogUtil.d("[HSCService] onStart action: "
                    + (intent.getAction() == null ? "" : intent.getAction()));

            super.handleMessage(msg);
        }
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a null or empty action are ignored.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

        }
    }

}
