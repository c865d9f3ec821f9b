/*
 * One device in a family: its identity, type, brand, current status and the last instruction sent
 * to it. A status written through setDevStatus is logged and then has code "A005" folded into
 * "A003", so getDevStatus reports the two codes as one.
 */
package com.galdarix.uhome.ukong.login.bean;

import com.galdarix.uhome.ukong.util.LogUtil;

import java.io.Serializable;

public class FamilyInfoDevice implements Serializable {
    
    private static final long serialVersionUID = -235026667776278105L;
    
    public String devID;
    public String devName;
    public String bigType;
    public String devType;                                                   
    public String infraName; 
    public String brand; 
    public String DevStatus;//设备状态
    public LastInst lastInst; 

    public String getDevStatus() {
        return DevStatus;
    }

    public void setDevStatus(String devStatus) {
        LogUtil.log(FamilyInfoDevice.class.getSimpleName() + " - devStatus : " + devStatus);
        // Example: setDevStatus("A005") stores "A003", while "A003", null or any other value is
        // stored unchanged.
        DevStatus = "A005".equals(devStatus) ? "A003" : devStatus;
    }

    @Override
    public String toString() {
        return "FamilyInfoDevice [devID=" + devID + ", devName=" + devName
                + ", bigType=" + bigType + ", devType=" + devType
                + ", infraName=" + infraName + ", brand=" + brand
                + ", DevStatus=" + DevStatus + ", lastInst=" + lastInst + "]";
    }

    /**
     * Details of the most recent instruction sent to the device: its text, upload and execution
     * times, sender and action id.
     */
    public class LastInst implements Serializable {
        public String inst;//":"string",指令
        public String upTime;//":"string",指令上传是时间
        public String exeTime;//":"string",指令执行时间
        public String sender;//": "string",发送者
        public String actionID;
        
        @Override
        public String toString() {
            return "LastInst [inst=" + inst + ", upTime=" + upTime
                    + ", exeTime=" + exeTime + ", sender=" + sender + "]";
        }
    }
    
}
