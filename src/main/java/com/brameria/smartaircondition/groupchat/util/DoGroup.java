package com.brameria.smartaircondition.groupchat.util;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class DoGroup
{

	public static void sendMsgToInvite(XMPPConnection conn, String RoomJid, String RoomName, String usrJid)
	{
		String host = SharedPrefHelper.getInstance().getImSuffix();
		Message msg = new Message();
		// usrJid is taken as a bare user name. The IM domain from shared preferences is appended to
		// make the full address.
		msg.setTo(usrJid + "@" + host);
		msg.setBody("好友邀请进群");

		msg.setType(Message.Type.normal);
		// The group jid and name travel in this extension. The body is only fixed text.
		InviteMsgProvider extension = new InviteMsgProvider();
		extension.setGroupJid(RoomJid);
		extension.setGroupName(RoomName);

		msg.addExtension(extension);

		conn.sendPacket(msg);

	}

}
