/*
 * Plain serializable record carrying the user, device, question number and date strings that
 * QAListDao writes and counts.
 */
package com.brameria.smartaircondition.qalist.bean;

import java.io.Serializable;

/**
 * 保存问题处理的类
 *
 */
public class QABean implements Serializable {
	private static final long serialVersionUID = -6259715554950872416L;
	/**
	 * 用户id
	 */
	public String uid;
	/**
	 * 设备
	 */
	public String deviceid;
	/**
	 * 问题编号
	 */
	public String qaid;
	/**
	 * 日期
	 */
	public String date;
	
}
