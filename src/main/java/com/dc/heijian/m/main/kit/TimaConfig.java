/*
 * Loads the app's configuration once and exposes it through static accessors. getInstance lazily
 * calls init. init has parseRawConfig read JSON text from a file on external storage or, failing
 * that, from the app's assets, and strip any repeated Base64 layers. Gson then turns the text into
 * the shared instance's flags, Keys and Hosts. After a parse, initQyOpenState may switch on a
 * stored preference from a second external file. The instance methods build fixed page URLs, some
 * of them chosen by the testing flag.
 */
package com.dc.heijian.m.main.kit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dc.heijian.user.UserManage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class TimaConfig {

    /**
     * Name of the SharedPreferences file that initQyOpenState writes into; it is public, so any
     * code can open the same file by this name.
     */
    public static final String TIMA_CONFIG_SP = "TIMA_CONFIG";

    /**
     * Set only by init through Gson and null until a parse succeeds, so while it is null every
     * getInstance call repeats the whole load, files included.
     */
    private static TimaConfig instance;
    private static final String TAG = "ConfKit:Conf";

    /**
     * Gson fills these from JSON keys of the same names; a key missing from the JSON leaves false
     * here or null for the objects below.
     */
    public boolean testing;
    public boolean log;
    public boolean freeze;
    public boolean internal;
    public Keys keys;
    public Hosts hosts;

    /**
     * Each static accessor goes through getInstance, so the first call anywhere triggers the load,
     * and all of them dereference the instance, which needs a successful load.
     */
    public static boolean testing() {
        return getInstance().testing;
    }

    public static boolean freeze() {
        return getInstance().freeze;
    }

    public static boolean log() {
        return getInstance().log;
    }

    public static boolean internal() {
        return getInstance().internal;
    }

    public static Hosts hosts() {
        return getInstance().hosts;
    }

    public static Keys keys() {
        return getInstance().keys;
    }

    /**
     * Filled by Gson from the nested "keys" object; field names must match the JSON keys exactly,
     * upper case included.
     */
    public static class Keys {
        public String WX_APP_ID;
        public String WX_APP_SECRET;
        public String WB_SHARE_API_KEY;
        public String SMS_APP_KEY;
        public String SMS_SECRET_KEY;
        public String UBA_KEY;
        public String UBA_ID;
        public String HZR_APP_KEY;
        public String HZR_SECRET_KEY;
        public String WX_TEMPLATE_ID;

        @Override
        public String toString() {
            return "Keys{" +
                    "WX_APP_ID='" + WX_APP_ID + '\'' +
                    ", WX_APP_SECRET='" + WX_APP_SECRET + '\'' +
                    ", WB_SHARE_API_KEY='" + WB_SHARE_API_KEY + '\'' +
                    ", SMS_APP_KEY='" + SMS_APP_KEY + '\'' +
                    ", SMS_SECRET_KEY='" + SMS_SECRET_KEY + '\'' +
                    ", UBA_KEY='" + UBA_KEY + '\'' +
                    ", UBA_ID='" + UBA_ID + '\'' +
                    ", HZR_APP_KEY='" + HZR_APP_KEY + '\'' +
                    ", HZR_SECRET_KEY='" + HZR_SECRET_KEY + '\'' +
                    ", WX_TEMPLATE_ID='" + WX_TEMPLATE_ID + '\'' +
                    '}';
        }
    }

    /**
     * Filled the same way from the nested "hosts" object. getSharePagePrefix appends a path
     * starting with a slash to HOST_COMMUNITY, so that value is read without a trailing slash.
     */
    public static class Hosts {
        public String HOST_UBA;
        public String HOST_DOMAIN_MG;
        public String HOST_DOMAIN_MG2;
        public String HOST_DOMAIN_TG2;
        public String HOST_PAY;
        public String HOST_COMMUNITY;
        public String HOST_STAT;
        public String HOST_VG;
        public String HOST_HTML;
        public String HOST_QY;
        public String HOST_HZR;
        public String HOST_SERVICE;
        // Hosts the code once named as fixed addresses: brand-page banners, WeChat's token API,
        // the oil-robbing page, the developer panel's config and IP hosts, the ad server, and the
        // Qiniu upload host (its Configuration's zone; "http://" or "https://" picks the scheme).
        public String HOST_DC_BANNER;
        public String HOST_WX_API;
        public String HOST_PROMO;
        public String HOST_CONFIG;
        public String HOST_IP_LOOKUP;
        public String HOST_AD;
        public String HOST_QINIU_UP;

        /**
         * Prints only the first twelve hosts; the ones declared after HOST_SERVICE are left out.
         */
        @Override
        public String toString() {
            return "Hosts{" +
                    "HOST_UBA='" + HOST_UBA + '\'' +
                    ", HOST_DOMAIN_MG='" + HOST_DOMAIN_MG + '\'' +
                    ", HOST_DOMAIN_MG2='" + HOST_DOMAIN_MG2 + '\'' +
                    ", HOST_DOMAIN_TG2='" + HOST_DOMAIN_TG2 + '\'' +
                    ", HOST_PAY='" + HOST_PAY + '\'' +
                    ", HOST_COMMUNITY='" + HOST_COMMUNITY + '\'' +
                    ", HOST_STAT='" + HOST_STAT + '\'' +
                    ", HOST_VG='" + HOST_VG + '\'' +
                    ", HOST_HTML='" + HOST_HTML + '\'' +
                    ", HOST_QY='" + HOST_QY + '\'' +
                    ", HOST_HZR='" + HOST_HZR + '\'' +
                    ", HOST_SERVICE='" + HOST_SERVICE + '\'' +
                    '}';
        }
    }

    /**
     * Does nothing once an instance exists. parseRawConfig runs outside the try, so its
     * RuntimeException when no config exists, and any error while unwrapping Base64 layers, reach
     * the caller. Only Gson and initQyOpenState failures are caught and logged.
     */
    public static void init() {
        if (instance != null) {
            Log.d(TAG, "TimaConfig is already inited!");
            return;
        }

        String rawCfg = parseRawConfig();
        if (!TextUtils.isEmpty(rawCfg)) {
            Gson gson = new GsonBuilder()
                    .create();
            try {
                // Text that does not parse into this class makes Gson throw, and instance keeps
                // its null value.
                instance = gson.fromJson(rawCfg, TimaConfig.class);

                // Runs only when fromJson returned without throwing, so the flag file is read once
                // per load attempt that parsed.
                initQyOpenState();;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Load TimaConfig error:" + e.getMessage());
            }
        }

        // Reached when the raw text was empty or parsing threw; getInstance then returns null.
        if (instance == null) {
            Log.e(TAG, "Error while loading tima config");
        }
    }

    /**
     * Turns qy_open_key on only when tima_qy.txt at the root of external storage holds "true"
     * after trimming. It never writes false, so removing the file leaves an earlier true in place.
     * commit writes synchronously before init continues.
     */
    private static void initQyOpenState() {
        String qyCfg = fileToString(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/tima_qy.txt"));
        if (!TextUtils.isEmpty(qyCfg)) {
            if (qyCfg.trim().equals("true")) {
                ContextForever.get().getSharedPreferences(TIMA_CONFIG_SP, Context.MODE_PRIVATE)
                        .edit().putBoolean("qy_open_key", true)
                        .commit();
            }
        }
    }

    /**
     * Returns the shared instance, running init first while it is unset; returns null if that load
     * left it unset.
     */
    public static TimaConfig getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Returns the whole asset as one string, or null when it cannot be opened or is empty; the
     * stream is closed in finally and a close failure is ignored.
     */
    private static String assetToString(Context context, String name) {
        InputStream in = null;
        try {
            try {
                in = context.getAssets().open(name);
                String s = streamToString(in);
                return s;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Joins lines with their line breaks dropped, decoding bytes with the platform default
     * charset. A read error keeps what was read so far. An empty result becomes null, so callers
     * treat empty and missing alike. The reader is not closed here; the caller closes the
     * underlying stream.
     */
    private static String streamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Returns null for a missing path or a directory without opening anything; otherwise
     * streamToString's rules apply, including null for an empty file.
     */
    public static String fileToString(File file) {
        if (file.exists() && file.isFile()) {
            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(file);
                    String s = streamToString(fis);
                    return s;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * The external file takes precedence over the bundled asset, so a file placed at that path
     * overrides the packaged config; both names are assembled from char arrays.
     */
    private static String parseRawConfig() {
        String c = fileToString(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + new String(new char[]{'c', 'a', 'r', 'n', 'e', 't', '-', 't', 'e', 's', 't'})
                + "/" + new String(new char[]{'c', 'u', 'r', 'r', 'e', 'n', 't', '.', 'j', 's', 'o', 'n'})));

        if (TextUtils.isEmpty(c)) {
            c = assetToString(ContextForever.get(), new String(new char[]{'c', 'a', 'r', 'n', 'e', 't', '.', 'j', 's', 'o', 'n'}));
        } else {
            try {
                // Uses this package's Toast wrapper; any failure here, such as calling from a
                // thread without a Looper, is swallowed, so the notice never stops loading.
                Toast.makeText(ContextForever.get(), "正在试用外部配置文件", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }

        // Only the asset can be null at this point, since a non-empty external text skips the
        // fallback.
        if (c == null) {
            throw new RuntimeException("Can't init TimaConfigUtils, put carnettest.json to sdcard or put carnet.json to assets folder.");
        }

        // "[N<payload>]": payload is Base64-encoded N times
        if (c.startsWith("[")) {
            // Only one digit is read, so the level runs from 0 to 9, and the last character is
            // dropped whatever it is. For "[2XYZ]" the level is 2 and "XYZ" is decoded twice. A
            // non-digit in second place makes parseInt throw out of init.
            int concealLevel = Integer.parseInt(c.substring(1, 2));
            String raw = c.substring(2, c.length() - 1);
            for (int i = 0; i < concealLevel; i++) {
                // Each pass decodes Base64 without line wrapping and turns the bytes back into
                // text with the platform charset, feeding the next pass.
                raw = new String(Base64.decode(raw, Base64.NO_WRAP), Charset.defaultCharset());
            }
            return raw;
        } else {
            return c;
        }
    }

    /**
     * Chooses the article page base by the testing flag; the result ends in "id=" so an article id
     * can be appended.
     */
    public String getArticleH5Prefix() {
        if (testing) {
            return "http://pay.test.example/timaapp/article/?id=";
        } else {
            return "http://community.example/timaapp/article/?id=";
        }
    }

    /**
     * Returns a format string whose %d takes a numeric id, e.g. String.format(prefix, 42). The
     * non-testing branch reads HOST_COMMUNITY through the static accessor, which goes to the
     * shared instance.
     */
    public String getSharePagePrefix() {
        if (testing) {
            return "http://pay.test.example/timaapp/share?id=%d";
        } else {
            return TimaConfig.hosts().HOST_COMMUNITY+"/timaapp/share/?id=%d";
        }
    }

    /**
     * Reads the current user name from UserManage at every call and appends it as the mobile
     * parameter.
     */
    public String getShopUrl() {
        return "http://shop.example/mb/shop/index?sid=4032511&mobile="+ UserManage.getInstance().getUserName();
    }

    public String getPublishAcceptUrl(){
        return "http://community.example/timaapp/terms/";
    }


    /**
     * True only for that exact label text; null or empty input returns false without comparing.
     */
    public boolean isShopHome(String fromFragment){
        if(!TextUtils.isEmpty(fromFragment))
        {
            return fromFragment.equals("黑剑商城首页");
        }
        return false;
    }

    /**
     * Leaves freeze out of the printout.
     */
    @Override
    public String toString() {
        return "TimaConfig{" +
                "testing=" + testing +
                ", log=" + log +
                ", keys=" + keys +
                ", hosts=" + hosts +
                ", internal=" + internal +
                '}';
    }

}
