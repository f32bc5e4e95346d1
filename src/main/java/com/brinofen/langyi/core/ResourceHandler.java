/*
 * Runs each queued Resource request and sends the result to its UICallback. handleResource is the
 * single entry point: it marks the task RUNNING and picks a path by the resource type. Network
 * types go to the private handle* methods, which call the network helpers handleOnceNetwork or
 * handleMoreNetwork; local types run a database, file or contacts job chosen by the request key.
 * Every path releases the Resource when its work ends. A successful result is passed to
 * notifyHandlerFinish, then the state is set to OVER and onProcess is called.
 */
package com.brinofen.langyi.core;

import android.database.SQLException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.core.tools.ReChargeException;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.IP;
import com.brinofen.langyi.model.VoipAccountInfo;
import com.brinofen.langyi.model.enterprise.Department;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.im.IMConversation;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.im.ImgInfo;
import com.brinofen.langyi.model.list.CallsListItem;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.model.list.SimpleContactHighLight;
import com.brinofen.langyi.model.list.comparator.CallLogComparator;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.ImgInfoStorage;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.ui.im.ChattingUI;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.EmoticonUtil;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.ImageUtil;
import com.brinofen.langyi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourceHandler extends ContactsHandler {

    public static final String TAG = ResourceHandler.class.getName();
    private static ResourceHandler instance = null;

    public static final int END_NO = Short.MAX_VALUE;

    private ResourceHandler() {
        super();
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * private constructor makes this the only way to obtain one.
     */
    public static ResourceHandler getInstance() {
        if (instance == null) {
            instance = new ResourceHandler();
        }
        return instance;
    }

    /**
     * @param res the request
     */
    @SuppressWarnings("unchecked")
    public void handleResource(Resource res) throws ServerException,
            HandlerException, ReChargeException {
        // A null request fails at once, before any state change, so the caller gets a
        // NullPointerException rather than an onError callback.
        if (res == null) {
            throw new NullPointerException("handle resource is null.");
        }
        // RUNNING is set before any work starts. Each path below either reaches the final OVER
        // assignment or sets OVER itself before returning through an error branch.
        res.setState(ITask.RUNNING);
        UICallback uiCallback = res.getUICallback();
        Document doc = null;
        // A HandlerException is reported through onError and ends the method early.
        // ServerException and ReChargeException are not caught and propagate to the caller. In
        // both cases the finally block still releases the resource and closes the progress
        // display.
        if (res.getResourceType() == ResourceDelegate.RESOURCE_NETWORK) {
            // 单次网络请求类型
            try {
                doc = handleOnceNetwork(res, true);
            } catch (HandlerException e) {
                e.printStackTrace();
                res.setState(ITask.OVER);
                if (uiCallback != null) {
                    uiCallback.onError(res.getRequestKey(), e);
                }
                return;
            } finally {
                if (res != null) {
                    res.released();
                }
                if (uiCallback != null) {
                    uiCallback.closeConnectionProgress();
                }
            }
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_LOCAL) {
            try {
                // These two keys search the contact list passed in the "contacts" param for the
                // "keyword" property. The search result becomes the Document's data list.
                if ("101025".equals(res.getRequestKey())
                        || "101027".equals(res.getRequestKey())) {
                    String keyword = res.getRequestProperties("keyword");
                    List<SimpleContact> ctsList = (List<SimpleContact>) res
                            .getParams("contacts");
                    // With no contact list the method returns here. The finally block still
                    // releases the resource, but the state stays RUNNING and the callback receives
                    // neither onProcess nor onError.
                    if (ctsList == null) {
                        return;
                    }
                    Document data = new Document();
                    List<SimpleContact> list = null;
                    // Only this key passes the caller's "schlList" into contactsSearch. It also
                    // returns that same list instance as the Document object, next to the search
                    // result.
                    if ("101025".equals(res.getRequestKey())) {
                        ArrayList<SimpleContactHighLight> schlList = (ArrayList<SimpleContactHighLight>) res
                                .getParams("schlList");
                        list = ContactsManager.getInstance().contactsSearch(
                                ctsList, keyword, schlList);
                        data.setRequestKey("101025");
                        data.setObject(schlList);
                    } else {
                        list = ContactsManager.getInstance().dialSearch(ctsList,
                                keyword);
                        data.setRequestKey("101027");
                    }
                    data.setDataList(list);
                    doc = data;
                } else if ("101018".equals(res.getRequestKey())) {
                    // Builds one call log from the VoIP log and the system log, then sorts it with
                    // CallLogComparator. For example, if the VoIP query returns null and the
                    // system query returns 5 items, the result is those 5 items sorted. If both
                    // are null, the data list is null.
                    List<CallsListItem> locallist = SQLiteManager.getInstance()
                            .getVoipCallsLog(0, true);
                    List<CallsListItem> syslist = SQLiteManager.getInstance()
                            .getSysCallsLog(CCPAppManager.getContext());
                    if (locallist != null) {
                        if (syslist != null) {
                            // addAll appends into the list returned by getVoipCallsLog rather than
                            // into a new list.
                            locallist.addAll(syslist);
                        }
                    } else {
                        locallist = syslist;
                    }
                    if (locallist != null) {
                        Collections.sort(locallist, new CallLogComparator());
                    }
                    Document d = new Document();
                    d.setDataList(locallist);
                    doc = d;
                } else if (res.getRequestKey() == "101019") {
                    // Same merge and sort as the previous key, then queryCallNames runs on the
                    // merged list. The cast requires the merged list to be an ArrayList; any other
                    // list type throws ClassCastException, which the general catch below turns
                    // into onError.
                    List<CallsListItem> locallist = SQLiteManager.getInstance()
                            .getVoipCallsLog(0, true);
                    List<CallsListItem> syslist = SQLiteManager.getInstance()
                            .getSysCallsLog(CCPAppManager.getContext());
                    if (locallist != null) {
                        if (syslist != null) {
                            locallist.addAll(syslist);
                        }
                    } else {
                        locallist = syslist;
                    }
                    if (locallist != null) {
                        Collections.sort(locallist, new CallLogComparator());
                    }
                    if (locallist != null) {
                        ContactsManager.getInstance().queryCallNames(
                                (ArrayList<CallsListItem>) locallist);
                    }
                    Document d = new Document();
                    d.setDataList(locallist);
                    doc = d;
                } else if (res.getRequestKey() == "101020") {
                    // Only initializes emoji data. An empty Document is still returned so the
                    // request completes through notifyHandlerFinish and onProcess.
                    EmoticonUtil.initEmoji();
                    Document d = new Document();
                    doc = d;
                } else if (res.getRequestKey() == "101021") {
                    Document d = new Document();
                    // A missing or non-numeric "thread_id" throws NumberFormatException here,
                    // which is reported through onError.
                    long threadId = Long.parseLong(res.getRequestProperties("thread_id"));

                    // The deletable file paths are collected before deleteThread runs, while the
                    // thread's records can still be looked up by id. The files are removed only
                    // when that list is non-empty.
                    ArrayList<String> delList = SQLiteManager.getInstance().queryCanDeleteFileByThreadId(threadId);
                    int nResult = SQLiteManager.getInstance().deleteThread(threadId);
                    if (delList != null && !delList.isEmpty()) {
                        GenerateUtils.delFiles(delList);
                    }
                    // The count returned by deleteThread is boxed into an Integer and handed back
                    // as the Document object.
                    d.setObject(nResult);
                    doc = d;
                }
                else if (res.getRequestKey() == "201034") {
                    Document d = new Document();
                    // The messages come from the params map. If that entry is null, the loop
                    // throws and the request ends through onError.
                    List<IMessageDetail> msgList = (List<IMessageDetail>) res.getParams("com.brinofen.langyi.msgs");
                    ArrayList<String> delList = new ArrayList<String>();
                    for(IMessageDetail msg : msgList){
                        // Messages of type 1 add no file paths. Other messages add paths only when
                        // they have a non-empty local path.
                        if(msg.getMessageType() == 1) {
                            continue;
                        } else if (!TextUtils.isEmpty(msg.getFileLocalPath())){
                            if(msg.getFileLocalPath().startsWith("THUMBNAIL://")){
                                ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(msg.getMessageId());
                                if(!TextUtils.isEmpty(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath()))
                                        && new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath())).exists()){
                                    delList.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getBigImgPath()));
                                    delList.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath()));
                                }
                            }else{
                            	delList.add(msg.getFileLocalPath());
                            }

                        }
                    }
                    // Files are deleted only when at least one message row was deleted, so a
                    // failed database delete leaves the files in place. The original message list
                    // is returned as the data list.
                    int nResult = SQLiteManager.getInstance().deleteMultiMsgs(msgList);
                    if(nResult > 0 && !delList.isEmpty()) {
                    	GenerateUtils.delFiles(delList);
                    }
                    d.setDataList(msgList);
                    doc = d;
                }

                else if (res.getRequestKey() == "201027") {
                    Document d = new Document();
                    // The message store is cleared first, then the message files are removed. The
                    // message folder is recreated last, so it exists again for later messages.
                    SQLiteManager.getInstance().clearCCPMessageBox();
                    GenerateUtils.delIMessageFiles();
                    FileAccessor.initIMessageFolder();
                    doc = d;
                } else if (res.getRequestKey() == "101022") {
                    Document d = new Document();
                    long thread_ID = Long.parseLong(res.getRequestProperties("thread_id"));
                    String utime = res.getRequestProperties("receive_time");
                    // Loads one page of at most 20 messages for the thread. The "receive_time"
                    // property is passed through as the paging boundary string.
                    ArrayList<IMessageDetail> msgList = SQLiteManager
                            .getInstance().queryIMessageList(thread_ID,
                                    20, utime);
                    d.setDataList(msgList);
                    doc = d;

                } else if (res.getRequestKey() == "101034") {
                    Document d = new Document();
                    long thread_ID = Long.parseLong(res.getRequestProperties("thread_id"));
                    String utime = res.getRequestProperties("receive_time");
                    // Loads the thread's messages after the given "receive_time", with no page
                    // limit argument.
                    ArrayList<IMessageDetail> msgList = SQLiteManager
                            .getInstance().queryIMessageListAfter(thread_ID, utime);
                    d.setDataList(msgList);
                    doc = d;
                } else if (res.getRequestKey() == "101023") {
                    // The first page of up to 20 sessions uses the current time in milliseconds,
                    // as a decimal string, as its boundary.
                    ArrayList<IMConversation> msgList = SQLiteManager
                            .getInstance().querySessionForPage(20,
                                    System.currentTimeMillis() + "");
                    Document d = new Document();
                    d.setDataList(msgList);
                    doc = d;
                } else if (res.getRequestKey() == "101032") {
                    Document d = new Document();
                    long thread_ID = Long.parseLong(res.getRequestProperties("thread_id"));
                    String contactId = res.getRequestProperties("recipients");
                    // Three separate updates run in sequence: the thread's normal messages are
                    // marked read, its voice messages are marked by setVoiceIMessageSpecial, and
                    // the session for the "recipients" contact id is marked read.
                    SQLiteManager.getInstance().setIMessageNormalThreadRead(
                            thread_ID);
                    SQLiteManager.getInstance().setVoiceIMessageSpecial(
                            thread_ID);
                    SQLiteManager.getInstance().setIMSessionRead(contactId);
                    doc = d;
                } else if (res.getRequestKey() == "101033") {
                    Document d = new Document();
                    // The count is returned as a String. For example, 7 unread becomes "7".
                    int unreadCount = SQLiteManager.getInstance()
                            .queryAllSessionUnreadCount();
                    d.setObject(String.valueOf(unreadCount));
                    doc = d;
                } else if (res.getRequestKey() == "101024") {
                    List<VoipAccountInfo> infoList = UserSipInfoStorage.getInstance().getCapabilityContact();
                    Document d = new Document();
                    d.setDataList(infoList);
                    doc = d;
                }
                else if (res.getRequestKey() == "201012") {
                    String isJoined = res.getRequestProperties("joined");
                    // "joined" must parse as an int. A null or non-numeric value throws and is
                    // reported through onError.
                    List<IMGroup> infoList = SQLiteManager.getInstance().queryGroups(Integer.parseInt(isJoined));
                    Document d = new Document();
                    d.setDataList(infoList);
                    doc = d;
                } else if (res.getRequestKey() == "201018") {
                    Document d = new Document();
                    String talker = res.getRequestProperties("group_id");
                    // Resolves the group id to a session id, then loads every message in it by
                    // passing Integer.MAX_VALUE as the limit and null as the time. It then
                    // collects and deletes files with the same rules as the multi-message delete
                    // above. The group id is returned as the object even when no messages were
                    // found.
                    long nSessionId = SQLiteManager.getInstance().querySessionIdByContactId(talker);
                    List<IMessageDetail> msgList = SQLiteManager.getInstance().queryIMessageList(nSessionId, Integer.MAX_VALUE, null);
                    ArrayList<String> delList = new ArrayList<String>();
                    if(msgList != null) {
                        for(IMessageDetail msg : msgList) {
                            if(msg.getMessageType() == 1) {
                                continue;
                            } else if (!TextUtils.isEmpty(msg.getFileLocalPath())){
                                if(msg.getFileLocalPath().startsWith("THUMBNAIL://")){
                                    ImgInfo info = ImgInfoStorage.getInstance().getImgInfo(msg.getMessageId());
                                    if(!TextUtils.isEmpty(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath()))
                                            && new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath())).exists()){
                                        delList.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getBigImgPath()));
                                        delList.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath()));
                                    }
                                }else{
                                	delList.add(msg.getFileLocalPath());
                                }

                            }
                        }
                        int nResult = SQLiteManager.getInstance().deleteMultiMsgs(msgList);
                        if(nResult > 0 && !delList.isEmpty()) {
                        	GenerateUtils.delFiles(delList);
                        }
                    }
                    d.setObject(talker);
                    doc = d;
                }  else if (res.getRequestKey() == "201024") {
                    Document d = new Document();
                    // The start time is kept only to log how long the compression took.
                    long begin = System.currentTimeMillis();
                    String src = res.getRequestProperties("src");
                    String dest = res.getRequestProperties("dest");
                    // Compresses the image at "src" into "dest" and returns the resulting Bitmap
                    // as the Document object.
                    Bitmap bmp = ImageUtil.zipChattingImage(src, dest);

                    d.setObject(bmp);
                    LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onActivityResult: zip total mills :" + (System.currentTimeMillis() - begin));
                    doc = d;
                }  else if (res.getRequestKey() == "201021") {
                    Document d = new Document();
                    String hierarchy = res.getRequestProperties("hierarchy");
                    // "hierarchy" is parsed as an int, so a missing value fails the request
                    // through onError.
                    List<Department> deptList = DeptEmploSQlManager.getInstance().queryDepartments(Integer.parseInt(hierarchy));
                    d.setDataList(deptList);
                    doc = d;
                } else if (res.getRequestKey() == "201022") {
                    Document d = new Document();
                    String pageNum = res.getRequestProperties("pageNum");
                    // The employee page is selected by the parsed "pageNum" value.
                    List<Employee> employeeList = DeptEmploSQlManager.getInstance().queryEnterpriseContacts(Integer.parseInt(pageNum));
                    d.setDataList(employeeList);
                    doc = d;

                }
                else if (res.getRequestKey() == "201025") {
                    Document d = new Document();
                    String pageNum = res.getRequestProperties("pageNum");
                    String deptId = res.getRequestProperties("deptId");
                    // Employees are filtered only by the parsed "deptId".
                    List<Employee> employeeList = DeptEmploSQlManager.getInstance().queryEnterpriseContactsByDeptId(Integer.parseInt(deptId));
                    d.setDataList(employeeList);
                    doc = d;

                }
                else if (res.getRequestKey() == "201026") {
                    Document d = new Document();

                    //延迟一秒
                    try {
                        // Waits one second before switching out. An interrupt just ends the wait
                        // early, and the logout still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    CCPAppManager.doSwitchLogout(CCPAppManager.getContext());
                    doc = d;
                }
                else if (res.getRequestKey() == "201028") {
                    Document d = new Document();
                    String imagePath = res.getRequestProperties("compress_image_path");
                    // Builds an image record for the compressed image path and returns it as the
                    // object.
                    ImgInfo imgInfo =   ImgInfoStorage.getInstance().createImgInfo(imagePath);
                    d.setObject(imgInfo);
                    doc = d;
                }

                else if (res.getRequestKey().equals("201033")) {
                    Document d = new Document();
                    try {
                        // Waits half a second; an interrupt is ignored.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    String validkey = res.getRequestProperties("validate_contactsync");

                    // Compares the stored validation value with cryptosPass of the supplied key.
                    // The object is true only when the stored value is non-empty and equal to that
                    // result. An empty stored value always yields false.
                    String valid = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getId(), (String) CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getDefaultValue());
                    boolean isOn = true;
                    if(!TextUtils.isEmpty(valid) && valid.equals(GenerateUtils.cryptosPass(validkey))){
                        isOn = false;
                    }
                    d.setObject(!isOn);
                    doc = d;
                }
                else if (res.getRequestKey().equals("201037")) {
                    Document d = new Document();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    String mdn = res.getRequestProperties("phone_number");
                    // The number is normalized by formatMobileNumber before checkMDN. The boolean
                    // result from checkMDN becomes the object.
                    mdn = CheckUtil.formatMobileNumber(mdn);
                    boolean isOn = CheckUtil.checkMDN(mdn, true);
                    d.setObject(isOn);
                    doc = d;
                }


            } catch (Exception e) {
                res.setState(ITask.OVER);
                if (uiCallback != null) {
                    uiCallback.onError(res.getRequestKey(), e);
                }
                return;
            } finally {
                if (res != null) {
                    res.released();
                }

            }
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_ACCOUNT_LOGOUT) {
            //账号注销资源操作
            doc = handleAccountLogout(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_AUTH_REGISTER) {

            // Both the auth-register type and the rechargeable type go through handleAuthReg.
            doc = handleAuthReg(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_GETRECHARGEABLE) {

            doc = handleAuthReg(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_VerifyOldNumber) {

            doc = handleVerifyOldNumber(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_ChargeUpompGetOrder
                || res.getResourceType() == ResourceDelegate.RESOURCE_CHARGEYEEBAO
                || res.getResourceType() == ResourceDelegate.RESOURCE_GetAdvert
                || res.getResourceType() == ResourceDelegate.RESOURCE_GetNewIP//获取http ip地址
                || res.getResourceType() == ResourceDelegate.RESOURCE_CallBack
                || res.getResourceType() == ResourceDelegate.RESOURCE_ChargeAliGetOrder) {

            // All six resource types share one network path. Only the new-IP type gets extra
            // handling of its result inside that method.
            doc = handleChargeUpompGetOrder(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_BindNewNumber) {

            doc = handleBindNewNumber(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_GET_VOIP_ACCOUNT) {

            doc = handleGetVoipAccount(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_REST
                || res.getResourceType() == ResourceDelegate.RESOURCE_UPLOAD_MOBILE
                || res.getResourceType() == ResourceDelegate.RESOURCE_UPLOAD_ACCOUNTS) {

            // These three types use handleGroupsTask. It swallows every exception, so errors on
            // this path are reported only through onError.
            doc = handleGroupsTask(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_PREPARE) {

            // The three contact upload and download types use handlers not defined in this class.
            // Their results join the common completion code below.
            doc = handleUploadContactsAllPrepare(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_ALL) {

            doc = handleUploadContactsAll(res, uiCallback);
        } else if (res.getResourceType() == ResourceDelegate.RESOURCE_DOWNLOAD_CONTACTS_ALL) {

            doc = handleDownloadContactsAll(res, uiCallback);
        }

        // notifyHandlerFinish runs only for a non-null result. onProcess below is still called
        // when doc is null, for example when a handler returned null after reporting onError or
        // the resource type matched no branch, so callbacks must accept null.
        if (doc != null) {
            res.notifyHandlerFinish(doc); // 向请求按个方法抛出结果
        }
        // 异步回调 更新UI

        res.setState(ITask.OVER);

        if (uiCallback != null) {
            uiCallback.onProcess(doc);
        }

    }

    /**
     * verify old number
     * @param res
     * @param uiCallback
     * @return
     * @throws ServerException
     * @throws ReChargeException
     */
    private Document handleVerifyOldNumber(Resource res, UICallback uiCallback) throws ServerException, ReChargeException {
        // Runs a single network request. On HandlerException it sets OVER, reports onError and
        // returns null. ServerException and ReChargeException propagate. The finally block always
        // releases the resource and closes the progress display.
        Document doc = null;
        try {
            doc = handleOnceNetwork(res, true);
        } catch (HandlerException e) {
            e.printStackTrace();

            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }

    /**
     * Same error and cleanup pattern as handleVerifyOldNumber, with extra handling of the result
     * for the new-IP request.
     */
    private Document handleChargeUpompGetOrder(Resource res, UICallback uiCallback) throws ServerException, ReChargeException {
        Document doc = null;
        try {
            doc = handleOnceNetwork(res, true);

            // Applies only when the new-IP request returned an IP result. An empty new_ip leaves
            // the current address unchanged.
            if(res.getResourceType() == ResourceDelegate.RESOURCE_GetNewIP
                    && doc != null && doc instanceof IP){
                IP ip = (IP) doc;
                String newIp = ip.getNew_ip();
                if(!TextUtils.isEmpty(newIp)){
                    CCPPreferences.getSharedPreferencesEditor().putString("app_ip", "http://"+newIp).commit();

                    GlobalConstance.HTTP_ADDRESS = "http://" + newIp;
                }
            }

        } catch (HandlerException e) {
            e.printStackTrace();

            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }


    /**
     * Single network request with the same HandlerException handling and cleanup as the other
     * single-request handlers.
     */
    private Document handleBindNewNumber(Resource res, UICallback uiCallback) throws ServerException, ReChargeException {
        Document doc = null;
        try {
            doc = handleOnceNetwork(res, true);
        } catch (HandlerException e) {
            e.printStackTrace();

            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }


    /**
     * Unlike the other handlers, this one catches every Exception and does not return early. After
     * an error it returns doc, which is null if the network call threw, so handleResource then
     * calls onProcess(null) right after onError.
     */
    private Document handleGroupsTask(Resource res, UICallback uiCallback) throws ServerException {
        Document doc = null;
        try {
            // This call passes false as the second argument, where the other single-request
            // handlers pass true.
            doc = handleOnceNetwork(res, false);
        } catch (HandlerException e) {
            e.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
        } catch (Exception se) {
            se.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), se);
            }
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }

    /**
     * 认证
     *
     * @param res
     * @param uiCallback
     * @return
     * @throws ServerException
     * @throws ReChargeException
     */
    private Document handleAuthReg(Resource res, UICallback uiCallback)
            throws ServerException, ReChargeException {
        // Single network request used for both the auth-register and rechargeable types. A
        // HandlerException is reported and yields null; the other declared exceptions propagate.
        Document doc = null;
        try {
            doc = handleOnceNetwork(res, true);

        } catch (HandlerException e) {

            e.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }

            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }

    /**
     * 注销
     *
     * @param res
     * @param uiCallback
     * @return
     * @throws ServerException
     * @throws ReChargeException
     */
    private Document handleAccountLogout(Resource res, UICallback uiCallback)
            throws ServerException, ReChargeException {
        // Shows a loading progress labelled with the resource name before the request. The finally
        // block always closes it.
        Document doc = null;
        if (uiCallback != null) {
            uiCallback.showConnectionProgress(
                    ProgressListener.CUSTOM_LOADING_PROGRESS, res.getName());
        }
        try {
            // clientAccountLogout runs only if the network call returned without throwing. A
            // HandlerException or SQLException from either call is reported through onError and
            // yields null.
            doc = handleOnceNetwork(res);
            CASApplication.getInstance().clientAccountLogout();
        } catch (HandlerException e) {
            e.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
            return null;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), sqle);
            }
            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }

    private Document handleGetVoipAccount(Resource res, UICallback uiCallback)
            throws ServerException, ReChargeException {
        // Shows progress, then fetches the account through handleMoreNetwork instead of the
        // single-request helper.
        Document doc = null;
        if (uiCallback != null) {
            uiCallback.showConnectionProgress(
                    ProgressListener.CUSTOM_LOADING_PROGRESS, res.getName());
        }
        try {
            doc = handleMoreNetwork(res);

            // Only the response code "000000" triggers storing the account. Any other code returns
            // the Document without saving it.
            if (doc != null && doc.getRespCode().equals("000000")) {
                VoipAccountInfo vInfo = (VoipAccountInfo) doc;
                // The user id is set from the mdn before saving. initVoipHelper runs after
                // saveVoipAccount, so it starts only once the account has been saved.
                vInfo.setUserid(vInfo.getMdn());
                UserSipInfoStorage.getInstance().saveVoipAccount(vInfo);
                CASApplication.getInstance().initVoipHelper();
            }

        } catch (HandlerException e) {
            e.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), e);
            }
            return null;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            res.setState(ITask.OVER);
            if (uiCallback != null) {
                uiCallback.onError(res.getRequestKey(), sqle);
            }
            return null;
        } finally {
            if (res != null) {
                res.released();
            }
            if (uiCallback != null) {
                uiCallback.closeConnectionProgress();
            }
        }
        return doc;
    }
}
