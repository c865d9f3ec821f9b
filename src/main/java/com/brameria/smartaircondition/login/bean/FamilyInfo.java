/*
 * Serializable record of one family: ids, names, location, base details, and lists of devices and
 * users. FamilyInfoParser fills a list of these from the "familyInfo" JSON array, matching JSON
 * keys to the public field names.
 */
package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyInfo implements Serializable{

    private static final long serialVersionUID = -3123875663456224736L;

    public String _id;
    public String adminID;
    public String nickName;
    public String version;
    public String familyID;
    public String familyName;
    public String wifiMAC;
    public String createTime;
    public FamilyPosition position;
    
    public FamilyInfoBase base;
    public ArrayList<FamilyInfoDevice> device;
    public ArrayList<FamilyInfoUser> user;
    
    /**
     * Builds a debug string of the ids, names, base, device and user lists, where each nested
     * value prints through its own toString.
     */
    @Override
    public String toString() {
        return "FamilyInfo [_id=" + _id + ", adminID=" + adminID
                + ", nickName=" + nickName + ", version=" + version
                + ", familyID=" + familyID + ", familyName=" + familyName
                + ", wifiMAC=" + wifiMAC + ", base=" + base + ", device="
                + device + ", user=" + user + "]";
    }   

}
