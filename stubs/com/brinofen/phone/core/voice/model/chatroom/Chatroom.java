package com.brinofen.phone.core.voice.model.chatroom;

/**
 * Stand-in for the SDK's chat room entry in a room list; the stand-in device lists no rooms.
 */
public class Chatroom {
}
