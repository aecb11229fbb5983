/*
 * Wraps Android's WifiManager and ConnectivityManager behind one lazily created instance: it reads
 * the current Wi-Fi link (SSID, BSSID, IP, gateway, DHCP server), manages saved network
 * configurations, switches Wi-Fi and the hotspot on and off, and binds the process to a Wi-Fi
 * network. Hotspot calls reach hidden WifiManager methods through reflection and fall back to
 * false, null or a fixed int when that fails. Many getters first call updateWifiManagerInfo so the
 * cached dhcpInfo and wifiInfo are current. Binding runs lockWiFiNetworkIfNeeded, then
 * doLockWiFiNetwork, then lockWiFiNetwork, which registers a NetworkCallback; its onAvailable
 * retries bindWifiNetwork and then runs the caller's continuation once, and unLockWiFiNetwork and
 * unBindWifiNetwork undo it.
 */
package com.dc.heijian.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.lib.dr.res.utils.DrHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * WiFi工具类
 */
@SuppressLint("MissingPermission")
public class WiFiUtils
{
    /**
     * 静态单例类
     */
    private static WiFiUtils wifiUtils;

    /**
     * 定义几个WiFi加密类型的常量
     */
    public static final int WIFICIPHER_NOPASS = 1;

    /**
     * Used as the Type argument of createWifiInfo; a Type other than these three constants yields
     * a config with only SSID set and every algorithm bitset left cleared.
     */
    public static final int WIFICIPHER_WEP = 2;

    public static final int WIFICIPHER_WPA2 = 3;

    private static final String TAG = "WiFiUtils";

    /**
     * 获取WiFi信息的内容
     */
    private DhcpInfo dhcpInfo;

    /**
     * Refreshed by updateWifiManagerInfo; getSSID, getGateway and isWifiConnecting read it without
     * a null check, so they rely on the refresh having produced a value.
     */
    private WifiInfo wifiInfo;

    private NetworkInfo wifiNetworkInfo;

    /**
     * 网络连接列表
     */
    private List<WifiConfiguration> wifiConfiguration;

    /**
     * 扫描到的接入点列表
     */
    private List<ScanResult> wifiList;

    /**
     * WiFi管理
     */
    private WifiManager wifiManager;
    /**
     * Taken from ContextForever.get() directly rather than its application context; used to
     * enumerate networks, register the NetworkCallback and bind the process.
     */
    private ConnectivityManager connectivityManager;

    /**
     * WiFi锁
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * 初始化WiFi数据
     */
    private WiFiUtils()
    {
        // The WifiManager comes from the application context.
        wifiManager = (WifiManager)
                ContextForever.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)
                ContextForever.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fills dhcpInfo and wifiInfo once so they hold values even before a getter refreshes
        // them.
        updateWifiManagerInfo();
    }

    /**
     * 锁定WiFi
     */
    public void AcquireWifiLock()
    {
        // CreatWifiLock must have run first; until then wifiLock is null.
        wifiLock.acquire();
    }

    /**
     * 创建WiFi锁
     */
    public void CreatWifiLock()
    {
        // Each call builds a new lock and overwrites the field, so ReleaseWifiLock only ever acts
        // on the most recent one.
        wifiLock = wifiManager.createWifiLock("Test");
    }

    /**
     * 解锁WiFi
     */
    public void ReleaseWifiLock()
    {
        // 判断是否锁定
        if (wifiLock.isHeld()) {
            // The isHeld check matters because releasing a reference-counted WifiLock that is not
            // held throws.
            wifiLock.release();
        }
    }

    /**
     * 添加一个网络并连接 传入参数：配置好的网络
     */
    public boolean addNetwork(WifiConfiguration wcg)
    {
        // WifiManager.addNetwork reports failure as -1, which becomes false here without any
        // enable attempt.
        int wcgID = wifiManager.addNetwork(wcg);
        if (wcgID == -1) {
            return false;
        }
        // Passing true asks the system to connect to this network and disable the other saved
        // ones.
        return wifiManager.enableNetwork(wcgID, true);
    }

    /**
     * 将WiFi网络连接绑定到进程。
     */
    public boolean bindWifiNetwork()
    {
        boolean rs = false;
        // getAllNetworks and process binding need API 21; on older releases the method returns
        // false without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network nt : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(nt);
                    // Only the first network whose type is Wi-Fi is bound, and the loop stops
                    // there, so the result reflects that single attempt. Any exception ends the
                    // scan and leaves rs as it was.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        rs = bindNetwork(nt);
                        Log.d(TAG, "bindNetwork:" + nt + ", rs:" + rs);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * 关闭网络连接。
     */
    public void closeNetwork()
    {
        // The station side is switched off only when isWifiConnected sees Wi-Fi enabled with a
        // non-zero IP. The hotspot is checked separately afterwards, so both can be turned off in
        // one call.
        if (isWifiConnected()) {
            closeWifi();
        }
        if (isWifiApEnabled()) {
            closeWifiAp();
        }
    }

    /**
     * 关闭WiFi
     */
    public void closeWifi()
    {
        wifiManager.setWifiEnabled(false);
    }

    /**
     * 关闭手机中的WiFi热点。
     */
    public void closeWifiAp()
    {
        try {
            // Reads the current hotspot configuration through the hidden getter and passes it back
            // with false, so the hotspot is disabled while its settings stay as they are.
            // Reflection errors are printed and otherwise ignored.
            Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
            getWifiApConfiguration.setAccessible(true);
            WifiConfiguration wificonfiguration = (WifiConfiguration)
                    getWifiApConfiguration.invoke(wifiManager);
            Method setWifiApEnabled = wifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabled.invoke(wifiManager, wificonfiguration, false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接指定的配置好的网络。
     */
    public void connectConfiguration(int index)
    {
        // Refreshes the cached list that getConfiguration returns. index is a zero-based position
        // in that list, not a networkId, and must be non-negative; an index at or past the end
        // does nothing.
        wifiConfiguration = wifiManager.getConfiguredNetworks();
        if (wifiConfiguration == null || index >= wifiConfiguration.size()) {
            return;
        }
        wifiManager.enableNetwork(wifiConfiguration.get(index).networkId, true);
    }

    /**
     * 创建WiFi连接热点
     *
     * @param wifiConfiguration WiFi配置
     * @param state             WiFi状态
     */
    public void createWiFiAP(WifiConfiguration wifiConfiguration, boolean state)
    {
        try {
            // state true starts the hotspot with the given configuration and false stops it; every
            // reflection error is caught and printed.
            Method method = wifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, wifiConfiguration, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提供一个外部接口，传入要连接的无线网
     */
    public WifiConfiguration createWifiInfo(String SSID, String Password, int Type)
    {
        // 生成wifi配置
        WifiConfiguration config = new WifiConfiguration();
        // Clearing every bitset means only the bits set in the branch below for the chosen Type
        // remain.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // 指定对应的SSID
        WifiConfiguration tempConfig = isExists(SSID);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        // Stored verbatim; Android expects a readable SSID wrapped in double quotes, e.g.
        // "\"Home\"", and the same form must be passed for isExists to find a match.
        config.SSID = SSID;
        // 分为三种情况：没有密码
        if (Type == WIFICIPHER_NOPASS) {
            config.hiddenSSID = false;
            // An open network uses KeyMgmt.NONE and an empty key in slot 0.
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // 用wep加密
        if (Type == WIFICIPHER_WEP) {
            // WEP puts the password in key slot 0, sends with index 0 and allows shared-key
            // authentication with all four group ciphers.
            config.wepKeys[0] = Password;
            config.hiddenSSID = false;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // 用wpa加密
        if (Type == WIFICIPHER_WPA2) {
            // preSharedKey is used as given; Android expects either a quoted passphrase or a raw
            // hex key. Both the RSN and WPA protocols and both TKIP and CCMP ciphers are allowed,
            // so either kind of WPA access point matches.
            config.preSharedKey = Password;
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.ENABLED;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // WPA2_PSK
            config.allowedKeyManagement.set(4);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // wpa2
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // wpa
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }
        return config;
    }

    /**
     * 禁用指定ID的网络
     */
    public boolean disableWifi(int netID)
    {
        // Returns WifiManager's own result for the given networkId.
        return wifiManager.disableNetwork(netID);
    }

    /**
     * 断开当前网络。
     */
    public void disconnect()
    {
        wifiManager.disconnect();
    }

    /**
     * 连接指定ID的WiFi。
     */
    public boolean enableWifi(int wifiId)
    {
        // true asks the system to connect to this network and disable the other saved ones.
        return wifiManager.enableNetwork(wifiId, true);
    }

    /**
     * 获取Ap SSID。
     */
    public String getApSSID()
    {
        try {
            // getDeclaredMethod looks only at methods declared on the runtime class of
            // wifiManager. Any failure at any step, including a missing method or field, falls to
            // the empty catch and returns null.
            Method ms = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            if (ms == null) {
                return null;
            }
            Object obj = ms.invoke(wifiManager);
            if (obj == null) {
                return null;
            }
            WifiConfiguration wifiConfiguration = (WifiConfiguration) obj;
            if (wifiConfiguration.SSID != null) {
                return wifiConfiguration.SSID;
            }
            // When the configuration has no SSID, the code reads the private mWifiApProfile field
            // and then that object's own SSID field by reflection.
            Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            Object mWifiApProfile = field.get(wifiConfiguration);
            // Accessibility is restored after the read so the Field object is left as it was
            // found.
            field.setAccessible(false);
            if (mWifiApProfile == null) {
                return null;
            }

            field = mWifiApProfile.getClass().getDeclaredField("SSID");
            field.setAccessible(true);
            Object SSIDObj = field.get(mWifiApProfile);
            if (SSIDObj == null) {
                return null;
            }
            field.setAccessible(false);
            return (String)SSIDObj;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 返回当前连接的BSSID。
     */
    public String getBSSID()
    {
        // A null wifiInfo gives the literal string "NULL", not a null reference.
        updateWifiManagerInfo();
        return (wifiInfo == null) ? "NULL" : wifiInfo.getBSSID();
    }

    /**
     * 获取配置WiFi列表
     */
    public List<WifiConfiguration> getConfiguration()
    {
        // Holds only what the last connectConfiguration call fetched; it is null before the first
        // such call.
        return wifiConfiguration;
    }

    /**
     * 获取网关IP
     */
    @SuppressLint("DefaultLocale")
    public String getGateway()
    {
        updateWifiManagerInfo();
        if (null != dhcpInfo) {
            int gatewayIP = dhcpInfo.gateway;
            int ip = wifiInfo.getIpAddress();
            if (0 != gatewayIP) {
                return intToIp(gatewayIP);
            } else {
                if (0 != ip) {
                    return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                            (ip >> 16 & 0xff), 1);
                }
            }
        }
        return null;
    }

    /**
     * 返回本机IP地址。
     */
    public String getLocalIPAddress()
    {
        updateWifiManagerInfo();
        return (wifiInfo == null) ? "NULL" : intToIp(wifiInfo.getIpAddress());
    }

    /**
     * Return the MAC address.
     */
    public String getMacAddress()
    {
        updateWifiManagerInfo();
        return (wifiInfo == null) ? "NULL" : wifiInfo.getMacAddress();
    }

    /**
     * 返回连接信息的网络ID。
     */
    public int getNetworkId()
    {
        updateWifiManagerInfo();
        return (wifiInfo == null) ? 0 : wifiInfo.getNetworkId();
    }

    /**
     * 返回连接信息SSID。
     */
    public String getSSID()
    {
        updateWifiManagerInfo();
        // Strips one leading and one trailing double quote, so "\"Home\"" becomes Home; an SSID
        // without quotes is returned unchanged.
        return wifiInfo.getSSID().replaceAll("^\"|\"$", "");
    }

    public String getSafeSSID()
    {
        String ssid = getSSID();
        // An empty SSID and the placeholders "0x" and "<unknown ssid>" all map to "", so callers
        // never see a null or placeholder.
        if (!TextUtils.isEmpty(ssid)
                && !"0x".equals(ssid)
                && !"<unknown ssid>".equals(ssid)) {
            return ssid;
        }
        return "";
    }

    /**
     * 返回DHCP服务器的地址。
     */
    public String getServerIPAddress()
    {
        updateWifiManagerInfo();
        // Same "NULL" convention as the other cached getters.
        return (dhcpInfo == null) ? "NULL" : intToIp(dhcpInfo.serverAddress);
    }

    /**
     * 获取接入点的IP
     *
     * @return 返回接入点IP
     */
    @SuppressLint("DefaultLocale")
    public String getWiFiGateway()
    {
        if (null != wifiManager) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (null != dhcpInfo) {
                int serverIP = dhcpInfo.gateway;
                return String.format("%d.%d.%d.%d", serverIP & 0xff, serverIP >> 8 & 0xff,
                        serverIP >> 16 & 0xff, serverIP >> 24 & 0xff);
            }
        }
        return null;
    }

    /**
     * 获取WiFi热点是否开启
     */
    public boolean getWifiApState()
    {
        try {
            // Calls the hidden getWifiApState and treats only the values 3 and 13 as on; any
            // reflection failure gives false.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int i = (Integer) method.invoke(wifiManager);
            return 3 == i || 13 == i;
        } catch (Exception e) {
            // Do nothing
        }
        return false;
    }

    /**
     * 获取WiFi热点状态
     */
    public int getWifiApStateInt()
    {
        try {
            // Returns the raw hidden state value, or 4 when the call fails, so callers must
            // compare against the same numbers getWifiApState uses.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int i = (Integer) method.invoke(wifiManager);
            return i;
        } catch (Exception e) {
            return 4;
        }
    }

    /**
     * 获取连接WiFi IP
     *
     * @return WiFi IP，未连接时为null
     */
    @SuppressLint("DefaultLocale")
    public String getWifiIP()
    {
        if (null != wifiManager) {
            // Reads fresh connection info. A zero address returns null, which lets isWifiConnected
            // and isWifiConnecting use this method as their has-an-IP test.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                int ipAddress = wifiInfo.getIpAddress();
                return 0 != ipAddress ? String.format("%d.%d.%d.%d", ipAddress & 0xff,
                        ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff) : null;
            }
        }
        return null;
    }

    /**
     * 查看当前WiFi信息
     */
    public WifiInfo getWifiInfo()
    {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 得到WiFi列表
     */
    public List<ScanResult> getWifiList()
    {
        return wifiList;
    }

    /**
     * INT型转换为IP
     */
    public String intToIp(int i)
    {
        // Android stores the first octet in the lowest byte. Example: 0x0101A8C0 gives
        // 192.168.1.1. Masking with 0xff after each arithmetic shift keeps every octet in 0..255
        // even when the int is negative.
        return (i & 0xff) + "." + (i >> 8 & 0xff) + "." + (i >> 16 & 0xff) + "."
                + (i >> 24 & 0xff);
    }

    /**
     * 检测网络可用
     */
    public boolean isNetworkAvailable()
    {
        boolean available = false;
        if (null != connectivityManager) {
            // Looks at the default active network of any type, not only Wi-Fi.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo) {
                available = networkInfo.isAvailable();
            }
        }
        return available;
    }

    /**
     * 判断在所配置的WiFi网络列表中是否存在指定ID的网络。
     *
     * @param netId 要检测网络的ID
     * @return 存在 true/不存在 false
     */
    public boolean isNetworkIdExists(int netId)
    {
        // Non-positive ids are rejected before the saved list is fetched; otherwise the method
        // does a linear scan for a matching networkId.
        if (wifiManager == null || netId <= 0) {
            return false;
        }
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null || networks.size() <= 0) {
            return false;
        }
        for (WifiConfiguration config : networks) {
            if (config.networkId == netId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否开启了WiFi热点。
     */
    public boolean isWifiApEnabled()
    {
        try {
            // Uses the hidden isWifiApEnabled through reflection; any failure is printed and
            // reported as false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测当前是否接入WiFi网络
     *
     * @return WIFI连接状态 true/false
     */
    public boolean isWifiConnected()
    {
        // Connected means both that Wi-Fi is enabled and that a non-zero IP is assigned;
        // association alone is not enough.
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                return getWifiIP() != null;
            } else {
                Log.d(TAG, "Wi-Fi not enabled");
            }
        } else {
            Log.d(TAG, "No WifiManager");
        }
        return false;
    }

    /**
     * 检测是否正在连接网络。
     */
    public boolean isWifiConnecting()
    {
        updateWifiManagerInfo();
        // True only when the supplicant reports COMPLETED but no IP is assigned yet; every other
        // supplicant state gives false.
        SupplicantState state = wifiInfo.getSupplicantState();
        if (SupplicantState.COMPLETED == state) {
            return TextUtils.isEmpty(getWifiIP());
        }
        return false;
    }

    /**
     * 检测WiFi硬件的状态，判断是否启用
     */
    public boolean isWifiEnabled()
    {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiNetworkActive()
    {
        // True only when the system's default active network is of type Wi-Fi.
        boolean wifi = false;
        if (null != connectivityManager) {
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (null != ni && ConnectivityManager.TYPE_WIFI == ni.getType()) {
                wifi = true;
            }
        }
        return wifi;
    }

    public synchronized void lockWiFiNetwork(Runnable next)
    {
        // Removes any earlier callback and process binding first, so at most one NetworkCallback
        // is registered and the new one starts from an unbound process.
        unLockWiFiNetwork("init");
        unBindWifiNetwork("init");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            networkCallback = new NetworkCallback(next);
            // The request matches any Wi-Fi transport, so onAvailable also fires for a Wi-Fi
            // network that is already connected.
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    public static boolean isForceBindWiFiMode()
    {
        // The flag lives in the private preferences file "bind_wifi_sp" under key "bind" and
        // defaults to false.
        SharedPreferences sp = ContextForever.get()
                .getSharedPreferences("bind_wifi_sp", Context.MODE_PRIVATE);
        boolean bind = sp.getBoolean("bind", false);
        return bind;
    }

    public static void setForceBindWiFiMode(boolean bind)
    {
        SharedPreferences sp = ContextForever.get()
                .getSharedPreferences("bind_wifi_sp", Context.MODE_PRIVATE);
        // apply writes asynchronously, though later reads through the same SharedPreferences see
        // the new value at once.
        sp.edit().putBoolean("bind", bind).apply();
    }

    public synchronized void lockWiFiNetworkIfNeeded(Runnable next)
    {
        try {
            // Forced mode always goes to doLockWiFiNetwork. Normal mode goes there only when the
            // default network is not Wi-Fi. Any exception still runs next through skipLock, so the
            // caller's flow always continues.
            if (isForceBindWiFiMode()) {
                DrHelper.addConnectLog("强制绑定WiFi模式");
                doLockWiFiNetwork(next);
            } else {
                DrHelper.addConnectLog("正常连接WiFi模式");
                if (isWifiNetworkActive()) {
                    skipLock(next, "WiFi处于活动状态");
                } else {
                    doLockWiFiNetwork(next);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            skipLock(next, "异常:" + e.getMessage());
        }
    }

    private synchronized void doLockWiFiNetwork(Runnable next)
    {
        // A callback is registered only when more than one network exists. Example: Wi-Fi plus
        // cellular gives 2, so binding is attempted; a lone network gives 1, so next runs
        // directly.
        Network[] networks = connectivityManager.getAllNetworks();
        if (null != networks) {
            Log.d(TAG, "lockWiFiNetworkIfNeeded: networks count:" + networks.length);
            if (networks.length > 1) {
                DrHelper.addConnectLog("正在绑定WiFi");
                lockWiFiNetwork(next);
            } else {
                skipLock(next, "仅1个连接");
            }
        } else {
            Log.d(TAG, "lockWiFiNetworkIfNeeded: networks is NULL");
            skipLock(next, "无网络连接");
        }
    }

    private void skipLock(Runnable next, String info)
    {
        // next runs synchronously on the calling thread, while the lock in the calling method is
        // still held.
        Log.d(TAG, "skipLock: " + info);
        DrHelper.addConnectLog("跳过绑定WiFi：" + info);
        next.run();
    }

    /**
     * The one registered callback, or null when none is registered; lockWiFiNetwork replaces it
     * and unLockWiFiNetwork clears it.
     */
    private NetworkCallback networkCallback;

    public void unBindWifiNetwork(String from)
    {
        Log.d(TAG, "unBindWifiNetwork:" + from);
        DrHelper.addConnectLog("解绑WiFi:" + from);
        // Binding to null clears the process binding, so traffic follows the system default
        // network again.
        bindNetwork(null);
    }

    public void unLockWiFiNetwork(String from)
    {
        Log.d(TAG, "unLockWiFiNetwork:" + from);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (null != networkCallback) {
                    // gone() is set before unregistering so that a callback already inside
                    // onAvailable or bindWifiQuick stops and never runs next. The field is cleared
                    // even if unregistering throws.
                    networkCallback.gone();
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception e) {
                // Nothing to do
            }
            networkCallback = null;
        }
    }

    /**
     * Each registration gets its own instance, so gone and next belong to one lock request.
     */
    public class NetworkCallback extends ConnectivityManager.NetworkCallback
    {

        public Runnable next;
        public boolean first = true;
        /**
         * Set only by gone(); the retry loop and onAvailable check it to abandon work after
         * unregistration.
         */
        public boolean gone = false;

        public NetworkCallback(Runnable next)
        {
            this.next = next;
        }

        public void gone()
        {
            gone = true;
        }

        /**
         * Up to 30 attempts spaced 100 ms apart, so about 3 seconds plus bind time at most,
         * blocking the callback thread. It stops early once gone is set, returning false.
         */
        public boolean bindWifiQuick()
        {
            Log.d(TAG, "bindWifiNetworkWithDelay start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < 30; i++) {
                    if (gone) {
                        Log.d(TAG, "bindWifiNetworkWithDelay stop: Gone");
                        return false;
                    }
                    Log.d(TAG, "bindWifiNetworkWithDelay next loop:" + i);
                    if (bindWifiNetwork()) {
                        Log.d(TAG, "bindWifiNetworkWithDelay stop: Bind true");
                        return true;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "bindWifiNetworkWithDelay stop: Bind false");
            return false;
        }

        @Override
        public void onAvailable(Network network)
        {
            Log.d(TAG, "networkCallback:onAvailable:" + network + ", gone:" + gone);
            // After binding, a gone callback does nothing more. Otherwise a failed bind
            // unregisters this callback, yet next still runs, so the continuation proceeds whether
            // or not binding worked.
            boolean bind = bindWifiQuick();
            if (gone) {
                Log.d(TAG, "onAvailable, but it's GONE!");
            } else {
                DrHelper.addConnectLog("绑定WiFi:" + bind);
                if (!bind) {
                    unLockWiFiNetwork("Bind Failed!");
                }
                if (null != next) {
                    next.run();
                    // Clearing next means later onAvailable calls, such as after a reconnect, only
                    // rebind and never rerun it.
                    next = null;
                }
            }
        }

        @Override
        public void onLost(Network network)
        {
            // Losing a matching Wi-Fi network clears the process binding, but the callback stays
            // registered so a later onAvailable can bind again.
            Log.d(TAG, "initNetworkCallback:networkCallback:onLost:" + network + ", gone:" + gone);
            if (!gone) {
                unBindWifiNetwork("onLost");
            }
        }
    }

    public String getSSID(int netId)
    {
        // Returns the SSID as stored in the configuration, without the quote stripping done by
        // getSSID().
        if (wifiManager == null || netId <= 0) {
            return null;
        }
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null || networks.size() <= 0) {
            return null;
        }
        for (WifiConfiguration config : networks) {
            if (config.networkId == netId) {
                return config.SSID;
            }
        }
        return null;
    }

    /**
     * 扫描当前无线网络
     */
    public void startScan()
    {
        // Results become available only through a later setWifiList call.
        wifiManager.startScan();
    }

    /**
     * 浏览无线网络
     */
    public StringBuilder lookUpScan()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads every scan result. setWifiList must have run first.
        for (int i = 0; i < wifiList.size(); i++) {
            // Entries are numbered from 1, giving lines such as Index_1:, each followed by the
            // ScanResult's toString and a newline.
            stringBuilder.append("Index_" + Integer.valueOf(i + 1).toString() + ":");
            // 将ScanResult信息转换成一个字符串包
            // 其中把包括：BSSID、SSID、capabilities、frequency、level
            stringBuilder.append((wifiList.get(i)).toString());
            stringBuilder.append("\n");
        }
        return stringBuilder;
    }

    /**
     * 打开WiFi
     */
    public boolean openWifi()
    {
        // Returns WifiManager's result; true does not mean the radio is already on.
        return wifiManager.setWifiEnabled(true);
    }

    /**
     * 删除指定ID的连接网络。
     */
    public void removeNetwork(int netId)
    {
        if (wifiManager != null) {
            // Silently does nothing when wifiManager is null.
            wifiManager.removeNetwork(netId);
        }
    }

    /**
     * 设置WiFi列表
     */
    public void setWifiList()
    {
        // Takes a snapshot; later scans are not seen until this runs again.
        wifiList = wifiManager.getScanResults();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean bindNetwork(Network network)
    {
        // API 23 and above use bindProcessToNetwork, 21 and 22 use setProcessDefaultNetwork, and
        // older releases return false. null unbinds, and any exception also yields false.
        boolean rs = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rs = connectivityManager.bindProcessToNetwork(network);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rs = ConnectivityManager.setProcessDefaultNetwork(network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 更新WiFi信息
     */
    private void updateWifiManagerInfo()
    {
        // When a manager is null, the previous cached values are kept rather than cleared.
        if (wifiManager != null) {
            dhcpInfo = wifiManager.getDhcpInfo();
            wifiInfo = wifiManager.getConnectionInfo();
        }
        if (connectivityManager != null) {
            wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * 获取WiFi单例类
     *
     * @return WiFi单例类
     */
    public static synchronized WiFiUtils getInstance()
    {
        // Synchronized lazy creation; the first call needs ContextForever.get() to return a usable
        // Context.
        if (wifiUtils == null) {
            wifiUtils = new WiFiUtils();
        }
        return wifiUtils;
    }

    /**
     * 判断热点是否存在
     */
    private WifiConfiguration isExists(String SSID)
    {
        // 描述已配置的网络
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        // Matches by exact SSID string equality against the saved configurations and returns the
        // first hit, or null when nothing matches or the list is unavailable.
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals(SSID)) {
                return existingConfig;
            }
        }
        return null;
    }
}
