package com.brinofen.langyi.model.backup;

/**
 * One chunk of the address-book backup, as XML.
 */
public class UploadPacket {

	private final String xml;

	public UploadPacket(String xml) {
		this.xml = xml;
	}

	public String getXml() { return xml; }
}
