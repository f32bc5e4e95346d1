/*
 * Backs up the device's contacts to a server, restores them from it, and sends SMS. Requests go
 * through handleOnceNetwork, handleMoreNetwork or the private packet helpers into doRetryNetwork.
 * doRetryNetwork resolves a protocol handler via handleNetwork, rejects any response code other
 * than 000000, and retries failed I/O recursively while the trytimes field is below the resource's
 * limit. handleUploadContactsAllPrepare splits an upload into packets, and handleUploadContactsAll
 * sends them as one concatenated body. handleDownloadContactsAll pages by startno and endno and
 * replaces local groups and contacts on the first page; both paths record each outcome through
 * saveContactsOptsLog.
 */
package com.brinofen.langyi.core;

import android.telephony.SmsManager;
import android.text.TextUtils;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.contact.ContactsException;
import com.brinofen.langyi.core.contact.ContactsManager;
import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.net.Connection;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.core.net.ProtocolHandler;
import com.brinofen.langyi.core.parser.ParserManager;
import com.brinofen.langyi.core.tools.ReChargeException;
import com.brinofen.langyi.core.tools.ServerException;
import com.brinofen.langyi.core.tools.SplitPackException;
import com.brinofen.langyi.core.tools.SplitPacket;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.backup.DownloadPacket;
import com.brinofen.langyi.model.backup.OptsLog;
import com.brinofen.langyi.model.backup.UploadPacket;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Group;
import com.brinofen.langyi.model.contact.GroupMemberShip;
import com.brinofen.langyi.sqlite.ContactBackupStorage;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.phone.core.voice.model.CCPParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses reach the network, backup and SMS logic only through protected final helpers, so the
 * retry and logging flow here cannot be overridden.
 */
public abstract class ContactsHandler {
	
	/**
	 * Prefix for log lines written by the upload and packet-splitting paths.
	 */
	public static final String TAG = ContactsHandler.class.getName();
	
	/**
	 * Attempt counter shared by every call on this instance. It starts at 1, grows by one per
	 * retry in doRetryNetwork and doRetryNetwork2, and each call's finally resets it to 1, so a
	 * retry chain is bounded by res.getTrytimes().
	 */
	int trytimes = 1;

	public final static int END_NO = 32767;
	public static final String SMS_REG_ERROR_CODE = "1010";
	/**
	 * RESULT_SUCCESS, RESULT_FAILED and RESULT_CANCEL are the status texts stored with each backup
	 * log record by saveContactsOptsLog.
	 */
	public static final String RESULT_SUCCESS = "成功";
	public static final String RESULT_FAILED = "失败";
	public static final String RESULT_CANCEL = "取消";
	public static final boolean SHOW_PROGRESS = true;
	
	/**
	 * Like doRetryNetwork, but while attempts remain it rewrites HTTP_ADDRESS in the URL to
	 * BACK_UP_ADDRESS and then hands over to doRetryNetwork with retries on. When attempts are
	 * spent it may raise ReChargeException for the listed codes on URLs containing "Charge".
	 */
	private Document doRetryNetwork2(Resource res, boolean isRetry) throws HandlerException, ServerException, ReChargeException{
		Document doc = null;
		String respCode = "";
		String resURL = "";
		try {
			doc = handleNetwork(res);
			respCode = doc.getRespCode();
			resURL = res.getUrl();
			if (doc != null) {
				// Only 000000 is accepted; any other code becomes a ServerException, which the
				// catch below does not intercept, so server-reported errors are never retried.
				if (!respCode.equals("000000")) {
					LogUtil.w("Server return error code [" + respCode
							+ "], don't retry it.");
					throw new ServerException(doc.getRespDesc(), respCode);
				}
			}
		} catch (HandlerException e) {
			e.printStackTrace();
			// A HandlerException message beginning with "@:" is turned into a ServerException
			// telling the user the account was activated on another phone.
			if (e.getMessage().startsWith("@:")) {
				throw new ServerException("该帐号已在其他手机激活，如需在本机使用，请重新激活！");
			}
			// Cancellation is checked before any retry, so a cancelled task stops after its first
			// failure.
			if (res.isCancelled()) {
				throw new HandlerException("user cancelled, then back immediately."
						+ e.getMessage());
			}
			if (trytimes < res.getTrytimes()) {
				trytimes++;
				try {
					
					// An empty URL is left as is; otherwise the primary address is swapped for
					// BACK_UP_ADDRESS before the retry.
					if (TextUtil.isEmpty(res.getUrl())) {
						
					} else {
						res.setUrl(res.getUrl().replace(GlobalConstance.HTTP_ADDRESS, GlobalConstance.BACK_UP_ADDRESS));
					}
				} catch (Exception e2) { 
					e2.printStackTrace();
				}
				doc = doRetryNetwork(res, true);
			} else {
				String strMsg = e.getMessage();
				if(resURL.contains("Charge")){
					if("112200".equals(respCode) || "112202".equals(respCode) || "112203".equals(respCode) 
							|| "111001".equals(respCode) ||"112204".equals(respCode) ||"112201".equals(respCode)){
						throw new ReChargeException(doc.getRespDesc(),respCode);
					}
				} else {
					throw new HandlerException("no set retry." + strMsg);
				}
			}
		} finally {
			trytimes = 1;
		}
		return doc;
	}
	
	/**
	 * Sends res through handleNetwork and, on HandlerException, retries by calling itself. With
	 * isRetry false no retry is made. Example: with res.getTrytimes() of 3 and isRetry true,
	 * failures raise trytimes 1→2→3, the third failure throws, and the finally blocks reset
	 * trytimes to 1.
	 */
	private Document doRetryNetwork(Resource res, boolean isRetry) throws HandlerException, ServerException{
		Document doc = null;
		try {
			doc = handleNetwork(res);
			String respCode = doc.getRespCode();
			if (doc != null) {
				if (!respCode.equals("000000")) {
					LogUtil.w("Server return error code [" + respCode
							+ "], don't retry it.");
					throw new ServerException(doc.getRespDesc(), respCode);
				}
			}
		} catch (HandlerException e) {
			Throwable cause = e.getCause();
			// An I/O failure while the device reports a connection switches HTTP_ADDRESS to the
			// stored "hide_ip" value. If that value is already the current address, nothing is
			// switched and the failure is handled below like any other.
			if ((cause instanceof IOException) && ProtocolUtil.isConnected()) {

				// The old address is captured first because it is passed to doGetNewIP after
				// HTTP_ADDRESS has been overwritten.
				String ADDRESS = GlobalConstance.HTTP_ADDRESS;
				String newHTTPAddress = CCPPreferences.getSharedPreferences().getString("hide_ip", "http://203.0.113.10:82");
				if (newHTTPAddress.equals(ADDRESS)) {
					// Nothing to switch to.
				} else {
					// An empty stored value leaves the address unchanged.
					if (!TextUtils.isEmpty(newHTTPAddress)) {
						GlobalConstance.HTTP_ADDRESS = newHTTPAddress;
						ContactService.getInstance().doGetNewIP(null, ADDRESS, ADDRESS);
					}
				}
			}
			
			e.printStackTrace();
			if (e.getMessage().startsWith("@:")) {
				throw new ServerException("该帐号已在其他手机激活，如需在本机使用，请重新激活！");
			}
			if (res.isCancelled()) {
				throw new HandlerException("user cancelled, then back immediately."
						+ e.getMessage());
			}
			// The recursive call keeps isRetry, so each level of the chain may retry again until
			// trytimes reaches the limit.
			if (isRetry && trytimes < res.getTrytimes()) {
				trytimes++;
				LogUtil.w("Network error, Coming in again send: " + trytimes);
				doc = doRetryNetwork(res, isRetry);
			} else {
				String strMsg = e.getMessage();
				// With isRetry false the message reports the attempt count, which is still 1
				// because no retry happened.
				throw new HandlerException(isRetry ? "no set retry." + strMsg
						: "try " + trytimes
								+ " times, network maybe disconnect." + strMsg);
			}
		} finally {
			trytimes = 1;
		}
		return doc;
	}

	/**
	 * Single-attempt request without a progress dialog.
	 */
	protected final Document handleOnceNetwork(Resource res)throws HandlerException, ServerException,ReChargeException {
		return handleOnceNetwork(res, false);
	}

	/**
	 * Runs one attempt with isRetry false. When closeCallback is true the resource's UI callback
	 * shows progress before the request and closes it afterwards, even if the request throws.
	 */
	protected final Document handleOnceNetwork(Resource res,boolean closeCallback) throws HandlerException,ServerException,ReChargeException {
		UICallback uiCallback = res.getUICallback();
		try {
			if (closeCallback && uiCallback != null) {
				uiCallback.showConnectionProgress(res.getProgressStyle(),res.getName());
			}
			try {
				// Fixed 350 ms pause before each request; an interrupt only cuts it short.
				Thread.sleep(350);
			} catch (InterruptedException e1) {
			}
			return doRetryNetwork(res, false);
		} finally {
			if (closeCallback && uiCallback != null) {
				uiCallback.closeConnectionProgress();
			}
		}
	}
	
	protected final Document handleMoreNetwork(Resource res) throws HandlerException, ServerException,ReChargeException {
		return handleMoreNetwork(res, false);
	}

	/**
	 * Same as handleOnceNetwork(res, closeCallback) except that doRetryNetwork runs with isRetry
	 * true, so I/O failures are retried up to res.getTrytimes() attempts.
	 */
	protected final Document handleMoreNetwork(Resource res, boolean closeCallback) throws HandlerException, ServerException,ReChargeException {
		UICallback uiCallback = res.getUICallback();
		try {
			if (closeCallback && uiCallback != null) {
				uiCallback.showConnectionProgress(res.getProgressStyle(),
						res.getName());
			}
			try {
				Thread.sleep(350);
			} catch (InterruptedException e1) {
			}
			return doRetryNetwork(res, true);
		} finally {
			if (closeCallback && uiCallback != null) {
				uiCallback.closeConnectionProgress();
			}
		}
	}
	
	/**
	 * Asks ContactsCache to reload; handleDownloadContactsAll calls it after a completed restore
	 * so readers see the new contacts.
	 */
	protected final void reloadContacts() {
		ContactsCache.getInstance().reload();
	}

	/**
	 * Forwards the action to the application-wide sendBroadcast.
	 */
	protected final void sendBroadcast(String action){
		CASApplication.getInstance().sendBroadcast(action);
    }
	
	/**
	 * Splits res into upload packets with SplitPacket and, when external storage exists, writes
	 * their XML back to back into backup_<userid>.xml under FileAccessor.CONTACT_BACKUP. Returns a
	 * Document whose object is the packet list. On SplitPackException it marks res OVER, reports
	 * onError and returns null.
	 */
	protected final Document handleUploadContactsAllPrepare(Resource res,
		UICallback callback) {
		Document doc = null;
		try {
			LinkedList<UploadPacket> uploadPacketList = SplitPacket
					.getSingleSplitPacket(res);
			if(FileAccessor.isExistExternalStore()){
				File contactFile = new File(new File(FileAccessor.CONTACT_BACKUP),
						"backup_"+Global.clientInfo().getUserid()+".xml");
				// Any failure while writing the local copy is swallowed; the packet list is still
				// returned.
				try {
					if (contactFile.exists()) {
						contactFile.deleteOnExit();
					}
					// FileOutputStream truncates an existing file, so each run replaces the
					// previous copy's content.
					FileOutputStream fos = new FileOutputStream(contactFile);
					try {
						for (UploadPacket uploadPacket : uploadPacketList) {
							fos.write(uploadPacket.getXml().getBytes());
						}
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
			doc = new Document();
			doc.setObject(uploadPacketList);
		} catch (SplitPackException e) {
			LogUtil.e(TAG + " " + e.toString());
			res.setState(ITask.OVER);
			if (callback != null) {
				callback.onError(res.getRequestKey(), e);
			}
		} finally {
			// Pauses 200 ms, then closes the callback's progress whether splitting succeeded or
			// failed.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}
			if (callback != null) {
				callback.closeConnectionProgress();
			}
		}
		return doc;
	}
	
	/**
	 * Sends every packet from the "Upload-Body" parameter as one BackupContacts request (key
	 * 201030) and records the outcome. Returns a Document holding the OptsLog on success or
	 * cancel. After a send error or any other exception it calls onError and returns null.
	 */
	protected final Document handleUploadContactsAll(Resource res,
			UICallback callback) {
		Document doc = null;
		// This cast sits outside the try, so a parameter of another type throws ClassCastException
		// straight to the caller.
		LinkedList<UploadPacket> uploadPacketList = (LinkedList<UploadPacket>) res.getParams("Upload-Body");
		try {
			int allno = 0;
			int startno = 0;
			int size = 0;
			if (!res.isCancelled() && uploadPacketList != null) {
				
				// Passing -1, -1 makes notifyProgress report an indeterminate progress of -1.
				notifyProgress(callback, "正在备份联系人...", -1,-1);
				
				OptsLog optsLog = null;
				
				StringBuffer packetXML = new StringBuffer();
				size = uploadPacketList.size();
				// A cancel during concatenation stops appending, yet the partial body is still
				// sent; the check after the send then records a cancel.
				for (int i = 0; i < size && !res.isCancelled(); i++) {
					UploadPacket uploadPacket = uploadPacketList.get(i);
					packetXML.append(uploadPacket.getXml());
				}
				// The whole backup goes in a single request body, not one request per packet.
				Resource _res = buildUploadResource(packetXML.toString(), res.getResourceType(), "201030");
				try {
					 handleUploadPacket(_res);
				} catch (HandlerException e) {
					LogUtil.e(TAG + " " + e.toString());
					res.setState(ITask.OVER);
					if (callback != null) {
						callback.closeConnectionProgress();
					}
					if (callback != null) {
						callback.onError(res.getRequestKey(), e);
					}
					return null;
				} finally {
					// The temporary resource is released whether the send succeeded or not.
					_res.released();
				}
				
				if (res.isCancelled()) {
					optsLog = saveContactsOptsLog(
							10, RESULT_CANCEL, startno, 0, 0);
					doc = new Document();
					doc.setObject(optsLog);
					return doc;
				}
				
				// 发送完毕，将所有的联系人保存在本地
				if (startno >= allno) {
					// startno and allno both stay 0 in this method, so a send that was not
					// cancelled always reaches this branch. It rebuilds the contact digest and
					// logs success with a count of 0.
					cacheContactsAndGroups();
					optsLog = saveContactsOptsLog(10, RESULT_SUCCESS, allno, 0, 0);
					doc = new Document();
					doc.setObject(optsLog);
					return doc;
				}
			} else {
				LogUtil.w("there are " + size + "pack, it had cancelled.");
				// Reached when res was already cancelled or no packet list was supplied; size is
				// still 0 in the log line above.
				OptsLog optsLog = saveContactsOptsLog(10, RESULT_CANCEL, 0, 0, 0);
				doc = new Document();
				doc.setObject(optsLog);
				return doc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception, including an IOException from cacheContactsAndGroups, logs a
			// failure and leaves doc null for the return.
			saveContactsOptsLog(10, RESULT_FAILED, 0, 0, 0);
			if (callback != null) {
				callback.onError(res.getRequestKey(), e);
			}
		} finally {
			// The LinkedList overload is chosen here by the variable's declared type, and it only
			// clears the list.
			releaseArrayList(uploadPacketList);
		}
		return doc;
	}

	/**
	 * Precondition: handle holds at least 10 bytes, otherwise the String constructor throws.
	 * Returns true only when the decoded prefix starts with "<".
	 */
	private boolean checkXML(byte[] handle) {
		String str = new String(handle, 0, 10);
		if (TextUtils.isEmpty(str) || !str.startsWith("<")) {
			return false;
		}
		return true;
	}

	/**
	 * Restores contacts page by page. Each request carries startno, and the response gives allnum,
	 * startno and endno. The loop continues until endno reaches allnum, the server reports allnum
	 * 0, the task is cancelled, or an error ends it. On the first page local groups and contacts
	 * are wiped before the downloaded ones are added.
	 */
	protected final Document handleDownloadContactsAll(Resource res, UICallback callback)  throws ServerException,ReChargeException {
		int allnum = 0;
		int startno = 1;
		int endno = 0;
		int index = 0;
		int failures = 0;
		ArrayList<Group> groupList = null;
		ArrayList<Contact> contactList = null;
		OptsLog optsLog = null;
		Document doc = null;
		boolean isCloudChanged = false;
		boolean updateContact = true;
		boolean updateGroup = true;
		// Maps each server cgid to the local group id created for it, so contact memberships on
		// later pages can be rewritten; the outer finally clears it.
		HashMap<String, String> groupMap = new HashMap<String, String>();
		try {
			do {

				if (res.isCancelled()) {
					break;
				}
				Resource _res = buildDownloadResource(startno,
						res.getResourceType(), "201032");
				try {
					// A HandlerException here has already been through doRetryNetwork's retries,
					// so it ends the download with a failure log and null.
					doc = handleDownloadPacket(_res);
				} catch (HandlerException e) {
					e.printStackTrace();
					res.setState(ITask.OVER);
					optsLog = saveContactsOptsLog(
							12, RESULT_FAILED, 0, 0, 0);
					if (callback != null) {
						callback.closeConnectionProgress();
					}
					 
					if (callback != null) {
						 callback.onError(res.getRequestKey(), e);
					}
					return null;
				} finally {
					_res.released();
				}

				if (res.isCancelled()) {
					LogUtil.w("it had cancelled. [" + allnum + "].");
					optsLog = saveContactsOptsLog(
							12, RESULT_CANCEL, 0, 0, 0);
					doc = new Document();
					doc.setObject(optsLog);
					return doc;
				}

				if (doc != null) {
					DownloadPacket dContact = ((DownloadPacket) doc);
					allnum = dContact.getAllnum();
					// The server's startno replaces the local one, so the first-page checks below
					// depend on what the response reports.
					startno = dContact.getStartno();
					endno = dContact.getEndno();

					groupList = null;
					contactList = null;
					try {
						groupList = (ArrayList<Group>) dContact.getObject();
						contactList = (ArrayList<Contact>) dContact.getDataList();

						if (groupList != null) {
							// The updateGroup flag limits the wipe of groups and CGID mappings to
							// once per download, even if page 1 is fetched again after an error.
							if (updateGroup && startno == 1) {
								try {
									ContactsManager.getInstance().deleteAllGroup();
									ContactBackupStorage.getInstance().deleteAllCGIDMapping();
								} catch (ContactsException e) {
									e.printStackTrace();
								}
								updateGroup = false;
							}

							for (Group group : groupList) {
								if (group == null) {
									continue;
								}
								String cgid = group.getCgid();
								if (cgid != null) {
									// A cgid that already has a local mapping is skipped, so a
									// refetched page does not create duplicate groups.
									if (!ContactBackupStorage.getInstance().isExistGroupByCGID(cgid)) {
										long gvalue = ContactsManager.getInstance().addGroup(group.getTitle());
										ContactBackupStorage.getInstance().addCGIDMapping("" + gvalue, cgid);
										groupMap.put(cgid, "" + gvalue);
									} else {
										LogUtil.w("Increment download group cgid repeat, skip.");
									}
								} else {
									LogUtil.e("Increment download errors, cgid is null.");
								}
							}
						}
						if (contactList != null) {
							if (updateContact && startno == 1) {
								try {
									ContactsManager.getInstance().deleteAllContacts();
								} catch (ContactsException e) {
									e.printStackTrace();
								}
								updateContact = false;
							}

							index += contactList.size();
							for (Contact c : contactList) {
								ArrayList<GroupMemberShip> memberList = c
										.getGroupMemberShipList();
								if (memberList != null) {
									// Memberships whose cgid was created during this download are
									// rewritten to the local group id; the others keep the server
									// value.
									for (GroupMemberShip member : memberList) {
										String cgid = member.getGroupId();
										String gvalue = groupMap.get(cgid);
										if (gvalue != null) {
											member.setGroupId(gvalue);
										}
									}
								}
							}
							
							// Adds the page's contacts in one batch, after their memberships have
							// been remapped.
							ContactsManager.getInstance().addBatchContacts(contactList);
						}
						if (allnum == 0) {
							// 不需要同步，下载为0，返回成功
							isCloudChanged = true;
							// isCloudChanged together with allnum 0 selects the separate success
							// record written after the loop.
							allnum = 0;
							break;
						}
					} catch (ContactsException e) {
						LogUtil.e(e.toString());
						// Contact-store errors are not retried; they end the download with a
						// ServerException.
						throw new ServerException("通讯录读写错误");
					} catch (Exception e) {
						LogUtil.e(e.toString());
						// After any other error, setting endno to startno - 1 makes the next
						// request start at the same startno, so that page is fetched again; after
						// res.getTrytimes() such errors the download fails.
						if (++failures >= res.getTrytimes()) {
							throw new ServerException("通讯录读写错误");
						}
						// Keeps endno from going negative when startno is 0. Example: startno 5
						// gives endno 4, so the next startno is min(5, allnum).
						if ((startno - 1) < 0) {
							endno = 0;
						} else {
							endno = startno - 1;
						}
					} finally {
						// The page's Document and lists are released whether the page succeeded or
						// failed.
						if (doc != null) {
							doc.released();
						}
						releaseArrayList(groupList);
						releaseArrayList(contactList);
					}
					// Example: allnum 250 with pages ending at 100, 200 and 250 stops after the
					// third page. Only then is the digest rebuilt, success logged and the cache
					// reloaded.
					if (endno >= allnum) {
						cacheContactsAndGroups();
						optsLog = saveContactsOptsLog(
								12, RESULT_SUCCESS, allnum, 0, 0);
						doc = new Document();
						doc.setObject(optsLog);
						reloadContacts();
						break;
					}

					// The next page starts after endno, capped at allnum: endno 100 of 250 gives
					// startno 101.
					startno = (endno + 1) > allnum ? allnum : (endno + 1);
				} else {
					// A null packet from the handler is logged and recorded as a cancel.
					LogUtil.w("it had cancelled. [" + allnum + "].");
					optsLog = saveContactsOptsLog(
							12, RESULT_CANCEL, 0, 0, 0);
					doc = new Document();
					doc.setObject(optsLog);
					return doc;
				}
			} while (true);
		} catch (IOException e) {
			// The IOException comes from cacheContactsAndGroups; it records a failure and returns
			// null.
			LogUtil.e(e.getMessage());
			saveContactsOptsLog(12, RESULT_FAILED, 0, 0, 0);
			return null;
		} finally {
			if (groupMap != null) {
				groupMap.clear();
			}
		}
		// Reached after the loop breaks. A server allnum of 0 is recorded under its own opts value
		// with a success status.
		if (isCloudChanged && allnum == 0) {
			doc = new Document();
			optsLog = saveContactsOptsLog(13,
					RESULT_SUCCESS, 0, 0, 0);
			doc.setObject(optsLog);
			return doc;
		}
		// A cancel seen at the top of the loop lands here and is recorded with the allnum received
		// so far.
		if (res.isCancelled()) {
			optsLog = saveContactsOptsLog(12, RESULT_CANCEL,
					allnum, 0, 0);
			doc = new Document();
			doc.setObject(optsLog);
			return doc;
		}
		return doc;
	}

	/**
	 * Writes one log record stamped with the current time to ContactBackupStorage, and returns an
	 * OptsLog with the same counts for the caller to hand back in a Document.
	 */
	private OptsLog saveContactsOptsLog(int opts, String opt, int adds,
			int updates, int dels) {
		ContactBackupStorage.getInstance().saveBackupLogRecord(opts, opt, adds,
				updates, dels, System.currentTimeMillis());
		return new OptsLog(opts, opt, adds, updates, dels,
				System.currentTimeMillis());
	}

	/**
	 * Reads the current groups and contacts from ContactsManager and passes them to
	 * FileAccessor.buildContactMessageDigest. A read failure is only logged, and whatever lists
	 * were read, possibly null, are still passed on; an IOException from the digest reaches the
	 * caller.
	 */
	private void cacheContactsAndGroups() throws IOException {
		List<Group> groupList = null;
		List<Contact> contactList = null;
		try {
			groupList = ContactsManager.getInstance().getGroupList();
			contactList = ContactsManager.getInstance().getContactsList(true);
		} catch (ContactsException e) {
			LogUtil.e(e.toString());
		}
		FileAccessor.buildContactMessageDigest(groupList, contactList);
	}

	/**
	 * Download and upload packets take the same path: doRetryNetwork with retries enabled.
	 */
	private final Document handleDownloadPacket(Resource res)
			throws HandlerException,ServerException,ReChargeException {
		return handleUploadPacket(res);
	}

	private Document handleUploadPacket(Resource res) throws HandlerException,ServerException,ReChargeException {
		return doRetryNetwork(res, true);
	}

	/**
	 * Chooses the ProtocolHandler by the resource's request protocol and returns its parsed
	 * Document; failures surface as HandlerException for doRetryNetwork to handle.
	 */
	private final Document handleNetwork(Resource res) throws HandlerException {
		ProtocolHandler handler = Connection.getProtocolHandler(res
				.getRequestProtocol());
		Document doc = handler.handle(res);
		return doc;
	}

	/**
	 * Fetches raw bytes for url through the handler registered for protocol id 1.
	 */
	@SuppressWarnings("unused")
	private final byte[] handleNetwork(String url,
			ReadDataListener rdListener) throws HandlerException {
		ProtocolHandler handler = Connection
				.getProtocolHandler(1);
		byte[] doc = handler.handle(url, null);
		return doc;
	}

	/**
	 * When allno and currentno are both above -1, progress is allno * 100 / currentno capped at
	 * 100, and currentno 0 gives 100. Example: allno 3 and currentno 4 give 75. A negative value
	 * in either sends -1. The 150 ms pause runs only when callback is non-null.
	 */
	protected final void notifyProgress(UICallback callback, String msg,
			int allno, int currentno) {
		if (callback != null) {
			LogUtil.i("Index:" + allno + ", Count:" + currentno);
			if (allno > -1 && currentno > -1) {
				int progress;
				if (currentno == 0) {
					progress = 100;
				} else {
					progress = (allno * 100) / currentno;
				}
				callback.notifyProgress(msg, progress > 100 ? 100 : progress);
			} else {
				callback.notifyProgress(msg, -1);
			}
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The body is the packet XML's bytes in the platform default charset. The URL comes from
	 * getUrlWithRequestKey and the parser is chosen by src.
	 */
	protected final Resource buildUploadResource(String packetXML,
			int src, String requestKey) {
		Resource res = new Resource();
		res.setUrl(getUrlWithRequestKey(requestKey));
		res.setRequestProperties(Resource.Request_Body,
				packetXML.getBytes());
		res.setParser(ParserManager.getInstance().getAdapterParser(src));
		res.setRequestKey(requestKey);
		return res;
	}

	/**
	 * The head carries user agent, network name and request time; the body carries startno.
	 */
	private Resource buildDownloadResource(int startno, int src,
			String requestKey) {
		Resource res = new Resource();
		res.setUrl(getUrlWithRequestKey(requestKey));

		CCPParameters parameters = new CCPParameters();
		parameters.add("useragent", Global.getUser_Agent());
		parameters.add("network", ProtocolUtil.getNetworkName());
		parameters.add("reqtime",DateUtil.getDefaultFormat());
		CCPParameters body = new CCPParameters();
		body.add("startno", startno);
		// ProtocolUtil joins head and body into one JSON string that becomes the request body; the
		// page's end comes back as endno in the response.
		String requestBodyJSONStr = ProtocolUtil.buildJSONPacketBody(parameters, body);
		res.setRequestBody(requestBodyJSONStr);
		res.setParser(ParserManager.getInstance().getAdapterParser(src));
		res.setRequestKey(requestKey);
		return res;
	}
	
	/**
	 * Maps 201030 to the BackupContacts URL and 201032 to DownloadContacts for the current user
	 * id. Any other key yields an empty string, and a null key throws NullPointerException at the
	 * second test.
	 */
	protected final String getUrlWithRequestKey(String requestKey){
		String url = "";
		String userid = Global.clientInfo().getUserid();
		if ("201030".equals(requestKey)) {
				url = Global.getRequestUrl("/BackupContacts", userid);
		} else if (requestKey.equals("201032")) {
				url = Global.getRequestUrl("/DownloadContacts", userid);
		}
		return url;
	}
	
	/**
	 * Lists typed only as List go to TextUtil.releaseArrayList after a cast to ArrayList.
	 */
	protected final void releaseArrayList(List<?> list) {
		TextUtil.releaseArrayList((ArrayList)list);
	}
	
	/**
	 * Clears the list in place; null is ignored.
	 */
	protected final void releaseArrayList(LinkedList<?> list) {
		  if(list!=null)
		  	list.clear();
		 }

	/**
	 * Rejects a null or empty number or text before sending. Sends one text message through the
	 * default SmsManager with no sent or delivery intents, and wraps any send failure in
	 * HandlerException.
	 */
	protected final void doSendSMS(String mobile, String smsContent) throws HandlerException {
		if (mobile == null || mobile.length() == 0 || smsContent == null
				|| smsContent.length() == 0) {
			throw new HandlerException("target mobile or target code is null.");
		}
		try {
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(mobile, null, smsContent, null, null);
			LogUtil.i("[ContactsHandler - doSendSMS] To " + mobile + " send finish.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new HandlerException(e);
		}
	}
}
