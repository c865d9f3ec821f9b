package com.brameria.smartaircondition.contactlist.bean;

import com.brameria.smartaircondition.groupchat.bean.CKRgroups;

/**
 * A group chat's information as the contact list keeps it: the same group entry
 * (jid, name, display name, member limit) that the group queries answer with.
 */
public class GroupInfo extends CKRgroups {

	private static final long serialVersionUID = 1L;

}
