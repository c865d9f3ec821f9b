/*
 * Carries the family ID and name from an add-family reply, next to the RTN and error fields it
 * inherits.
 */
package com.brameria.smartaircondition.bluetooth.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

/***
 * <h2>获取家庭信息相关的bean</h2>
 *
 */
public class AddFamilyInfoResponse extends BaseResponse {

    public String familyID;
    public String familyName;

    /**
     * Prints only the two family fields, not the inherited ones.
     */
    @Override
    public String toString() {
        return "AddFamilyInfoResponse [familyID=" + familyID
                + ", familyName=" + familyName + "]";
    }

}
