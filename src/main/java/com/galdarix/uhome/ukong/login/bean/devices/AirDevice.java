/*
 * Serializable snapshot of one air device keyed by IMEI and MAC, with its latest readings in
 * Statues and its operating mode in OperMode; CurrAirDevice holds a list of these.
 */
package com.galdarix.uhome.ukong.login.bean.devices;

import java.io.Serializable;

public class AirDevice implements Serializable{
    private static final long serialVersionUID = 4851921592048439930L;
    public String IMEI;
    public String MAC;
    public Statues status;
    public OperMode operMode;
    
    /**
     * Readings such as humidity, temperature and wind are strings, so callers parse them before
     * any arithmetic.
     */
    protected class Statues implements Serializable{
        public String returnTime;
        public String humidity;
        public String fresh;
        public String temperature;
        public String wind;
        public String dehumidity;
        public String note;
    }
    
    protected class OperMode implements Serializable{
        public String userID;
        public String exeTime;
        public String Parameter;
        public String note;
        public String d;
    }
}
