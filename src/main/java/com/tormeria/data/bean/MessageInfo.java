/*
 * Serializable message entry; all fields, including created and isread, are kept as strings.
 */
package com.tormeria.data.bean;

import java.io.Serializable;

/**
 * 消息实体
 */

public class MessageInfo implements Serializable{

	public String id;
	public String title;
	public String sub_title;
	public String created;
	public String sender_pic; // 图片的网址
	public String isread;

}
