/*
 * Plain serializable holder of a phone number with a type and a status string; toString prints all
 * three for logging.
 */
package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;

public class FriendRequest implements Serializable {

    private static final long serialVersionUID = 6380194591447533723L;

    public String phone;
    public String type;
    public String status;
    
    @Override
    public String toString() {
        return "FriendRequest [phone=" + phone + ", type=" + type
                + ", status=" + status + "]";
    }
}
