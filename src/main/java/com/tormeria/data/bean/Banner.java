/*
 * Plain holder of three strings for one banner: id, pic and url.
 */
package com.tormeria.data.bean;

public class Banner {
	public String url;
	public String pic;
	public String id;
}
