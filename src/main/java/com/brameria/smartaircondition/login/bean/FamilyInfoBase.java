/*
 * Address and contact details of a family, plus a nested longitude/latitude pair; FamilyInfo holds
 * one as its base field.
 */
package com.brameria.smartaircondition.login.bean;

import java.io.Serializable;

public class FamilyInfoBase implements Serializable {
    private static final long serialVersionUID = 7756435582028098464L;
    public String postcode;
    public String buildType;
    public String isTop;
    public String address;
    public String note;
    public String telephone;
    public GeoLocation geo;
    /**
     * Both coordinates are kept as strings, so callers parse them before any numeric use.
     */
    protected class GeoLocation implements Serializable {
        private static final long serialVersionUID = -3823202049636669709L;
        public String lng;//":"string",经纬度
        public String lat;
    }
}
