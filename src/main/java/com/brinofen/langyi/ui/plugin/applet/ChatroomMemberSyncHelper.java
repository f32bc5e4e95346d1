package com.brinofen.langyi.ui.plugin.applet;

import android.os.Handler;
import android.os.Looper;

import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.UICallback;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMMember;
import com.brinofen.langyi.sqlite.SQLiteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a group's stored members in step with the server and hands them to the group screen on the
 * main thread, always as an ArrayList.
 */
public class ChatroomMemberSyncHelper {

	public interface OnChatroomMemberRefreshListener {

		void OnChatroomMemberRefresh(String groupId, List<IMMember> members);

		void OnChatroomRemoveMember(String groupId, String... members);
	}

	private static ChatroomMemberSyncHelper sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Raised by cancel; results of requests made before are dropped.
	 */
	private volatile int mGeneration;

	public static synchronized ChatroomMemberSyncHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ChatroomMemberSyncHelper();
		}
		return sInstance;
	}

	/**
	 * Queries the members from the server (201014), stores them and hands them on.
	 */
	public void doSyncChatroomMember(final String groupId, final OnChatroomMemberRefreshListener l) {
		ContactService.getInstance().doQueryGroupMembersWithGroupId(new Reply(null) {
			@Override
			void onSuccess(Document doc) {
				ArrayList<IMMember> members = new ArrayList<IMMember>((List<IMMember>) doc.getDataList());
				SQLiteManager.getInstance().insertIMGroupMembers(members, groupId);
				post(mGen, refresh(groupId, l, members));
			}
		}, groupId);
	}

	/**
	 * Hands on the stored members.
	 */
	public void doQueryChatroomMembers(String groupId, OnChatroomMemberRefreshListener l) {
		post(mGeneration, refresh(groupId, l, new ArrayList<IMMember>(SQLiteManager.getInstance()
				.queryGroupMembersByGroupId(groupId))));
	}

	/**
	 * Removes the members on the server (201038, whose result also reaches callback); once it
	 * succeeded they are removed from the stored members too.
	 */
	public void doDeleteChatroomMember(UICallback callback, final String groupId,
			final OnChatroomMemberRefreshListener l, final String... members) {
		ContactService.getInstance().doDeleteGroupMember(new Reply(callback) {
			@Override
			void onSuccess(Document doc) {
				List<IMMember> stored = SQLiteManager.getInstance().queryGroupMembersByGroupId(groupId);
				for (Iterator<IMMember> it = stored.iterator(); it.hasNext();) {
					if (Arrays.asList(members).contains(it.next().getVoipAccount())) {
						it.remove();
					}
				}
				SQLiteManager.getInstance().insertIMGroupMembers(stored, groupId);
				post(mGen, new Runnable() {
					@Override
					public void run() {
						l.OnChatroomRemoveMember(groupId, members);
					}
				});
			}
		}, groupId, members);
	}

	public void cancel() {
		mGeneration++;
	}

	private Runnable refresh(final String groupId, final OnChatroomMemberRefreshListener l,
			final ArrayList<IMMember> members) {
		return new Runnable() {
			@Override
			public void run() {
				l.OnChatroomMemberRefresh(groupId, members);
			}
		};
	}

	private void post(final int generation, final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (generation == mGeneration) {
					r.run();
				}
			}
		});
	}

	/**
	 * Result of one request: a "000000" reply goes to onSuccess, and everything is passed on to the
	 * caller's callback when there is one.
	 */
	private abstract class Reply implements UICallback {

		final int mGen = mGeneration;

		private final UICallback mCallback;

		Reply(UICallback callback) {
			mCallback = callback;
		}

		abstract void onSuccess(Document doc);

		@Override
		public void onProcess(Document doc) {
			if (doc != null && "000000".equals(doc.getRespCode()) && mGen == mGeneration) {
				onSuccess(doc);
			}
			if (mCallback != null) {
				mCallback.onProcess(doc);
			}
		}

		@Override
		public void onError(String requestKey, Exception e) {
			if (mCallback != null) {
				mCallback.onError(requestKey, e);
			}
		}

		@Override
		public void showConnectionProgress(int progressIndex, String lable) {
			if (mCallback != null) {
				mCallback.showConnectionProgress(progressIndex, lable);
			}
		}

		@Override
		public void closeConnectionProgress() {
			if (mCallback != null) {
				mCallback.closeConnectionProgress();
			}
		}

		@Override
		public void notifyProgress(String lable, int percent) {
			if (mCallback != null) {
				mCallback.notifyProgress(lable, percent);
			}
		}
	}
}
