/*
 * Reads XML interface replies with a pull parser and turns them into the model object chosen by
 * getModel. doParser checks that the root is Request or Response, then walks the root's children.
 * head fills the status code and message; body is dispatched on the request key to a handler for
 * the auth notice number, the charge order fields or the downloaded groups and contacts. Each
 * handler starts on a child's start tag and must leave the parser on that element's end tag,
 * because the surrounding loop's nextTag relies on it. Once parsing starts, the stream is closed
 * on success or failure, and any failure releases the partly filled model and becomes one generic
 * exception.
 */
package com.brinofen.langyi.core.parser;

import com.brinofen.langyi.core.Resource;
import com.brinofen.langyi.core.kxml.KXmlParser;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.backup.DownloadPacket;
import com.brinofen.langyi.model.contact.Address;
import com.brinofen.langyi.model.contact.Contact;
import com.brinofen.langyi.model.contact.Email;
import com.brinofen.langyi.model.contact.Event;
import com.brinofen.langyi.model.contact.Group;
import com.brinofen.langyi.model.contact.GroupMemberShip;
import com.brinofen.langyi.model.contact.IM;
import com.brinofen.langyi.model.contact.Note;
import com.brinofen.langyi.model.contact.Organization;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.pay.ChargeupompGetOrder;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.phone.core.voice.token.Base64;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * @description xml 解析
 */
public class ContactParserImpl extends AbstractParserImpl {

    /**
     * xml 解析
     *
     * @param resource
     * @param in
     * @return
     * @throws Exception
     */
    @Override
    public Document doParser(Resource resource, InputStream in) throws Exception {
        Document root = null;
        // Checked before the try, so for a null resource the finally below does not run and the
        // stream is not closed here.
        if (resource == null) {
            throw new IllegalArgumentException("resource is null.");
        }
        try {
            String requestKey = resource.getRequestKey();
            // isSkipParser always returns false, so this branch always runs.
            if (!isSkipParser(requestKey)) {
                KXmlParser parser = null;
                try {
                    parser = new KXmlParser();

                    // set the input stream, letting the parser detect the encoding
                    parser.setInput(in, null);

                    // call the first nextTag() to reach the first tag
                    parser.nextTag();

                    // root node of the xml must be "<Request>" or "<Response>"
                    String roottag = parser.getName();
                    // Matching ignores case, so <response> is accepted; any other root throws, and
                    // the catch below turns that into the generic parse error.
                    if (isResponseRootNode(roottag) || isRequestRootNode(roottag)) {
                        // get the element model class with respect to the
                        // interface key
                        root = getModel(requestKey);

                        // begin parsing

                        parser.require(XmlPullParser.START_TAG, null, roottag);
                        // nextTag is evaluated before the cancel check. After a cancel, the parser
                        // already sits on the next child's start tag, so the require on the root
                        // end tag below throws. A cancelled parse therefore ends in the exception
                        // path unless the root end was already reached.
                        while (parser.nextTag() != XmlPullParser.END_TAG && !resource.isCancelled()) {

                            // <head> <body>
                            String name = parser.getName();

                            // <head>was found
                            if (name != null && name.equals("head")) {

                                // parsing head
                                parser.require(XmlPullParser.START_TAG, null, "head");
                                // parseHead must stop on </head> for the require after it; with a
                                // null root from an unknown key, the first statuscode or statusmsg
                                // makes the setter call throw a NullPointerException, which the
                                // catch handles.
                                parseHead(resource.getRequestKey(), parser, root);
                                parser.require(XmlPullParser.END_TAG, null, "head");
                            }
                            // </head>

                            // <body>was found
                            else if (name != null && name.equals("body")) {

                                // parsing body
                                parser.require(XmlPullParser.START_TAG, null, name);
                                parseBody(resource.getRequestKey(), parser, root);
                                parser.require(XmlPullParser.END_TAG, null, "body");
                            }
                            // </body>
                        }
                        // The parser sits on the root end tag here only if every child was head or
                        // body. Another child is not consumed, so either the loop stops inside it
                        // or nextTag fails on its text, and an exception follows.
                        parser.require(XmlPullParser.END_TAG, null, roottag);
                        // Steps past the root end tag so the next require can confirm that the
                        // document ends there.
                        parser.next();
                        parser.require(XmlPullParser.END_DOCUMENT, null, null);
                    } else {
                        throw new IllegalArgumentException("xml root node is invalid.");
                    }

                } catch (Exception e) {
                    // parser xml occur errors
                    e.printStackTrace();
                    // root is null when the key was unknown or the failure came before getModel,
                    // so the release is guarded.
                    if (root != null) {
                        root.released();
                    }
                    // The new exception carries only the request key in its message; the original
                    // cause is printed above but not attached.
                    throw new Exception("parse xml occur errors:" + resource.getRequestKey());
                }
            }

        } finally {
            // Closes the stream after success and after failure alike, so callers must not reuse
            // it.
            if (in != null) {
                in.close();
            }
        }
        return root;
    }

    private void parseHead(String type, KXmlParser parser, Document root) throws Exception {
        // Loops over head's children until </head>; nextText requires a text-only element and
        // leaves the parser on its end tag.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if (name != null && name.equals("statuscode")) {
                String code = parser.nextText();
                root.setRespCode(code);
            } else if (name != null && name.equals("statusmsg")) {
                String desc = parser.nextText();
                root.setRespDesc(desc);
            } else {
                // Other head fields are read and dropped so the loop can move on to the next
                // sibling.
                parser.nextText();
            }
        }
    }

    private void parseBody(String type, KXmlParser parser, Document root) throws Exception {
        // Moves to the first child or, for an empty body, straight to </body>; in that case
        // nothing is dispatched and the caller's require still holds.
        parser.nextTag();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            // Each turn starts on a child's start tag; the handler must leave the parser on that
            // child's end tag so the while's nextTag reaches the next child or </body>.
            do {
                // Dispatch is on the request key, not the element name. For 101011 and 101012 the
                // child is left unread, so a body holding <x/> stops the loop on </x> and the
                // caller's require for </body> throws. Only an empty body parses for those keys.
                if (type != null && type.equals("101010")) {
                    parseAuthBody(parser, root);
                } else if (type != null && (type.equals("101011") || type.equals("101012"))) {
                    // nothing is read from the body for these interfaces
                } else if (type != null && type.equals("201032")) {
                    // The casts rely on getModel returning DownloadPacket for 201032 and
                    // ChargeupompGetOrder for 101037 and 101038.
                    parseDownloadContactsAllBody(parser, (DownloadPacket) root);
                } else if (type != null && type.equals("101037")) {
                    parseChargeupompGetOrderAllBody(parser, (ChargeupompGetOrder) root);
                } else if (type != null && type.equals("101038")) {
                    parseChargeupompGetOrderAllBody(parser, (ChargeupompGetOrder) root);
                } else {
                    // For every other key, each body field is read as text and dropped, so only
                    // the head values reach the model.
                    parser.nextText();
                }
            } while (parser.nextTag() != XmlPullParser.END_TAG);
        }
    }

    private void parseAuthBody(KXmlParser parser, Document root) throws Exception {
        // Only sms_notice_num is consumed; any other body element is left unread, and the next
        // nextTag in parseBody then throws on its text.
        String name = parser.getName();
        if (name != null && name.equals("sms_notice_num")) {
            String num = parser.nextText();
            // An empty notice number is not stored, so the model's object stays as getModel
            // created it.
            if (num != null && !num.equals("")) {
                root.setObject(num);
            }
        }
    }

    @Override
    public Document doParser(String key, boolean postDownload, InputStream isRequest) throws Exception {
        // Kept null until construction succeeds, so the finally releases only a Resource that
        // exists.
        Resource resource = null;
        try {
            // The key alone makes the Resource the inner call parses by, whatever postDownload says.
            resource = new Resource(key);
            return doParser(resource, isRequest);
        } finally {
            if (resource != null) {
                resource.released();
            }
        }
    }

    private void parseChargeupompGetOrderAllBody(KXmlParser parser, ChargeupompGetOrder order) throws Exception {
        // Only these five names are consumed; another element is left unread, and the next nextTag
        // in parseBody reaches its text and throws.
        String name = parser.getName();

        if (name != null && name.equals("merchantId")) {
            order.setMerchantId(parser.nextText());
        } else if (name != null && name.equals("merchantOrderId")) {
            order.setMerchantOrderId(parser.nextText());
        } else if (name != null && name.equals("orderid")) {
            // orderid fills the same field as merchantOrderId, so if both appear, the later one in
            // the body wins.
            order.setMerchantOrderId(parser.nextText());
        } else if (name != null && name.equals("merchantOrderTime")) {
            order.setMerchantOrderTime(parser.nextText());
        } else if (name != null && name.equals("sign")) {
            order.setSign(parser.nextText());
        }

    }

    private void parseDownloadContactsAllBody(KXmlParser parser, DownloadPacket dContact) throws Exception {
        String name = parser.getName();
        // groupinfo and contactinfoList can both appear in one body; parseBody calls this once per
        // child, so each one is handled in its own call.
        if (name != null && name.equals("groupinfo")) {
            ArrayList<Group> groupList = new ArrayList<Group>();
            // Each group entry leaves the parser on its end tag, and the loop ends on
            // </groupinfo>, which is where parseBody expects this child to finish.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                parseEntryForGroup(parser, groupList);
            }
            // An empty groupinfo leaves the object unset rather than storing an empty list.
            if (groupList != null && groupList.size() > 0) {
                dContact.setObject(groupList);
            }
        } else if (name != null && name.equals("contactinfoList")) {
            ArrayList<Contact> cList = new ArrayList<Contact>();
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                name = parser.getName();
                if (name != null && name.equals("contactinfo")) {
                    // Several contactinfo blocks may appear. Their entries collect into one list,
                    // while allnum, startno and endno keep the last block's values.
                    while (parser.nextTag() != XmlPullParser.END_TAG) {
                        name = parser.getName();
                        if (name != null && name.equals("allnum")) {
                            String allnum = parser.nextText();
                            // parseInt throws on a non-numeric or empty value, which turns the
                            // whole reply into the generic parse error.
                            dContact.setAllnum(Integer.parseInt(allnum));
                        } else if (name != null && name.equals("startno")) {
                            String startno = parser.nextText();
                            dContact.setStartno(Integer.parseInt(startno));
                        } else if (name != null && name.equals("endno")) {
                            String endno = parser.nextText();
                            dContact.setEndno(Integer.parseInt(endno));
                        } else if (name != null && name.equals("entry")) {
                            parseEntryForContact(parser, cList);
                        }
                    }
                }
            }
            // Contacts are stored only after the whole list has parsed; an empty list leaves
            // dataList unset.
            if (cList != null && cList.size() > 0) {
                dContact.setDataList(cList);
            }
        }
    }

    private void parseEntryForGroup(KXmlParser parser, ArrayList<Group> groupList) throws Exception {
        String name = parser.getName();
        if (name != null && name.equals("entry")) {
            // getAttributeValue returns null for a missing attribute, so Group may receive null
            // for either value.
            String cgid = parser.getAttributeValue(null, "id");
            String gname = parser.getAttributeValue(null, "name");
            Group group = new Group(cgid, gname);
            groupList.add(group);
            // Moves from <entry> to </entry>, so each group entry must be empty; text or a child
            // element inside it leads to an exception further up.
            parser.nextTag();
        }

    }

    private void parseEntryForContact(KXmlParser parser, ArrayList<Contact> cList) throws Exception {
        String name = parser.getName();
        if (name != null && name.equals("entry")) {
            String ccid = parser.getAttributeValue(null, "id");

            Contact contact = new Contact();

            contact.setCcid(ccid);

            // Reads fields until </entry> and leaves the parser there for the caller's loop; each
            // known field is consumed with nextText, so fields must be text-only.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                name = parser.getName();
                if (name != null && name.equals("dname")) {
                    String dname = parser.nextText();
                    contact.setDisplayName(dname);
                } else if (name != null && name.equals("nname")) {
                    String nname = parser.nextText();
                    contact.setNickName(nname);
                } else if (name != null && name.equals("gname")) {
                    String gname = parser.nextText();
                    contact.setName(gname);
                } else if (name != null && name.equals("fname")) {
                    String fname = parser.nextText();
                    contact.setFamilyName(fname);
                } else if (name != null && name.equals("prefix")) {
                    String prefix = parser.nextText();
                    contact.setPrefixName(prefix);
                } else if (name != null && name.equals("middle")) {
                    String middle = parser.nextText();
                    contact.setMiddleName(middle);
                } else if (name != null && name.equals("suffix")) {
                    String suffix = parser.nextText();
                    contact.setSuffixName(suffix);
                }
                // phones
                else if (name != null && name.equals("tel")) {
                    // type must be a number; a missing type attribute gives parseInt a null, which
                    // throws and fails the whole parse.
                    int type = Integer.parseInt(parser.getAttributeValue(null, "type"));
                    // The name attribute is read, but its value is not used.
                    parser.getAttributeValue(null, "name");
                    String tel = parser.nextText();

                    Phone phone = new Phone(type, tel);
                    contact.addPhone(phone);
                } else if (name != null && name.equals("photo")) {
                    String icon = parser.nextText();
                    contact.setIcon(Base64.decode(icon));
                } else if (name != null && name.equals("group")) {
                    String group = parser.nextText();
                    if (group != null && group.length() > 0) {
                        // Each piece that TextUtil.split returns for the comma-separated value
                        // becomes one GroupMemberShip.
                        String[] groups = TextUtil.split(group, ",");
                        if (groups != null) {
                            for (int i = 0; i < groups.length; i++) {
                                GroupMemberShip gms = new GroupMemberShip(groups[i]);
                                contact.addGroupMemberShip(gms);
                            }
                        }
                    }

                }

                // address
                else if (name != null && name.equals("addr")) {
                    String type, street, city, region, postcode, addr;
                    type = parser.getAttributeValue(null, "type");
                    street = parser.getAttributeValue(null, "street");
                    city = parser.getAttributeValue(null, "city");
                    region = parser.getAttributeValue(null, "region");
                    postcode = parser.getAttributeValue(null, "postcode");
                    addr = parser.nextText();
                    // Only type is parsed as a number; street, city, region and postcode are
                    // passed as read, null when absent, and the element text becomes the address
                    // line.
                    Address address = new Address(Integer.parseInt(type), addr, postcode);
                    address.setStreet(street);
                    address.setCity(city);
                    address.setRegion(region);
                    contact.addAddress(address);
                } else if (name != null && name.equals("email")) {
                    String type, em;
                    type = parser.getAttributeValue(null, "type");
                    em = parser.nextText();
                    Email mail = new Email(Integer.parseInt(type), em);
                    contact.addEmail(mail);
                } else if (name != null && name.equals("im")) {
                    String type, im;
                    type = parser.getAttributeValue(null, "type");
                    im = parser.nextText();
                    IM imObj = new IM(Integer.parseInt(type), im);
                    contact.addImAddresses(imObj);
                } else if (name != null && name.equals("org")) {
                    String type, title, com;
                    type = parser.getAttributeValue(null, "type");
                    // The title comes from the attribute named titel, and the element text is
                    // passed as com.
                    title = parser.getAttributeValue(null, "titel");
                    com = parser.nextText();
                    Organization org = new Organization(Integer.parseInt(type), com, title);
                    contact.addOrganization(org);
                } else if (name != null && name.equals("event")) {
                    String type, time;
                    type = parser.getAttributeValue(null, "type");
                    time = parser.nextText();
                    Event event = new Event(Integer.parseInt(type), time);
                    contact.addEvent(event);
                } else if (name != null && name.equals("website")) {
                    String website;
                    website = parser.nextText();
                    contact.setWebsite(website);
                } else if (name != null && name.equals("remark")) {
                    String remark;
                    remark = parser.nextText();
                    // Blank remarks add no Note, unlike website and ring, which are set even when
                    // empty.
                    if (remark != null && !remark.equals("")) {
                        Note note = new Note(remark);
                        contact.addNote(note);
                    }
                } else if (name != null && name.equals("ring")) {
                    String ring;
                    ring = parser.nextText();
                    contact.setRingTone(ring);
                } else {
                    // Unknown contact fields are consumed and dropped, so extra text-only fields
                    // in a reply do not stop the parse.
                    parser.nextText();
                }
            }
            // The contact is added only after its entry closes; a failure inside the entry stops
            // the parse before this list reaches the model.
            cList.add(contact);
        }

    }
}
