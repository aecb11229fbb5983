/*
 * Runs a WeChat Pay purchase of VIP time. onCreate creates and registers the WeChat API with the
 * configured app id, then loads the packages into a single-choice list with the first row ticked.
 * clickPay asks ApiManager for an order for the ticked package, keeps its merchantTradeNo and
 * sends the signed PayReq to WeChat. While that number is set, returning to the screen (onResume)
 * or tapping paid runs checkOrder. A paid result clears the number, fetches the user's VIP info
 * into UserManage and finishes.
 */
package com.dc.heijian.m.main.app.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.WxAppPayVipRequest;
import com.dc.heijian.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.api.response.VipListResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinOrderQueryResponse;
import com.dc.heijian.m.main.app.main.utils.ApiMainErrorCodeChecker;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.user.UserManage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Buys VIP time with WeChat Pay: lists the VIP packages, has the cloud create an order for the
 * chosen one and hands it to WeChat. Back here (or on "paid") the order is queried; only a paid
 * order refreshes the membership kept by UserManage. Opened by VIPIntroActivity for a signed-in
 * user.
 */
public class VIPPayActivity extends BaseActivity {

    private ListView packageList;
    /**
     * Kept in the same order as the list rows, so a ticked row position indexes it directly; each
     * load replaces it whole.
     */
    private List<VipListResponse.VIPDto> packages = new ArrayList<>();
    private IWXAPI wxApi;
    /**
     * The order handed to WeChat and not yet seen paid; null when there is none.
     */
    private String merchantTradeNo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        packageList = findViewById(R.id.vip_package_list);
        packageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The same configured app id creates and registers the API object before any PayReq is
        // sent through it.
        wxApi = WXAPIFactory.createWXAPI(this, TimaConfig.keys().WX_APP_ID, true);
        wxApi.registerApp(TimaConfig.keys().WX_APP_ID);
        loadPackages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on the first start, when no order exists, and after coming back from
        // WeChat, when one is pending; the null check skips the query in the first case.
        if (merchantTradeNo != null) {
            checkOrder();
        }
    }

    public void clickBack(View view) {
        finish();
    }

    private void loadPackages() {
        ApiManager.getInstance().getVipList(UserManage.getInstance().getUserToken(), new ApiCallback<VipListResponse>() {
            @Override
            public void onSuccess(VipListResponse rs, boolean fromCache) {
                // A null list from the server becomes an empty one, so the number of rows and the
                // size of packages always match.
                packages = rs.list == null ? new ArrayList<VipListResponse.VIPDto>() : rs.list;
                List<String> labels = new ArrayList<>();
                for (VipListResponse.VIPDto dto : packages) {
                    // Each row shows name, days and price with two decimals; e.g. a package of 30
                    // days at 25 reads "name  30天  ￥25.00".
                    labels.add(String.format(Locale.getDefault(), "%s  %d天  ￥%.2f", dto.name, dto.validDays, dto.price));
                }
                packageList.setAdapter(new ArrayAdapter<>(VIPPayActivity.this,
                        android.R.layout.simple_list_item_single_choice, labels));
                if (!labels.isEmpty()) {
                    // Pre-ticks the first package so clickPay has a choice without a tap.
                    packageList.setItemChecked(0, true);
                }
            }

            @Override
            public void onFailed(Response rs) {
                ApiMainErrorCodeChecker.check(VIPPayActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    /**
     * Creates the order for the chosen package, then asks WeChat to pay it.
     */
    public void clickPay(View view) {
        int position = packageList.getCheckedItemPosition();
        // With nothing ticked the position is negative; the upper bound also covers a tap before
        // any packages have loaded.
        if (position < 0 || position >= packages.size()) {
            toast("请选择会员套餐");
            return;
        }
        WxAppPayVipRequest request = new WxAppPayVipRequest();
        request.vipInfoId = packages.get(position).id;
        request.userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().vipPay(request, new ApiCallback<WeiXinAppPayResponse>() {
            @Override
            public void onSuccess(WeiXinAppPayResponse rs, boolean fromCache) {
                // A success without data carries no order, so nothing is stored and WeChat is not
                // called.
                if (rs.data == null) {
                    toast("下单失败");
                    return;
                }
                // Stored before WeChat opens, so the onResume after returning, or a tap on paid,
                // queries this order.
                merchantTradeNo = rs.data.merchantTradeNo;
                PayReq req = new PayReq();
                req.appId = rs.data.appid;
                req.partnerId = rs.data.partnerid;
                req.prepayId = rs.data.prepayid;
                req.packageValue = rs.data.packageEx;
                req.nonceStr = rs.data.noncestr;
                req.timeStamp = rs.data.timestamp;
                req.sign = rs.data.sign;
                // A false from sendReq shows the same not-installed message as a missing app; the
                // order stays pending in merchantTradeNo.
                if (!wxApi.isWXAppInstalled() || !wxApi.sendReq(req)) {
                    toast(getString(R.string.not_install_we_chat));
                }
            }

            @Override
            public void onFailed(Response rs) {
                ApiMainErrorCodeChecker.check(VIPPayActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    public void clickPaid(View view) {
        if (merchantTradeNo == null) {
            toast("没有待支付的订单");
        } else {
            checkOrder();
        }
    }

    private void checkOrder() {
        ApiManager.getInstance().checkPay(merchantTradeNo, new ApiCallback<WeiXinOrderQueryResponse>() {
            @Override
            public void onSuccess(WeiXinOrderQueryResponse rs, boolean fromCache) {
                // Only a succeeded query clears the pending order; any other state keeps it, so
                // the next resume or paid tap asks again.
                if (rs.succeed()) {
                    merchantTradeNo = null;
                    refreshVipInfo();
                } else {
                    // Shows the server's trade state text when there is one, otherwise a generic
                    // not-paid message.
                    toast(rs.data == null || rs.data.tradeStateDesc == null ? "订单未支付" : rs.data.tradeStateDesc);
                }
            }

            @Override
            public void onFailed(Response rs) {
                ApiMainErrorCodeChecker.check(VIPPayActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    private void refreshVipInfo() {
        ApiManager.getInstance().getUserVipInfo(UserManage.getInstance().getUserToken(), new ApiCallback<GetUserVipInfoResponse>() {
            @Override
            public void onSuccess(GetUserVipInfoResponse rs, boolean fromCache) {
                // The new membership is saved before finishing, so screens that read UserManage
                // see it.
                UserManage.getInstance().saveUserVipInfo(rs.userVipInfo);
                toast("支付成功");
                finish();
            }

            @Override
            public void onFailed(Response rs) {
                // If this fetch fails, the order is already cleared: no further query runs and the
                // screen stays open.
                ApiMainErrorCodeChecker.check(VIPPayActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
