/*
 * Parses a group REST reply into the Document that getModel gives for the request key. The head's
 * status code and message go onto that root. Body children become list items, root fields or the
 * new group id. All <group> and <member> entries collect in one list, which is set as the data
 * list at the end. Any failure releases the root and is rethrown with the request key, and the
 * stream is closed on every path.
 */
package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.core.kxml.KXmlParser;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.group.IMGroup;
import com.brinofen.langyi.model.group.IMMember;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * @description REST（群组）xml 解析. The reply has the same envelope as the other xml replies:
 * <Response><head><statuscode/><statusmsg/></head><body>…</body></Response>. Body children:
 * groupId (new group, into the object), the group fields (201013, into the IMGroup model),
 * <group> entries (into the data list as IMGroup) and <member> entries (into the data list as
 * IMMember).
 */
public class RestParserImpl extends AbstractParserImpl {

	@Override
	public Document doParser(Resource resource, InputStream in) throws Exception {
		if (resource == null) {
			throw new IllegalArgumentException("resource is null.");
		}
		Document root = getModel(resource.getRequestKey());
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, null);
			// Moves to the first start tag, which must be the Response root.
			parser.nextTag();
			if (!isResponseRootNode(parser.getName())) {
				throw new IllegalArgumentException("xml root node is invalid.");
			}
			ArrayList<Object> list = new ArrayList<Object>();
			// Each pass starts on a child's start tag, and the loop ends at the parent's end tag;
			// any child other than head is read as the body.
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();
				if ("head".equals(name)) {
					while (parser.nextTag() != XmlPullParser.END_TAG) {
						name = parser.getName();
						if ("statuscode".equals(name)) {
							root.setRespCode(parser.nextText());
						} else if ("statusmsg".equals(name)) {
							root.setRespDesc(parser.nextText());
						} else {
							// Skips an unknown head field by reading past its text.
							parser.nextText();
						}
					}
				} else {
					// <body>
					while (parser.nextTag() != XmlPullParser.END_TAG) {
						name = parser.getName();
						if ("group".equals(name)) {
							IMGroup group = new IMGroup();
							while (parser.nextTag() != XmlPullParser.END_TAG) {
								parseGroupField(parser.getName(), parser.nextText(), group);
							}
							list.add(group);
						} else if ("member".equals(name)) {
							IMMember member = new IMMember();
							while (parser.nextTag() != XmlPullParser.END_TAG) {
								name = parser.getName();
								String text = parser.nextText();
								if ("voipAccount".equals(name)) {
									member.setVoipAccount(text);
								} else if ("displayName".equals(name)) {
									member.setDisplayName(text);
								} else if ("tel".equals(name)) {
									member.setTel(text);
								}
							}
							list.add(member);
						} else if ("groupId".equals(name)) {
							root.setObject(parser.nextText());
						} else if (root instanceof IMGroup) {
							parseGroupField(name, parser.nextText(), (IMGroup) root);
						} else {
							parser.nextText();
						}
					}
				}
			}
			// 201014 reads an ArrayList<IMMember>, 201010/201015 a List<IMGroup>
			root.setDataList(list);
		} catch (Exception e) {
			// The original error is only printed; the rethrown exception names just the request
			// key.
			e.printStackTrace();
			root.released();
			throw new Exception("parse rest xml occur errors:" + resource.getRequestKey());
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return root;
	}

	private void parseGroupField(String name, String text, IMGroup group) {
		if ("groupId".equals(name)) {
			group.setGroupId(text);
		} else if ("name".equals(name)) {
			group.setName(text);
		} else if ("owner".equals(name)) {
			group.setOwner(text);
		} else if ("declared".equals(name)) {
			group.setDeclared(text);
		} else if ("permission".equals(name)) {
			// A non-numeric permission, type or count, such as "abc", throws NumberFormatException
			// and so fails the whole parse.
			group.setPermission(Integer.parseInt(text));
		} else if ("type".equals(name)) {
			group.setType(Integer.parseInt(text));
		} else if ("count".equals(name)) {
			group.setCount(Integer.parseInt(text));
		} else if ("createdDate".equals(name)) {
			group.setCreatedDate(Long.parseLong(text));
		}
	}
}
