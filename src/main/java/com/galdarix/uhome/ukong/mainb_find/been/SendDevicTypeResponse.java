package com.galdarix.uhome.ukong.mainb_find.been;

import com.galdarix.uhome.ukong.framework.bean.BaseResponse;

/**
 * Adds no fields of its own. The parser fills only RTN, ID and Content.
 */
public class SendDevicTypeResponse extends BaseResponse{

}
