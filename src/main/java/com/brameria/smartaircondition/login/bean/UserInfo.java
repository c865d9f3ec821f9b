/*
 * Serializable account profile of one user: ids, phone and email, head image link, organization
 * and duty, province and city, address, an open flag defaulting to -1000, a pattern string and the
 * linked family id.
 */
package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;

public class UserInfo implements Serializable{
    private static final long serialVersionUID = 7186526560446769302L;
    public String user_id;
    public String phone;
    public String user_email;
    public String head_url;
    public String organization;
    public String duty;
    public String act_prov;
    public String act_city;
    public String link_address;
    public int isopen=-1000;
    public String pattern;
    public String familyId;
    public String user_name;
}
