/*
 * Main client for the app's Retrofit endpoints: a lazily created singleton holds one OkHttp client
 * with 60-second timeouts and one ApiService bound to HOST_DOMAIN_MG2. Most public methods only
 * turn their arguments into an ApiService Call and pass it to request. request calls onStart,
 * enqueues the call, and later reports one of onSuccess or onFailed before onStop. Success here
 * needs both a 2xx status and a non-null body whose own isSuccessful() is true. downloadFile and
 * getAdInfoList instead return the unsent Call, so their callers send it and read the answer
 * themselves.
 */
package com.dc.heijian.m.main.app.main.api;

import android.util.Log;

import com.dc.heijian.m.main.app.main.api.request.BannerMarkRequest;
import com.dc.heijian.m.main.app.main.api.request.BannerRequest;
import com.dc.heijian.m.main.app.main.api.request.GetAdInfoListRequest;
import com.dc.heijian.m.main.app.main.api.request.GetVtAdInfoRequest;
import com.dc.heijian.m.main.app.main.api.request.InvoiceApplyRequest;
import com.dc.heijian.m.main.app.main.api.request.InvoiceHistoryOrderListRequest;
import com.dc.heijian.m.main.app.main.api.request.NoticeRequest;
import com.dc.heijian.m.main.app.main.api.request.PartnerMappingRequest;
import com.dc.heijian.m.main.app.main.api.request.PluginListRequest;
import com.dc.heijian.m.main.app.main.api.request.SignIn4MobileRequset;
import com.dc.heijian.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.dc.heijian.m.main.app.main.api.request.UserTokenRequest;
import com.dc.heijian.m.main.app.main.api.request.WxAppPayVipRequest;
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
import com.dc.heijian.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.dc.heijian.m.main.app.main.api.response.VipListResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinAppPayResponse;
import com.dc.heijian.m.main.app.main.api.response.WeiXinOrderQueryResponse;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.user.UserManage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: 网络请求
 */

public class ApiManager {
    /**
     * Seconds, applied to connect, read and write alike; a call that stalls past 60 s ends up in
     * onFailure.
     */
    private static final int TIME_OUT = 60;
    /**
     * Public, so code outside this class can reach the same Retrofit instance and client with
     * their timeouts.
     */
    public Retrofit retrofit;
    public okhttp3.OkHttpClient okHttpClient;
    private ApiService apiService;
    /**
     * Set on the first getInstance call, then returned by every later call.
     */
    private static ApiManager apiManager;

    private ApiManager() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        // NONE keeps HttpLogger silent; raising it to BASIC, HEADERS or BODY sends request and
        // response lines to Log.d under the HttpLogInfo tag.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        // Retrofit needs the base URL to end in '/' or baseUrl throws; because ApiService paths
        // begin with '/', they resolve against the host root and drop any path inside
        // HOST_DOMAIN_MG2.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // Shared by every endpoint method below.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Builds the failure object for transport errors, non-2xx statuses and empty bodies:
     * returnSuccess false, with the text in returnErrMsg.
     */
    private Response errorResponse(String errMsg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = errMsg;

        return response;
    }

    /**
     * The first call runs the constructor, so TimaConfig.hosts() must already be usable by then;
     * later calls return the same object.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    public class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Log.d("HttpLogInfo", message);
        }
    }

    /**
     * onStart runs synchronously on the caller's thread before enqueue, and every path then ends
     * in one onFailed or onSuccess followed by onStop. Callers can therefore pair loading UI with
     * onStart and onStop.
     */
    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        // Retrofit on Android delivers these callbacks on the main thread, so callback code can
        // update views directly.
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network or conversion failure; the Throwable is not passed on, so callers only
                // ever see this fixed text.
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }

            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> res) {
                if (res.isSuccessful()) {
                    T t = res.body();
                    // This is a second check after the HTTP status. A 2xx body whose own
                    // isSuccessful() is false is handed to onFailed as is, so callers get the
                    // server's fields rather than a built message. An empty body (204) fails.
                    if (t == null) {
                        callback.onFailed(errorResponse("HTTP ERROR CODE:" + res.code()));
                    } else if (t.isSuccessful()) {
                        // fromCache is false on every path in this class.
                        callback.onSuccess(t, false);
                    } else {
                        callback.onFailed(t);
                    }
                } else {
                    // For a non-2xx status such as 401, onFailed gets returnErrMsg "HTTP ERROR
                    // CODE:401"; the server's error body is not parsed into T.
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + res.code()));
                }
                callback.onStop();
            }
        });
    }

    /**
     * 获取购买Vip套餐
     *
     * @param callback 回调函数
     */

    public void vipPay(WxAppPayVipRequest request, ApiCallback<WeiXinAppPayResponse> callback) {
        // Gson serializes the request as the POST body.
        Call<WeiXinAppPayResponse> call = apiService.vipPay(request);
        request(call, callback);
    }

    /**
     * 获取Vip套餐列表
     *
     * @param userToken 用户Token
     * @param callback  回调函数
     */

    public void getVipList(String userToken, ApiCallback<VipListResponse> callback) {
        Call<VipListResponse> call = apiService.vipList(userToken);
        request(call, callback);
    }

    /**
     * 获取用户Vip信息
     *
     * @param userToken 用户Token
     * @param callback  回调函数
     */
    public void getUserVipInfo(String userToken, ApiCallback<GetUserVipInfoResponse> callback) {
        // terminalType is fixed to "ANDROID", so callers pass only the token.
        Call<GetUserVipInfoResponse> call = apiService.getUserVipInfo("ANDROID", userToken);
        request(call, callback);
    }

    /**
     * 检查支付状态
     *
     * @param transcationId 微信支付订单ID
     * @param callback      回调函数
     */

    public void checkPay(String transcationId, ApiCallback<WeiXinOrderQueryResponse> callback) {
        // The id is sent as the merchantTradeNo query parameter.
        Call<WeiXinOrderQueryResponse> call = apiService.checkPay(transcationId);
        request(call, callback);
    }

    /**
     * 发票申请
     *
     * @param request  发票申请上传日志
     * @param callback 回调函数
     */

    public void invoiceApply(InvoiceApplyRequest request, ApiCallback<Response> callback) {
        // The token comes from UserManage at call time, not from the caller, and travels as a
        // userToken header beside the JSON body.
        Call<Response> call = apiService.invoiceApply(UserManage.getInstance().getUserToken(), request);
        request(call, callback);
    }

    /**
     * 标记Banner
     *
     * @param resCate  Banner资源cate，指哪个资源位
     * @param isClick  标记显示还是点击 true 为点击， false 为显示
     * @param id       标记Banner的ID
     * @param callback 回调函数
     */

    public void markBanner(String resCate, boolean isClick, long id, final ApiCallback<Response> callback) {
        BannerMarkRequest req;
        // isClick picks the body: true builds a click mark for id, false a display mark. resCate
        // again serves as the endpoint address.
        if (isClick) {
            req = BannerMarkRequest.click(id);
        } else {
            req = BannerMarkRequest.display(id);
        }

        Call<Response> call = apiService.markBanner(resCate, req);
        request(call, callback);
    }

    /**
     * 获取未开票订单列表
     *
     * @param request  请求参数类
     * @param callback 回调函数
     */

    public void getNotInvoicedOrderList(UserTokenRequest request,
                                        ApiCallback<GetNotInvoicedOrderListResponse> callback) {
        // Only the token field of the request object is sent, as a userToken header.
        Call<GetNotInvoicedOrderListResponse> call =
                apiService.getNotInvoicedOrderList(request.userToken);
        request(call, callback);
    }

    /**
     * 获取已开票订单列表
     *
     * @param requset  请求参数类
     * @param callback 回调函数
     */

    public void getInvoiceHistoryList(UserTokenRequest requset,
                                      ApiCallback<GetInvoiceHistoryListResponse> callback) {
        Call<GetInvoiceHistoryListResponse> call =
                apiService.getInvoiceHistoryList(requset.userToken);
        request(call, callback);
    }

    /**
     * 获取已开票订单详情列表
     *
     * @param requset  请求参数类
     * @param callback 回调函数
     */

    public void getInvoiceHistoryOrderList(InvoiceHistoryOrderListRequest requset,
                                           ApiCallback<GetInvoiceHistoryOrderListResponse> callback) {
        // The token goes in the header and id goes in the query, e.g. id 42 adds ?id=42 to the
        // history order path.
        Call<GetInvoiceHistoryOrderListResponse> call =
                apiService.getInvoiceHistoryOrderList(requset.userToken, requset.id);
        request(call, callback);
    }

    /**
     * 下载文件
     *
     * @param url 要下载的网络链接
     */

    public Call<ResponseBody> downloadFile(String url) {
        // Returns the unsent Call; the @Streaming endpoint leaves the body unbuffered, so the
        // caller must read and close the ResponseBody. A full URL replaces the base host.
        return apiService.downloadFile(url);
    }

    /**
     * 获取广告列表. Its answer has no returnSuccess, so the Call is returned unsent, as downloadFile
     * does.
     */
    public Call<GetAdInfoListResponse> getAdInfoList(GetAdInfoListRequest request) {
        return apiService.getAdInfoList(request);
    }

    /**
     * 获取Banner列表，支持多个Banner的同时获取,公共方法支持 带有ResCate的链接兼容
     *
     * @param resCate  公共参数 从resCate中取
     * @param request  请求上传类
     * @param callback 回调函数
     */

    public void getBannerList(String resCate, BannerRequest request, ApiCallback<GetBannerList> callback) {
        // resCate is the @Url, so each banner slot can name its own address while BannerRequest is
        // sent as the POST body.
        Call<GetBannerList> call = apiService.getBannerList(resCate, request);
        request(call, callback);
    }

    /**
     * 获取VT广告信息
     *
     * @param requset  请求上传数据类
     * @param callback 回调函数
     */

    public void getVtAdInfo(GetVtAdInfoRequest requset, ApiCallback<GetVtAdInfoResponse> callback) {
        // x, y and partnerCode become query parameters exactly as given; the request object itself
        // is not sent.
        Call<GetVtAdInfoResponse> call =
                apiService.getVtAdInfo(requset.x, requset.y, requset.partnerCode);
        request(call, callback);
    }

    /**
     * 获取OG信息
     *
     * @param requset  请求上传类
     * @param callback 回调函数
     */

    public void getPartnerMapping(PartnerMappingRequest requset,
                                  ApiCallback<PartnerMappingResponse> callback) {
        Call<PartnerMappingResponse> call = apiService.partnerMapping();
        request(call, callback);
    }

    /**
     * 上传VT 广告展示或点击数据
     *
     * @param requset  请求上传类
     * @param callback 回调函数
     */

    public void uploadVtAdTimes(UploadVtAdCountRequest requset, ApiCallback<UploadVtAdCountResponse> callback) {
        // The request is sent as the body of a PUT.
        Call<UploadVtAdCountResponse> call = apiService.uploadVtAdTimes(requset);
        request(call, callback);
    }

    /**
     * 注册登录 4 Mobile
     *
     * @param requset  请求上传类
     * @param callback 回调函数
     */
    public void signIn4Mobile(SignIn4MobileRequset requset, ApiCallback<SignIn4MobileResponse> callback) {
        Call<SignIn4MobileResponse> call = apiService.signIn4Mobile(requset);
        request(call, callback);
    }

    /**
     * 插件登记
     */
    public void signIn4Plugin(com.dc.lib.dr.res.SignInManager.PluginList request, ApiCallback<Response> callback) {
        // The answer is a plain Response, so onSuccess carries only the status fields.
        request(apiService.signIn4Plugin(request), callback);
    }

    /**
     * 获取全部订单信息,包括历史订单
     *
     * @param requset  用户Token 类方式
     * @param callback 回调函数
     */
    public void getAllOrderList(UserTokenRequest requset, ApiCallback<GetAllOrderListResponse> callback) {
        // The token is sent as a userToken header.
        Call<GetAllOrderListResponse> call = apiService.getAllOrderList(requset.userToken);
        request(call, callback);
    }

    public void getPluginList(String userToken, ApiCallback<GetPluginListResponse> callback) {
        // The token travels as a header here, while getVehicleList sends it as a query parameter.
        Call<GetPluginListResponse> call = apiService.getPluginList(userToken);
        request(call, callback);
    }

    public void syncPluginList(String userToken, PluginListRequest request,
                               ApiCallback<GetPluginListResponse> callback) {
        // Sync answers with the same GetPluginListResponse shape as getPluginList, so one callback
        // type serves both.
        Call<GetPluginListResponse> call = apiService.syncPluginList(userToken, request);
        request(call, callback);
    }

    /**
     * 获取车辆列表
     *
     * @param requset  用户Token 类方式封装
     * @param callback 回调函数
     */
    public void getVehicleList(UserTokenRequest requset, final ApiCallback<GetVehicleListResponse> callback) {
        // Here the token is a query parameter rather than a header.
        Call<GetVehicleListResponse> call = apiService.getVehicleList(requset.userToken);

        request(call, callback);
    }

    /**
     * 获取eUpgrade 单挑升级检测
     *
     * @param requset  用户Token 类方式封装
     * @param callback 回调函数
     */
    public void isDeviceException(UserTokenRequest requset, final ApiCallback<IsDeviceExceptionResponse> callback) {
        // Both eUpgrade checks send the token as a query parameter on a GET.
        Call<IsDeviceExceptionResponse> call = apiService.isDeviceException(requset.userToken);

        request(call, callback);
    }

    /**
     * 获取eUpgrade 版本更新检测
     *
     * @param requset  用户Token 类方式封装
     * @param callback 回调函数
     */
    public void getDeviceException(UserTokenRequest requset, final ApiCallback<GetDeviceExceptionResponse> callback) {
        Call<GetDeviceExceptionResponse> call = apiService.getDeviceException(requset.userToken);

        request(call, callback);
    }

    /**
     * 检查通知接口
     */
    public void checkNotice(NoticeRequest noticeRequest, ApiCallback<NoticeResponse> callback) {
        // NoticeRequest is the POST body; no token is added here.
        Call<NoticeResponse> call = apiService.checkNotice(noticeRequest);

        request(call, callback);
    }
}
