/*
 * Builds custom group-service IQ requests and parses their replies. A constructor picks a request
 * kind (1 to 11) and up to two strings, and getChildElementXML writes one operation element inside
 * a GroupService element in the com:group:service namespace. The nested Provider reads the reply
 * and, depending on that same kind, fills static ContacterManager collections or, for kinds 10 and
 * 11, sends a broadcast or shows a toast. Kind and values are static, so a request must be built
 * before its reply is parsed, and a newer request changes how any reply still pending is read.
 */
package com.brameria.smartaircondition.groupchat.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能描述:查询类
 * 
 */
public class QueryUCGroup extends IQ
{

	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "com:group:service";

	/**
	 * Static, not per instance: each constructor call overwrites kind and values for every
	 * instance and for the Provider. Zero, the default, matches no case, so only the wrapper
	 * element is written.
	 */
	public static int type = 0;
	public static String value1 = null;
	public static String value2 = null;

	public QueryUCGroup()
	{

	}

	public QueryUCGroup(int style, String value)
	{
		type = style;
		value1 = value;

	}

	/**
	 * value2 is only set here; the one-value constructor leaves whatever an earlier request
	 * stored.
	 */
	public QueryUCGroup(int style, String value1, String value2)
	{
		type = style;
		QueryUCGroup.value1 = value1;
		QueryUCGroup.value2 = value2;

	}

	@Override
	public String getChildElementXML()
	{
		StringBuilder buf = new StringBuilder();

		// Kinds 3, 6, 7 and 8 use appendTwoTag with two attribute names and both values; the rest
		// use appendTagCenter with value1 only.
		XmlBuilderForUC.appendTagStart(buf, ELEMENT_NAME, "xmlns ", NAMESPACE);
		switch (type)
		{
		case 1:
			XmlBuilderForUC.appendTagCenter(buf, "MyGroup_Query", "Jid", value1);
			break;
		case 2:
			XmlBuilderForUC.appendTagCenter(buf, "Group_GetRoster", "GroupName", value1.split("@")[0]);
			break;
		case 3:
			XmlBuilderForUC.appendTwoTag(buf, "Group_Query", "Name", "Type", value1, value2);
			break;
		case 4:
			XmlBuilderForUC.appendTagCenter(buf, "Group_Register", "RoomID", value1);
			break;
		case 5:
			XmlBuilderForUC.appendTagCenter(buf, "Quit_MyGroup", "GroupJid", value1);
			break;
		case 6:///踢人
			XmlBuilderForUC.appendTwoTag(buf, "Kick_Member", "MemberJid", "GroupJid", value1, value2);
			break;
		case 7:///提升管理员
			XmlBuilderForUC.appendTwoTag(buf, "Confer_Admin", "MemberJid", "GroupJid", value1, value2);
			break;
		case 8:///去处管理员
			XmlBuilderForUC.appendTwoTag(buf, "Remove_Admin", "MemberJid", "GroupJid", value1, value2);
			break;
		case 9:
			XmlBuilderForUC.appendTagCenter(buf, "Group_invite_agree", "groupJid", value1);
			break;
		case 10:
			XmlBuilderForUC.appendTagCenter(buf, "Refuse_Group_Msg", "GroupJid", value1);

			break;
		case 11:
			XmlBuilderForUC.appendTagCenter(buf, "Accept_Group_Msg", "GroupJid", value1);
			break;
		}
		XmlBuilderForUC.appendTagEnd(buf, "GroupService");

		return (buf.toString());
	}
	/**
	 * parseIQ returns null, so results reach the app only through the static ContacterManager
	 * collections, broadcasts and toasts.
	 */
	public static class Provider implements IQProvider
	{
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception
		{
			boolean done = false;
			int eventType = 0;
			// 通过XML解析器来解析服务器返回的XML内容
			String errors = null;
			while (!done)
			{
				eventType = parser.next();
				// The loop stops at the end of the GroupService element, or of the document.
				if ((eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))
						|| eventType == XmlPullParser.END_DOCUMENT)
					done = true;
				if (eventType == XmlPullParser.START_TAG)
				{
					// Reset on every start tag, so each child element, one per group or member, is
					// read on its own.
					String GroupJid = null;
					String JID = null;
					// Requests 10 and 11 read the text of error_code, whether or not it has attributes.
					if ((type == 10 || type == 11) && "error_code".equals(parser.getName()))
					{
						errors = parser.nextText();
					}
					for (int cnt = 0; cnt < parser.getAttributeCount(); cnt++)
					{
						switch (type)
						{
						// Kind 1 adds each group JID to dowmloadNewRoomJidList, puts the group
						// name into RoomNameList only when its key is not already present, and
						// stores the GroupMsg value in dowmloadNewRoomJidMsgStyleList.
						case 1:
						{

							if ("GroupName".equals(parser.getAttributeName(cnt)))
							{
								String RoomName = parser.getAttributeValue(cnt);
								if (!ContacterManager.RoomNameList.containsKey(GroupJid))
								{
									ContacterManager.RoomNameList.put(GroupJid, RoomName);
								}
							}
							if ("GroupJid".equals(parser.getAttributeName(cnt)))
							{
								GroupJid = parser.getAttributeValue(cnt);
								ContacterManager.dowmloadNewRoomJidList.add(GroupJid);
							}
							if ("GroupMsg".equals(parser.getAttributeName(cnt)))
							{
								String GroupMsg = parser.getAttributeValue(cnt);
								ContacterManager.dowmloadNewRoomJidMsgStyleList.put(GroupJid, GroupMsg);
							}
						}

							break;

						// Kind 2 adds the JID read earlier on the same tag to WEBucUserJidList
						// when a NickName attribute is present.
						case 2:
						{
							if ("Jid".equals(parser.getAttributeName(cnt)))
							{
								JID = parser.getAttributeValue(cnt);
							}
							if ("Role".equals(parser.getAttributeName(cnt)))
							{
								String Role = parser.getAttributeValue(cnt);
							}
							if ("NickName".equals(parser.getAttributeName(cnt)))
							{
								ContacterManager.WEBucUserJidList.add(JID);
							}
							break;
						}
						case 3:
						{
							if ("Jid".equals(parser.getAttributeName(cnt)))
							{
								String Jid = parser.getAttributeValue(cnt);
							}
							if ("Subject".equals(parser.getAttributeName(cnt)))
							{
								String Subject = parser.getAttributeValue(cnt);
							}
							if ("Description".equals(parser.getAttributeName(cnt)))
							{
								String Description = parser.getAttributeValue(cnt);
							}
							if ("CreationDate".equals(parser.getAttributeName(cnt)))
							{
								String CreationDate = parser.getAttributeValue(cnt);
							}
							if ("RoomID".equals(parser.getAttributeName(cnt)))
							{
								String RoomID = parser.getAttributeValue(cnt);
							}
							if ("Number".equals(parser.getAttributeName(cnt)))
							{
								String Number = parser.getAttributeValue(cnt);
							}
							if ("OwnerName".equals(parser.getAttributeName(cnt)))
							{
								String OwnerName = parser.getAttributeValue(cnt);
							}
							if ("GroupName".equals(parser.getAttributeName(cnt)))
							{
								String GroupName = parser.getAttributeValue(cnt);
							}
							break;
						}
						}
					}
				}
			}
			// For kind 10 an error_code of 4001, or for kind 11 of 4002, shows a failure toast;
			// any other code, or none, broadcasts success. E.g. kind 11 with code 4002 starts
			// ErrorAcceptToastThread.
			switch (type)
			{
			case 10:
			{
				if (null != errors && errors.equals("4001"))
				{
					new ErrorNotAcceptToastThread().start();
				}
				else
				{
					new NotAcceptSuccessToastThread().start();
				}
				break;
			}
			case 11:
			{
				if (null != errors && errors.equals("4002"))
				{
					new ErrorAcceptToastThread().start();
				}
				else
				{
					new AcceptSuccessToastThread().start();
				}
				break;
			}
			}
			return null;
		}

		/**
		 * Broadcasts AcceptSuccess carrying the room JID from value1 and style 0; NotAcceptSuccess
		 * below differs only in action and style 2.
		 */
		public class AcceptSuccessToastThread extends Thread
		{
			@Override
			public void run()
			{
				super.run();
				Intent intent = new Intent();
				intent.setAction("AcceptSuccess");
				Bundle mbundle = new Bundle();
				mbundle.putString("RoomJid", value1);
				mbundle.putInt("style", 0);
				intent.putExtras(mbundle);
				Util.context.sendBroadcast(intent);
			}
		}

		public class NotAcceptSuccessToastThread extends Thread
		{
			@Override
			public void run()
			{

				super.run();
				Intent intent = new Intent();
				intent.setAction("NotAcceptSuccess");
				Bundle mbundle = new Bundle();
				mbundle.putString("RoomJid", value1);
				mbundle.putInt("style", 2);
				intent.putExtras(mbundle);
				Util.context.sendBroadcast(intent);
			}
		}
		public class ErrorAcceptToastThread extends Thread
		{
			@Override
			public void run()
			{
				super.run();
				// Looper.prepare gives this new thread a message queue, which Toast needs when
				// created off the main thread, and Looper.loop runs it so the toast appears;
				// duration 0 is Toast.LENGTH_SHORT.
				Looper.prepare();
				Toast.makeText(Util.context, "取消失败", 0).show();
				Looper.loop();
			}
		}
		public class ErrorNotAcceptToastThread extends Thread
		{
			@Override
			public void run()
			{

				super.run();
				Looper.prepare();
				Toast.makeText(Util.context, "设置失败", 0).show();
				Looper.loop();
			}
		}
	}

}
