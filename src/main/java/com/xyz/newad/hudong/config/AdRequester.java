/*
 * Requests native notification and floating ads from a remote endpoint, and falls back to a
 * locally cached ad when a step fails. A request method first waits briefly for per-slot
 * initialization. It then builds the request URL from the rule config or a default template, fills
 * in the query placeholders, encrypts the query as a POST body, and decrypts and parses the reply
 * into an AdBean. Each failure point goes through a handle* helper, which posts either a cached ad
 * or an error task to the main-thread handler and returns true to stop the nested chain. On
 * success the fresh ad is time-stamped, re-encrypted into AdCacheStore and read back through
 * loadCachedAd, so fresh and cached ads pass the same expiry and package filters.
 */
package com.xyz.newad.hudong.config;

import android.content.Context;
import android.os.Handler;

import com.dc.heijian.m.main.kit.TimaConfig;

import app.async.EmptyQueryErrorTask;
import app.async.EmptyBodyCachedAdTask;
import app.async.EmptyBodyErrorTask;
import app.async.ErrorCodeCachedAdTask;
import app.async.ErrorCodeErrorTask;
import app.async.MissingDataCachedAdTask;
import app.async.MissingDataErrorTask;
import app.async.EmptyDataCachedAdTask;
import app.async.EmptyDataErrorTask;
import app.async.EmptyDecryptCachedAdTask;
import app.async.NotificationAdLoadedTask;
import app.async.EmptyDecryptErrorTask;
import app.async.NullAdCachedAdTask;
import app.async.NullAdErrorTask;
import app.async.LoadShowCountTask;
import app.async.RegisterListenerTask;
import app.async.NotificationNoAdTask;
import app.async.NotificationRequestFailedTask;
import app.async.FloatRequestFailedTask;
import app.async.FloatAdLoadedTask;
import app.async.FloatNoAdTask;
import app.async.InvalidUrlCachedAdTask;
import app.async.InvalidUrlErrorTask;
import app.async.EmptyQueryCachedAdTask;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.constant.AdConstants;
import com.xyz.newad.hudong.thread.ThreadPool;
import com.xyz.newad.hudong.util.AdFrequencyChecker;
import com.xyz.newad.hudong.util.AdListener;
import com.xyz.newad.hudong.util.AdRequestParams;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.util.AdCacheStore;
import com.xyz.newad.hudong.util.PackageChecker;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester
{
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly constructed
     * instance from another thread.
     */
    private volatile static AdRequester instance = null;
    /**
     * Bound to the application's main looper, so every callback task posted through it runs on the
     * main thread while the request itself runs on the caller's thread.
     */
    private Handler handler;
    private Context context;
    public static HashSet pendingRequests = new HashSet();

    /**
     * Stores the application context rather than the one passed in, so the long-lived singleton
     * does not keep an Activity or other short-lived context alive.
     */
    private AdRequester(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Double-checked locking: only the first caller's context is used to build the instance, and
     * contexts passed on later calls are ignored.
     */
    public static AdRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (AdRequester.class) {
                if (instance == null) {
                    instance = new AdRequester(context);
                }
            }
        }
        return instance;
    }

    /**
     * Hands LoadShowCountTask to the shared executor; ThreadPool.init is called first each time,
     * as registerListener also does, before getExecutor is used.
     */
    private void prefetch(Context context, String slotId) {
        ThreadPool.init();
        ThreadPool.getExecutor().execute(new LoadShowCountTask(this, context, slotId));
    }

    /**
     * All handle* helpers share one pattern: when their failure condition holds they post a
     * cached-ad task if a usable cached ad exists, otherwise an error task, and return true so the
     * caller stops. With a null callback nothing is posted and false is returned, so the caller
     * carries on as if the check had passed. For example, code 404 with a cached ad posts
     * ErrorCodeCachedAdTask, code 200 returns false, and a reply with no "code" reads as 0 through
     * optInt, which also counts as an error.
     */
    private boolean handleErrorCode(String adType, int code, AdRequestCallback callback) {
        if (code != 200) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new ErrorCodeCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new ErrorCodeErrorTask(this, callback, code));
                return true;
            }
        }
        return false;
    }

    /**
     * Fires when the reply JSON has no "data" key at all; an empty "data" value is handled later
     * by handleEmptyData.
     */
    private boolean handleMissingData(String adType, JSONObject json, AdRequestCallback callback) {
        if (!json.has("data")) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new MissingDataCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new MissingDataErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * A URL without "?" cannot be split into a base URL and a query string, and the request
     * methods need both parts.
     */
    private boolean handleInvalidUrl(String adType, String url, AdRequestCallback callback) {
        if (!url.contains("?")) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new InvalidUrlCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new InvalidUrlErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Catches a reply that decrypted to text but that AdBean.parse could not turn into an ad.
     */
    private boolean handleNullAd(String adType, AdBean adBean, AdRequestCallback callback) {
        if (adBean == null) {
            AdBean adBean1 = loadCachedAd(adType);
            if (adBean1 != null && callback != null) {
                handler.post(new NullAdCachedAdTask(this, callback, adBean1));
                return true;
            }
            if (callback != null) {
                handler.post(new NullAdErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Covers a decrypt result that AdBean.isEmpty rejects, checked before parsing is tried.
     */
    private boolean handleEmptyDecrypt(String adType, String decryptData, AdRequestCallback callback) {
        if (AdBean.isEmpty(decryptData)) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new EmptyDecryptCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new EmptyDecryptErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Covers a query that came back empty from fillUrlParams, so there is nothing to encrypt and
     * send.
     */
    private boolean handleEmptyQuery(String adType, String query, AdRequestCallback callback) {
        if (AdBean.isEmpty(query)) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new EmptyQueryCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new EmptyQueryErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Covers an empty result from encrypting the query, which would otherwise be sent as the POST
     * body.
     */
    private boolean handleEmptyBody(String adType, String body, AdRequestCallback callback) {
        if (AdBean.isEmpty(body)) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new EmptyBodyCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new EmptyBodyErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Covers a reply whose "data" value is present but empty.
     */
    private boolean handleEmptyData(String adType, String data, AdRequestCallback callback) {
        if (AdBean.isEmpty(data)) {
            AdBean adBean = loadCachedAd(adType);
            if (adBean != null && callback != null) {
                handler.post(new EmptyDataCachedAdTask(this, callback, adBean));
                return true;
            }
            if (callback != null) {
                handler.post(new EmptyDataErrorTask(this, callback));
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the config first if needed, because its rule settings decide how long cached creatives
     * stay valid. It reads the encrypted ad stored for the given type, then decrypts and parses it
     * and drops unusable creatives. Any type other than the two handled names returns null, as do
     * an empty store, a failed decrypt, a failed parse or a null creative list.
     */
    private AdBean loadCachedAd(String adType) {
        AdBean adBean = null;
        AdConfigManager configManager = AdConfigManager.getInstance(context);
        if (!configManager.isLoaded()) {
            configManager.load();
        }
        AdConfig config = configManager.getConfig();
        AdRuleConfig ruleConfig = configManager.getRuleConfig();

        String encrypted = null;
        String decrypted = null;

        if ("NATIVE_NOTIFICATION".equalsIgnoreCase(adType)) {
            encrypted = AdCacheStore.getInstance(context).getNotificationAd();
            DebugLog.debug();
            if (AdBean.isEmpty(encrypted)) return null;

            decrypted = AdBean.decrypt(encrypted);
            DebugLog.debug();
            if (AdBean.isEmpty(decrypted)) return null;

            adBean = AdBean.parse(decrypted);
        } else if ("NATIVE_FLOAT".equalsIgnoreCase(adType)) {
            encrypted = AdCacheStore.getInstance(context).getFloatAd();
            DebugLog.debug();
            if (AdBean.isEmpty(encrypted)) return null;

            decrypted = AdBean.decrypt(encrypted);
            DebugLog.debug();
            if (AdBean.isEmpty(decrypted)) return null;

            adBean = AdBean.parse(decrypted);
        }

        if (adBean == null) return null;
        List creatives = adBean.getCreatives();
        if (creatives == null) return null;

        // Remove null creatives, those failing the package check and those whose cache time has run out
        Iterator it = creatives.iterator();
        while (it.hasNext()) {
            AdCreative creative = (AdCreative) it.next();
            if (creative != null) {
                long loadTime = creative.getLoadTime();
                long expireDuration = creative.getExpireDuration();
                String packageName = creative.getPackageName();
                String clickUrl = creative.getClickUrl();

                // A creative is kept only if all three tests pass. First, it has no package name,
                // or that package is installed, or it has no click URL; so an uninstalled package
                // with a click URL is dropped. Second, it is inside the rule cache duration, a
                // test skipped when either config is null. Third, it is inside its own
                // expireDuration. For example, with loadTime 1000, expireDuration 500 and now 1400
                // it is kept, and at now 1600 it is removed.
                if ((packageName == null || PackageChecker.isInstalled(context, packageName) || clickUrl == null)
                        && (ruleConfig == null || config == null
                            || ruleConfig.getCacheDuration() + loadTime >= System.currentTimeMillis())
                        && expireDuration + loadTime >= System.currentTimeMillis()) {
                    continue;
                }
            }
            // Reached for null creatives and for any that failed the tests above, removing them
            // through the iterator so the loop can keep walking the list.
            it.remove();
        }

        DebugLog.debug();

        // The filtered list is written back only when something survived; an ad left with no
        // creatives is reported as no cached ad.
        if (creatives.size() > 0) {
            adBean.setCreatives(creatives);
            return adBean;
        }
        return null;
    }

    /**
     * Starts the show-count load in the background when the slot is not yet initialized, then
     * polls until it is or the time runs out. The method returns either way, so the request goes
     * ahead even if initialization never finished.
     */
    private void waitForInit(String slotId) {
        boolean waited = AdFrequencyChecker.isInitialized(slotId);
        if (!waited) {
            prefetch(AppContextHolder.getContext(), slotId);
        }

        // Wait up to 100 ms for initialization to finish
        int elapsed = 0;
        if (!waited) {
            waited = AdFrequencyChecker.isInitialized(slotId);
            // Polls every 5 ms for at most 100 ms, which is about 20 checks. An interrupted sleep
            // does not add to elapsed, so that round is simply repeated.
            while (!waited && elapsed < 100) {
                AdFrequencyChecker.log("currentWaitInitTime = " + elapsed);
                try {
                    Thread.sleep(5L);
                    elapsed += 5;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waited = AdFrequencyChecker.isInitialized(slotId);
            }
        }
    }

    /**
     * The listener is added right away on the calling thread, and RegisterListenerTask then runs
     * in the background on the shared executor.
     */
    public final void registerListener(String slotId, AdListener listener) {
        AdFrequencyChecker.addListener(slotId, listener);
        ThreadPool.init();
        ThreadPool.getExecutor().execute(new RegisterListenerTask(this, slotId, listener));
    }

    /**
     * Synchronized on the singleton, so notification and float requests run one at a time. The
     * calling thread is blocked through the init wait and the POST, and results reach the callback
     * only through tasks posted to the main-thread handler.
     */
    public final synchronized void requestNativeNotification(String slotId, AdRequestCallback callback) {
        waitForInit(slotId);

        // Request start is reported before the URL is built. Success is reported only after a 200
        // code with "data" present, and failure only from the catch blocks, so the handle*
        // fallbacks and a null POST result report neither.
        AdBean.onRequestStart(context, "NATIVE_NOTIFICATION", slotId, false);

        String builtUrl = null;
        AdConfigManager configManager = AdConfigManager.getInstance(context);
        if (!configManager.isLoaded()) {
            configManager.load();
        }
        AdRuleConfig ruleConfig = configManager.getRuleConfig();

        // The URL from the rule config is used only when it is non-empty and starts with "http";
        // otherwise the default template below is used.
        if (ruleConfig != null && !AdBean.isEmpty(ruleConfig.getRequestUrl()) && ruleConfig.getRequestUrl().startsWith("http")) {
            builtUrl = ruleConfig.getRequestUrl();
        }

        if (AdBean.isEmpty(builtUrl)) {
            // Each __NAME__ token is a placeholder that fillUrlParams replaces with a value before
            // the query is encrypted.
            builtUrl = TimaConfig.hosts().HOST_AD + "/v1/api/sdk/ad/p?appId=__APPID__&packageName=__PACKAGENAME__&installTime=__INSTALLTIME__&updateTime=__UPDATETIME__&nowTime=__NOWTIME__&appVersion=__APPVERSION__&appVersionCode=__APPVERSIONCODE__&sdkVersion=__SDKVERSION__&OAID=__OAID__&GAID=__GAID__&sdkUID=__SDKUID__&SDKUIDORIG=__SDKUIDORIG__&adVertisingId=__ADVERTISINGID__&imei=__IMEI__&mac=__MAC__&idfa=__IDFA__&idfv=__IDFV__&os=__OS__&platform=__PLATFORM__&devType=__DEVTYPE__&brand=__BRAND__&model=__MODEL__&resolution=__RESOLUTION__&screenSize=__SCREENSIZE__&language=__LANGUAGE__&density=__DENSITY__&androidID=__ANDROIDID__&wifi=__WIFI__&cpu=__CPU__&root=__ROOT__&net=__NET__&isp=__ISP__&ip=__IP__&battery=__BATTERY__&diskSpace=__DISKSPACE__&useSpace=__USESPACE__&geoLongitude=__GEO-LONGITUDE__&geoLatitude=__GEO-LATITUDE__&geoName=__GEO-GEONAME__&developerMode=__DEVELOPERMODE__&configVersion=__CONFIGVERSION__&heartbeatVersion=__CONFIGURATORCONFIGVERSION__&eventVersion=__MESSENGERCONFIGVERSION__&rankId=__MANAGERCONFIGVERSION__&sessionID=__SESSIONID__&eventID=__EVENTID__&eventCode=__EVENTCODE__&uploadtime=__UPLOADTIME__&eventTime=__EVENTTIME__&adType=__ADTYPE__&reserveTime=__RESERVETIME__&adxID=__ADXID__&adPositionId=__ADPOSITIONID__&errInfo=__ERRINFO__&extra=__EXTRA__&platformAppId=__PLATFORMAPPID__&platformSpaceId=__PLATFORMPACEID__&buyerId=__BUYERID__&buyerAppId=__BUYERAPPID__&buyerSpaceId=__BUYERSPACEID__&appStart=__APPSTART__&appInit=__APPSDKINIT__&appSplashRequest=__APPSPLASHREQUEST__&forwardId=__FORWARDID__&parentForwardId=__PARENTFORWARDID__&forwardLevel=__FORWARDLEVEL__&spaceId=__SPACEID__";
        }

        if (!handleInvalidUrl("NATIVE_NOTIFICATION", builtUrl, callback)) {
            // Splits at the first "?": the part before it is the plain POST target and the part
            // after it becomes the request body.
            int queryIndex = builtUrl.indexOf("?");
            String baseUrl = builtUrl.substring(0, queryIndex);
            String queryParams = builtUrl.substring(queryIndex + 1);

            // Only the ad type, NOTIFICATION_PARAM and the slot id are set; the float request
            // passes null in the NOTIFICATION_PARAM position.
            AdRequestParams params = new AdRequestParams(null, null, null, null, null, null,
                    "NATIVE_NOTIFICATION", null, AdConstants.NOTIFICATION_PARAM, slotId);
            String filledQuery = AdBean.fillUrlParams(context, queryParams, null, params);

            if (!handleEmptyQuery("NATIVE_NOTIFICATION", filledQuery, callback)) {
                String body = AdBean.encrypt(filledQuery);

                if (!handleEmptyBody("NATIVE_NOTIFICATION", body, callback)) {
                    // The query travels encrypted in the POST body rather than in the URL;
                    // postResult is the raw reply text, or null.
                    String postResult = AdBean.post(baseUrl, body.getBytes());
                    DebugLog.trace();

                    // A null reply goes straight to the failure task, with no cached-ad fallback
                    // and no failure report.
                    if (postResult == null) {
                        handler.post(new NotificationRequestFailedTask(this, callback));
                    } else {
                        try {
                            JSONObject respJson = new JSONObject(postResult);
                            int code = respJson.optInt("code");

                            // The checks run in a fixed order: code, data key, empty data, empty
                            // decrypt, then null ad. Each inner step relies on the ones before it
                            // having passed, and the first helper that returns true ends the
                            // request.
                            if (!handleErrorCode("NATIVE_NOTIFICATION", code, callback)) {
                                if (!handleMissingData("NATIVE_NOTIFICATION", respJson, callback)) {
                                    AdBean.onRequestSuccess(context, "NATIVE_NOTIFICATION", slotId, false);
                                    String data = respJson.optString("data");

                                    if (!handleEmptyData("NATIVE_NOTIFICATION", data, callback)) {
                                        String decrypted = AdBean.decrypt(data);
                                        DebugLog.trace();

                                        if (!handleEmptyDecrypt("NATIVE_NOTIFICATION", decrypted, callback)) {
                                            AdBean adBean = AdBean.parse(decrypted);
                                            DebugLog.trace();

                                            if (!handleNullAd("NATIVE_NOTIFICATION", adBean, callback)) {
                                                List creatives = adBean.getCreatives();
                                                if (creatives != null) {
                                                    for (int i = 0; i < creatives.size(); i++) {
                                                        AdCreative creative = (AdCreative) creatives.get(i);
                                                        if (creative != null) {
                                                            // Stamps every creative with the current time, which
                                                            // loadCachedAd later adds to expireDuration and the
                                                            // rule cache duration to judge freshness.
                                                            creative.setLoadTime(System.currentTimeMillis());
                                                        }
                                                    }
                                                }

                                                // Serializes the stamped ad and re-encrypts it into
                                                // the cache, overwriting the previous entry. If
                                                // serializing or encrypting yields nothing, the old
                                                // cached ad is left as it was.
                                                String updateBean = AdBean.toJson(adBean);
                                                DebugLog.trace();

                                                if (!AdBean.isEmpty(updateBean)) {
                                                    String encrypted = AdBean.encrypt(updateBean);
                                                    if (!AdBean.isEmpty(encrypted)) {
                                                        AdCacheStore.getInstance(context).saveNotificationAd(encrypted);
                                                    }
                                                }

                                                // Reads the ad back through the cache instead of
                                                // using adBean directly, so the fresh reply gets the
                                                // same filtering. If every creative is filtered out
                                                // the callback gets the no-ad task, and if saving
                                                // was skipped the older cached ad may be returned.
                                                AdBean adBeanLocal = loadCachedAd("NATIVE_NOTIFICATION");
                                                DebugLog.trace();

                                                if (adBeanLocal != null) {
                                                    handler.post(new NotificationAdLoadedTask(this, callback, adBeanLocal));
                                                } else {
                                                    handler.post(new NotificationNoAdTask(this, callback));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply lands here. Both catch blocks report the failure
                            // and post the failure task with no cached-ad fallback.
                            AdBean.onRequestFailed(context, "NATIVE_NOTIFICATION", slotId, false);
                            handler.post(new NotificationRequestFailedTask(this, callback));
                        } catch (Exception e) {
                            // Catches any other exception thrown after the reply was received, for
                            // example during decrypt, parse or caching, and handles it the same
                            // way as a JSON error.
                            AdBean.onRequestFailed(context, "NATIVE_NOTIFICATION", slotId, false);
                            handler.post(new NotificationRequestFailedTask(this, callback));
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows requestNativeNotification step for step, differing only in the ad type string, the
     * null extra request parameter, the float cache entry and the float callback tasks.
     */
    public final synchronized void requestNativeFloat(String slotId, AdRequestCallback callback) {
        waitForInit(slotId);

        AdBean.onRequestStart(context, "NATIVE_FLOAT", slotId, false);

        String builtUrl = null;
        AdConfigManager configManager = AdConfigManager.getInstance(context);
        if (!configManager.isLoaded()) {
            configManager.load();
        }
        AdRuleConfig ruleConfig = configManager.getRuleConfig();

        // As in the notification request, a rule URL that is empty or does not start with "http"
        // falls back to the default template.
        if (ruleConfig != null && !AdBean.isEmpty(ruleConfig.getRequestUrl()) && ruleConfig.getRequestUrl().startsWith("http")) {
            builtUrl = ruleConfig.getRequestUrl();
        }

        if (AdBean.isEmpty(builtUrl)) {
            builtUrl = TimaConfig.hosts().HOST_AD + "/v1/api/sdk/ad/p?appId=__APPID__&packageName=__PACKAGENAME__&installTime=__INSTALLTIME__&updateTime=__UPDATETIME__&nowTime=__NOWTIME__&appVersion=__APPVERSION__&appVersionCode=__APPVERSIONCODE__&sdkVersion=__SDKVERSION__&OAID=__OAID__&GAID=__GAID__&sdkUID=__SDKUID__&SDKUIDORIG=__SDKUIDORIG__&adVertisingId=__ADVERTISINGID__&imei=__IMEI__&mac=__MAC__&idfa=__IDFA__&idfv=__IDFV__&os=__OS__&platform=__PLATFORM__&devType=__DEVTYPE__&brand=__BRAND__&model=__MODEL__&resolution=__RESOLUTION__&screenSize=__SCREENSIZE__&language=__LANGUAGE__&density=__DENSITY__&androidID=__ANDROIDID__&wifi=__WIFI__&cpu=__CPU__&root=__ROOT__&net=__NET__&isp=__ISP__&ip=__IP__&battery=__BATTERY__&diskSpace=__DISKSPACE__&useSpace=__USESPACE__&geoLongitude=__GEO-LONGITUDE__&geoLatitude=__GEO-LATITUDE__&geoName=__GEO-GEONAME__&developerMode=__DEVELOPERMODE__&configVersion=__CONFIGVERSION__&heartbeatVersion=__CONFIGURATORCONFIGVERSION__&eventVersion=__MESSENGERCONFIGVERSION__&rankId=__MANAGERCONFIGVERSION__&sessionID=__SESSIONID__&eventID=__EVENTID__&eventCode=__EVENTCODE__&uploadtime=__UPLOADTIME__&eventTime=__EVENTTIME__&adType=__ADTYPE__&reserveTime=__RESERVETIME__&adxID=__ADXID__&adPositionId=__ADPOSITIONID__&errInfo=__ERRINFO__&extra=__EXTRA__&platformAppId=__PLATFORMAPPID__&platformSpaceId=__PLATFORMPACEID__&buyerId=__BUYERID__&buyerAppId=__BUYERAPPID__&buyerSpaceId=__BUYERSPACEID__&appStart=__APPSTART__&appInit=__APPSDKINIT__&appSplashRequest=__APPSPLASHREQUEST__&forwardId=__FORWARDID__&parentForwardId=__PARENTFORWARDID__&forwardLevel=__FORWARDLEVEL__&spaceId=__SPACEID__";
        }

        if (!handleInvalidUrl("NATIVE_FLOAT", builtUrl, callback)) {
            int queryIndex = builtUrl.indexOf("?");
            String baseUrl = builtUrl.substring(0, queryIndex);
            String queryParams = builtUrl.substring(queryIndex + 1);

            // Unlike the notification request, the position that carries NOTIFICATION_PARAM is
            // null here.
            AdRequestParams params = new AdRequestParams(null, null, null, null, null, null,
                    "NATIVE_FLOAT", null, null, slotId);
            String filledQuery = AdBean.fillUrlParams(context, queryParams, null, params);

            if (!handleEmptyQuery("NATIVE_FLOAT", filledQuery, callback)) {
                String body = AdBean.encrypt(filledQuery);

                if (!handleEmptyBody("NATIVE_FLOAT", body, callback)) {
                    String postResult = AdBean.post(baseUrl, body.getBytes());
                    DebugLog.trace();

                    // As with notifications, a null reply posts the failure task directly, with no
                    // cached-ad fallback and no failure report.
                    if (postResult == null) {
                        handler.post(new FloatRequestFailedTask(this, callback));
                    } else {
                        try {
                            JSONObject respJson = new JSONObject(postResult);
                            int code = respJson.optInt("code");

                            if (!handleErrorCode("NATIVE_FLOAT", code, callback)) {
                                if (!handleMissingData("NATIVE_FLOAT", respJson, callback)) {
                                    AdBean.onRequestSuccess(context, "NATIVE_FLOAT", slotId, false);
                                    String data = respJson.optString("data");

                                    if (!handleEmptyData("NATIVE_FLOAT", data, callback)) {
                                        String decrypted = AdBean.decrypt(data);
                                        DebugLog.trace();

                                        if (!handleEmptyDecrypt("NATIVE_FLOAT", decrypted, callback)) {
                                            AdBean adBean = AdBean.parse(decrypted);
                                            DebugLog.trace();

                                            if (!handleNullAd("NATIVE_FLOAT", adBean, callback)) {
                                                List creatives = adBean.getCreatives();
                                                if (creatives != null) {
                                                    for (int i = 0; i < creatives.size(); i++) {
                                                        AdCreative creative = (AdCreative) creatives.get(i);
                                                        if (creative != null) {
                                                            // Fresh load times drive the expiry checks in
                                                            // loadCachedAd for the float cache entry.
                                                            creative.setLoadTime(System.currentTimeMillis());
                                                        }
                                                    }
                                                }

                                                String updateBean = AdBean.toJson(adBean);
                                                DebugLog.trace();

                                                if (!AdBean.isEmpty(updateBean)) {
                                                    String encrypted = AdBean.encrypt(updateBean);
                                                    if (!AdBean.isEmpty(encrypted)) {
                                                        // Overwrites the float cache entry only; the
                                                        // notification entry is untouched.
                                                        AdCacheStore.getInstance(context).saveFloatAd(encrypted);
                                                    }
                                                }

                                                // The callback receives the filtered cached copy, or
                                                // the no-ad task when nothing usable remains.
                                                AdBean adBeanLocal = loadCachedAd("NATIVE_FLOAT");
                                                DebugLog.trace();

                                                if (adBeanLocal != null) {
                                                    handler.post(new FloatAdLoadedTask(this, callback, adBeanLocal));
                                                } else {
                                                    handler.post(new FloatNoAdTask(this, callback));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            AdBean.onRequestFailed(context, "NATIVE_FLOAT", slotId, false);
                            handler.post(new FloatRequestFailedTask(this, callback));
                        } catch (Exception e) {
                            // Any exception other than a JSON error ends the float request the
                            // same way as a malformed reply.
                            AdBean.onRequestFailed(context, "NATIVE_FLOAT", slotId, false);
                            handler.post(new FloatRequestFailedTask(this, callback));
                        }
                    }
                }
            }
        }
    }
}
