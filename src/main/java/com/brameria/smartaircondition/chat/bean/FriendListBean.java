package com.brameria.smartaircondition.chat.bean;

import java.io.Serializable;

/**
 * Plain holder. Every field is a public string, including flags such as gid.
 */
public class FriendListBean implements Serializable{

	private static final long serialVersionUID = -9170510308257202298L;
	//头像
	public String img;
	//好友id
	public String fuid;
	//优空帐号
	public String pmid;
	//备注
	public String remark;
	//是否为好友0否1是
	public String gid;
	//是否同意
	public String statue;
	//用户名/昵称
	public String fusername;
	//同步时间
	public String lastupdate;
	//备注
	public String note;
}
