package com.brinofen.langyi.model;

/**
 * Server addresses (101041, 101042): the new service address, the REST (call-back) address and the
 * spare one.
 */
public class IP extends Document {

	private String new_ip;
	private String rest_ip;
	private String hide_ip;

	public String getNew_ip() { return new_ip; }
	public void setNew_ip(String new_ip) { this.new_ip = new_ip; }
	public String getRest_ip() { return rest_ip; }
	public void setRest_ip(String rest_ip) { this.rest_ip = rest_ip; }
	public String getHide_ip() { return hide_ip; }
	public void setHide_ip(String hide_ip) { this.hide_ip = hide_ip; }
}
