/*
 * Fetches the home carousel banner list and reports read or unread marks to the backend.
 * getBannerList tags its request with the device spec, with each mapping from
 * PluginUtils.getPlugin(false), and, for a logged-in user, with the username and VIP level. It
 * then hands the server's list to a BannerResponseListener or reports a failure code. markBanner
 * sends a mark request whose result is only logged. getInstance lazily creates one shared
 * instance.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.util.Log;

import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.BannerRequest;
import com.dc.heijian.m.main.app.main.api.response.GetBannerList;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.function.home.bean.MappingInfo;
import com.dc.heijian.m.main.kit.SpecKit;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;

import java.util.List;

public class BannerManager {
    private static final String TAG = "BannerManager";

    private static BannerManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    /**
     * 获取轮播图列表
     */
    public void getBannerList(final BannerResponseListener responseListener) {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/banner/list";

        DevicetokenManage.getInstance().getDeviceToken();

        BannerRequest request = new BannerRequest();

        List<MappingInfo> mappingInfos = PluginUtils.getPlugin(false);

        request.addTag("spec:" + SpecKit.getSpec());

        // A mapping with a null manufacturer adds no tags; any other adds three, e.g. manufacturer
        // X, solution Y and chip Z give "m:X", "sp:Y" and "ic:Z", and a null solution becomes
        // "sp:null".
        for (MappingInfo mappingInfo : mappingInfos) {
            if (mappingInfo.manufacturer != null) {
                request.addTag("m:" + mappingInfo.manufacturer);
                request.addTag("sp:" + mappingInfo.solution);
                request.addTag("ic:" + mappingInfo.icChip);
            }
        }
        User user = UserManage.getInstance().getUser();
        if (user != null) {
            request.addTag("u:" + user.userName);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            // A VIP user gets both a plain "vip" tag and a level tag, e.g. level 2 adds "vip" and
            // "vip2"; VIP info is read only when a user is logged in.
            if (vipInfo != null) {
                request.addTag("vip");
                request.addTag("vip" + vipInfo.level);
            }
        }

        Log.d(TAG, "getBannerList request:" + request);
        ApiManager.getInstance().getBannerList(url, request, new ApiCallback<GetBannerList>() {
            @Override
            public void onSuccess(GetBannerList rs, boolean fromCache) {
                Log.d(TAG, "getBannerList onSuccess: " + rs.list);
                // A successful response with a null list counts as failure and is reported with
                // the fixed code "-1".
                if (rs.isSuccessful() && rs.list != null) {
                    responseListener.onSuccess(rs.list);
                } else {
                    if (responseListener != null) {
                        responseListener.onFailure("-1", "return error");
                    }
                }
            }

            @Override
            public void onFailed(Response rs) {
                // Transport or server failures pass the response's own error code and message
                // through unchanged.
                Log.d(TAG, "getBannerList onFailed errCode:" + rs.returnErrCode + " errMsg:" + rs.returnErrMsg);
                if (responseListener != null) {
                    responseListener.onFailure(rs.returnErrCode, rs.returnErrMsg);
                }
            }
        });

    }


    /**
     * Marks a banner as read or unread; the callback only logs the outcome, and nothing reaches
     * the caller.
     */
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

        void onSuccess(List<GetBannerList.Banner> bannerList);
    }
}
