/*
 * Runs WeChat and Weibo sign-in for one BaseActivity and finishes it on success. Weibo goes
 * through SsoHandler.authorize, whose SelfWbAuthListener passes the token and uid to thirdLogin.
 * WeChat sends an auth request to the WeChat app; the returned code arrives as a local
 * THIRD_LOGIN_ACTION broadcast, the receiver starts WeChatAccessTokenThread to swap it for an
 * access token, and the result is posted back through handler into thirdLogin. thirdLogin either
 * saves the user or opens BindPhoneActivity, whose result returns via onActivityResult. The host
 * Activity must forward onActivityResult and call onDestroy.
 */
package com.dc.app.main.login.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.main.login.BindPhoneActivity;
import com.dc.app.main.login.common.Constant;
import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.HttpConnectionManager;
import com.dc.app.main.sns.dao.api.bean.HttpResult;
import com.dc.app.main.login.net.request.ReqThirdLogin;
import com.dc.app.main.login.net.response.ResLogin;
import com.dc.app.main.login.net.response.Response;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理微信、微博三方登录
 */
public class ThirdLoginTool {
	private final static int LOGIN_MODE_3RD = 2;
	/**
	 * Static, but replaced with a new client on every WeChat click.
	 */
	private static IWXAPI WXapi;
	private ThirdLoginBroadCastReceiver thirdLoginBroadCastReceiver;
	/**
	 * The only action the receiver accepts; whatever sends the WeChat result must broadcast
	 * exactly this string locally.
	 */
	public String THIRD_LOGIN_ACTION = "com.dc.heijian.m.main.app.login.THIRD_LOGIN_ACTION";

	/**
	 * Request code that lets onActivityResult recognise the BindPhoneActivity result among others,
	 * including Weibo SSO results.
	 */
	private final int REQUEST_RESET_3RD = 0x000C;
	private String key = "key";
	/**
	 * app_type values sent to the server and to BindPhoneActivity, telling it which provider the
	 * token came from.
	 */
	private String weChat = "WE_CHAT";
	private String xinLang = "WEI_BO";

	/**
	 * Bound to the looper of the thread that constructs the tool, so construction must happen on
	 * the main thread for posted results to reach the UI.
	 */
	private Handler handler = new Handler();


	/**
	 * Starts as the token stored by AccessTokenKeeper and is replaced on each successful Weibo
	 * authorization.
	 */
	private  Oauth2AccessToken mAccessToken; // 微博
	private  SsoHandler mSsoHandler; // 微博
	private WeChatAccessTokenThread weChatAccessTokenThread;// 微信
	private BaseActivity mContext;


	/**
	 * The view must contain the R.id.wechat and R.id.weibo buttons, or findViewById returns null
	 * here.
	 */
	public ThirdLoginTool(BaseActivity context,View view) {
	    this.mContext = context;
	    WbSdk.install(context, new AuthInfo(context, Constant.WEI_BO_APP_ID, "http://m.carnet.example", "follow_app_official_microblog"));
	    mSsoHandler = new SsoHandler(context);
	    mAccessToken = AccessTokenKeeper.readAccessToken(context); // 新浪
    	thirdLoginBroadCastReceiver = new ThirdLoginBroadCastReceiver();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(THIRD_LOGIN_ACTION);
    	// Registered in-process only, so no other app can hand in a login code on any API level.
    	LocalBroadcastManager.getInstance(context).registerReceiver(thirdLoginBroadCastReceiver, intentFilter);
    	
    	view.findViewById(R.id.wechat).setOnClickListener(this::clickWechatLogin);
    	view.findViewById(R.id.weibo).setOnClickListener(this::clickWeiboLogin);
	}

	private void thirdLogin(String access_token, String app_uid, final String app_type) {

		final ReqThirdLogin reqThirdLogin = new ReqThirdLogin();
		reqThirdLogin.accessToken = access_token;
		reqThirdLogin.appType = app_type;
		reqThirdLogin.appUid = app_uid;
		// The device token goes with the provider credentials so the server can tie the login to
		// this device.
		reqThirdLogin.deviceToken = DevicetokenManage.getInstance().getDeviceToken();

		ApiManager.getInstance().thirdLogin(reqThirdLogin, new ApiCallback<ResLogin>() {

			@Override
			public void onSuccess(ResLogin rs, boolean isCache) {
				// The response can arrive after the activity began finishing; touching its dialogs
				// then is skipped.
				if (mContext.isFinishing()) {
					return;
				}
				mContext.hideLoadingDialog();
				if (rs != null) {
					rs.fill();
					// A bound phone completes login at once; otherwise BindPhoneActivity receives
					// the provider type and uid to finish binding, and its RESULT_OK is handled in
					// onActivityResult.
					if (rs.bindMobileNo) {
						saveUser(rs.userInfo,rs.userVipInfo);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
						mContext.finish();
					} else {
						Intent intent = new Intent(mContext, BindPhoneActivity.class);
						intent.putExtra("app_type", reqThirdLogin.appType);
						intent.putExtra("app_uid", reqThirdLogin.appUid);
						mContext.startActivityForResult(intent, REQUEST_RESET_3RD);
					}
				}
			}

			@Override
			public void onFailed(Response rs) {
				if (mContext.isFinishing()) {
					return;
				}
				mContext.hideLoadingDialog();
				ApiErrorCodeChecker.check(mContext, rs,rs.returnErrMsg);
			}

			@Override
			public void onStart() {
				mContext.showLoadingDialog();
			}
			
			@Override
			public void onStop() {
				mContext.hideLoadingDialog();
			}
		});
	}
	
	private void wechatLogin() {
		// registerApp and sendReq only run when the WeChat app is installed; otherwise the user
		// only gets a toast.
		WXapi = WXAPIFactory.createWXAPI(mContext, TimaConfig.keys().WX_APP_ID, true);
		if (WXapi.isWXAppInstalled()) {
			WXapi.registerApp(TimaConfig.keys().WX_APP_ID);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "loginstate";
			WXapi.sendReq(req);
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.not_install_we_chat), Toast.LENGTH_LONG).show();
		}
	}

	public void clickWechatLogin(View v) {
		wechatLogin();
	}

	public void clickWeiboLogin(View view) {
		// The authorization result is delivered only if the host forwards onActivityResult to
		// authorizeCallBack below.
		mSsoHandler.authorize(new SelfWbAuthListener());
	}

	public class SelfWbAuthListener implements WbAuthListener {
		private SelfWbAuthListener() {
		}

		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// The listener may be called off the main thread, while thirdLogin shows and hides
			// dialogs, so the work is moved to the UI thread.
			mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mAccessToken = token;
					if (mAccessToken.isSessionValid()) {
						String access_token = mAccessToken.getToken();
						String app_uid = mAccessToken.getUid();
						thirdLogin(access_token, app_uid, xinLang);
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.webo_fail), Toast.LENGTH_LONG).show();
					}
					
				}
			});
		}
	
		@Override
		public void cancel() {
		}
	
		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			Toast.makeText(mContext, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed phone binding counts as a finished login: same success broadcast and finish
		// as the already-bound path.
		if (requestCode == REQUEST_RESET_3RD && resultCode == Activity.RESULT_OK) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dc.heijian.ACTION_LOGIN_SUCCESS"));
			mContext.finish();
		}
		
	    // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
        	// Runs for every result, the bind-phone one included; SsoHandler itself decides
        	// whether the result is an SSO reply.
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	};

	public void onDestroy() {
		if (thirdLoginBroadCastReceiver != null) {
			// Without this call the receiver stays registered with LocalBroadcastManager and keeps
			// this tool and its activity reachable.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(thirdLoginBroadCastReceiver);
		}
	};

    /**
     * Exchanges a WeChat authorization code for an access token and openid with a blocking HTTP
     * call, so it runs off the main thread.
     */
    public class WeChatAccessTokenThread extends Thread {
		private String code;
		public WeChatAccessTokenThread(String code) {
			this.code = code;
		}
		@Override
		public void run() {
			super.run();
			final HttpResult httpResult;
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("appid", TimaConfig.keys().WX_APP_ID);
			paramMap.put("secret", TimaConfig.keys().WX_APP_SECRET);
			paramMap.put("code", code);
			paramMap.put("grant_type", "authorization_code");	
			// Blocking GET carrying app id, secret, the one-time code and the authorization_code
			// grant type.
			httpResult = HttpConnectionManager.getInstance().get(paramMap);
			
			 // thirdLogin and Toast touch the UI, so the response is handled on the handler's
			 // thread.
			 handler.post(new Runnable() {
				
				@Override
				public void run() {
					int state = httpResult.getCode();
					String result = httpResult.getResult();
					// Only HTTP 200 is parsed; optString gives empty strings for missing keys, and
					// those empty values are still sent to thirdLogin.
					if (state == 200 ) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String access_token = jsonObject.optString("access_token");
							String app_uid = jsonObject.optString("openid");
							thirdLogin(access_token, app_uid, weChat);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On any other status the raw response body is shown and the loading
						// dialog opened by the receiver is closed.
						Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
						mContext.hideLoadingDialog();
					}
				}
			});
		
		}
	};
	
	public class ThirdLoginBroadCastReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(THIRD_LOGIN_ACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A missing THIRD_LOGIN_WAY defaults to 1, the WeChat path, and a missing
					// "code" reads as 0, so such a broadcast is also treated as a successful
					// authorization.
					int thirdLoginWay = bundle.getInt(Constant.THIRD_LOGIN_WAY, 1);
					if (thirdLoginWay == 1) {
						int code = bundle.getInt("code");
						if (code == 0) {
							// The loading dialog is closed later by thirdLogin's callbacks or by
							// the non-200 branch of the token thread.
							mContext.showLoadingDialog();
							String first_code = bundle.getString(Constant.THIRD_LOGIN_FIRST_CODE);
							weChatAccessTokenThread = new WeChatAccessTokenThread(first_code);
							weChatAccessTokenThread.start();
						}
					}
				}
			}
		}
	}
	
	
	public void saveUser(User user,UserVipInfo userVipInfo) {
		// A null user skips both saves, so VIP info is only stored together with a user.
		if (user != null) {
			UserManage.getInstance().saveUser(user);
			UserManage.getInstance().saveUserVipInfo(userVipInfo);
		}
	}
}
