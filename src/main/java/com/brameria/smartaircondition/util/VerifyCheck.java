package com.brameria.smartaircondition.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class VerifyCheck {

	/** mainland mobile number: 11 digits starting with 1 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 6 to 12 letters or digits, as the hints on the screens say */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,12}$");
	/** letters (Chinese included), digits, blanks, '_' and '-' only; an empty name holds none else */
	private static final Pattern DEVICE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\- ]*$");

	public static boolean isMobilePhoneVerify(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	public static boolean isEmailVerify(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isPasswordVerify(String pwd) {
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	/**
	 * True when both are given and equal.
	 */
	public static boolean isPwdEqualsConfirmPwd(String pwd, String confirmPwd) {
		return pwd != null && pwd.equals(confirmPwd);
	}

	/**
	 * True when the name holds no special characters.
	 */
	public static boolean isDeviceNameVerify(String name) {
		return name != null && DEVICE_NAME.matcher(name).matches();
	}
}
