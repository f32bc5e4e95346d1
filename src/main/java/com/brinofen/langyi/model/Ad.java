package com.brinofen.langyi.model;

/**
 * The advert banner (101040): its image and the page it opens.
 */
public class Ad extends Document {

	private String advurl;
	private String imgurl;

	public String getAdvurl() { return advurl; }
	public void setAdvurl(String advurl) { this.advurl = advurl; }
	public String getImgurl() { return imgurl; }
	public void setImgurl(String imgurl) { this.imgurl = imgurl; }
}
