/*
 * Builds the requests behind account, billing, group, contact and message features and hands each
 * one to a shared thread pool. Each public method wraps the caller's UICallback in a Resource and
 * sets a request key. Remote calls also get a URL and a body that ProtocolUtil assembles from
 * header fields (user agent, request time, sometimes network) and body fields; local tasks carry
 * only request properties or object params. Queuing always goes through the private addTask pair,
 * which stamps a resource type, picks that type's parser from ParserManager and submits to
 * ThreadPoolManager, so results reach the callback later rather than from the calling method. The
 * service keeps no state of its own beyond the shared instance.
 */
package com.brinofen.langyi.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.parser.ParserManager;
import com.brinofen.langyi.core.pool.ThreadPoolManager;
import com.brinofen.langyi.model.AccountInfo;
import com.brinofen.langyi.model.backup.UploadPacket;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.im.IMessageDetail;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.model.list.SimpleContactHighLight;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.GenerateUtils;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.phone.core.voice.model.CCPParameters;
import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.phone.core.voice.util.VoiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from the single instance, the class has no fields, so the request methods need no call
 * order among themselves. Each one builds a fresh Resource and queues it.
 */
public class ContactService {
    /**
     * Stays null until the first getInstance call creates the service.
     */
    private static ContactService instance = null;
    
    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private ContactService() {
    }
    
    /**
     * The ContactService is singleton instance,
     * Please using it via this method
     * */
    public static ContactService getInstance() {
        // The first call builds the instance, and each later call returns that same object.
        if(instance == null) {
            instance = new ContactService();
        }
        return instance;
    }
    
    /**注册获取短信验证码*/
    public void doRegister(UICallback callback, String mdn,int type)  {
        // The request key and URL identify the call to the server and the parser chain. This and
        // the other registration-time calls build the URL without the user id argument that the
        // account calls pass.
        Resource res = new Resource(callback);
        res.setRequestKey("101010");
        res.setUrl(Global.getRequestUrl("/GetAuthSMS"));
        // The key names for the device identifiers are chosen only when a value exists. The IMEI
        // key stays null and the MAC key stays "" otherwise, while the value slots always hold
        // whatever getIMEI and getMacAddr return, so both arrays keep five positions.
        String imeistr = null;
        String macstr = "";
        if (!TextUtil.isEmpty(CASApplication.getInstance().getIMEI())) {
            imeistr = "imei";
        }
        if (!TextUtil.isEmpty(CASApplication.getInstance().getMacAddr())) {
            macstr = "mac";
        }
        if (!TextUtil.isEmpty(CASApplication.getInstance().getCountyCode())) {
        }
        // Names and values are matched by position, so each name array must stay the same length
        // and order as its value array. The header time here uses the default format, while most
        // later calls use sequenceFormat.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"mobilenum", "type", imeistr, macstr, "brandid"},
                new Object[]{mdn, type, CASApplication.getInstance().getIMEI(),CASApplication.getInstance().getMacAddr(), GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);

        // The one-argument addTask queues this as a plain network resource.
        addTask(res);
    }

    /**注册短信验证*/
    public void doRegisterVerify(UICallback callback, String mdn, String smscode, String newpass, int type)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101011");
        res.setUrl(Global.getRequestUrl("/ClientAuth"));
        if (!TextUtil.isEmpty(CASApplication.getInstance().getCountyCode())) {
        }
        String requestJson;
        // An empty or null smscode selects the body without smsverifycode. Otherwise the code sits
        // between mobilenum and userpasswd. newpass and type go into both forms as given.
        if(TextUtil.isEmpty(smscode)){
            requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"mobilenum", "userpasswd", "type", "brandid"},
                new Object[]{mdn, newpass, type, GlobalConstance.BRANDID});
        }else{
            requestJson = ProtocolUtil.buildJSONPacketBody(
                    new String[]{"useragent", "reqtime"},
                    new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                    new String[]{"mobilenum", "smsverifycode", "userpasswd", "type", "brandid"},
                    new Object[]{mdn, smscode, newpass, type, GlobalConstance.BRANDID});
        }
        res.setRequestBody(requestJson);

        // Queued as RESOURCE_AUTH_REGISTER, so addTask fetches that type's parser instead of the
        // network default.
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }

    public void doVerifyOldNumber(UICallback callback, String verifyCode)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101035");
        // Takes the user id from Global.clientInfo(), and the account calls below read it the same
        // way.
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/VerifyOldNumber",userid));
        // Only the SMS code and brand id travel in the body; the account is identified through the
        // URL.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"smsverifycode", "brandid"},
                new Object[]{verifyCode, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_VerifyOldNumber);
    }
    
    public void doGetAdvert(UICallback callback)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101040");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/GetAdvert",userid));
        // The body carries only the brand id, and the header supplies the usual user agent and
        // request time.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"brandid"},
                new Object[]{GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_GetAdvert);
    }
    
    public void doGetNewIP(UICallback callback,String blocked_ip,String blocked_domain)  {
        // The "type" field is always the literal "1". The blocked address and domain are forwarded
        // as given. Queued as resource type 21; doCallBack has its own type 22.
        Resource res = new Resource(callback);
        res.setRequestKey("101041");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/GetNewIP",userid));
        // The blocked address and domain go out as given, with no check for null or empty values.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"type", "blocked_ip", "blocked_domain", "brandid"},
                new Object[]{"1", blocked_ip, blocked_domain, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_GetNewIP);
    }
    
    public void doCallBack(UICallback callback,String blocked_ip,String from,String to)  {
        // Queued as resource type 22, next to doGetNewIP's 21, so the handler can tell the two
        // apart; both responses go to the same parser.
        Resource res = new Resource(callback);
        res.setRequestKey("101042");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/CallBack",userid));
        // blocked_ip, from and to are sent as given, and the brand id is appended as the last body
        // field.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"blocked_ip", "from", "to", "brandid"},
                new Object[]{blocked_ip, from, to, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_CallBack);
    }
    
    public void doChargeYeeBao(UICallback callback, String cardtype,String type,String cardno,String cardpw)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101039");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/ChargeYeeBao",userid));
        // buildPacketBody takes String values only, unlike the Object arrays of the JSON builder.
        // That is why type and every card field stay strings here. The header also carries a fixed
        // network value.
        String requestXml = ProtocolUtil.buildPacketBody(
                new String[]{"useragent", "network" ,"reqtime"},
                new String[]{Global.getUser_Agent(), "WIFY", DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"packageid", "cardtype", "cardno", "cardpw", "brandid"},
                new String[]{type, cardtype, cardno, cardpw, GlobalConstance.BRANDID});
        res.setRequestBody(requestXml);
        addTask(res,ResourceDelegate.RESOURCE_CHARGEYEEBAO);
    }

    public void doChargeAliGetOrder(UICallback callback, String type)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101038");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/ChargeAliGetOrder",userid));
        // The type argument travels as packageid, next to the brand id.
        String requestXml = ProtocolUtil.buildPacketBody(
                new String[]{"useragent", "network" ,"reqtime"},
                new String[]{Global.getUser_Agent(), "WIFY", DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"packageid", "brandid"},
                new String[]{type, GlobalConstance.BRANDID});
        res.setRequestBody(requestXml);
        addTask(res,ResourceDelegate.RESOURCE_ChargeAliGetOrder);
    }
    
    public void doChargeUpompGetOrder(UICallback callback, String type)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101037");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/ChargeUpompGetOrder",userid));
        // The body has the same shape as doChargeAliGetOrder. Only the request key, URL and
        // resource type differ.
        String requestXml = ProtocolUtil.buildPacketBody(
                new String[]{"useragent", "network" ,"reqtime"},
                new String[]{Global.getUser_Agent(), "WIFY", DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"packageid", "brandid"},
                new String[]{type, GlobalConstance.BRANDID});
        res.setRequestBody(requestXml);
        addTask(res,ResourceDelegate.RESOURCE_ChargeUpompGetOrder);
    }

    public void doBindNewNumber(UICallback callback, String newnumber, String smscode)  {
        Resource res = new Resource(callback);
        res.setRequestKey("101036");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/BindNewNumber",userid));
        // The SMS code comes first, then the new number, then the brand id. Keep the value array
        // in that order if a field is added.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"smsverifycode","newnumber","brandid"},
                new Object[]{smscode,newnumber,GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res, ResourceDelegate.RESOURCE_BindNewNumber);
    }
    
    public void doGetReChargeable(UICallback callback)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301004");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/GetReChargeable",userid));
        // Uses the default time format in the header, like doRegister and the CCPParameters-based
        // calls.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"brandid"},
                new Object[]{GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_GETRECHARGEABLE);
    }
        
    public void doGetBill(UICallback callback,String begin,String end,String idx_begin,String idx_end)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301003");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/SearchBill",userid));
        // The begin/end pair and the idx_begin/idx_end pair are passed through unchanged as
        // strings.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"begin", "end", "idx_begin", "idx_end", "brandid"},
                new Object[]{begin, end, idx_begin, idx_end, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        // Shares RESOURCE_AUTH_REGISTER with the registration call, so the response goes to that
        // type's parser.
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }
    
    /**充值*/
    public void doReCharge(UICallback callback,String pwd)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301001");
        res.setUrl(Global.getRequestUrl("/Charge", Global.clientInfo().getUserid()));
        // The single pwd value is the only body field besides the brand id.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"pwd", "brandid"},
                new Object[]{pwd, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        // Queued under the same resource type as doGetBill and doReCharge.
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }
    
    /**流量充值*/
    public void doReChargeFlow(UICallback callback,String mobile,String flow)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301005");
        res.setUrl(Global.getRequestUrl("/ChargeFlow", Global.clientInfo().getUserid()));
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDateFormat(DateUtil.sequenceFormat)},
                new String[]{"mobilenum", "pwd", "brandid"},
                new Object[]{mobile, flow, GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }
    
    public void doSearchBalance (UICallback callback)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301000");
        res.setUrl(Global.getRequestUrl("/SearchBalance", Global.clientInfo().getUserid()));
        // CCPParameters replace the paired name and value arrays. Fields keep the order in which
        // add is called.
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        CCPParameters bodyParameters = new CCPParameters();
        bodyParameters.add("brandid", GlobalConstance.BRANDID);
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        res.setRequestBody(requestJson);
        // Queued under RESOURCE_AUTH_REGISTER like the other balance and billing calls.
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }
    
    public void doSearchCharge(UICallback callback,String first,String end)  {
        Resource res = new Resource(callback);
        res.setRequestKey("301002");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/SearchCharge",userid));
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        // The two index bounds are added before the brand id and passed as given.
        CCPParameters bodyParameters = new CCPParameters();
        bodyParameters.add("idx_begin", first);
        bodyParameters.add("idx_end", end);
        bodyParameters.add("brandid", GlobalConstance.BRANDID);
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        res.setRequestBody(requestJson);
        // Uses the network default, unlike doSearchBalance, which names RESOURCE_AUTH_REGISTER.
        addTask(res);
    }

    /**账户登录验证*/
    public void handleRegisterVerify(UICallback callback, String mdn, String smscode, String newpass, int type)  {
        // Sends the same request key and URL as doRegisterVerify but builds the body field by
        // field.
        Resource res = new Resource(callback);
        res.setRequestKey("101011");
        res.setUrl(Global.getRequestUrl("/ClientAuth"));

        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        CCPParameters bodyParameters = new CCPParameters();
        bodyParameters.add("brandid", GlobalConstance.BRANDID);
        bodyParameters.add("mobilenum", mdn);
        // smsverifycode and userpasswd are left out entirely when empty or null, rather than sent
        // blank. For example, a password-only login yields brandid, mobilenum, userpasswd and
        // type.
        if(!TextUtils.isEmpty(smscode)){
            bodyParameters.add("smsverifycode", smscode);
        }
        if (!TextUtils.isEmpty(newpass)) {
            bodyParameters.add("userpasswd", newpass);
        }
        // type is always sent, after the optional fields.
        bodyParameters.add("type", type);
        
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        // the body carries the password and SMS code, so it is not logged
        LogUtil.i("update version: request built");

        // The built body is attached and queued under the same resource type as doRegisterVerify.
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_AUTH_REGISTER);
    }
    
    /**提交帐号信息*/
    public void doSaveAccountInfo(UICallback callback, AccountInfo info) {
        Resource res = new Resource(callback);
        res.setRequestKey("101015");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/SetUserInfo", userid));
        
        String photovalue = null;
        // A null icon leaves photovalue null, and the photo fields below are then skipped
        // entirely.
        byte[] photo = info.getIcon();
        if(photo != null) {
            photovalue = Base64.encode(photo);
        }
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("network", ProtocolUtil.getNetworkName());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        CCPParameters bodyParameters = new CCPParameters();
        if(photovalue != null) {
            bodyParameters.add("photo_content", photovalue);
            // A missing or empty photo tag falls back to "png", so photo_type is never blank when
            // a photo is sent.
            bodyParameters.add("photo_type", TextUtils.isEmpty(info.getPhototag())? "png" : info.getPhototag());
        }
        // Signature and nickname are always added, whatever their values.
        bodyParameters.add("signature", info.getSignature());
        bodyParameters.add("nickname", info.getDisplayName());
        
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        res.setRequestBody(requestJson);
        // Queued as RESOURCE_UPLOAD_ACCOUNTS so that type's parser handles the reply.
        addTask(res,ResourceDelegate.RESOURCE_UPLOAD_ACCOUNTS);
    }
    
    public void doConfirmInvite(UICallback callback, String companyid, int action) {
        Resource res = new Resource(callback);
        res.setRequestKey("101017");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/ConfirmInvit", userid));
        
        // The action code travels under the body key "type". This body carries no brand id.
        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"companyid", "type"},
                new Object[]{companyid, action});
        res.setRequestBody(requestJson);
        addTask(res);
    }
    
    public void doGetComStatus(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("201029");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/GetComStatus", userid));
        
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        // Header-only packet: the one-argument builder gets no body parameters.
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters);
        res.setRequestBody(requestJson);
        addTask(res);
    }
    
    public Resource doUpdatePwd(UICallback callback, String authcode, String password, int flag) {
        // Fills the account with the stored user id and returns the queued Resource from the full
        // overload.
        return this.doUpdatePwd(callback, Global.clientInfo().getUserid(), authcode, password, flag);
    }
    
    /**修改密码*/
    public Resource doUpdatePwd(UICallback callback, String account, String authcode, String password, int flag) {
        Resource res = new Resource(callback);
        res.setRequestKey("201036");
        // The account goes into the URL, so this overload can target an account other than the
        // stored one.
        res.setUrl(Global.getRequestUrl("/UpdatePwd", account));
        
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        CCPParameters bodyParameters = new CCPParameters();
        // The flag is sent as its string form, and it also decides where auth comes from.
        bodyParameters.add("type", String.valueOf(flag));
        // With flag 1, auth comes from GenerateUtils.decodePass() with every NUL character
        // removed. Any other flag sends the caller's authcode unchanged.
        if (flag == 1) {
            bodyParameters.add("auth", GenerateUtils.decodePass().replace("\0", ""));
        } else {
            bodyParameters.add("auth", authcode);
        }
        bodyParameters.add("new_pwd", password);
        bodyParameters.add("brandid", GlobalConstance.BRANDID);
        
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        res.setRequestBody(requestJson);
        addTask(res);
        // Returns the Resource after queuing, so the caller keeps a handle on the pending request.
        return res;
    }

    /**用户反馈*/
    public void doFeedBack(UICallback callback,String feedback)  {
        Resource res = new Resource(callback);
        res.setRequestKey("201035");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/FeedBack", userid));
        
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        CCPParameters bodyParameters = new CCPParameters();
        // The feedback text is the only body field; no brand id is added.
        bodyParameters.add("feedback", feedback);
        
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        res.setRequestBody(requestJson);
        addTask(res);
    }
    
    public void doUpdateVersion(UICallback callback,String curVersion) {
        Resource res = new Resource(callback);
        res.setRequestKey("101012");
        String userid = Global.clientInfo().getUserid();
        res.setUrl(Global.getRequestUrl("/GetVersion", userid));
        
        CCPParameters headParameters = new CCPParameters();
        headParameters.add("useragent", Global.getUser_Agent());
        headParameters.add("network", ProtocolUtil.getNetworkName());
        headParameters.add("reqtime", DateUtil.getDefaultFormat());
        
        CCPParameters bodyParameters = new CCPParameters();
        bodyParameters.add("version", curVersion);
        bodyParameters.add("brandid", GlobalConstance.BRANDID);
        
        String requestJson = ProtocolUtil.buildJSONPacketBody(headParameters,bodyParameters);
        // Logs the complete request JSON at error level before queuing.
        LogUtil.e("update version:" + requestJson);
        
        res.setRequestBody(requestJson);
        addTask(res);
    }
    
    public void doCheckUpdater(UICallback callback) {
    }
    
    public void doGetEnterpriseBook(UICallback callback) {
        Resource res = new Resource(callback);
        // The user id comes from CASApplication's client auth info here rather than from
        // Global.clientInfo().
        String account = CASApplication.getInstance().getClientAuthInfo().getUserid();
        res.setRequestKey("101031");
        res.setUrl(Global.getRequestUrl("/DownloadCOMAddBook",account));

        SharedPreferences sp = CCPPreferences.getSharedPreferences();
        // Reads the last request time from preferences, falling back to the setting's declared
        // default. Nothing here writes it back after the request.
        Long lastreqTime = sp.getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getId(),(Long)CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getDefaultValue());

        String bodyJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "network", "reqtime"},
                new Object[]{Global.getUser_Agent(), ProtocolUtil.getNetworkName() +"",DateUtil.getDefaultFormat()},
                new String[]{"lastreqtime"},
                new Object[]{String.valueOf(lastreqTime)});

        res.setRequestBody(bodyJson);
        addTask(res);
    }

    public void doAccountLogout(UICallback callback,String smscode) {
        Resource res = new Resource(callback);
        res.setRequestKey("101013");
        
        // The user id from Global.clientInfo() goes into the URL.
        res.setUrl(Global.getRequestUrl("/UnReg",Global.clientInfo().getUserid()));
        String requestXml = ProtocolUtil.buildPacketBody(
                new String[]{"useragent", "reqtime"},
                new String[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"smsverifycode"},
                new String[]{smscode + ""});
        res.setRequestBody(requestXml);
        addTask(res, ResourceDelegate.RESOURCE_ACCOUNT_LOGOUT);
        
    }
    
    /**
     * Accepts any number of numbers, including none.
     */
    public void doRequestUserVoIPinfo(UICallback callback, String ... mobilenums) {
        Resource res = new Resource(callback);
        String account = CASApplication.getInstance().getClientAuthInfo().getUserid();
        res.setRequestKey("101016");
        res.setUrl(Global.getRequestUrl("/GetVOIPUserInfo",account));

        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "reqtime"},
                new Object[]{Global.getUser_Agent(), DateUtil.getDefaultFormat()},
                new String[]{"mobilenum", "type", "brandid"},
                new Object[]{mobilenums, "0", GlobalConstance.BRANDID});
        res.setRequestBody(requestJson);
        addTask(res,ResourceDelegate.RESOURCE_UPLOAD_MOBILE);
    }
    
    /**
     * Same key and URL as doGetEnterpriseBook, but the caller supplies lastreqTime instead of it
     * being read from preferences.
     */
    public void doRequestEnterpriseBook(UICallback callback,long lastreqTime) {
        Resource res = new Resource(callback);
        String account = CASApplication.getInstance().getClientAuthInfo().getUserid();
        res.setRequestKey("101031");
        res.setUrl(Global.getRequestUrl("/DownloadCOMAddBook",account));

        String requestJson = ProtocolUtil.buildJSONPacketBody(
                new String[]{"useragent", "network", "reqtime"},
                new Object[]{Global.getUser_Agent(), ProtocolUtil.getNetworkName() +"",DateUtil.getDefaultFormat()},
                new String[]{"lastreqtime"},
                new Object[]{String.valueOf(lastreqTime)});
        res.setRequestBody(requestJson);
        addTask(res);
    }
    
    public void doQueryPublicGroups(UICallback callback,String currentStorageTime) {
        Resource res = new Resource(callback);
        // One clock reading feeds both the formatted timestamp in the URL and the raw millisecond
        // "date" property, so the two always describe the same instant.
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201010");
        res.setUrl(Global.getRestRequestUrl("/Group/GetPublicGroups", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"lastUpdateTime"},
              new String[]{currentStorageTime});
        // Every REST method passes false as the second argument here, unlike the calls above,
        // which use the one-argument form.
        res.setRequestBody(requestXml,false);
        // RESOURCE_REST selects the parser for these REST replies.
        addTask(res,ResourceDelegate.RESOURCE_REST);

    }
    
    public void doQueryPrivateGroups(UICallback callback) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201015");
        res.setUrl(Global.getRestRequestUrl("/Member/QueryGroup", timestamp));
        res.setRequestProperties("date", ts+"");
        String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"asker"},
              new String[]{Global.clientInfo().getVoipAccount()});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doCreateGroup(UICallback callback, String groupname,int scope,String declared,int permission) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("2010211");
        res.setUrl(Global.getRestRequestUrl("/Group/CreateGroup", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"name","type","declared","permission"},
              new String[]{groupname,String.valueOf(scope),declared,String.valueOf(permission)});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doQueryGroupWithGroupId(UICallback callback, String groupId) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

      res.setRequestKey("201013");
      res.setUrl(Global.getRestRequestUrl("/Group/QueryGroupDetail", timestamp));
      res.setRequestProperties("date", ts + "");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"groupId"},
              new String[]{groupId});
      res.setRequestBody(requestXml,false);
      addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doQueryGroupMembersWithGroupId(UICallback callback, String groupId) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201014");
        res.setUrl(Global.getRestRequestUrl("/Member/QueryMember", timestamp));
        res.setRequestProperties("date", ts + "");
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId"},
                new String[]{groupId});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doQuitOrDelFromGroup(UICallback callback, String groupId,boolean isCreate) {
        // A true isCreate goes to doQuitFromGroup, a false one to doDelFromGroup.
        if (isCreate) {
            doQuitFromGroup(callback,groupId);
        } else {
            doDelFromGroup(callback,groupId);
        }
    }
    
    public void doQuitFromGroup(UICallback callback, String groupId) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201016");
        res.setUrl(Global.getRestRequestUrl("/Group/LogoutGroup", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"groupId"},
              new String[]{groupId});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doDelFromGroup(UICallback callback, String groupId) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201017");
        res.setUrl(Global.getRestRequestUrl("/Group/DeleteGroup", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"groupId"},
              new String[]{groupId});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doModifyGroup(UICallback callback, String groupId, String declared) {
        // The group must already be in the local database, because its stored name and permission
        // are copied into the request and only declared comes from the caller.
        IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(groupId);
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201019");
        res.setUrl(Global.getRestRequestUrl("/Group/ModifyGroup", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"groupId","name","declared","permission"},
              new String[]{groupId,group.getName(),(declared == null?"":declared),String.valueOf(group.getPermission())});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doModifyGroup(UICallback callback, IMGroup group) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);

        res.setRequestKey("201019");
        res.setUrl(Global.getRestRequestUrl("/Group/ModifyGroup", timestamp));
        res.setRequestProperties("date", ts+"");
      String requestXml = ProtocolUtil.buildRestPacketBody(
              new String[]{"groupId","name","declared","permission"},
              new String[]{group.getGroupId(),group.getName(),group.getDeclared(),String.valueOf(group.getPermission())});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    /**
     * members may be empty, which still yields a members field.
     */
    public void doInviteGroupMembers(UICallback callback, String groupId, String declared, String shareGroupID, String ... members) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);
        res.setRequestKey("201020");
        res.setUrl(Global.getRestRequestUrl("/Group/InviteJoinGroup", timestamp));
        res.setRequestProperties("date", ts+"");
        //报文体数据
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId","members","declared","confirm"},
                new String[]{groupId,ProtocolUtil.buildRestSubPacketBody("member", members),declared,shareGroupID});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doSayHiWithGroupPermission(UICallback callback, String groupId, String declared) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);
        res.setRequestKey("201023");
        res.setUrl(Global.getRestRequestUrl("/Group/JoinGroup", timestamp));
        res.setRequestProperties("date", ts+"");
        //报文体数据
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId","declared"},
                new String[]{groupId,declared});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doVerifyJoinGroup(UICallback callback, String groupid, String member, int confirm) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);
        res.setRequestKey("201024");
        res.setUrl(Global.getRestRequestUrl("/Member/AskJoin", timestamp));
        res.setRequestProperties("date", ts+"");
        //报文体数据
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId","asker","confirm"},
                new String[]{groupid,member,String.valueOf(confirm)});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doAnswerInviteGroup(UICallback callback, String groupid, int confirm) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);
        res.setRequestKey("201025");
        res.setUrl(Global.getRestRequestUrl("/Member/InviteGroup", timestamp));
        res.setRequestProperties("date", ts+"");
        //报文体数据
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId","confirm"},
                new String[]{groupid,String.valueOf(confirm)});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }
    
    public void doDeleteGroupMember(UICallback callback, String groupId, String ... members) {
        Resource res = new Resource(callback);
        long ts = System.currentTimeMillis();
        String timestamp = VoiceUtil.formatTimestamp(ts);
        res.setRequestKey("201038");
        res.setUrl(Global.getRestRequestUrl("/Group/DeleteGroupMember", timestamp));
        res.setRequestProperties("date", ts+"");
        //报文体数据
        String requestXml = ProtocolUtil.buildRestPacketBody(
                new String[]{"groupId","members"},
                new String[]{groupId,ProtocolUtil.buildRestSubPacketBody("member", members)});
        res.setRequestBody(requestXml,false);
        addTask(res,ResourceDelegate.RESOURCE_REST);
    }

    public void doUploadContactsWithAllForPrepare(UICallback callback) {
        // No URL, body or retry count is set here, so whatever this upload step needs comes from
        // the RESOURCE_UPLOAD_CONTACTS_PREPARE handling.
        Resource res = new Resource(callback);
        res.setRequestKey("201031");
        addTask(res,ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_PREPARE);
    }
    
    public void doUploadContactsWithAll(UICallback callback, List<UploadPacket> items) {
        Resource res = new Resource(callback);
        res.setRequestKey("201030");
        // Allows the maximum number of tries, unlike most requests, which keep Resource's default.
        res.setTrytimes(Resource.MAX_TRY_TIMES);
        // The packet list is attached as an object param under "Upload-Body" rather than
        // serialized here.
        res.setParams("Upload-Body", items);
        addTask(res,ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_ALL);
    }
    
    public void doDownloadContactsWithAll(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("201032");
        // Same maximum try count as the upload, and no body.
        res.setTrytimes(Resource.MAX_TRY_TIMES);
        addTask(res,ResourceDelegate.RESOURCE_DOWNLOAD_CONTACTS_ALL);
    }
    
    /**
     * 可以用这种方式直接用线程池中的线程来执行本地任务
     * */
    public void doLoadGroups(UICallback callback, int joined) {
        // Local tasks follow the same Resource path but go to RESOURCE_LOCAL, with inputs passed
        // as string properties.
        Resource res = new Resource(callback);
        res.setRequestKey("201012");
        // The int is turned into a string because request properties hold text.
        res.setRequestProperties("joined", joined+"");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void deleteIMessageByContactId(UICallback callback,String groupid) {
        Resource res = new Resource(callback);
        res.setRequestKey("201018");
        // The group id is stored under "group_id"; no network call is made.
        res.setRequestProperties("group_id", groupid);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doZIPimage(UICallback callback, String src,String dst) {
        Resource res = new Resource(callback);
        // Reuses key 201024 from doVerifyJoinGroup; only the resource type, LOCAL here and REST
        // there, differs.
        res.setRequestKey("201024");
        res.setRequestProperties("src", src);
        res.setRequestProperties("dest", dst);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doLogoutRequest(UICallback callback) {
        Resource res = new Resource(callback);
        // Carries nothing but the key; the work is done by the local handler for RESOURCE_LOCAL.
        res.setRequestKey("201026");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    /**
     * 加载组下级群组数据
     */
    public void loadEnterpriseGroups(UICallback callback, int parentGroupId) {
        Resource res = new Resource(callback);
        res.setRequestKey("201021");
        // The parent group id is stored under "hierarchy" as a string.
        res.setRequestProperties("hierarchy", parentGroupId+"");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadEnterpriseContactsPage(UICallback callback, int pageNum) {
        Resource res = new Resource(callback);
        res.setRequestKey("201022");
        // The page number is passed as text under "pageNum".
        res.setRequestProperties("pageNum", pageNum + "");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }

    public void loadEnterpriseContactsByDeptid(UICallback callback, int pageNum ,int deptId) {
        Resource res = new Resource(callback);
        res.setRequestKey("201025");
        // Uses the same pageNum property as loadEnterpriseContactsPage, plus the department id.
        res.setRequestProperties("pageNum", pageNum + "");
        res.setRequestProperties("deptId", deptId + "");
        
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    
    public void loadCallLog(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101018");
        
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void reloadCallLog(UICallback callback) {
        Resource res = new Resource(callback);
        // A separate key from loadCallLog, so the two can be handled differently while both stay
        // local.
        res.setRequestKey("101019");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadIMessageByThread(UICallback callback, long thread,long receive_time) {
        Resource res = new Resource(callback);
        res.setRequestKey("101022");
        // The thread id and receive time both become strings in the request properties.
        res.setRequestProperties("receive_time", receive_time+"");
        res.setRequestProperties("thread_id", String.valueOf(thread));
        
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadNewIMessageByThread(UICallback callback, long thread,long minReceiveTime) {
        Resource res = new Resource(callback);
        res.setRequestKey("101034");
        // Uses the same property names as loadIMessageByThread under a different key, so only the
        // key separates the two requests.
        res.setRequestProperties("receive_time", String.valueOf(minReceiveTime));
        res.setRequestProperties("thread_id", String.valueOf(thread));
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void initIMessageEmoji(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101020");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public Resource doValidateContactSync(UICallback callback,String pass) {
        Resource res = new Resource(callback);
        res.setRequestKey("201033");
        // The pass value is attached as a property before queuing.
        res.setRequestProperties("validate_contactsync", pass);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
        // Returns the queued Resource so the caller can keep track of the pending task.
        return res;
    }
    
    public void deleteIMessageByThread(UICallback callback, long thread) {
        Resource res = new Resource(callback);
        res.setRequestKey("101021");
        // Only the thread id is sent; the whole thread is the unit here, while deleteIMessage
        // takes individual messages.
        res.setRequestProperties("thread_id", String.valueOf(thread));
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void deleteIMessage(UICallback callback, List<IMessageDetail> msgs) {
        Resource res = new Resource(callback);
        res.setRequestKey("201034");
        // The message list is attached as an object param under a package-qualified name rather
        // than converted to text.
        res.setParams("com.brinofen.langyi.msgs", msgs);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void clearAllIMessage(UICallback callback) {
        Resource res = new Resource(callback);
        // Carries no properties, so it applies to every message rather than to one thread.
        res.setRequestKey("201027");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadIMessageSessions(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101023");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doSetIMessageTextThreadRead(UICallback callback, long thread,String recipient) {
        Resource res = new Resource(callback);
        res.setRequestKey("101032");
        res.setRequestProperties("thread_id", String.valueOf(thread));
        // The recipient is passed next to the thread id, both as strings.
        res.setRequestProperties("recipients", recipient);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doVerificationPhone(UICallback callback,String phoneNumber) {
        Resource res = new Resource(callback);
        res.setRequestKey("201037");
        // The number is handed to the local handler under "phone_number".
        res.setRequestProperties("phone_number", phoneNumber);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doQueryAllSessionUnreadCount(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101033");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadCapabilityContacts(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101024");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void loadContacts(UICallback callback) {
        Resource res = new Resource(callback);
        res.setRequestKey("101029");
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void queryContacts(UICallback callback, String name) {
        Resource res = new Resource(callback);
        res.setRequestKey("101025");
        // Only the keyword is sent; the overload below also passes the caller's lists.
        res.setRequestProperties("keyword", name);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void queryContacts(UICallback callback, String name,List<SimpleContact> mSearchList, ArrayList<SimpleContactHighLight> schlList) {
        Resource res = new Resource(callback);
        res.setRequestKey("101025");
        res.setRequestProperties("keyword", name);
        // Attaches the caller's search list and highlight list as params alongside the keyword,
        // under the same key as the one-argument form.
        res.setParams("contacts", mSearchList);
        res.setParams("schlList", schlList);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void queryContactsByDial(UICallback callback, String keyword,List<SimpleContact> contacts) {
        Resource res = new Resource(callback);
        res.setRequestKey("101027");
        res.setRequestProperties("keyword", keyword);
        // The caller's contact list travels as a param under "contacts", like the richer
        // queryContacts overload.
        res.setParams("contacts", contacts);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void querySingleContact(UICallback callback, long contactId) {
        Resource res = new Resource(callback);
        res.setRequestKey("101028");
        // The long id is converted to text under "rawContactId".
        res.setRequestProperties("rawContactId", contactId+"");
        
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    public void doCompressChattingImage(UICallback callback, String filePath) {
        Resource res = new Resource(callback);
        res.setRequestKey("201028");
        // The image path is passed as a string property for the local compression task.
        res.setRequestProperties("compress_image_path", filePath);
        addTask(res,ResourceDelegate.RESOURCE_LOCAL);
    }
    
    /**
     * Defaults to RESOURCE_NETWORK when a request names no type.
     */
    private void addTask(Resource resource) {
        this.addTask(resource, ResourceDelegate.RESOURCE_NETWORK);
    }
    
    private void addTask(Resource resource,int resourceType) {
        // The type must be set first, because the parser lookup on the next line reads it back
        // with getResourceType.
        resource.setResourceType(resourceType);
        
        // ParserManager supplies the parser for this resource type, so each type's replies are
        // read by its own parser.
        resource.setParser(ParserManager.getInstance().getAdapterParser(resource.getResourceType()));
        // Hands the Resource to the shared pool, which runs it off the calling thread.
        ThreadPoolManager.getInstance().addTask(resource);
    }
}
