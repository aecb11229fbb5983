/*
 * Fetches advertisement entries from the API, turns each into a TopicItem flagged isAD, and passes
 * the list to a TopicListResponseListener. A shared instance holds adTopicList, which copyIfEmpty
 * copies into a caller's list only when that list has no items. getAdTopicList gives its result
 * only to the listener and never writes adTopicList.
 */
package com.dc.app.main.sns.dao.cache;

import android.util.Log;

import com.dc.app.main.sns.dao.api.ApiCallback;
import com.dc.app.main.sns.dao.api.ApiManager;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.app.main.sns.entity.TopicItem;

import java.util.LinkedList;
import java.util.List;

public class AdManager {
    /**
     * Log output from this class appears under this tag.
     */
    static final private String logTag = "TopicCacheManager";

    static private AdManager instance;

    public LinkedList<TopicItem> adTopicList;

    //lazily creates the shared instance.
    static public AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so instances with their own lists can exist alongside the shared
     * one.
     */
    public AdManager(){
        adTopicList = new LinkedList<>();
    }

    /**
     * The same TopicItem objects are added, not copies. A target that already holds items, even
     * one, is left untouched.
     */
    public void copyIfEmpty(LinkedList<TopicItem> into){
        if(into.size() == 0){
            for(TopicItem ad : adTopicList){
                into.add(ad);
            }
        }
    }

    public void getAdTopicList(String userToken, final TopicListResponseListener responseListener){
        ApiManager.getInstance().getAdInformationList(userToken, new ApiCallback<Response.GetAdInformationList>() {
            @Override
            public void onFailed(Response rs) {
                Log.d(logTag, "getAdTopicList onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                // With a null listener the failure is only logged.
                if (responseListener != null) {
                    responseListener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                }
            }
            @Override
            public void onSuccess(Response.GetAdInformationList rs, boolean cached) {
                Log.d(logTag, "getAdTopicList onSuccess: " + rs.list);

                // A null list is reported as a failure, while an empty list goes on to success
                // with totalCount 0.
                if(rs.list == null){
                    if(responseListener != null){
                        responseListener.onFailure("-1","return AdList error");
                    }
                    return;
                }

                // Every entry is converted, so this equals adList's size.
                int totalCount = rs.list.size();
                LinkedList<TopicItem> adList = new LinkedList<>();

                for (Response.AdInformation info : rs.list) {
                    TopicItem item = new TopicItem();
                    item.isAD = true;
                    item.adId = info.id;
                    item.adUrl = info.linkUrl;
                    item.adPicUrl = info.pictureUrl;
                    item.adTitle = info.title;
                    item.adLinkType = info.linkType;
                    adList.add(item);
                }

                if (responseListener != null) {
                    responseListener.onSuccess(totalCount, adList);
                }
            }
        });
    }
}
