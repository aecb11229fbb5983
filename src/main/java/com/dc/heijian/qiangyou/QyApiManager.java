/*
 * Each public method builds a GET URL under HOST_QY, usually with the phone id from
 * QyManager.getIMEI, and hands it to get together with a Handled callback. get enqueues the
 * request on a shared OkHttp client with 10 s connect and read timeouts. On the OkHttp thread the
 * body is parsed into one QyResponse type that holds the fields of every reply, and post moves the
 * result to the main thread. There a null reply, a returnSuccess of false, or a good reply is
 * routed to the Handled, which passes the fields its method needs to that method's listener. Event
 * rules are also written through QyManager.setMaxTimes.
 */
package com.dc.heijian.qiangyou;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.kit.TimaConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the fuel-points partner at TimaConfig.hosts().HOST_QY. Every reply is JSON with
 * returnSuccess/returnErrCode/returnErrMsg beside its data. Listeners are called on the main
 * thread; a transport or parse failure reaches onFailed with code "-1".
 */
public class QyApiManager {
    private static final String TAG = "QyApiManager";
    /**
     * One client for all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Results are posted onto the main looper so listeners can touch views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public interface AcctInfoListener {
        void onSuccess(String acctNo);

        void onFailed(String errCode, String errMsg);
    }

    public interface IndexPageListener {
        void onSuccess(String url);

        void onFailed(String errCode, String errMsg);
    }

    public interface EventScoreListener {
        void onSuccess(String score, String url);

        void onTimesOver();

        void onFailed(String errCode, String errMsg);
    }

    public interface EventRulesListener {
        void onSuccess();

        void onFailed(String errCode, String errMsg);
    }

    /**
     * Gson fills only the fields present in a reply and the rest keep Java defaults. A reply
     * without returnSuccess therefore counts as failed.
     */
    static class QyResponse {
        boolean returnSuccess;
        String returnErrCode;
        String returnErrMsg;
        String acctNo;
        String url;
        String score;
        boolean timesOver;
        List<Rule> rules;
    }

    /**
     * One entry of the rules reply. maxTimes is stored as given, and 0 or less switches the limit
     * off in QyManager.isTimesOver.
     */
    static class Rule {
        String event;
        int maxTimes;
    }

    /**
     * Called on the main thread by post, either with a reply whose returnSuccess is true or with
     * an error code and message.
     */
    private interface Handled {
        void onSuccess(QyResponse rs);

        void onFailed(String errCode, String errMsg);
    }

    /**
     * The partner account bound to this phone.
     */
    public static void getAcctInfo(Context context, final AcctInfoListener listener) {
        // acctNo is null when the reply leaves it out.
        HttpUrl url = url("/qy/acct/info").addQueryParameter("imei", QyManager.getIMEI(context)).build();
        get(url, new Handled() {
            @Override
            public void onSuccess(QyResponse rs) {
                listener.onSuccess(rs.acctNo);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                listener.onFailed(errCode, errMsg);
            }
        });
    }

    /**
     * The partner's start page for the account and plugin.
     */
    public static void getIndexPage(Context context, String acctNo, String pluginCode, final IndexPageListener listener) {
        HttpUrl.Builder b = url("/qy/index/page").addQueryParameter("imei", QyManager.getIMEI(context));
        // A null argument leaves the parameter out rather than sending an empty value.
        if (acctNo != null) {
            b.addQueryParameter("acctNo", acctNo);
        }
        if (pluginCode != null) {
            b.addQueryParameter("pluginCode", pluginCode);
        }
        get(b.build(), new Handled() {
            @Override
            public void onSuccess(QyResponse rs) {
                // A successful reply without a url becomes failure code -1, so the caller is never
                // given an empty page.
                if (TextUtils.isEmpty(rs.url)) {
                    listener.onFailed("-1", "no url");
                } else {
                    listener.onSuccess(rs.url);
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                listener.onFailed(errCode, errMsg);
            }
        });
    }

    /**
     * Asks for the points of one event; "timesOver" in the reply means today's limit is reached.
     */
    public static void getScoreByEvent(Context context, String imei, String phone, String event,
                                       final EventScoreListener listener) {
        // Unlike the other calls, the phone id comes from the caller rather than from
        // QyManager.getIMEI.
        HttpUrl.Builder b = url("/qy/event/score").addQueryParameter("imei", imei)
                .addQueryParameter("event", event);
        if (phone != null) {
            b.addQueryParameter("phone", phone);
        }
        get(b.build(), new Handled() {
            @Override
            public void onSuccess(QyResponse rs) {
                // timesOver takes priority: when it is set, onSuccess is not called even if a
                // score is present.
                if (rs.timesOver) {
                    listener.onTimesOver();
                } else {
                    listener.onSuccess(rs.score, rs.url);
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                listener.onFailed(errCode, errMsg);
            }
        });
    }

    /**
     * Stores each event's daily maximum for QyManager. The listener may be null.
     */
    public static void getEventRules(final Context context, final EventRulesListener listener) {
        get(url("/qy/event/rules").build(), new Handled() {
            @Override
            public void onSuccess(QyResponse rs) {
                // A missing rules list still counts as success, and rules stored earlier stay as
                // they are.
                if (rs.rules != null) {
                    for (Rule rule : rs.rules) {
                        // If an event appears twice in the list, the last entry wins.
                        QyManager.setMaxTimes(context, rule.event, rule.maxTimes);
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (listener != null) {
                    listener.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * A page path the partner gives relative to its host becomes a full URL; null and full URLs
     * stay as they are.
     */
    public static String rebuildUrl(String url) {
        // E.g. "/page" becomes HOST_QY + "/page". A relative path without a leading slash is
        // returned unchanged.
        if (url != null && url.startsWith("/")) {
            return TimaConfig.hosts().HOST_QY + url;
        }
        return url;
    }

    private static HttpUrl.Builder url(String path) {
        // The path is appended to HOST_QY as text. The returned builder lets callers add query
        // parameters, which OkHttp encodes.
        return HttpUrl.parse(TimaConfig.hosts().HOST_QY + path).newBuilder();
    }

    private static void get(HttpUrl url, final Handled handled) {
        Log.d(TAG, "GET " + url);
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no QyResponse, so post reports it as code -1 with the
                // exception message.
                post(handled, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                QyResponse rs = null;
                // Kept as the message when the status is not 2xx or the body is missing, e.g.
                // "HTTP 500". An empty body makes Gson return null, which is reported as "HTTP
                // 200".
                String error = "HTTP " + response.code();
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // string() reads the whole body on this background thread. A JSON syntax
                        // error lands in the catch, and its message replaces the HTTP text.
                        rs = gson.fromJson(response.body().string(), QyResponse.class);
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                } finally {
                    // Closing in finally frees the connection on every path, parse errors
                    // included.
                    response.close();
                }
                post(handled, rs, error);
            }
        });
    }

    /**
     * Runs on the main thread. Once a reply has parsed, returnSuccess alone decides the outcome,
     * so a reply with returnSuccess true but missing fields still reaches onSuccess.
     */
    private static void post(final Handled handled, final QyResponse rs, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rs == null) {
                    handled.onFailed("-1", error);
                } else if (!rs.returnSuccess) {
                    handled.onFailed(rs.returnErrCode, rs.returnErrMsg);
                } else {
                    handled.onSuccess(rs);
                }
            }
        });
    }
}
