package com.galdarix.uhome.ukong.login.response;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;
import com.galdarix.uhome.ukong.login.bean.FamilyInfo;

import java.util.List;

public class FamilyInfoResponse extends BaseResponse {
    
    private static final long serialVersionUID = -6138805318248797805L;
    
    /**
     * Set only when RTN is "A0B0". It stays null for other codes or empty input.
     */
    public List<FamilyInfo> familyInfos;

}
