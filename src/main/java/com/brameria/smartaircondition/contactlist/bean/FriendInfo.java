/*
 * Models one contact-list entry, either a person or a device, as a Serializable bean built on
 * BaseModel. Fields are public and can also be reached through getters and setters. Two getters
 * add logic: getNickname falls back to the id, and getJid builds an address from the id and a
 * suffix read from SharedPrefHelper. Identity rests on friendId alone, so equals and hashCode
 * ignore every other field, and collections treat entries with the same id as one.
 */
package com.brameria.smartaircondition.contactlist.bean;

import android.text.TextUtils;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.sort.bean.BaseModel;

import java.io.Serializable;

/*****************************
 * 用户信息模型
 *
 *********************************/
public class FriendInfo extends BaseModel implements Serializable {
    /**
     * Codes for the type field: 0x1101, 0x1102 and 0x1103 are 4353, 4354 and 4355. They are plain
     * ints, so setType accepts any other value without a check.
     */
    public static final int FRIEND_TYPE_PERSON = 0x1101;
    public static final int FRIEND_TYPE_DEVICE = 0x1102;
    public static final int FRIEND_TYPE_SETTING_DEVICE = 0x1103;

    public String friendId;
    public String nickname;
    public String mood;
    public String imageUrl;
    public int unreadMsgCount;
    public String lastChatTime;
    public String group_name;
    public String bigType;
    public String devType;
    public String brand;
    public String lastInst;
    public String level;
    public String devStatusID;
    /**
     * A boxed Boolean that starts at false. setSetted can store null, and unboxing a null into a
     * boolean throws NullPointerException.
     */
    public Boolean setted = false;
    /**
     * Private, unlike most fields, so it is reached only through getIschencked and setIschencked.
     * It can hold null in the same way as setted.
     */
    private Boolean ischencked = false;
    /**
     * Holds a color resource id from R.color, not a resolved ARGB value. It must be resolved
     * through the app resources before it is used as a color.
     */
    private int item_bg = R.color.white;

    //好友类型默认为人类型
    public int type = FRIEND_TYPE_PERSON;

    public int getItem_bg() {
        return item_bg;
    }

    public void setItem_bg(int item_bg) {
        this.item_bg = item_bg;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getNickname() {
        // Returns friendId when nickname is null or empty, as tested by TextUtils.isEmpty. For
        // example, nickname "" with friendId "1001" gives "1001", and if both are null the result
        // is null. Reading the public field directly skips this fallback.
        return TextUtils.isEmpty(nickname) ? friendId : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJid(SharedPrefHelper shpHelper) {
        // Returns null only when friendId is null, and in that case shpHelper is never used.
        // Otherwise it joins the id, "@" and the suffix: "1001" with suffix "host" gives
        // "1001@host", and a null suffix gives "1001@null". A null shpHelper with a non-null id
        // throws NullPointerException.
        return (null == friendId) ? null : (friendId + "@" + shpHelper.getImSuffix());
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getLastChatTime() {
        return lastChatTime;
    }

    public void setLastChatTime(String lastChatTime) {
        this.lastChatTime = lastChatTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The accessors spell it Bigtype with a lowercase t, unlike the field bigType.
     */
    public String getBigtype() {
        return bigType;
    }

    public void setBigtype(String bigtype) {
        this.bigType = bigtype;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public Boolean getSetted() {
        return setted;
    }

    public void setSetted(Boolean setted) {
        this.setted = setted;
    }

    public String getDevStatusID() {
        return devStatusID;
    }

    public void setDevStatusID(String devStatusID) {
        this.devStatusID = devStatusID;
    }

    public Boolean getIschencked() {
        return ischencked;
    }

    public void setIschencked(Boolean ischencked) {
        this.ischencked = ischencked;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. An instance of a subclass
        // with the same friendId also counts as equal.
        if (!(o instanceof FriendInfo)) {
            return false;
        }
        FriendInfo t=(FriendInfo)o;
        // TextUtils.equals treats two nulls as equal, so two entries that both have no id compare
        // as equal.
        return TextUtils.equals(this.friendId, t.friendId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id maps to 0, just as two
        // null ids are equal.
        return friendId == null ? 0 : friendId.hashCode();
    }

    @Override
    public String toString() {
        // Prints the raw nickname field, not the fallback from getNickname. It leaves out brand,
        // lastInst, level and item_bg.
        return "FriendInfo [friendId=" + friendId + ", nickname=" + nickname + ", mood=" + mood + ", imageUrl=" + imageUrl + ", unreadMsgCount=" + unreadMsgCount + ", lastChatTime=" + lastChatTime + ", group_name=" + group_name + ", bigType=" + bigType + ", devType="
                + devType + ", setted=" + setted + ", devStatusID=" + devStatusID + ", ischencked=" + ischencked + ", type=" + type + "]";
    }

}
