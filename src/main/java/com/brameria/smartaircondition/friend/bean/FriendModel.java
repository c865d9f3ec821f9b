/*
 * Contact entry for a sectioned friend list that can be serialized, with equality and hashing
 * decided only by the phone field.
 */
package com.brameria.smartaircondition.friend.bean;

import android.net.Uri;

import com.brameria.smartaircondition.home.sort.bean.BaseModel;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.Serializable;

public class FriendModel extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = 8972863899070576631L;
	public String phone;
	public String birthday;
	public String sectionStr;
	public String carType;
	public int gender;
	public Uri path;
	public String id;
	public String userImage;
	
	public int type;// 标识这个数据类型是item还是section
	public final static int ITEM = 0;
	public final static int SECTION = 1;
	
	/**
	 * Equal only when the argument is a FriendModel and phone passes StringUtil.isNotNull and
	 * matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FriendModel)) return false;
		FriendModel temp = (FriendModel)o;
		// A phone that fails StringUtil.isNotNull makes the model unequal to every object, itself
		// included.
		return (StringUtil.isNotNull(this.phone) && this.phone.equals(temp.phone));
	}

	@Override
	public int hashCode() {
		// Because equals needs matching phones, equal models always share this hash; a null phone
		// hashes to 0.
		return phone == null ? 0 : phone.hashCode();
	}

}
