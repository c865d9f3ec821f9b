/*
 * Timed command record holding an InstBean, its upload time and a parameter; sorting follows the
 * InstBean's own ordering.
 */
package com.brameria.smartaircondition.login.bean;

import com.brameria.smartaircondition.chat.bean.InstBean;

import java.io.Serializable;

public class TimeOrderBean implements Serializable, Comparable<TimeOrderBean>{
    private static final long serialVersionUID = -510945856970701396L;
	public InstBean mInstBean;
	public String putTime;; //指令上传时间
	public String param;
	@Override
	public int compareTo(TimeOrderBean another) {
		// A null mInstBean on this object throws NullPointerException.
		return this.mInstBean.compareTo(another.mInstBean);
	} 
	
}
