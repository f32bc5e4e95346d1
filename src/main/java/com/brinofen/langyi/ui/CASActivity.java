/*
 * Base activity that moves callbacks from background work onto the main thread through a single
 * Handler keyed by integer message codes. The Handler shows, updates and closes a progress dialog,
 * turns errors into toasts, and passes successful Documents to the subclass's onUpdateUI. The
 * activity also holds screen and sound resources: a tone generator scaled to the current music
 * volume, a full wake lock, a keyguard lock and a vibrator. onCreate sets these up, and onDestroy
 * releases the tone generator. Most action-bar, menu, key and keyboard work is delegated to a
 * CCPActivityImpl. onResume makes the activity the application's core-service listener and starts
 * HSCoreService with "bind_listener", and onPause clears that listener again.
 */
package com.brinofen.langyi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.CoreServiceListener;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.pool.ThreadPoolManager;
import com.brinofen.langyi.core.tools.ReChargeException;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.dialog.CCPProgressDialog;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.nat.SysPacket;
import com.brinofen.langyi.service.HSCoreService;
import com.brinofen.langyi.ui.account.LoginHistoryUI;
import com.brinofen.langyi.ui.plugin.ActionMenuItem;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.tools.ActivityTaskUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.plugin.ErrorMessage;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getLayoutId and onUpdateUI. The activity is also the cancel listener of every
 * progress dialog that the Handler opens.
 */
@SuppressLint("NewApi")
public abstract class CASActivity extends ActionBarActivity implements UICallback, CoreServiceListener,
                DialogInterface.OnCancelListener {

        private static final String TAG = LogUtil.getLogUtilsTag(CASActivity.class);

        /**
         * Music stream used twice: its volume scales the tone generator, and the tones play on it.
         */
        private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

        // 主tone的音量和启动时系统音量的比例
        private static final float TONE_RELATIVE_VOLUME = 100.0f;

        public static final int TONE_LENGTH_MS = 200;

        /**
         * Message code that onError uses for recharge failures; the Handler maps its string code
         * to a toast.
         */
        private static final int WHAT_RECHARGE_EXCEPTION = 0x8888;

        /**
         * Permission passed with the force-deactive broadcast that checkExit sends.
         */
        public static final String CCP_PERMISSION = "com.brinofen.langyi.permission.CCP_MESSAGE";

        /**
         * Intent extra holding an enter-animation resource; finish applies it only when it is
         * present, that is, not -1.
         */
        public static final String ENTER_ANIMATION = "CCPActivity.OverrideEnterAnimation";

        /**
         * Exit-animation extra used together with ENTER_ANIMATION in finish.
         */
        public static final String EXIT_ANIMATION = "CCPActivity.OverrideExitAnimation";

        /**
         * Set to this in onCreate, then read by onPause and startCCPActivity.
         */
        private Activity activity;

        /**
         * Null until the first 4123 message arrives; the 259 and 4124 branches act on whatever
         * dialog it holds.
         */
        private CCPProgressDialog mProgressDialog;

        /**
         * Built together with the activity, but not initialised until onCreate calls init.
         */
        private CCPActivityBase mBaseActivity = new CCPActivityImpl(this);

        /**
         * Created when the activity is constructed, so it runs on the main thread and every UI
         * callback ends up there. Each branch may set toastString, and one toast is shown at the
         * end. Codes with no branch, such as 4172, produce no toast.
         */
        private final Handler handler = new Handler() {
                @SuppressLint("NewApi")
                @SuppressWarnings({"deprecation", "null"})
                public void handleMessage(Message msg) {
                        try {
                                // An empty value means no toast is shown for this message.
                                String toastString = "";
                                // Sent by showConnectionProgress: arg1 carries the dialog style
                                // and obj carries the hint text. An empty hint falls back to a
                                // default string resource.
                                if (msg.what == 4123) {
                                        int style = msg.arg1;
                                        String hintMsg = (String) msg.obj;
                                        // Each 4123 shows a new dialog with this activity as its
                                        // cancel listener, so cancelling it reaches onCancel. One
                                        // still showing is dismissed first, since 259 closes only
                                        // the newest.
                                        if (mProgressDialog != null) {
                                                mProgressDialog.dismiss();
                                        }
                                        mProgressDialog = CCPProgressDialog.showCCPProgressDialog(CASActivity.this,
                                                        TextUtils.isEmpty(hintMsg) ? getString(R.string.progress_text_2) : hintMsg,
                                                        true, style, CASActivity.this);
                                } else if (msg.what == 259) {

                                        // Sent by closeConnectionProgress; it closes the dialog
                                        // that 4123 opened last.
                                        mProgressDialog.dismiss();
                                } else if (msg.what == 4124) {
                                        // Sent by notifyProgress. A null hint keeps the current
                                        // text, and a step of -1 leaves the progress value
                                        // unchanged.
                                        String hintMsg = (String) msg.obj;
                                        int step = msg.arg1;
                                        if (hintMsg != null) {
                                                mProgressDialog.setMessage(hintMsg);
                                        }
                                        if (step != -1) {
                                                mProgressDialog.setProgress(step);
                                        }
                                } else if (msg.what == 256) {
                                        // Sent by onProcess with the Document that the background
                                        // work produced.
                                        Document data = null;
                                        try {
                                                data = (Document) msg.obj;
                                                if (data == null) {
                                                        // A null document ends the branch with no toast; the
                                                        // finally block still runs but has nothing to
                                                        // release.
                                                        return;
                                                }
                                                // Any response code other than "000000" counts as a
                                                // failure, and onUpdateUI is skipped.
                                                if (!data.getRespCode().equals("000000")) {
                                                        String errorString = null;
                                                        if (data.getRespDesc() != null && data.getRespDesc().length() != 0) {
                                                                errorString = data.getRespDesc();
                                                        } else {
                                                                errorString = "网络错误，请稍后重试!";
                                                        }
                                                        // Numeric codes are first looked up in ErrorMessage,
                                                        // and a mapped text wins. A non-numeric code throws
                                                        // NumberFormatException and falls through to the
                                                        // generic toast with the code in brackets, e.g.
                                                        // "desc[ABC]".
                                                        try {
                                                                String errorMessage = ErrorMessage.getErrorMessage(Integer.parseInt(data
                                                                                .getRespCode()));
                                                                if (!TextUtils.isEmpty(errorMessage)) {
                                                                        ToastUtil.showMessage(errorMessage);
                                                                        return;
                                                                }
                                                        } catch (NumberFormatException e) {

                                                        }
                                                        Toast.makeText(CASActivity.this,
                                                                        errorString + "[" + data.getRespCode() + "]", Toast.LENGTH_SHORT)
                                                                        .show();
                                                        return;
                                                }
                                                // Only successful documents reach the subclass. An
                                                // exception thrown by onUpdateUI becomes the generic
                                                // network-error toast.
                                                onUpdateUI(data);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                toastString = "网络错误，请稍后重试!";
                                        } finally {
                                                // Runs on every path, including the early returns,
                                                // so the document is released once the handler is
                                                // done with it.
                                                releaseUIUpdated(data);
                                        }
                                } else if (msg.what == 4171) {
                                        // Sent by onError for a HandlerException, with obj set to
                                        // the request key. The default toast is replaced by
                                        // handleSomeException for the four keys checked below; any
                                        // other key keeps the toast.
                                        toastString = "网络异常，请检查你的网络或稍后重试";
                                        if (msg.obj.equals("301002")) {
                                                handleSomeException();
                                                toastString = "";

                                        }
                                        if (msg.obj.equals("301003")) {
                                                handleSomeException();
                                                toastString = "";
                                        }
                                        if (msg.obj.equals("301001") || msg.obj.equals("301005")) {
                                                handleSomeException();
                                                toastString = "";
                                        }
                                } else if (msg.what == 4170
                                                || msg.what == 4173) {
                                        // 4173 comes from onError for a ContactsException; 4170 is
                                        // not sent from this class.
                                        toastString = "网络错误，请稍后重试!";
                                } else if (msg.what == 4174) {
                                        // obj is shown as is, so a sender of 4174 must put a
                                        // String there.
                                        toastString = (String) msg.obj;
                                } else if (msg.what == 4175) {
                                        // Sent by onError for a ServerException, with its parsed
                                        // server code in arg1, or by onShowToast with plain text.
                                        if (msg.obj instanceof ServerException) {
                                                ServerException serverException = (ServerException) msg.obj;
                                                toastString = serverException.getMessage();
                                        } else if (msg.obj instanceof CharSequence) {
                                                // onShowToast posts its text with arg1 0.
                                                toastString = msg.obj.toString();
                                        }
                                        // When arg1 maps to a non-empty text, that text replaces
                                        // the exception or plain message.
                                        String errorMessage = ErrorMessage.getErrorMessage(msg.arg1);

                                        if (!TextUtils.isEmpty(errorMessage)) {
                                                toastString = errorMessage;
                                        }
                                } else if (msg.what == WHAT_RECHARGE_EXCEPTION) {
                                        // The recharge code string set by onError; codes not
                                        // listed below produce no toast.
                                        String exception = (String) msg.obj;
                                        if ("112200".equals(exception)) {
                                                toastString = "充值失败!";
                                        } else if ("112203".equals(exception)) {
                                                toastString = "该卡已被使用!";
                                        } else if ("112202".equals(exception)) {
                                                toastString = "该卡已被冻结!";
                                        } else if ("112201".equals(exception) || "111001".equals(exception)) {
                                                toastString = "卡密错误!";
                                        } else if ("112204".equals(exception)) {
                                                toastString = "该卡密不是用户所属品牌";
                                        }
                                }
                                if (!TextUtils.isEmpty(toastString)) {
                                        Toast.makeText(CASActivity.this, toastString, Toast.LENGTH_SHORT).show();
                                }
                                // The code has been handled above; the base Handler also gets the
                                // message.
                                super.handleMessage(msg);
                        } catch (Exception e) {
                                // Any exception during dispatch is logged and swallowed, so one
                                // bad message cannot crash the main thread.
                                LogUtil.e(e.getMessage());
                        }

                }
        };

        /**
         * Called from onCreate. The services are fetched only once, while the wake lock is
         * recreated on each call but not acquired. Tone volume is 100 × current ÷ max music
         * volume: at volume 7 of 15 that is 46.67, cut to 46.
         */
        private void initScreenStates() {
                if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                if (mWindowManager == null) {
                        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                }
                // Shares its lock with playTone and onDestroy, so the generator cannot be created,
                // used and released at the same time.
                synchronized (mToneGeneratorLock) {
                        if (mToneGenerator == null) {
                                try {
                                        // 保存默认系统音量
                                        int mSystemVolume = mAudioManager.getStreamVolume(STREAM_TYPE);
                                        int mMusicMaxVolume = mAudioManager.getStreamMaxVolume(STREAM_TYPE);
                                        // 约定范围内实现音量
                                        int maxVolume = (int) (TONE_RELATIVE_VOLUME * ((float) mSystemVolume / mMusicMaxVolume));
                                        mToneGenerator = new ToneGenerator(STREAM_TYPE, maxVolume);
                                } catch (RuntimeException e) {
                                        Log4Util.d("Exception caught while creating local tone generator: " + e);
                                        // When creation fails the generator stays null; playTone
                                        // then logs the request and returns without sound.
                                        mToneGenerator = null;
                                }
                        }
                }
                // A full wake lock that also turns the screen on when acquired; only lockScreen
                // acquires it.
                mWakeLock = mPowerManager.newWakeLock(
                                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                "CASTelephone");
        }

        /**
         * Needs initScreenStates to have run first, because mWakeLock is created there. The
         * keyguard is disabled only when it is showing, then the screen is kept on until
         * releaseLockScreen.
         */
        public void lockScreen() {
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km.inKeyguardRestrictedInputMode()) {
                        mKeyguardLock = km.newKeyguardLock("CASTelephone");
                        mKeyguardLock.disableKeyguard();
                }
                mWakeLock.acquire();
        }

        /**
         * Undoes lockScreen. Releasing a wake lock that is not held throws a runtime exception,
         * and that exception is caught and logged here.
         */
        public void releaseLockScreen() {
                if (mKeyguardLock != null) {
                        mKeyguardLock.reenableKeyguard();
                }
                if (mWakeLock != null) {
                        try {
                                mWakeLock.release();
                        } catch (Exception e) {
                                System.out.println("mWakeLock may already release");
                        }
                }
        }

        /**
         * The vibrator service is looked up on first use; the method is synchronized, so
         * concurrent first calls look it up once.
         */
        public synchronized void vibrate(long milliseconds) {
                if (mVibrator == null) {
                        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                mVibrator.vibrate(milliseconds);
        }

        /**
         * Plays no tone while the ringer is in silent or vibrate mode. durationMs is passed to
         * startTone unchanged.
         */
        public void playTone(int tone, int durationMs) {
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                                || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        return;
                }

                synchronized (mToneGeneratorLock) {
                        if (mToneGenerator == null) {
                                Log4Util.d("playTone: mToneGenerator == null, tone: " + tone);
                                return;
                        }
                        // Start the new tone (will stop any playing tone)
                        mToneGenerator.startTone(tone, durationMs);
                }
        }

        /**
         * Stops whatever tone is playing; does nothing when no generator exists.
         */
        public void stopTone() {
                if (mToneGenerator != null) {
                        mToneGenerator.stopTone();
                }
        }

        private AudioManager mAudioManager;

        private WindowManager mWindowManager;

        private PowerManager mPowerManager;

        /**
         * Guards mToneGenerator across initScreenStates, playTone and onDestroy.
         */
        private Object mToneGeneratorLock = new Object();

        private ToneGenerator mToneGenerator;

        /**
         * Set only by lockScreen, and only when the keyguard was showing at that moment.
         */
        private KeyguardManager.KeyguardLock mKeyguardLock = null;

        /**
         * Created by initScreenStates; held between lockScreen and releaseLockScreen.
         */
        private PowerManager.WakeLock mWakeLock;

        private Vibrator mVibrator;

        /**
         * Subclasses return their layout resource id.
         */
        protected abstract int getLayoutId();

        /**
         * Returns the parent activity when this one is embedded in another, otherwise null.
         */
        public Activity getActivitContext() {
                return getParent() != null ? getParent() : null;
        }

        /**
         * Exposes the dispatching Handler so callers can post the message codes it understands.
         */
        public Handler getHandler() {
                return handler;
        }

        /**
         * Time of the last contact-state reload, used to throttle onContactsStateChanged.
         */
        long mLastContactsStateLoad = 0;

        @Override
        public void onContactsStateChanged(ArrayList<ContactState.Entry> contactStateDocuments) {
                // Reloads contact state at most once every 2500 ms. Because mLastContactsStateLoad starts at 0, the
                // first call always reloads. Calls inside the window are dropped, and their list
                // is left untouched.
                if ((System.currentTimeMillis() - mLastContactsStateLoad) > 2500) {
                        try {
                                ContactsCache.getInstance().loadContactsState();
                        } finally {
                                // Clearing and time-stamping sit in finally, so they also happen
                                // when loading throws, and failed loads are throttled as well.
                                if (contactStateDocuments != null) {
                                        contactStateDocuments.clear();
                                }
                                mLastContactsStateLoad = System.currentTimeMillis();
                        }
                }
        }

        /**
         * Shows the error text with the request id appended, e.g. "Timeout(12)".
         */
        @Override
        public void onRequestError(int requestID, String errorMsg) {
                ToastUtil.showMessage(errorMsg + "(" + requestID + ")");
        }

        /**
         * Dialogs are handed to the delegate, which keeps track of them.
         */
        public void addDialog(Dialog dialog) {
                mBaseActivity.addDialog(dialog);
        }

        /**
         * Cancels the tasks queued under this tag in the shared thread pool.
         */
        protected final void cancelTask(String tag) {
                ThreadPoolManager.getInstance().cancelTask(tag);
        }

        /**
         * Send a msg by handler
         * 
         * @param what
         */
        protected final void sendToTarget(int what, long delayMillis) {
                // Posts a code with no payload to this activity's own Handler.
                sendToTarget(handler, what, null, delayMillis);
        }

        protected final void sendToTarget(Handler handler, int what, Object object, long delayMillis) {
                // Taken from the shared message pool; a delay of 0 delivers it as soon as the
                // queue allows.
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = object;
                handler.sendMessageDelayed(msg, delayMillis);
        }

        /**
         * Resolves the string resource before passing the title to the delegate.
         */
        public void setActionBarTitle(int id) {
                mBaseActivity.setActionBarTitle(getString(id));
        }

        public void setActionBarTitle(CharSequence title) {
                mBaseActivity.setActionBarTitle(title);
        }

        public final void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
                mBaseActivity.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

        public final CharSequence getActionBarTitle() {
                return mBaseActivity.getActionBarTitle();
        }

        /**
         * Delegates to the delegate's setMute with the same flag.
         */
        public final void setNewMessageMute(boolean isMute) {
                mBaseActivity.setMute(isMute);
        }

        public final void setVoiceEarpiece(boolean openSpeaker) {
                mBaseActivity.setVoiceEarpiece(openSpeaker);
        }

        public void setOnBackMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
                mBaseActivity.setOnBackMenuItemClickListener(listener);
        }

        public final void setActionMenuItem(int menuId, int title, int orderInCategory,
                        MenuItem.OnMenuItemClickListener clickListener) {
                mBaseActivity.setActionMenuItem(menuId, title, orderInCategory, clickListener);
        }

        public final void setActionMenuItem(int title, int orderInCategory,
                        MenuItem.OnMenuItemClickListener clickListener) {
                mBaseActivity.setActionMenuItem(title, orderInCategory, clickListener);
        }

        public final void setActionMenuItem(int menuId, int orderInCategory,
                        MenuItem.OnMenuItemClickListener clickListener, View.OnLongClickListener longClickListener) {
                mBaseActivity.setActionMenuItem(menuId, orderInCategory, clickListener, longClickListener);
        }

        public final void setActionMenuItem(int title, String icon, MenuItem.OnMenuItemClickListener clickListener) {
                mBaseActivity.setActionMenuItem(title, icon, clickListener);
        }

        public final void setActionMenuItem(int title, String icon, MenuItem.OnMenuItemClickListener clickListener,
                        ActionMenuItem.ActionType actionType) {
                mBaseActivity.setActionMenuItem(title, icon, clickListener, actionType);
        }

        public void setSingleActionMenuItemEnabled(int itemResId, boolean enabled) {
                mBaseActivity.setSingleActionMenuItemEnabled(itemResId, enabled);
        }

        public void setDisplayHomeActionMenuEnabled(boolean enabled) {
                mBaseActivity.setDisplayHomeActionMenuEnabled(enabled);
        }

        public void setAllActionBarMenuItemEnabled(boolean enabled) {
                mBaseActivity.setAllActionBarMenuItemEnabled(enabled);
        }

        public void setSingleActionMenuItemVisibility(int itemResId, boolean enabled) {
                mBaseActivity.setSingleActionMenuItemVisibility(itemResId, enabled);
        }

        public void setAllActionBarMenuItemVisibility(boolean enabled) {
                mBaseActivity.setAllActionBarMenuItemVisibility(enabled);
        }

        public View getActivityLayoutView() {
                return mBaseActivity.getActivityLayoutView();
        }

        /**
         * Default title-bar layout; subclasses may return another one.
         */
        public int getTitleLayoutId() {
                return R.layout.ccp_title;
        }

        /**
         * Empty hook that subclasses override to set up their title bar.
         */
        public void initLayoutTitleBar() {

        };

        /**
         * Empty hook for extra initialisation in subclasses.
         */
        public void onActivityInit() {

        };

        /**
         * Builds a tag such as "CASTelephone.MainUI" from the class's simple name.
         */
        protected String getLogUtilsTag(Class<? extends Activity> clazz) {
                return "CASTelephone." + clazz.getSimpleName();
        }

        /**
         * Delegates to TextUtil, which releases the array's entries.
         */
        protected final void releaseStringArray(String[] array) {
                TextUtil.releaseStringArray(array);
        }

        /**
         * Delegates to TextUtil, which releases each document in the list.
         */
        protected final void releaseDocumentList(List<? extends Document> docList) {
                TextUtil.releaseDocumentList(docList);
        }

        /**
         * Sets the view that is passed in as this activity's content view.
         */
        public void onBaseContentViewAttach(View contentView) {
                setContentView(contentView);
        }

        public ActionBarActivity getActionBarActivityContext() {
                return mBaseActivity.getActionBarActivity();
        }

        public final void showTitleView() {
                mBaseActivity.showTitleView();
        }

        public final void hideTitleView() {
                mBaseActivity.hideTitleView();
        }

        /**
         * Called by the Handler for the four 4171 request keys instead of a toast; it does nothing
         * by default.
         */
        public void handleSomeException() {

        }

        /**
         * The delegate builds the menu first; if it returns true, the framework's default menu
         * creation is skipped.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                if (mBaseActivity.onCreateOptionsMenu(menu)) {
                        return true;
                }
                return super.onCreateOptionsMenu(menu);
        }

        /**
         * The order matters: the delegate is initialised before logging, and initScreenStates must
         * run before lockScreen can use the wake lock.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                activity = this;
                mBaseActivity.init(getBaseContext(), this);
                LogUtil.d(
                                TAG,
                                "checktask onCreate:" + super.getClass().getSimpleName() + "#0x" + super.hashCode()
                                                + ", taskid:" + getTaskId() + ", task:" + new ActivityTaskUtils(this));

                initScreenStates();
                // An empty array, not null, so the receiver is registered with just the three
                // built-in actions.
                registerReceiver(new String[0]);
        }

        /**
         * Created on the first registerReceiver call and then reused; onDestroy unregisters it.
         */
        private InternalReceiver internalReceiver;

        /**
         * Passes every intent it receives to onReceiveBroadcast, which subclasses can override.
         */
        private class InternalReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        if (intent != null) {
                                if (intent.getAction().equals("com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
                                }
                        }
                        onReceiveBroadcast(context, intent);
                }
        }

        /**
         * Runs on the main thread only for documents with code "000000". Exceptions thrown here
         * become a toast, and the document is released right after it returns.
         */
        protected abstract void onUpdateUI(Document data) throws Exception;

        /**
         * The soft keyboard is hidden before the activity finishes.
         */
        public void backDismiss() {
                hideSoftKeyboard();
                finish();
        }

        /**
         * After the activity finishes, the animation pair from the intent extras is applied when
         * an enter animation was given.
         */
        @Override
        public void finish() {
                if (this instanceof CASActivity) {
                        super.finish();
                }
                int enterAnim = getIntent().getIntExtra(ENTER_ANIMATION, -1);
                int exitAnim = getIntent().getIntExtra(EXIT_ANIMATION, -1);
                if (enterAnim != -1) {
                        overridePendingTransition(enterAnim, exitAnim);
                }
        }

        /**
         * Clears the application listener set in onResume, and restarts the core service with
         * "bind_listener" unless this is the login-history screen.
         */
        @Override
        protected void onPause() {
                CASApplication.getInstance().setCoreServiceListener(null);

                if (!(activity instanceof LoginHistoryUI)) {
                        startService("bind_listener");
                }
                super.onPause();
                mBaseActivity.onPause();
                MobclickAgent.onPause(this);
        }

        /**
         * The given intent is retargeted at clazz and started, so it must not be null and will be
         * changed.
         */
        protected void startCCPActivity(Class<? extends Activity> clazz, Intent extras) {
                extras.setClass(activity, clazz);
                startActivity(extras);
        }

        /**
         * Empty hook for subclasses that react to a cancelled progress dialog.
         */
        protected void onProgressDialogCancle() {

        }

        /**
         * Stops media playback, registers this activity as the core-service listener and sets up
         * networking before the framework resume and analytics run.
         */
        @Override
        protected void onResume() {
                FileAccessor.stopMedia();
                CASApplication.getInstance().setCoreServiceListener(this);
                ProtocolUtil.initNetwork(getApplicationContext());
                if (!(this instanceof LoginHistoryUI)) {
                        startService("bind_listener");
                }
                super.onResume();

                mBaseActivity.onResume();
                MobclickAgent.onResume(this);
        }

        @Override
        protected void onStop() {
                super.onStop();
        }

        /**
         * A null or empty action starts HSCoreService with an intent that has no action;
         * onReceiveBroadcast relies on this when it passes "".
         */
        protected final void startService(String action) {
                Intent intent = new Intent(this, HSCoreService.class);
                if (action != null && !action.equals("")) {
                        intent.setAction(action);
                }
                startService(intent);

        }

        /**
         * May be called from any thread; the Handler opens the dialog on the main thread.
         */
        @Override
        public void showConnectionProgress(int style, String hintMsg) {
                Message message = Message.obtain();
                message.arg1 = style;
                message.obj = hintMsg;
                message.what = 4123;
                handler.sendMessage(message);
        }

        @Override
        public void closeConnectionProgress() {
                // Closes the progress dialog through the Handler.
                handler.sendEmptyMessage(259);
        }

        @Override
        public void notifyProgress(String hintMsg, int step) {
                Message message = Message.obtain();
                message.arg1 = step;
                message.obj = hintMsg;
                message.what = 4124;
                handler.sendMessage(message);
        }

        /**
         * Maps the exception type to a message code. HandlerException becomes 4171 with the
         * request key, ContactsException 4173, ServerException 4175 with its parsed code in arg1,
         * and ReChargeException the recharge code with its code string. Any other type becomes
         * 4172, which shows nothing.
         */
        @Override
        public void onError(String requestKey, Exception handlerException) {

                Message message = Message.obtain();
                message.obj = handlerException;
                if (handlerException instanceof HandlerException) {
                        message.what = 4171;
                        message.obj = requestKey;
                } else if (handlerException instanceof ContactsException) {
                        message.what = 4173;
                } else if (handlerException instanceof ServerException) {
                        message.arg1 = Integer.parseInt(((ServerException) handlerException).getServerCode());
                        message.what = 4175;
                } else if (handlerException instanceof ReChargeException) {
                        message.obj = ((ReChargeException) handlerException).getServerCode();
                        message.what = WHAT_RECHARGE_EXCEPTION;
                } else {
                        message.what = 4172;
                }

                handler.sendMessage(message);
        }

        @Override
        public final void onProcess(Document data) {
                Message message = Message.obtain();
                message.obj = data;
                message.what = 256;
                handler.sendMessage(message);
        }

        @Override
        public void onTriggerAction(int actionId) {

        }

        /**
         * The count string is ignored; only Global.clientInfo is called.
         */
        public final void onUpdateCount(String num) {
                Global.clientInfo();
        }

        /**
         * Called when a progress dialog that the Handler opened is cancelled; empty by default.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }

        /**
         * Null or empty text is replaced by a default network-error message before it is posted as
         * code 4175.
         */
        @Override
        public final void onShowToast(final CharSequence content) {
                sendToTarget(
                                getHandler(),
                                4175,
                                (content == null || content.length() == 0) ? "网络异常，请检查你的网络或稍后重试" : content,
                                0);
        }

        @Override
        public final void onUpdateVersion(SysPacket pack) {

        }

        /**
         * Called from the 256 branch's finally block, so it can get null; subclasses that override
         * it must allow for that.
         */
        protected void releaseUIUpdated(Document document) {
                if (document != null) {
                        document.released();
                }
        }

        /**
         * Exceptions from unregistering are swallowed. The tone generator is released under its
         * lock and set to null, so later playTone calls log and return.
         */
        @Override
        protected void onDestroy() {
                LogUtil.d(
                                TAG,
                                "checktask onCreate:" + super.getClass().getSimpleName() + "#0x" + super.hashCode()
                                                + ", taskid:" + getTaskId() + ", task:" + new ActivityTaskUtils(this));
                super.onDestroy();
                mBaseActivity.onDestroy();
                try {
                        unregisterReceiver(internalReceiver);
                } catch (Exception e) {
                }
                synchronized (mToneGeneratorLock) {
                        if (mToneGenerator != null) {
                                mToneGenerator.release();
                                mToneGenerator = null;
                        }
                }
        }

        public void showSoftKeyboard() {
                mBaseActivity.displaySoftKeyboard();
        }

        public void hideSoftKeyboard() {
                mBaseActivity.hideSoftKeyboard();
        }

        /**
         * The delegate sees the key first; true from it stops the framework from handling it.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (mBaseActivity.onKeyDown(keyCode, event)) {
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }
        
        /**
         * Same rule as onKeyDown: the delegate has priority.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (mBaseActivity.onKeyUp(keyCode, event)) {
                        return true;
                }
                return super.onKeyUp(keyCode, event);
        }

        /**
         * The delegate adjusts the menu, then the framework result is returned.
         */
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
                LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "on prepare option menu");
                mBaseActivity.onPrepareOptionsMenu(menu);
                return super.onPrepareOptionsMenu(menu);
        }

        /**
         * The delegate alone decides the result; the framework's handling is never consulted.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean result = mBaseActivity.onOptionsItemSelected(item);
                return result;
        }

        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
        }

        // 广播接收器
        protected final void registerReceiver(String[] receiverActions) {
                // A null array registers nothing at all, not even the three built-in actions.
                if (receiverActions == null) {
                        return;
                }
                IntentFilter intentFilter = new IntentFilter();
                for (String action : receiverActions) {
                        intentFilter.addAction(action);
                }
                // These three actions are added to every filter, whatever actions the caller
                // passes.
                intentFilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
                intentFilter.addAction("com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE");
                intentFilter.addAction("com.brinofen.langyi.intent.CASIntent.INTENT_KICKEDOFF");
                if (internalReceiver == null) {
                        internalReceiver = new InternalReceiver();
                }
                registerReceiver(internalReceiver, intentFilter);
        }

        /**
         * Taken from the voice helper singleton; it may be null, and checkeDeviceHelper tests for
         * that.
         */
        protected Device getDeviceHelper() {
                return RLVoiceHelper.getInstance().getDevice();
        }

        protected boolean checkeDeviceHelper() {
                return getDeviceHelper() != null;
        }

        /**
         * Empty hook for subclasses that handle notification messages.
         */
        protected void handleNotifyMessage(Message msg) {

        }

        /**
         * When the core service reports it was destroyed, the service is started again with no
         * action.
         */
        protected void onReceiveBroadcast(Context context, Intent intent) {
                if (intent != null && "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY".equals(intent.getAction())) {
                        startService("");
                } else if ("com.brinofen.langyi.intent.CASIntent.INTETN_INTETN_KICKOFF".equals(intent.getAction())) {

                }
        }

        /**
         * Handles two stored flags and returns true if either was set. The kick-off flag is
         * checked first: it clears that flag and the registered-active flag but does not finish.
         * The fully-exit flag clears itself, broadcasts force-deactive, stops the service and
         * finishes. With both set, the first call handles the kick-off and a second call handles
         * the exit.
         */
        public boolean checkExit() {

                boolean isOutter = CCPPreferences.getSharedPreferences().getBoolean(
                                CCPPreferenceSettings.SETTINGS_KICKOFF.getId(), false);

                if (isOutter) {
                        try {
                                CCPPreferences
                                                .savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false, true);
                                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_KICKOFF, false, true);
                        } catch (InvalidClassException e) {
                                e.printStackTrace();
                        }
                        return true;
                } else {
                        boolean comBrinofenCasFullyExit = CCPPreferences.getSharedPreferences().getBoolean(
                                        CCPPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), false);
                        if (comBrinofenCasFullyExit) {
                                try {
                                        CCPPreferences
                                                        .savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
                                        Context c = getApplicationContext();
                                        // Sent with CCP_PERMISSION, so only receivers holding that
                                        // permission get it.
                                        c.sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACTION_FORCE_DEACTIVE"), CCP_PERMISSION);
                                        // Stops the core service through the application context,
                                        // independent of this activity.
                                        c.stopService(new Intent(c, HSCoreService.class));
                                        LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()), "com_brinofen_cas_fully_exit ");
                                        finish();
                                } catch (InvalidClassException e) {
                                        e.printStackTrace();
                                }
                                return true;
                        }
                }
                return false;
        }
}
