package com.brinofen.langyi.model;

/**
 * Reply to the SMS-code request (101010): type 1 = the number is already registered.
 */
public class AuthCode extends Document {

	private int type;
	private String smsNoticeNum;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public void setSmsNoticeNum(String smsNoticeNum) { this.smsNoticeNum = smsNoticeNum; }
}
