/*
 * Wraps one platform pull parser per instance and passes each call straight to it, so the reply
 * parsers depend on this class and not on the XmlPullParser interface. Results and exceptions are
 * those of the platform parser.
 */
package com.brinofen.langyi.core.kxml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull parser of the XML replies: the platform's parser, with the calls the parsers make.
 */
public class KXmlParser {

	/**
	 * Created with the instance. setInput must come before the other calls, and a new setInput
	 * starts a new document on the same parser.
	 */
	private final XmlPullParser parser = Xml.newPullParser();

	public void setInput(InputStream in, String encoding) throws XmlPullParserException {
		parser.setInput(in, encoding);
	}

	public int next() throws XmlPullParserException, IOException {
		return parser.next();
	}

	public int nextTag() throws XmlPullParserException, IOException {
		return parser.nextTag();
	}

	public String nextText() throws XmlPullParserException, IOException {
		return parser.nextText();
	}

	public int getEventType() throws XmlPullParserException {
		return parser.getEventType();
	}

	public String getName() {
		return parser.getName();
	}

	public String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}

	public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
		parser.require(type, namespace, name);
	}
}
