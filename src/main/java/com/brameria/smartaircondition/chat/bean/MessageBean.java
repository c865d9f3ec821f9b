/*
 * Serializable record of one message as public string fields covering its sender, recipients,
 * subject, body and time stamps; it has no behavior.
 */
package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 4308426101906404927L;
	public String pmtype;
	public String pmid;
	public String plid;
	public String msgfrom;
	public String msgfromid;
	public String subject;
	public String dateline;
	public String message;
	public String authorid;
	public String author;
	public String msgtoid;
	public String touid;
	public String re_topurl;
	public String founderuid;
	public String members;
	public String author_topurl;
	public String founddateline;
}
