/*
 * Runs the same banner flow as BannerManager but against a separate banner host. getBannerList
 * sends an untagged request through ApiDcManager and returns the DcBannerResponse data items.
 * markBanner still posts to the MG2 mark endpoint through ApiManager and only logs the result.
 * getInstance lazily creates one shared instance.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.util.Log;

import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiDcManager;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.response.DcBannerResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.List;

public class BannerManagerDc {
    /**
     * The log tag matches BannerManager's, so both managers log under the same tag.
     */
    private static final String TAG = "BannerManager";

    private static BannerManagerDc instance;

    public static BannerManagerDc getInstance() {
        if (instance == null) {
            instance = new BannerManagerDc();
        }
        return instance;
    }

    /**
     * 获取轮播图列表
     */
    public void getBannerList(final BannerResponseListener responseListener) {
        String url = TimaConfig.hosts().HOST_DC_BANNER + "/banner/list-all";

        ApiDcManager.getInstance().getBannerList(url, new ApiCallback<DcBannerResponse>() {
            @Override
            public void onSuccess(DcBannerResponse rs, boolean fromCache) {
                // Logs only the item count, or null when there is no data, not the items
                // themselves.
                Log.d(TAG, "getBannerList onSuccess: " + (rs.getData() == null ? null : rs.getData().size()));
                // Success requires both isSuccess() and non-null data; otherwise the listener gets
                // code "-1" with "return error".
                if (rs.isSuccess() && rs.getData() != null) {
                    responseListener.onSuccess(rs.getData());
                } else {
                    if (responseListener != null) {
                        responseListener.onFailure("-1", "return error");
                    }
                }
            }

            @Override
            public void onFailed(Response rs) {
                // Error codes and messages from the API layer reach the listener as they are.
                Log.d(TAG, "getBannerList onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                if (responseListener != null) {
                    responseListener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                }
            }
        });

    }


    public void markBanner(boolean read, long bannerId) {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/banner/mark";
        ApiManager.getInstance().markBanner(url, read, bannerId, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response rs, boolean fromCache) {
                Log.d(TAG, "markBanner onSuccess: " + rs.isSuccessful());
            }

            @Override
            public void onFailed(Response rs) {
                Log.d(TAG, "markBanner onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
            }
        });
    }

    public interface BannerResponseListener {

        void onFailure(String errCode, String errMsg);

        void onSuccess(List<DcBannerResponse.DataDTO> bannerList);
    }
}
