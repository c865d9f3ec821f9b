package com.brameria.smartaircondition.groupchat.iq;

import com.brameria.smartaircondition.groupchat.bean.CKRgroups;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Group request to the IM server. ttype picks the operation:
 * 1 the groups of jid, 2 the members of gname, 4 invite inviterjids (comma separated) into gname,
 * 6 remove deletejid from gname (doRemoveJid is the one asking), 100 the members of the room the
 * packet is sent to, 101 rename that room to newgroupname, 102 set the nickname gnickname of
 * deletejid in gname and the group's member limit gnumbers.
 * The answer carries the same query element: a group element for each group (ttype 1) or a
 * member element for each member (ttype 2 and 100), read into ucgrouplist.
 */
public class GetUCgroups extends IQ {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com:ucgroups:service";

	private int ttype;
	private String jid;
	private String gname;
	private String inviterjids;
	private String deletejid;
	private String doRemoveJid;
	private String newgroupname;
	private String gnickname;
	private String gnumbers;
	private List<CKRgroups> ucgrouplist = new ArrayList<CKRgroups>();

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public void setInviterjids(String inviterjids) {
		this.inviterjids = inviterjids;
	}

	public void setDeletejid(String deletejid) {
		this.deletejid = deletejid;
	}

	public void setDoRemoveJid(String doRemoveJid) {
		this.doRemoveJid = doRemoveJid;
	}

	public void setNewgroupname(String newgroupname) {
		this.newgroupname = newgroupname;
	}

	public void setGnickname(String gnickname) {
		this.gnickname = gnickname;
	}

	public void setGnumbers(String gnumbers) {
		this.gnumbers = gnumbers;
	}

	public List<CKRgroups> getUcgrouplist() {
		return ucgrouplist;
	}

	public void setUcgrouplist(List<CKRgroups> ucgrouplist) {
		this.ucgrouplist = ucgrouplist;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\" ttype=\"")
				.append(ttype).append("\">");
		appendField(buf, "jid", jid);
		appendField(buf, "gname", gname);
		appendField(buf, "inviterjids", inviterjids);
		appendField(buf, "deletejid", deletejid);
		appendField(buf, "doremovejid", doRemoveJid);
		appendField(buf, "newgroupname", newgroupname);
		appendField(buf, "gnickname", gnickname);
		appendField(buf, "gnumbers", gnumbers);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	// Only the fields that were set are sent
	private static void appendField(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value)).append("</")
					.append(name).append(">");
		}
	}

	/**
	 * Reads the answer's query element into a GetUCgroups.
	 */
	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			GetUCgroups result = new GetUCgroups();
			String ttype = parser.getAttributeValue("", "ttype");
			if (ttype != null) {
				try {
					result.setTtype(Integer.parseInt(ttype));
				} catch (NumberFormatException e) {
					// an unknown operation stays 0
				}
			}
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("group".equals(parser.getName())) {
						CKRgroups group = new CKRgroups();
						group.setGroupJid(parser.getAttributeValue("", "jid"));
						group.setGroupName(parser.getAttributeValue("", "name"));
						group.setNaturalName(parser.getAttributeValue("", "naturalname"));
						group.setMaxUsers(parser.getAttributeValue("", "maxusers"));
						result.ucgrouplist.add(group);
					} else if ("member".equals(parser.getName())) {
						CKRgroups member = new CKRgroups();
						member.setJid(parser.getAttributeValue("", "jid"));
						member.setNickname(parser.getAttributeValue("", "nickname"));
						result.ucgrouplist.add(member);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (ELEMENT_NAME.equals(parser.getName())) {
						done = true;
					}
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					done = true;
				}
			}
			return result;
		}
	}
}
