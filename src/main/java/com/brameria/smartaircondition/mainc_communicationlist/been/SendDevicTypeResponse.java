/*
 * Reply to sending a device type; adds nothing to the base response fields.
 */
package com.brameria.smartaircondition.mainc_communicationlist.been;

import com.brameria.smartaircondition.framework.bean.BaseResponse;

public class SendDevicTypeResponse extends BaseResponse{

}
