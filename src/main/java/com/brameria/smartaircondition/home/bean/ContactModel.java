package com.brameria.smartaircondition.home.bean;

import android.net.Uri;

import com.brameria.smartaircondition.home.sort.bean.BaseModel;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.Serializable;

/**
 * Two contacts are equal only by phone. When phone fails StringUtil.isNotNull the result is false,
 * so such a contact equals only itself. The cast throws for a non-ContactModel
 * argument.
 */
public class ContactModel extends BaseModel implements Serializable {

	/**
	 * 普通条目
	 */
	public static final int ITEM = 0;
	/**
	 * 分类条目
	 */
	public static final int SECTION = 1;
	private static final long serialVersionUID = 8972863899070576631L;
	public String userImage;
	public String id;
	public String birthday;
	/** 用户性别 */
	public int gender;
	public int type;
	public Uri path;
	public String phone;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		ContactModel temp = (ContactModel) o;

		if (StringUtil.isNotNull(phone)) {

			if (phone.equals(temp.phone)) {
				return true;
			}else {
				return false;
			}
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		return phone == null ? 0 : phone.hashCode();
	}
}
