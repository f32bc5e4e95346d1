/*
 * Turns incoming group system messages (invitation, join, proposal, member removal, join reply,
 * dismissal, quit) into stored notices, notifications and broadcasts. Each handler inserts a
 * notice row, shows a notification when new-message notifications are on, and sends a broadcast
 * carrying the group id. For invitation, join, proposal and quit, the broadcast waits until the
 * group's details are stored locally. checkGroupExist records such a notice in pendingNotices and
 * asks ContactService for the group. While a query is outstanding it queues further group ids in
 * blockingQueue. onProcess and onError close the outstanding query and start the next queued one,
 * so detail queries are issued one after another.
 */
package com.brinofen.langyi.core.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.RLVoiceHelper;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.sqlite.DeptEmploSQlManager;
import com.brinofen.langyi.sqlite.SQLiteManager;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.CCPNotificationManager;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GroupMessageHelper implements UICallback{

public static   GroupMessageHelper mInstance;
	
	/**
	 * Maps a notice id to its group id for notices whose broadcast waits on group details; several
	 * notices may map to the same group.
	 */
	public static Map<Long, String> pendingNotices=new HashMap<Long, String>();
	
	/**
	 * Group id of the outstanding detail query; onProcess stamps it onto the response.
	 */
	private String queryGroupId=null;
	
	/**
	 * True while a detail query is outstanding; during that time, further unknown groups are
	 * queued instead of queried.
	 */
	private boolean queryInFlight=false;
	
	/**
	 * Unbounded, so put never waits for capacity; the same group id can be queued more than once.
	 */
	public BlockingQueue<String> blockingQueue=new LinkedBlockingQueue<String>();

	
	public static GroupMessageHelper getInstance(){
		if(mInstance==null){
			mInstance=new GroupMessageHelper();
		}
		return mInstance;
	}

	/**
	 * 收到邀请加入群组消息
	 * @param msg
	 */
	public void handlerIMInviterMsg(Context context,IMInviterMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMInviterMsg] Receive invitation to join the group ,that amdin "+msg.getAdmin()+" , and group id :"+msg.getGroupId());
		//向数据库中插入一条邀请通知消息
		long nid=DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 403);
		//检查是否存在群组信息
		boolean isExists =checkGroupExist(nid, msg.getGroupId());
		if(isExists){
			doBroadcase(context, nid, msg.getGroupId());
		}
	}
	
	private void doBroadcase(Context context,long nid,String groupid){
		//发送个群组有新消息的广播，群组页面查询显示
		String pushContent=queryGroupVerifyMsg(nid);
		sendReceiveGroupMessageBroadcase(context,pushContent, groupid);
	}
	
	private String queryGroupVerifyMsg(long nid){
		String pushContent="";
		try {
			pushContent = DeptEmploSQlManager.getInstance().queryNoticeVerifyMsg(nid);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return pushContent;
	}
	private void sendReceiveGroupMessageBroadcase(Context context,String pushContent,String groupid){
		sendReceiveGroupMessageBroadcase(context, pushContent, groupid,null);
	}
	private void sendReceiveGroupMessageBroadcase(Context context,String pushContent,String groupid,String Action){
		// Callers reach this only after the group row was found with a name, either checked by
		// checkGroupExist or stored just before by onProcess, so getName is expected to succeed.
		IMGroup imGroup=SQLiteManager.getInstance().queryGroupByGroupid(groupid);
		if(Global.getNewMessageNotifyFlags()){
			// Any earlier notification is cancelled before the new one is shown.
			CCPNotificationManager.getInstance().forceCancelNotification();
			CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, pushContent,imGroup.getName(),CCPNotificationManager.TYPE_SYSTEM_NOTICE);
		}
		Intent stickIntent=new Intent();
		// With no action given, the system-message action is used; both callers in this class pass
		// none.
		if(TextUtils.isEmpty(Action)){
			stickIntent.setAction("com.brinofen.langyi.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE");
		}else{
			stickIntent.setAction(Action);
		}
		stickIntent.putExtra("group_id", groupid);
		context.sendBroadcast(stickIntent);
	}

	/**
	 * 收到有成员加入群组的消息
	 * @param msg
	 */
	public void handlerIMJoinGroupMsg(Context context,IMJoinGroupMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[onReceiveInstanceMessage] Receive join message that Joiner "+msg.getProposer()+" , and group id :"+msg.getGroupId());
		long nid=DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 407);
		//检查是否存在群组信息
		boolean isExists =checkGroupExist(nid, msg.getGroupId());
		if(isExists){
			doBroadcase(context, nid, msg.getGroupId());
		}
	}
	
	/**
	 * 收到加入群组并请求验证的消息
	 * @param msg
	 */
	public void handlerIMProposerMsg(Context context,IMProposerMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMProposerMsg] Receive proposer message that Proposer "+msg.getProposer()+" , and group id :"+msg.getGroupId());
		long nid= DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 401);
		//检查是否存在群组信息
		boolean isExists =checkGroupExist(nid, msg.getGroupId());
		if(isExists){
			doBroadcase(context, nid, msg.getGroupId());
		}
	}
	
	public void handlerIMRemoveMemeberMsg(Context context,IMRemoveMemeberMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMRemoveMemeberMsg] Received system information that remove from group  id "+msg.getGroupId());
		//检查是否是本人被管理员移除
		String account=Global.clientInfo().getVoipAccount();
		// Only removal of this client's own VoIP account is handled; removal of other members
		// stores no notice and sends nothing.
		if((msg==null)||!(msg.getWho().equals(account))){
			return;
		}
		//插入移除通知，查询到群组是否存在，更新群组状态为0（未加入），
		DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 404);
		boolean isExistGroupId=SQLiteManager.getInstance().isExistsGroupId(msg.getGroupId());
		if(isExistGroupId){
			SQLiteManager.getInstance().updateGroupJoined(msg.getGroupId(), 0);
		}
		//发送通知
		String noticeMsg="群管理员将您移除群组";
		if(Global.getNewMessageNotifyFlags()){
			CCPNotificationManager.getInstance().forceCancelNotification();
			String groupName =SQLiteManager.getInstance().queryGroupName(msg.getGroupId());
			CCPNotificationManager.getInstance().showCustomNewMessageNotification(context,groupName+noticeMsg,groupName,CCPNotificationManager.TYPE_SYSTEM_NOTICE);
		}
		Intent stickIntent=new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP");
		stickIntent.putExtra("group_id", msg.getGroupId());
		context.sendBroadcast(stickIntent);
	}
	
	/**
	 * 收到是否加入需要群组消息
	 * @param msg
	 */
	public void handlerIMReplyJoinGroupMsg(Context context,IMReplyJoinGroupMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMReplyJoinGroupMsg] Received system information that reject or accept from group  id "+msg.getGroupId());
		//插入一条join跟踪数据
		long nid =DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 402);
		String group=SQLiteManager.getInstance().queryGroupName(msg.getGroupId());
		String pushContent=queryGroupVerifyMsg(nid);
		if(Global.getNewMessageNotifyFlags()){
			CCPNotificationManager.getInstance().forceCancelNotification();
			CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, pushContent, group, CCPNotificationManager.TYPE_SYSTEM_NOTICE);
		}
		Intent intent=null;
		// Any value other than "0", null included, takes the rejection branch.
		if("0".equals(msg.getConfirm())){
			//如果是接受，广播加入成功
			intent=new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS");
			// Only the success intent carries the group id.
			intent.putExtra("group_id", msg.getGroupId());
			//更改群组状态为已加入
			SQLiteManager.getInstance().updateGroupJoined(msg.getGroupId(), 1);
		}else{
			//如果是拒绝群组验证，发广播，群组列表，获取数据展示
			intent=new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE");
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * 群组解散回调
	 * @param message
	 */
	public void handlerIMDismissGroupMsg(Context context,IMDismissGroupMsg message){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMDismissGroupMsg] Received system information that group manager dismiss this group  id "+message.getGroupId());
		//直接插入该条消息
		long nid=DeptEmploSQlManager.getInstance().insertNoticeMessage(message, 406);
		// The name is read before the local group row is deleted; a group not stored falls back to
		// fixed text.
		String groupName=SQLiteManager.getInstance().queryGroupName(message.getGroupId());
		//删除本地群组数据
		boolean isExistsGroupId=SQLiteManager.getInstance().isExistsGroupId(message.getGroupId());
		// The notice was already inserted and the name read, so deleting the row here loses
		// neither.
		if(isExistsGroupId){
			SQLiteManager.getInstance().deleteGroupsById(message.getGroupId());
		}
		if(TextUtils.isEmpty(groupName)){
			groupName ="群组被解散";
		}
		String pushContent=queryGroupVerifyMsg(nid);
		if(Global.getNewMessageNotifyFlags()){
			CCPNotificationManager.getInstance().forceCancelNotification();
			CCPNotificationManager.getInstance().showCustomNewMessageNotification(context, pushContent, groupName, CCPNotificationManager.TYPE_SYSTEM_NOTICE);
		}
		Intent stickIntent=new Intent("com.brinofen.langyi.intent.CASIntent.INTENT_REMOVE_FROM_GROUP");
		stickIntent.putExtra("group_id", message.getGroupId());
		context.sendBroadcast(stickIntent);
	}
	
	
	
	/**
	 * 群组成员退出消息
	 * @param msg
	 */
	public void handlerIMQuitGroupMsg(Context context,IMQuitGroupMsg msg){
		LogUtil.d(LogUtil.getLogUtilsTag(RLVoiceHelper.class), "[handlerIMQuitGroupMsg] Received system information that Members quit from a group id "+msg.getGroupId());
		long nid=DeptEmploSQlManager.getInstance().insertNoticeMessage(msg, 405);
		//检查是否存在群组信息
		boolean isExists =checkGroupExist(nid, msg.getGroupId());
		if(isExists){
			doBroadcase(context, nid, msg.getGroupId());
		}
			
	}
	
	boolean checkGroupExist(long nid,String groupId){
		boolean result=false;
		IMGroup imGroup=SQLiteManager.getInstance().queryGroupByGroupid(groupId);
		// A group with no row, or with a row but an empty name, counts as unknown and delays the
		// broadcast.
		if(imGroup==null||TextUtils.isEmpty(imGroup.getName())){
			//群组信息不存在时先记录，待查询到群组详情后再广播
			pendingNotices.put(nid, groupId);
			// With a query outstanding, the id is queued rather than starting a second query.
			if(queryInFlight){
				try {
					// An interruption is only logged, which leaves the notice pending with no
					// query queued for it.
					blockingQueue.put(groupId);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				doQueryGroupDetail(groupId);
			}
		}else{
			result=true;
		}
		return result;
	}
	
	private void doQueryGroupDetail(String groupId){
		// The flag and id are set before the request, so the callback finds the id to stamp on the
		// response.
		queryInFlight=true;
		queryGroupId=groupId;
		ContactService.getInstance().doQueryGroupWithGroupId(this, groupId);
	}
	

	/**
	 * Progress callbacks are not used by this helper.
	 */
	@Override
	public void showConnectionProgress(int type, String msg) {
		
	}

	@Override
	public void closeConnectionProgress() {
		
	}

	@Override
	public void notifyProgress(String msg, int progress) {
		
	}

	/**
	 * A failed detail query leaves its notice pending and goes on with the next queued group.
	 */
	@Override
	public void onError(String requstId, Exception e) {
		// Clearing the flag first lets doQueryGroupDetail start the next queued group.
		queryGroupId=null;
		queryInFlight=false;
		String groupid=blockingQueue.poll();
		if(groupid!=null){
			doQueryGroupDetail(groupid);
		}
	}

	@Override
	public void onProcess(Document response) {
		// Only responses with this request key are handled, and the cast relies on that key. A failed
		// query comes as null after onError.
		if(response!=null&&"201013".equals(response.getRequestKey())){
			// The response carries the queried group's details; its id is then overwritten with
			// queryGroupId, since that is the group this query was issued for.
			IMGroup imGroup=(IMGroup) response;
			if(imGroup!=null){
				imGroup.setGroupId(queryGroupId);
				if(SQLiteManager.getInstance().isExistsGroupId(imGroup.getGroupId())){
					SQLiteManager.getInstance().updateGroupInfo(imGroup);
				}else{
					SQLiteManager.getInstance().insertIMGroupInfo(imGroup);
				}
				long nid=-1;
				// Each pending notice was paired with one query request, so each response resolves
				// one matching notice. When several wait on the same group, the later queued
				// queries for that id clear the rest.
				for(Map.Entry<Long, String> et : pendingNotices.entrySet()){
					if(et.getValue().equals(imGroup.getGroupId())){
						nid=et.getKey();
						break;
					}
				}
				// When no pending notice matches, nid stays -1, the remove does nothing, and the
				// broadcast is still sent with content looked up for id -1.
				pendingNotices.remove(nid);
				//发送个群组有新消息的广播，群组页面查询显示
				doBroadcase(CCPAppManager.getContext(), nid, imGroup.getGroupId());
				queryGroupId=null;
				queryInFlight=false;
				// Starts the next queued group only after the flag is cleared, keeping one query
				// in flight.
				if(!blockingQueue.isEmpty()){
					String groupid;
					try {
						// take follows the isEmpty check, so it returns at once unless another
						// thread drained the queue in between.
						groupid = blockingQueue.take();
						doQueryGroupDetail(groupid);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
