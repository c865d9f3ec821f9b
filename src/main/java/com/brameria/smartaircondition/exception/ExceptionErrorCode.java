/*
 * Integer error codes held as public static constants in hexadecimal; the class has no behaviour
 * of its own.
 */
package com.brameria.smartaircondition.exception;

public class ExceptionErrorCode {

	public static final int ERROR_REGIST_FAIL = 0x000000c9;
	
	public static final int ERROR_SEND_PACKET = 0x00000000;
	
	public static final int ERROR_HAS_REGISTED = 0x000000c9;
	
	public static final int ERROR_USERID_GET_FAIL = 0x000000cb;
	
	public static final int ERROR_RECEIVER_PACKET = 0x000000ca;

}
