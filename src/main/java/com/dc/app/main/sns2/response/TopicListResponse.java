/*
 * Adds a page of TopicInfoBean records to the paging fields; toString prints the records under the
 * label list but omits current, pages, size and total.
 */
package com.dc.app.main.sns2.response;

import java.util.List;

public class TopicListResponse extends PagedResponse {

    public List<TopicInfoBean> record;

    @Override
    public String toString() {
        return "RecommendTopicsResponse{" +
                "list=" + record +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
