package com.brinofen.phone.core.voice.listener;

import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.chatroom.Chatroom;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;

import java.util.List;

/**
 * Stand-in for the SDK's chat room (voice group chat) listener.
 */
public interface OnChatroomListener {

	void onChatroomState(CloopenReason reason, String roomNo);

	void onChatrooms(CloopenReason reason, List<Chatroom> chatrooms);

	void onChatroomMembers(CloopenReason reason, List<ChatroomMember> members);

	void onChatroomInviteMembers(CloopenReason reason, String roomNo);

	void onChatroomDismiss(CloopenReason reason, String roomNo);

	void onChatroomRemoveMember(CloopenReason reason, String member);

	void onSetMemberSpeakOpt(CloopenReason reason, String member);

	void onReceiveChatroomMsg(ChatroomMsg msg);
}
