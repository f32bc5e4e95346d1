/*
 * Watches the SMS provider and, on each change, looks in the inbox for the newest message from the
 * last five minutes whose body contains one of the keywords in the sms_content string array. It
 * then passes the first run of four to eight digits in that message to the listener. The caller
 * registers the observer and unregisters it again. onChange gets its filter from appendSelection,
 * so with fewer than two keywords no query is made at all.
 */
package com.brinofen.langyi.ui.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册验证码内容观察者
 *
 */
public class AuthCodeContentObserver extends ContentObserver {

    public interface OnAuthCodeListener {
        void onAuthCode(String code);
    }

    public static final String SMS_URI = "content://sms/";
    public static final String SMS_INBOX_URI = "content://sms/inbox";

    public static final String TAG = LogUtil.getLogUtilsTag(AuthCodeContentObserver.class);
    private final Context mContext;
    private ContentResolver mContentResolver;
    private String[] mAuthContent;
    /**
     * Greedy and unanchored: in "code 123456789" find() yields "12345678", and a body with no run
     * of at least four digits gives no match.
     */
    private Pattern mPattern = Pattern.compile("\\d{4,8}");
    private OnAuthCodeListener mAuthCodeListener;

    public AuthCodeContentObserver(Context context, Handler handler, OnAuthCodeListener authCodeListener) {
        super(handler);
        if(context == null || authCodeListener == null) {
            throw new NullPointerException("AuthCodeContentObserver Construction");
        }
        mContext = context;
        // Read once here; appendSelection needs at least two entries to build a filter.
        mAuthContent = context.getResources().getStringArray(R.array.sms_content);
        mAuthCodeListener = authCodeListener;
    }

    public void registerAuthCodeContentObserver() {
        mContext.getContentResolver().registerContentObserver(Uri.parse(SMS_URI), true, this);
    }

    public void unregisterAuthCodeContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }



    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Uri inBox = Uri.parse(SMS_INBOX_URI);
        mContentResolver = mContext.getContentResolver();
        String[] projection = new String[]{"body", "_id", "date"};
        String select = appendSelection();
        if(select == null || "".equals(select)) {
            return;
        }
        Cursor c = mContentResolver.query(inBox, projection, select, null, null);

        if(c == null || c.isClosed()) {
            return;
        }

        int latestSmsPos = -1;
        long receiveTime = 0;
        try {
            while(c.moveToNext()) {
                // Keeps the row with the largest date. Because the test is >=, among rows with
                // equal dates the one read last wins.
                long rt = c.getLong(c.getColumnIndex(projection[2]));
                if(rt >= receiveTime) {
                    receiveTime = rt;
                    latestSmsPos = c.getPosition();
                }
            }

            String code = null;
            if(latestSmsPos >= 0) {
                c.moveToPosition(latestSmsPos);
                String smsContent = c.getString(c.getColumnIndex(projection[0]));
                Matcher matcher = mPattern.matcher(smsContent);
                if(matcher.find()) {
                    code = matcher.group();
                }

                // The listener is called even when no digits matched, so it can receive null. It
                // is called only when a row was picked, which needs at least one row with a date
                // of 0 or later.
                mAuthCodeListener.onAuthCode(code);
            }

        } catch (Exception e){
                LogUtil.e(TAG, e.toString());
        } finally {
            // Closes the cursor on every path after the query, including when reading a column
            // throws.
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Builds the where clause matching inbox SMS by the configured content keywords.
     *
     * @return the where clause, or null if too few keywords are configured
     */
    public String appendSelection() {
        StringBuffer sb = new StringBuffer("( ");
        if(mAuthContent.length - 1 > 0) {
            for (int i = 0;i < mAuthContent.length - 1; i++) {
                // With keywords a, b and c, this loop adds the OR terms for a and b; the last
                // keyword is appended below together with the closing parenthesis.
                sb.append("body like \"%"+mAuthContent[i]+"%\" or ");
            }
        }

        if(mAuthContent.length - 1 > 0) {
            sb.append(" body like \"%"+mAuthContent[mAuthContent.length - 1]+"%\" ) ");
            // SMS within five minutes has reached the server
        } else {
            return null;
        }

        // Five minutes is 300000 ms, so a message matches only if its date is later than the
        // current time minus 300000.
        sb.append(" and date > " + (System.currentTimeMillis() - 60 * 5 * 1000) + " ");


        String sql = sb.toString();
        LogUtil.v(TAG, "sql where:" + sql);
        return sql;
    }


}
