package com.dc.heijian.m.main.app.main.api;

import com.dc.heijian.m.main.app.main.api.request.BannerMarkRequest;
import com.dc.heijian.m.main.app.main.api.request.BannerRequest;
import com.dc.heijian.m.main.app.main.api.request.GetAdInfoListRequest;
import com.dc.heijian.m.main.app.main.api.request.InvoiceApplyRequest;
import com.dc.heijian.m.main.app.main.api.request.NoticeRequest;
import com.dc.heijian.m.main.app.main.api.request.PluginListRequest;
import com.dc.heijian.m.main.app.main.api.request.SignIn4MobileRequset;
import com.dc.heijian.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.dc.heijian.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.dc.heijian.m.main.app.main.api.request.WxAppPayVipRequest;
import com.dc.heijian.m.main.app.main.api.response.DcBannerResponse;
import com.dc.heijian.m.main.app.main.api.response.GetAdInfoListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetAllOrderListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetBannerList;
import com.dc.heijian.m.main.app.main.api.response.GetDeviceExceptionResponse;
import com.dc.heijian.m.main.app.main.api.response.GetInvoiceHistoryListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetInvoiceHistoryOrderListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetNotInvoicedOrderListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetPluginListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetUserVipInfoResponse;
import com.dc.heijian.m.main.app.main.api.response.GetVehicleListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetVtAdInfoResponse;
import com.dc.heijian.m.main.app.main.api.response.IsDeviceExceptionResponse;
import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;
import com.dc.heijian.m.main.app.main.api.response.PartnerMappingResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.api.response.SignIn4MobileResponse;
import com.dc.heijian.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.dc.heijian.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.dc.heijian.m.main.app.main.api.response.VipListResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinOrderQueryResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Description: 网络请求 Service 定义
 */

public interface ApiService {

    /**
     * 获取广告列表
     *
     * @param request 请求上传内容类
     */
    @POST("/tcn-mg/m/telematics/mg/getAdInfoList")
    Call<GetAdInfoListResponse> getAdInfoList(@Body GetAdInfoListRequest request);

    /**
     * 获取Vip套餐列表
     */
    @GET("/sc/user/vip/list")
    Call<VipListResponse> vipList(@Query("userToken") String userToken);

    /**
     * 微信App支付
     *
     * @param request 微信支付请求类
     */
    @POST("/carNet/sc/mg/weixin/app/vip/pay")
    Call<WeiXinAppPayResponse> vipPay(@Body WxAppPayVipRequest request);

    /**
     * 获取用户Vip信息
     *
     * @param terminalType 终端类型，应传 ANDROID
     * @param userToken    用户Token
     */
    @GET("/sc/user/info/vip")
    Call<GetUserVipInfoResponse> getUserVipInfo(@Query("terminalType") String terminalType,
                                                @Query("userToken") String userToken);

    /**
     * 检测微信支付状态
     *
     * @param merchantTradeNo 微信支付ID
     */
    @GET("/carNet/sc/mg/weixin/app/vip/order/query")
    Call<WeiXinOrderQueryResponse> checkPay(@Query("merchantTradeNo") String merchantTradeNo);

    /**
     * 申请发票
     *
     * @param userToken 用户Token
     * @param request   请求参数
     */
    @POST("/carNet/sc/mg/invoice/new/apply")
    Call<Response> invoiceApply(@Header("userToken") String userToken, @Body InvoiceApplyRequest request);

    /**
     * 未开发票订单表
     *
     * @param userToken 用户Token
     */
    @GET("/carNet/sc/mg/invoice/new/order/not/list")
    Call<GetNotInvoicedOrderListResponse> getNotInvoicedOrderList(@Header("userToken") String userToken);

    /**
     * 已开具发票历史表
     *
     * @param userToken 用户Token
     */
    @GET("/carNet/sc/mg/invoice/new/history/list")
    Call<GetInvoiceHistoryListResponse> getInvoiceHistoryList(@Header("userToken") String userToken);

    /**
     * 已开发票 具体历史日志
     *
     * @param userToken 用户Token
     */
    @GET("/carNet/sc/mg/invoice/new/history/order/list")
    Call<GetInvoiceHistoryOrderListResponse> getInvoiceHistoryOrderList(@Header("userToken") String userToken,
                                                                        @Query("id") long id);

    /**
     * 获取Banner列表
     *
     * @param url 完全地址
     */
    @POST
    Call<GetBannerList> getBannerList(@Url String url, @Body BannerRequest request);

    /**
     * 获取Banner列表 DC
     *
     * @param url 完全地址
     */
    @GET
    Call<DcBannerResponse> getBannerListDc(@Url String url);

    /**
     * 标记Banner 展示或点击
     *
     * @param url     完全地址
     */
    @POST
    Call<Response> markBanner(@Url String url, @Body BannerMarkRequest request);

    /**
     * 下载文件
     *
     * @param url 完整路径
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 获取VT广告信息
     *
     * @param x           经度
     * @param y           纬度
     * @param partnerCode 公司识别码
     */
    @GET("/carNet/sc/mg/mobileAd")
    Call<GetVtAdInfoResponse> getVtAdInfo(@Query("x") String x, @Query("y") String y,
                                          @Query("partnerCode") String partnerCode);

    /**
     * 获取Mapping
     */
    @GET("/carNet/sc/mg/partnerMapping")
    Call<PartnerMappingResponse> partnerMapping();

    /**
     * VT推广 增量数量上传
     *
     * @param request 公共上传类
     */
    @PUT("/carNet/sc/mg/mobileAd/increment")
    Call<UploadVtAdCountResponse> uploadVtAdTimes(@Body UploadVtAdCountRequest request);

    /**
     * 登陆
     *
     * @param request 请求上传类4Mobile
     */
    @POST("/carNet/sc/mg/signIn4Mobile")
    Call<SignIn4MobileResponse> signIn4Mobile(@Body SignIn4MobileRequset request);

    /**
     * 插件登记 (the car-screen launcher), the same request SignInManager sends for the recorders
     */
    @POST("/carNet/sc/mg/signIn4Plugin")
    Call<Response> signIn4Plugin(@Body com.dc.lib.dr.res.SignInManager.PluginList request);

    /**
     * 获取全部订单信息,包括历史订单
     *
     * @param userToken 用户Token
     */
    @GET("/carNet/sc/mg/invoice/new/order/all/list")
    Call<GetAllOrderListResponse> getAllOrderList(@Header("userToken") String userToken);

    /**
     * 获取插件列表
     */
    @GET("/carNet/sc/mg/app/plugin/list")
    Call<GetPluginListResponse> getPluginList(@Header("userToken") String userToken);

    /**
     * 保存插件列表
     */
    @POST("/carNet/sc/mg/app/plugin/sync")
    Call<GetPluginListResponse> syncPluginList(@Header("userToken") String userToken,
                                               @Body PluginListRequest request);

    /**
     * 登陆车辆VG
     *
     * @param request 请求上传类VG
     */
    @POST("/carNet/sc/vg/signIn4Vehicle")
    Call<SignIn4VehicleResponse> signIn4Vehicle(@Body SignIn4VehicleRequest request);

    /**
     * 获取车辆列表
     */
    @GET("/carNet/sc/mg/getVehicleList")
    Call<GetVehicleListResponse> getVehicleList(@Query("userToken") String userToken);

    /**
     * 获取eUpgrade 单挑升级检测
     */
    @GET("/carNet/sc/mg/isDeviceException")
    Call<IsDeviceExceptionResponse> isDeviceException(@Query("userToken") String userToken);

    /**
     * 获取eUpgrade 版本更新检测
     */
    @GET("/carNet/sc/mg/getDeviceException")
    Call<GetDeviceExceptionResponse> getDeviceException(@Query("userToken") String userToken);

    /**
     * 检查通知接口
     */
    @POST("/carNet/sc/mg/notice/new")
    Call<NoticeResponse> checkNotice(@Body NoticeRequest noticeRequest);
}
