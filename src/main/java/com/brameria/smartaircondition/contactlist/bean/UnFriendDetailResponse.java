/*
 * Holds the profile fields returned for a user who has not been added as a friend, on top of the
 * shared response base, and toString prints all six in one line.
 */
package com.brameria.smartaircondition.contactlist.bean;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/********************************************************
 * 没有添加成好友的用户响应信息类
 *******************************************************/
public class UnFriendDetailResponse extends BaseResponse {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = 6924524443371302082L;
    public String user_id;
    public String user_image;
    public String user_big_image;
    public String user_name;
    public String organization;
    public String duty;


    /**
     * Only this class's six fields are printed; nothing inherited from BaseResponse is included,
     * and a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "UnFriendDetailResponse [user_id=" + user_id + ", user_image=" + user_image + ", user_big_image=" + user_big_image + ", user_name=" + user_name + ", organization=" + organization + ", duty=" + duty + "]";
    }


}
