package com.brameria.smartaircondition.framework.bean;

import java.io.Serializable;

/**
 * Common part of every server answer: the return code RTN (the command's
 * "B0" success or "B2"/"B4" failure code), the numeric code of the interfaces that answer
 * with one (0 = success, -1 = none given), and the "msg" object's ID and Content. A parser
 * that finds msg as plain text keeps it in msg.
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 3461570221371380271L;

	// 返回码
	public String RTN;
	// 数字形式的返回码，0为成功，-1表示没有
	public int code = -1;
	// 文字形式的返回信息
	public String msg;
	// msg对象中的ID和Content
	public String ID;
	public String Content;

	@Override
	public String toString() {
		return "BaseResponse [RTN=" + RTN + ", code=" + code + ", msg=" + msg + ", ID=" + ID
				+ ", Content=" + Content + "]";
	}
}
