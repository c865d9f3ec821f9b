/*
 * Response filled by FamilyInfoParser: familyInfos is set only on return code "A0B0"; otherwise it
 * stays null and msg carries the server text.
 */
package com.brameria.smartaircondition.login.response;

import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.login.bean.FamilyInfo;

import java.util.List;

public class FamilyInfoResponse extends BaseResponse {
    
    private static final long serialVersionUID = -6138805318248797805L;
    
    public List<FamilyInfo> familyInfos;

}
