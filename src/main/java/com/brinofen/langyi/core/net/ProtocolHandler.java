package com.brinofen.langyi.core.net;

import com.brinofen.langyi.core.ReadDataListener;
import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.model.Document;

/**
 * name:ProtocolHandler
 * fuction:网络协议处理
 */
public interface ProtocolHandler {

	/**
	 * Sends the resource's body to its URL and returns the parsed reply, never null.
	 */
	Document handle(Resource res) throws HandlerException;

	/**
	 * Downloads the bytes at url; the listener may be null.
	 */
	byte[] handle(String url, ReadDataListener listener) throws HandlerException;
}
