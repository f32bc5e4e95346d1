/*
 * Parses a UTF-8 JSON response stream into a Document model whose type depends on the resource's
 * request key. doParser finds the "Response" (or "response") object and sends "head" to
 * handleReadJSONHead, which sets the status code and message, and "body" to handleReadJSONBody,
 * which picks a parser by request key. Each body parser reads one name and its value per call and
 * copies strings into the model. Array fields are read by item parsers that build one item per
 * JSON object and either append it to the model or return a list. The single Document made by
 * getModel is the only state shared, and every parser fills it in place.
 */
package com.brinofen.langyi.core.parser.json;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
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
import com.brinofen.langyi.model.enterprise.Department;
import com.brinofen.langyi.model.enterprise.Employee;
import com.brinofen.langyi.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.langyi.model.enterprise.EnterpriseBook;
import com.brinofen.langyi.model.pay.ChargeResultInfo;
import com.brinofen.langyi.model.pay.PayDetailInfos;
import com.brinofen.langyi.model.pay.ReChargeHistoryInfos;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields, so each call's parse state lives only in the reader and the Document passed
 * down through the private methods.
 */
public class JSONParserImpl extends AbstractParserJSONImpl{
	/**
	 * Reads the stream in one pass. Requires a non-null resource and a stream holding a JSON
	 * object, and returns the model from getModel filled with head and body values.
	 */
	@Override
	public Document doParser(Resource res, InputStream stream) throws Exception {
		if(null == res){
			throw new IllegalArgumentException("resource is null.");
		}
		// The same key picks the model type here and the body parser in handleReadJSONBody, which
		// is what keeps the casts there matched.
		String requestKey = res.getRequestKey();
		
		// getModel comes from the superclass; the casts in handleReadJSONBody expect the subtype
		// that fits the key (AuthCode for "101010", IP for "101041") and throw ClassCastException
		// otherwise.
		Document document = getModel(requestKey); 
		 // Decoding as UTF-8 explicitly keeps the result independent of the platform's default
		 // charset.
		 JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				// Accepts the wrapper key spelled exactly "Response" or "response"; a spelling
				// such as "RESPONSE" matches neither.
				if("Response".equals(name) || "Response".toLowerCase().equals(name)){
					reader.beginObject();
					// head and body are handled in whichever order they arrive, and both write
					// into the same document.
					while(reader.hasNext()){
						name = reader.nextName();
						if("body".equals(name)){
							handleReadJSONBody(res.getRequestKey(), reader, document);
						}else if("head".equals(name)){
							handleReadJSONHead(res.getRequestKey(), reader, document);
						}else{
							// Members of Response other than head and body are skipped whole, so
							// the reader is left at the next name.
							reader.skipValue();
						}
					}
					reader.endObject();
				}
			}
			reader.endObject();
		
		// Closing the JsonReader also closes the InputStreamReader and, through it, the stream the
		// caller passed in.
		reader.close();
		return document;
	}
	

    /**
     * Copies statuscode into respCode and statusmsg into respDesc. nextString also accepts a JSON
     * number as its text, but a boolean, object or null value throws.
     */
    private void handleReadJSONHead(String requestKey,JsonReader reader ,Document document) throws IOException{
		reader.beginObject();
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if ("statuscode".equals(nextName)) {
                String nextString = reader.nextString();
                document.setRespCode(nextString);
            } else if ("statusmsg".equals(nextName)) {
                String nextString = reader.nextString();
                document.setRespDesc(nextString);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
	}
    
    // Dispatches each body field to the parser that matches the request key.
    private void handleReadJSONBody(String requestKey,JsonReader reader ,Document document) throws IOException{
		// beginObject requires body to be a JSON object; a null or array body throws
		// IllegalStateException.
		reader.beginObject();
		// Each pass calls one per-key parser, which reads exactly one name and its value. Body
		// fields can therefore come in any order, and a repeated scalar key overwrites the earlier
		// value.
		while (reader.hasNext()) {
			// The key is compared again for every field; a null key matches no branch.
			if(requestKey != null && requestKey.equals("101010")){
				parseAuthBody(reader, (AuthCode)document);
			}else if(requestKey != null && requestKey.equals("101011")){
				parseClientRegAuthBody(reader, (ClientAuthInfo)document);
			}else if(requestKey != null && requestKey.equals("101016")){
				parseUploadUserMobileBody(reader, (ContactState)document);
			}else if(requestKey != null && requestKey.equals("101031")){
				parseDownloadEnterpriseBookBody(reader, (EnterpriseBook)document);
			}else if(requestKey != null && requestKey.equals("201029")){
				parseEnterpriseAuditStatusBody(reader, (EnterpriseAuditStatus)document);
			}else if(requestKey != null && requestKey.equals("201032")){
				parseDownloadContactsAllBody(reader, (DownloadPacket)document);
			}else if(requestKey != null && requestKey.equals("101012")){
				parseClientUpdateVersion(reader, (ClientAuthInfo)document);
			}else if((requestKey != null && requestKey.equals("301001")) || 
					(requestKey != null && requestKey.equals("301005"))){
				parseChargeResultInfo(reader, (ChargeResultInfo)document);
			}else if(requestKey != null && requestKey.equals("301000")){
				parseBalanceInfo(reader, (BalanceInfo)document);
			}else if(requestKey != null && requestKey.equals("301003")){
				parseGetBills(reader, (BillInfo)document);
			}else if(requestKey != null && requestKey.equals("301002")){
				parseGetCharges(reader, (ReChargeHistoryInfos)document);
			}else if(requestKey != null && requestKey.equals("101040")){
				parseGetAd(reader, (Ad)document);
			}else if(requestKey != null && (requestKey.equals("101041") || requestKey.equals("101042"))){
				parseGetIP(reader, (IP)document);
			}else if(requestKey != null && requestKey.equals("301004")){
				parseReChargeable(reader, (PayDetailInfos)document);
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	/**
	 * Reads one balance field per call and keeps every value as a string. The key "gitbalance"
	 * fills setGiftBalance and "leftday" fills setLeftdays.
	 */
	private void parseBalanceInfo(JsonReader reader,
			BalanceInfo document) throws IOException {
		 String nextName = reader.nextName();
         if ("balance".equals(nextName)) {
             String nextString = reader.nextString();
             document.setBalance(nextString);
         }else if ("gitbalance".equals(nextName)) {
             String nextString = reader.nextString();
             document.setGiftBalance(nextString);
         }else if ("leftday".equals(nextName)) {
             String nextString = reader.nextString();
             document.setLeftdays(nextString);
         } else {
             reader.skipValue();
         }
	}
	
	/**
	 * Follows the same pattern as parseBalanceInfo and also reads brandid; here "leftday" goes to
	 * setLeftday.
	 */
	private void parseChargeResultInfo(JsonReader reader,
			ChargeResultInfo document) throws IOException {
		 String nextName = reader.nextName();
         if ("balance".equals(nextName)) {
             String nextString = reader.nextString();
             document.setBalance(nextString);
         }else if ("gitbalance".equals(nextName)) {
             String nextString = reader.nextString();
             document.setGiftBalance(nextString);
         }else if ("brandid".equals(nextName)) {
             String nextString = reader.nextString();
             document.setBrandid(nextString);
         }else if ("leftday".equals(nextName)) {
             String nextString = reader.nextString();
             document.setLeftday(nextString);
         }else {
             reader.skipValue();
         }
	}
	
	/**
	 * Only a non-null "bills" array is read into items; any other value is skipped.
	 */
	private void parseGetBills(JsonReader reader, BillInfo document) throws IOException {
		String nextName = reader.nextName();
        if (!TextUtils.isEmpty(nextName) && "bills".equals(nextName) && reader.peek() != JsonToken.NULL) {
            parseGetBillItem(reader, document);
        } else {
            reader.skipValue();
        }
	}
	
	
	/**
	 * Each array element must be an object, and each one becomes a BillInfoItem appended through
	 * addEntryList. Items keep array order, and a second "bills" field appends to the list rather
	 * than replacing it. This method returns null; results reach the caller only through the
	 * document.
	 */
	private List<BillInfo.BillInfoItem> parseGetBillItem(JsonReader reader, BillInfo document) throws IOException{
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			// A new item per object means a field missing from one entry stays at its default
			// instead of carrying over from the previous entry.
			BillInfo.BillInfoItem infoBean = new BillInfo.BillInfoItem();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("begin".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setBegin(nextString);
                } else if ("callee".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setCallee(nextString);
                } else if ("cost".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setCost(nextString);
                } else if ("duration".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setDuration(nextString);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            document.addEntryList(infoBean);
        }
        reader.endArray();
		return null;
	}
	
	
	/**
	 * Reads a non-null "charges" array into recharge records through parseGetChargeItem; any other
	 * field or a null value is skipped.
	 */
	private void parseGetCharges(JsonReader reader,
			ReChargeHistoryInfos document) throws IOException {
		String nextName = reader.nextName();
        if (!TextUtils.isEmpty(nextName) && "charges".equals(nextName) && reader.peek() != JsonToken.NULL) {
            parseGetChargeItem(reader, document);
        } else {
            reader.skipValue();
        }
	}
	
	/**
	 * Reads a non-null "packages" array into PayInfo entries through parseGetReChargeableItem; any
	 * other field or a null value is skipped.
	 */
	private void parseReChargeable(JsonReader reader,
			PayDetailInfos document) throws IOException {
		String nextName = reader.nextName();
        if (!TextUtils.isEmpty(nextName) && "packages".equals(nextName) && reader.peek() != JsonToken.NULL) {
            parseGetReChargeableItem(reader, document);
        } else {
            reader.skipValue();
        }
	}
	
	
	/**
	 * Copies new_ip, rest_ip and hide_ip as strings into the setters of the same names; other keys
	 * are skipped.
	 */
	private void parseGetIP(JsonReader reader,
			IP document) throws IOException {
		 String nextName = reader.nextName();
         if ("new_ip".equals(nextName)) {
             String nextString = reader.nextString();
             document.setNew_ip(nextString);
         }else if ("rest_ip".equals(nextName)) {
             String nextString = reader.nextString();
             document.setRest_ip(nextString);
         }else if ("hide_ip".equals(nextName)) {
             String nextString = reader.nextString();
             document.setHide_ip(nextString);
         }else {
             reader.skipValue();
         }
	}
	
	
	/**
	 * Copies advurl and imgurl as strings; any other ad field is skipped.
	 */
	private void parseGetAd(JsonReader reader,
			Ad document) throws IOException {
		 String nextName = reader.nextName();
         if ("advurl".equals(nextName)) {
             String nextString = reader.nextString();
             document.setAdvurl(nextString);
         }else if ("imgurl".equals(nextName)) {
             String nextString = reader.nextString();
             document.setImgurl(nextString);
         }else {
             reader.skipValue();
         }
	}
	
	/**
	 * Each package object becomes one PayInfo appended to the document. Its five fields are read
	 * with nextString, so a numeric amount such as 50 is stored as "50", while a boolean isYeePay
	 * throws. The return value is null.
	 */
	private List<PayDetailInfos.PayInfo> parseGetReChargeableItem(JsonReader reader, PayDetailInfos document) throws IOException{
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			PayDetailInfos.PayInfo infoBean = new PayDetailInfos.PayInfo();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("packageId".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setPackageId(nextString);
                } else if ("amount".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setAmount(nextString);
                } else if ("realCharge".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setRealCharge(nextString);
                } else if ("desc".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setDesc(nextString);
                } else if ("isYeePay".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setIsYeePay(nextString);
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            document.addEntryList(infoBean);
        }
        reader.endArray();
		return null;
	}
	
	
	/**
	 * Each object in the "charges" array becomes one record holding time, fee and type as strings,
	 * appended in array order. The return value is null.
	 */
	private List<ReChargeHistoryInfos.ReChargeHistoryInfo> parseGetChargeItem(JsonReader reader, ReChargeHistoryInfos document) throws IOException{
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			ReChargeHistoryInfos.ReChargeHistoryInfo infoBean = new ReChargeHistoryInfos.ReChargeHistoryInfo();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("time".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setTime(nextString);
                } else if ("fee".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setFee(nextString);
                } else if ("type".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setType(nextString);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            document.addEntryList(infoBean);
        }
        reader.endArray();
		return null;
	}
	
	
	/**
	 * Fills the same ClientAuthInfo version fields as the registration parser, but under shorter
	 * keys. "url" feeds setDownloadAddr and "tag" feeds setClientUpdateTag.
	 */
	private void parseClientUpdateVersion(JsonReader reader,
			ClientAuthInfo document) throws IOException {
		String nextName = reader.nextName();
        if ("version".equals(nextName)) {
            String nextString = reader.nextString();
            document.setClientVersion(nextString);
        } else if ("verdesc".equals(nextName)) {
            String nextString = reader.nextString();
            document.setClientVerdesc(nextString);
        } else if ("tag".equals(nextName)) {
            String nextString = reader.nextString();
            document.setClientUpdateTag(nextString);
        } else if ("url".equals(nextName)) {
            String nextString = reader.nextString();
            document.setDownloadAddr(nextString);
        } else if ("size".equals(nextName)) {
        	 String nextString = reader.nextString();
        	 document.setSize(nextString);
        }else {
            reader.skipValue();
        }
	}
	
	/**
	 * Reads and discards each body field's name and value, so a DownloadPacket ends up holding
	 * only what the head set.
	 */
	private void parseDownloadContactsAllBody(JsonReader reader,
			DownloadPacket document) throws IOException {
		reader.nextName();
		reader.skipValue();
	}
	
	/**
	 * Copies the five audit-status keys as strings. Matching is case-sensitive, so "companyId"
	 * would be skipped.
	 */
	private void parseEnterpriseAuditStatusBody(JsonReader reader,EnterpriseAuditStatus document) throws IOException{
		String nextName = reader.nextName();
        if ("invitetype".equals(nextName)) {
            String nextString = reader.nextString();
            document.setInvitetype(nextString);
        } else if ("companyid".equals(nextName)) {
            String nextString = reader.nextString();
            document.setCompanyid(nextString);
        } else if ("companyname".equals(nextName)) {
            String nextString = reader.nextString();
            document.setCompanyname(nextString);
        } else if ("accountsid".equals(nextName)) {
            String nextString = reader.nextString();
            document.setAccountsid(nextString);
        } else if ("appid".equals(nextName)) {
            String nextString = reader.nextString();
            document.setAppid(nextString);
        } else {
            reader.skipValue();
        }
	}
	
	
	/**
	 * Maps fourteen keys onto ClientAuthInfo, and matching is case-sensitive: "companyInvite" is
	 * camel-cased while "companyid" is not. Any other key is skipped.
	 */
	private void parseClientRegAuthBody(JsonReader reader,ClientAuthInfo document) throws IOException{
		String nextName = reader.nextName();
        if ("appid".equals(nextName)) {
            String nextString = reader.nextString();
            document.setAppid(nextString);
        } else if ("subaccount".equals(nextName)) {
            String nextString = reader.nextString();
            document.setSubAccount(nextString);
        } else if ("subtoken".equals(nextName)) {
            String nextString = reader.nextString();
            document.setSubToken(nextString);
        } else if ("voipaccount".equals(nextName)) {
            String nextString = reader.nextString();
            document.setVoipAccount(nextString);
        } else if ("voippasswd".equals(nextName)) {
            String nextString = reader.nextString();
            document.setVoipPasswd(nextString);
        } else if ("clientpwd".equals(nextName)) {
            String nextString = reader.nextString();
            document.setClientPwd(nextString);
        } else if ("companyInvite".equals(nextName)) {
            String nextString = reader.nextString();
            document.setCompanyInvite(nextString);
        } else if ("companyid".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setCompanyId(nextString);
        } else if ("companyname".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setCompanyName(nextString);
        } else if ("restHttp".equals(nextName)) {
        	// The response key "restHttp" fills the host field through setRestHost.
        	String restHttp = reader.nextString();
        	document.setRestHost(restHttp);
        }else if ("clientversion".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setClientVersion(nextString);
        }else if ("clientverdesc".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setClientVerdesc(nextString);
        }else if ("clientupdatetag".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setClientUpdateTag(nextString);
        }else if ("downloadaddr".equals(nextName)) {
        	String nextString = reader.nextString();
        	document.setDownloadAddr(nextString);
        }
        else {
            reader.skipValue();
        }
	}
	
	
	/**
	 * Reads the notice number and the numeric type.
	 */
	private void parseAuthBody(JsonReader reader,AuthCode document) throws IOException {
		String nextName = reader.nextName();
        if ("sms_notice_num".equals(nextName)) {
            String nextString = reader.nextString();
            // An empty string is ignored, so whatever value the document already held is kept.
            if (!TextUtils.isEmpty(nextString)) {
                document.setSmsNoticeNum(nextString);
            }
        } else if ("type".equals(nextName)) {
            String nextString = reader.nextString();
            if (!TextUtils.isEmpty(nextString)) {
				try {
					// For example, "2" sets type 2. A value like "abc" makes parseInt throw; the
					// exception is caught and ignored, and type stays unchanged.
					int type = Integer.parseInt(nextString);
					document.setType(type);
				} catch (Exception e) {
				}
			}
        } else {
            reader.skipValue();
        }
	}
	
	/**
	 * Only a non-null "voipinfo" array is read into entries; any other value is skipped.
	 */
	private void parseUploadUserMobileBody(JsonReader reader,ContactState document) throws IOException {
		String nextName = reader.nextName();
        if (!TextUtils.isEmpty(nextName) && "voipinfo".equals(nextName) && reader.peek() != JsonToken.NULL) {
            parseUploadUserMobileEntry(reader, document);
        } else {
            reader.skipValue();
        }
	}
	
	/**
	 * Handles one enterprise-book field per call: the update time, the department array or the
	 * employee array.
	 */
	private void parseDownloadEnterpriseBookBody(JsonReader reader, EnterpriseBook document)throws IOException {
		String nextName = reader.nextName();
        if ("updatetime".equals(nextName)) {
            String nextString = reader.nextString();
            // "12345" becomes 12345L. A non-numeric string throws NumberFormatException, which
            // propagates out of doParser.
            document.setUpdateTime(Long.parseLong(nextString));
        } else if (!TextUtils.isEmpty(nextName) && "dept".equals(nextName) && reader.peek() != JsonToken.NULL) {
        	// setDataList installs a new list each time, so a repeated "dept" field replaces the
        	// earlier departments rather than adding to them.
        	List<Department> dataList = parseDepartmentEntry(reader, document);
        	document.setDataList(dataList);
        } else if (!TextUtils.isEmpty(nextName) && "person".equals(nextName) && reader.peek() != JsonToken.NULL) {
        	List<Employee> dataList = parseEmployeeEntry(reader, document);
        	document.setEmployeeDataList(dataList);
        } else {
            reader.skipValue();
        }
	}
	
	/**
	 * Builds and returns a new list with one Department per object, in array order. The document
	 * parameter is passed in but never read here.
	 */
	private List<Department> parseDepartmentEntry(JsonReader reader,EnterpriseBook document)throws IOException {
		reader.beginArray();
		List<Department> dataList = new ArrayList<Department>();
        while (reader.hasNext()) {
            reader.beginObject();
            Department departmentData = new Department();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("department_id".equals(nextName)) {
                	// nextInt needs an integer within int range, given either as a number or as a
                	// numeric string; otherwise it throws.
                	int departmentId = reader.nextInt();
                	departmentData.setId(departmentId);
                } else if ("parent_dept".equals(nextName)) {
                	// A null parent marks a top-level department
                	if(reader.peek() == JsonToken.NULL){
						reader.nextNull();
						departmentData.setParentId(0);
					}else if(reader.peek() == JsonToken.NUMBER){
						int parentId = reader.nextInt();
						departmentData.setParentId(parentId);
					}
                } else if ("department_name".equals(nextName)) {
                    String nextString = reader.nextString();
                    departmentData.setDepartmentName(nextString);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            dataList.add(departmentData);
        }
        reader.endArray();
		return dataList;
		
	}
	
	/**
	 * Builds one Employee per object in the "person" array and returns the list in array order, to
	 * be installed with setEmployeeDataList.
	 */
	private List<Employee> parseEmployeeEntry(JsonReader reader,EnterpriseBook document)throws IOException {
		reader.beginArray();
		List<Employee> dataList = new ArrayList<Employee>();
		while (reader.hasNext()) {
			reader.beginObject();
			Employee employeeData = new Employee();
			while (reader.hasNext()) {
				String nextName = reader.nextName();
				if ("person_id".equals(nextName)) {
					// The person id is read as a long, while department_id below is read as an
					// int.
					long personId = reader.nextLong();
					employeeData.setId(personId);
				} else if ("name".equals(nextName)) {
					String name = reader.nextString();
					employeeData.setDisplayName(name);
				} else if ("place".equals(nextName)) {
					String workPosition = reader.nextString();
					employeeData.setWorkPosition(workPosition);
				} else if ("department_id".equals(nextName)) {
					int departmentId = reader.nextInt();
					employeeData.setDepartmentId(departmentId);
				} else if ("mobilenum".equals(nextName)) {
					String mobileNum = reader.nextString();
					employeeData.setMobileNum(mobileNum);
				} else if ("extension_number".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String extNumber = reader.nextString();
					employeeData.setExtNumber(extNumber);
				} else if ("mail".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String mail = reader.nextString();
					employeeData.setEmail(mail);
				} else if ("qq".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String qq = reader.nextString();
					employeeData.setQq(qq);
				}else if ("photourl".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String photourl = reader.nextString();
					employeeData.setPhotourl(photourl);
				}else if ("signature".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String signature = reader.nextString();
					employeeData.setSignature(signature);
				}else if ("urlmd5".equals(nextName) && reader.peek() != JsonToken.NULL) {
					String urlmd5 = reader.nextString();
					employeeData.setUrlmd5(urlmd5);
				}else if ("voipaccount".equals(nextName)) {
					String voipaccount = reader.nextString();
					employeeData.setVoipaccount(voipaccount);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			dataList.add(employeeData);
		}
		reader.endArray();
		return dataList;
	}
	
	/**
	 * Each element of "voipinfo" becomes one ContactState.Entry appended to the document.
	 * voipaccount fills setSipaccount, nickname fills setDisplayName and urlmd5 fills setPhotoMD5.
	 * The return value is null.
	 */
	private List<ContactState.Entry> parseUploadUserMobileEntry(JsonReader reader,ContactState document) throws IOException{
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			ContactState.Entry infoBean = new ContactState.Entry();
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if ("mobilenum".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setMobile(nextString);
                } else if ("voipaccount".equals(nextName)) {
                    String nextString = reader.nextString();
                    infoBean.setSipaccount(nextString);
                } else if ("signature".equals(nextName)) {
                	String signature = reader.nextString();
                	infoBean.setSignature(signature);
                }else if ("photourl".equals(nextName)) {
                	String photoUrl = reader.nextString();
                	infoBean.setPhotoUrl(photoUrl);
                }else if ("nickname".equals(nextName)) {
                	String displayName = reader.nextString();
                	infoBean.setDisplayName(displayName);
                }else if ("urlmd5".equals(nextName)) {
                	String urlmd5 = reader.nextString();
                	infoBean.setPhotoMD5(urlmd5);
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            document.addEntryList(infoBean);
        }
        reader.endArray();
		return null;
	}

	/**
	 * Wraps the path in a Resource and delegates to the resource-based overload.
	 */
	@Override
	public Document doParser(String path, boolean assets, InputStream in)
			throws Exception {
		// The path is the request key the call below parses by, whatever assets says.
		Resource res = null;
		// The finally block releases the resource whether parsing returns or throws; res stays
		// null only if the Resource constructor itself throws.
		try {
			res = new Resource(path);
			return doParser(res, in);
		} finally {
			if(res != null){
				res.released();
			}
		}
	}


}
