/*
 * Base for the interface parsers: the three doParser overloads only log an error and return null,
 * so a concrete parser overrides the ones its callers use. While reading a stream, subclasses call
 * the final helpers. The root-name checks decide whether a document is accepted. isSkipParser
 * decides whether to parse at all, and getModel picks the result object that parsed values are
 * written into, keyed by the request's interface key.
 */
package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.model.Ad;
import com.brinofen.langyi.model.AuthCode;
import com.brinofen.langyi.model.BalanceInfo;
import com.brinofen.langyi.model.BillInfo;
import com.brinofen.langyi.model.ClientAuthInfo;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.IP;
import com.brinofen.langyi.model.backup.DownloadPacket;
import com.brinofen.langyi.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.langyi.model.enterprise.EnterpriseBook;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.pay.ChargeResultInfo;
import com.brinofen.langyi.model.pay.ChargeupompGetOrder;
import com.brinofen.langyi.model.pay.PayDetailInfos;
import com.brinofen.langyi.model.pay.ReChargeHistoryInfos;
import com.brinofen.langyi.utils.LogUtil;

import java.io.InputStream;

/**
 * 接口解析抽象类
 */
public abstract class AbstractParserImpl implements Parser {

    /**
     * Matched case-insensitively by isRequestRootNode, so a root named request or REQUEST is
     * accepted too.
     */
    public static final String ROOT_REQUEST = "Request";

    /**
     * 响应节点值
     */
    public static final String ROOT_RESPONSE = "Response";

    /**
     * 解析输入流
     *
     * @param resource
     * @param in
     * @return
     * @throws Exception
     */
    @Override
    public Document doParser(Resource resource, InputStream in) throws Exception {
        // Reached only when a subclass does not override this overload; callers then receive null
        // instead of an exception and must check for it.
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    /**
     * 解析
     *
     * @param in
     * @return
     * @throws Exception
     */
    @Override
    public Document doParser(InputStream in) throws Exception {
        // ContactParserImpl does not override this overload, so on that class it always logs and
        // returns null.
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    /**
     * 解析
     *
     * @param key
     * @param postDownload
     * @param in
     * @return
     * @throws Exception
     */
    @Override
    public Document doParser(String key, boolean postDownload, InputStream in) throws Exception {
        // ContactParserImpl overrides this one by wrapping the key in a Resource and delegating to
        // the Resource overload.
        LogUtil.e("[AbstractParserImpl] doParser errors.");
        return null;
    }

    /**
     * 判断是否需要解析
     *
     * @param requestKey
     * @return
     */
    protected final boolean isSkipParser(String requestKey) {
        // Always false and final, so no subclass can change it and every request key goes through
        // the full parse.
        return false;
    }

    /**
     * 是否为request 节点
     *
     * @param root
     * @return
     */
    protected final boolean isRequestRootNode(String root) {
        // True for any casing of Request, for example "REQUEST"; false for null.
        return root != null && ROOT_REQUEST.equalsIgnoreCase(root);
    }

    /**
     * 是否为response 节点
     *
     * @param root
     * @return
     */
    protected final boolean isResponseRootNode(String root) {
        return root != null && ROOT_RESPONSE.equalsIgnoreCase(root);
    }

    /**
     * Creates the result model for the given interface key, or null if the key is unknown.
     *
     * @param key
     * @return
     */
    protected final Document getModel(String key) {
        Document document = null;

        // A null key falls through every branch and yields null, the same as an unknown key.
        if (key != null) {

            // These keys get a plain Document, which parseHead fills with the status code and
            // message.
            if (key.equals("101013")
                    || key.equals("101017")
                    || key.equals("201010")
                    || key.equals("201015")
                    || key.equals("201014")
                    || key.equals("201016")
                    || key.equals("201038")
                    || key.equals("201017")
                    || key.equals("201020")
                    || key.equals("201019")
                    || key.equals("201023")
                    || key.equals("201024")
                    || key.equals("201025")
                    || key.equals("101015")
                    || key.equals("2010211")
                    || key.equals("201030")
                    || key.equals("201035")
                    || key.equals("101036")
                    || key.equals("101035")
                    || key.equals("101039")
                    || key.equals("201036")) {
                document = new Document();
            } else if (key.equals("101040")) {
                document = new Ad();
            } else if (key.equals("101041")
                    || key.equals("101042")) {
                document = new IP();
            } else if (key.equals("201032")) {
                document = new DownloadPacket();
            } else if (key.equals("101010")) {
                document = new AuthCode();
            } else if (key.equals("101011")
                    || key.equals("101012")) {
                document = new ClientAuthInfo();
            } else if (key.equals("101016")) {
                document = new ContactState();
            } else if (key.equals("101031")) {
                document = new EnterpriseBook();
            } else if (key.equals("201013")) {
                document = new IMGroup();
            } else if (key.equals("201029")) {
                document = new EnterpriseAuditStatus();
            } else if (key.equals("301001")) {
                // 301001 and 301005 are separate branches that produce the same model type.
                document = new ChargeResultInfo();
            } else if (key.equals("301005")) {
                document = new ChargeResultInfo();
            } else if (key.equals("301000")) {
                document = new BalanceInfo();
            } else if (key.equals("301003")) {
                document = new BillInfo();
            } else if (key.equals("301002")) {
                document = new ReChargeHistoryInfos();
            } else if (key.equals("101037") || key.equals("101038")) {
                document = new ChargeupompGetOrder();
            } else if (key.equals("301004")) {
                document = new PayDetailInfos();
            }
        }

        // Null for any key not listed above, for example "999999", so a caller that writes into
        // the result must handle that case.
        return document;
    }

}
