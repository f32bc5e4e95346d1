package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.ResourceDelegate;
import com.brinofen.langyi.core.parser.json.JSONParserImpl;

/**
 * @description 解析工厂类
 */
public class ParserManager {

    private static ParserManager instance; // 单例对象

    private Parser remoteXmlParser = null;
    private Parser remoteJSONParser = null;
    private Parser remoteRestParser = null;

    /**
     * private construtor
     */
    private ParserManager() {

    }

    /**
     * @return
     */
    public static ParserManager getInstance() {
        if (instance == null) {
            // The single instance is created on the first call and reused afterwards.
            instance = new ParserManager();
        }
        return instance;
    }

    /**
     * Returns the parser for the given resource type, or null if no parser handles it.
     *
     * @param resourceType
     * @return
     */
    public Parser getAdapterParser(int resourceType) {

        Parser parser = null;

        // Each parser is created on first use and then shared by every resource type in its group, so
        // an implementation must not keep per-call state.
        if (resourceType == ResourceDelegate.RESOURCE_ACCOUNT_LOGOUT
                || resourceType == ResourceDelegate.RESOURCE_GET_VOIP_ACCOUNT
                || resourceType == ResourceDelegate.RESOURCE_DOWNLOAD_CONTACTS_ALL
                || resourceType == ResourceDelegate.RESOURCE_ChargeUpompGetOrder
                || resourceType == ResourceDelegate.RESOURCE_ChargeAliGetOrder
                || resourceType == ResourceDelegate.RESOURCE_CHARGEYEEBAO) {
            if (remoteXmlParser == null) {
                remoteXmlParser = new ContactParserImpl();

            }
            parser = remoteXmlParser;
        } else if (resourceType == ResourceDelegate.RESOURCE_NETWORK
                || resourceType == ResourceDelegate.RESOURCE_AUTH_CODE
                || resourceType == ResourceDelegate.RESOURCE_AUTH_REGISTER
                || resourceType == ResourceDelegate.RESOURCE_GETRECHARGEABLE
                || resourceType == ResourceDelegate.RESOURCE_UPLOAD_MOBILE
                || resourceType == ResourceDelegate.RESOURCE_UPLOAD_ACCOUNTS
                || resourceType == ResourceDelegate.RESOURCE_UPLOAD_CONTACTS_ALL
                || resourceType == ResourceDelegate.RESOURCE_VerifyOldNumber
                || resourceType == ResourceDelegate.RESOURCE_GetAdvert
                || resourceType == ResourceDelegate.RESOURCE_GetNewIP
                || resourceType == ResourceDelegate.RESOURCE_CallBack
                || resourceType == ResourceDelegate.RESOURCE_BindNewNumber) {
            if (remoteJSONParser == null) {
                remoteJSONParser = new JSONParserImpl();
            }
            parser = remoteJSONParser;
        } else if (resourceType == ResourceDelegate.RESOURCE_REST) {
            if (remoteRestParser == null) {
                remoteRestParser = new RestParserImpl();
            }
            parser = remoteRestParser;
        }
        // Unlisted resource types, for example 1, 2, 11 and 13, return null, and callers must check for it.
        return parser;
    }

}
