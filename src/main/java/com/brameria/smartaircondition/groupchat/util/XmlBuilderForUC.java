package com.brameria.smartaircondition.groupchat.util;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Small helpers that write the elements of a group request. Attribute values are escaped.
 */
public class XmlBuilderForUC {

	/** Opens tag with one attribute: {@code <tag attr="value">}. */
	public static void appendTagStart(StringBuilder buf, String tag, String attr, String value) {
		buf.append("<").append(tag).append(" ").append(attr).append("=\"").append(escape(value)).append("\">");
	}

	/** An empty element with one attribute: {@code <tag attr="value"/>}. */
	public static void appendTagCenter(StringBuilder buf, String tag, String attr, String value) {
		buf.append("<").append(tag).append(" ").append(attr).append("=\"").append(escape(value)).append("\"/>");
	}

	/** An empty element with two attributes: {@code <tag attr1="value1" attr2="value2"/>}. */
	public static void appendTwoTag(StringBuilder buf, String tag, String attr1, String attr2, String value1,
			String value2) {
		buf.append("<").append(tag).append(" ").append(attr1).append("=\"").append(escape(value1)).append("\" ")
				.append(attr2).append("=\"").append(escape(value2)).append("\"/>");
	}

	/** Closes tag: {@code </tag>}. */
	public static void appendTagEnd(StringBuilder buf, String tag) {
		buf.append("</").append(tag).append(">");
	}

	private static String escape(String value) {
		return value == null ? "" : StringUtils.escapeForXML(value);
	}
}
