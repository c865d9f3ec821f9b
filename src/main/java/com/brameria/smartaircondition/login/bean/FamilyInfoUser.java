/*
 * Serializable profile of one family member: identity, status, personal details, a rights value
 * and a list of the member's phones. FamilyInfo holds a list of these.
 */
package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;
import java.util.List;

public class FamilyInfoUser implements Serializable {
    private static final long serialVersionUID = 5945862337671599959L;
    
    public String userID;
    public String userName;
    public String status;
    public String nickName;
    public String sex;
    public String Birthday;
    public String height;
    public String weight;
    public String job;
    public String education;
    public String nativePlace;
    public String note;
    public String right;
    
    /**
     * Each entry describes one mobile device of the user, identified by number, IMEI, MAC and SIM,
     * all kept as strings along with a note.
     */
    public List<MobileInfo> mobInfo;
    protected class MobileInfo implements Serializable {
        private static final long serialVersionUID = -1445279342369106065L;
        public String number;//":"string",手机号
        public String IMEI;//":"string",IMEI
        public String MAC;//":"string",MAC
        public String SIM;//":"string",
        public String note;//":"String",备注 
    }
}
