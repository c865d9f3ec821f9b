/*
 * Serializable value holder for one recorded user action: the user, the button and page involved,
 * when it ran and started, the page state and a device identifier, all kept as strings. Fields are
 * read and written only through plain getters and setters, and toString prints every field for
 * logging.
 */
package com.brameria.smartaircondition.action.bean;

import java.io.Serializable;

public class ActionBean implements Serializable{
    /**
     * Fixed serial version, so serialized instances stay compatible across builds as long as the
     * fields do not change.
     */
    private static final long serialVersionUID = 4986719812982766323L;
    private String userId;
    private String buttonAction;
    private String pageAction;
    /**
     * Kept as text here, while the matching exec_time column in ActionDatabaseHelper is declared
     * INTEGER.
     */
    private String execTime;
    private String pageStatues;
    private String pImei;
    private String startTime;
    
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getButtonAction() {
        return buttonAction;
    }
    public void setButtonAction(String buttonAction) {
        this.buttonAction = buttonAction;
    }
    public String getPageAction() {
        return pageAction;
    }
    public void setPageAction(String pageAction) {
        this.pageAction = pageAction;
    }
    public String getExecTime() {
        return execTime;
    }
    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }
    public String getPageStatues() {
        return pageStatues;
    }
    public void setPageStatues(String pageStatues) {
        this.pageStatues = pageStatues;
    }
    public String getpImei() {
        return pImei;
    }
    public void setpImei(String pImei) {
        this.pImei = pImei;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    @Override
    public String toString() {
        // Builds a one-line dump of all seven fields; any unset field prints as "null" through
        // string concatenation.
        return "ActionBean [userId=" + userId + ", buttonAction="
                + buttonAction + ", pageAction=" + pageAction + ", execTime="
                + execTime + ", pageStatues=" + pageStatues + ", pImei=" + pImei
                + ", startTime=" + startTime + "]";
    }
}
