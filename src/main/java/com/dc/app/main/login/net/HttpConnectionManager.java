/*
 * Makes a blocking GET to a fixed OAuth2 access-token path on the HOST_WX_API host, with query
 * parameters taken from a map, and returns the status and body in an HttpResult. get builds the
 * query and connects with five-second limits. On status 200 it reads the body through
 * streamToString, and it turns any exception into code -10. All network work runs on the calling
 * thread, so Android forbids calling it from the main thread.
 */
package com.dc.app.main.login.net;

import android.util.Log;

import com.dc.app.main.sns.dao.api.bean.HttpResult;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpConnectionManager {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static HttpConnectionManager ourInstance = new HttpConnectionManager();
    private String TAG = "HttpConnectionTAG";
    /**
     * Already ends in "?", so get appends the query string directly.
     */
    private String baseUrl = TimaConfig.hosts().HOST_WX_API + "/sns/oauth2/access_token?";
    /**
     * Milliseconds, applied to the connect and read limits separately.
     */
    private int TIME_OUT = 5000;

    public static HttpConnectionManager getInstance() {
        return ourInstance;
    }

    private HttpConnectionManager() {
    }

    public HttpResult get(Map<String, String> params) {
        HttpResult httpResult = new HttpResult();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Set<String> keySet = params.keySet();
            Iterator<String> iterator = keySet.iterator();
            int index = 0;
            // Joins entries as key=value with & between, in the map's iteration order; values are
            // URL-encoded but keys are not, e.g. {a: "x y"} gives a=x+y.
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (index > 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                index++;
            }
            String path = String.format("%s%s", baseUrl, stringBuilder.toString());
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(TIME_OUT);//连接超时 单位毫秒
            connection.setReadTimeout(TIME_OUT);//读取超时 单位毫秒
            connection.setUseCaches(true);
            // 设置请求方式为GET
            connection.setRequestMethod("GET");
            connection.connect();
            String result;
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status keeps its code but the body is replaced
            // by a fixed failure text.
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                result = streamToString(inputStream);
                // 响应含令牌，只记录长度
                Log.d(TAG, "response received, length " + result.length());
            } else {
                result = "请求失败!";
            }
            //将请求结果放进实体
            httpResult.setCode(code);
            httpResult.setResult(result);
            //关闭链接
            connection.disconnect();
        } catch (Exception e) {
            // -10 marks an exception, such as a bad URL, an I/O error or a null value in params,
            // and not an HTTP status.
            httpResult.setCode(-10);
            httpResult.setResult("error");
            e.printStackTrace();
        }
        return httpResult;
    }

    public String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            // Copies the stream in 1024-byte chunks until read returns -1 at its end.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            // Decodes with the platform default charset, which on Android is UTF-8.
            return new String(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            // A read error gives null instead of an exception.
            return null;
        }
    }
}
