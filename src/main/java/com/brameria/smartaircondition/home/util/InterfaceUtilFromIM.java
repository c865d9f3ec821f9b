/*
 * The private constructor blocks instantiation from other classes, and queryFamily's body is
 * empty.
 */
package com.brameria.smartaircondition.home.util;

public class InterfaceUtilFromIM {
	private InterfaceUtilFromIM(){
		
	}
	/**
	 * 查询
	 */
	public void queryFamily(){
	}

}
