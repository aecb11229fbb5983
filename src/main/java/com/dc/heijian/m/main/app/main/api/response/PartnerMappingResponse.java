/*
 * Partner mapping reply; eTag travels with the mapping list, and toString prints both after the
 * base result fields.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.dc.heijian.m.main.app.main.function.home.bean.MappingInfo;

import java.util.List;

public class PartnerMappingResponse extends Response {
    public String eTag;
    /**
     * Null unless the reply included the list.
     */
    public List<MappingInfo> partnerMappingList;

    @Override
    public String toString() {
        return "PartnerMappingResponse{" +
                "returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                ", eTag='" + eTag + '\'' +
                ", partnerMappingList=" + partnerMappingList +
                '}';
    }
}
