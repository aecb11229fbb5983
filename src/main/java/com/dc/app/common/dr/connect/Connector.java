/*
 * Wraps WifiManager calls to join, disable, remove or disconnect networks described by scan
 * results. A scan result is matched to a saved configuration by quoted SSID, by BSSID (a null or
 * "any" BSSID matches anything) and by security type. The scan side reads the security type from
 * its capabilities text; the saved side reads it from the key-management flags. A new network is
 * filled in by updateSecurity, added, then looked up again before connecting. On API 23+
 * connecting only enables the network; older versions first raise its priority above all others,
 * compacting priorities when they pass the ceiling.
 */
package com.dc.app.common.dr.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 提供wifi连接方法
 */
public class Connector {

    /**
     * Security codes returned by both getSecurity overloads and consumed by updateSecurity and the
     * lookups that compare them.
     */
    public final static int SECURITY_NONE = 0;
    public final static int SECURITY_WEP = 1;
    public final static int SECURITY_PSK = 2;
    public final static int SECURITY_EAP = 3;
    /**
     * A saved BSSID equal to this value matches any requested BSSID.
     */
    private static final String ANY_BSSID = "any";
    /**
     * Once the next priority would exceed this, all saved priorities are renumbered from 0.
     */
    private static final int MAX_PRIORITY = 99999;
    private static final String TAG = "Connector";


    /**
     * updateNetwork returns -1 when the framework refuses the change, which is read here as no
     * permission to modify the entry.
     */
    private static boolean checkPermissionByUpdate(WifiManager wifiManager, WifiConfiguration wc) {
        if (wifiManager.updateNetwork(wc) == -1) {
            Log.d(TAG, "checkPermissionByUpdate: false");
            return false;
        }
        Log.d(TAG, "checkPermissionByUpdate: true");
        return true;
    }

    /**
     * Answers true at once when the configuration's string form contains the given cname text;
     * otherwise it probes by attempting an update.
     */
    private static boolean checkPermissionNew(WifiManager wifiManager, WifiConfiguration wc) {
        if (wc.toString().contains("cname=com.dc.heijian.m.main")) {
            Log.d(TAG, "checkPermissionNew: true");
            return true;
        }
        Log.d(TAG, "checkPermissionNew: false");
        return checkPermissionByUpdate(wifiManager, wc);
    }

    private static boolean enableConfiguredNetwork(WifiManager wifiMgr,
                                                   WifiConfiguration wifiConfiguration, boolean disconnect) {
        // On API 23+ the existing configuration is only enabled, disabling the other networks.
        return wifiMgr.enableNetwork(wifiConfiguration.networkId, true);
    }

    /**
     * Checks whether the matching configured network may be modified by this app.
     */
    public static boolean checkPermission(WifiManager wifiManager, String ssid, String bssid) {

        // Saved SSIDs are compared after stripping their quotes. The first entry whose SSID and
        // BSSID match decides the answer; a null list or no match gives false.
        List<WifiConfiguration> mWifiConfigList = wifiManager.getConfiguredNetworks();
        if (mWifiConfigList == null) {
            return false;
        }
        for (WifiConfiguration wifiConfiguration : mWifiConfigList) {
            if (wifiConfiguration.SSID != null) {
                if (ssid.equals(removeQuotedString(wifiConfiguration.SSID))) {
                    if (wifiConfiguration.BSSID == null || ANY_BSSID.equals(wifiConfiguration.BSSID) || bssid == null || bssid.equals(wifiConfiguration.BSSID)) {
                        return checkPermissionNew(wifiManager, wifiConfiguration);
                    }
                }
            }
        }
        return false;

    }

    /**
     * Connect to a new network.
     *
     * @return true for success, false for failure
     */
    public static boolean connectNew(WifiManager wifiManager, ScanResult result, String password) {

        // The saved entry must be fetched again after addNetwork, because the lookup by SSID,
        // BSSID and security returns the stored configuration with its networkId. A thrown
        // exception or an id of -1 from addNetwork both give false.
        int security = getSecurity(result);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(result.SSID);
        config.BSSID = result.BSSID;

        updateSecurity(config, password, security);
        int networkId = -1;
        try {
            networkId = wifiManager.addNetwork(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkId == -1) {
            return false;
        }
        config = getWifiConfiguration(wifiManager, config, security);
        return config != null
                && connectToConfiguredNetwork(wifiManager, config, true, security);
    }

    public static boolean connectToConfiguredNetwork(WifiManager wifiMgr,
                                                     WifiConfiguration wifiConfiguration, boolean reassociate, int security) {

        // API 23+ skips the priority steps entirely and relies on enableNetwork with disableOthers
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return enableConfiguredNetwork(wifiMgr, wifiConfiguration, reassociate);
        }

        // The new priority is one above the highest saved one, e.g. a maximum of 12 gives 13. Past
        // the ceiling, reassignPriorities renumbers every entry and returns the count as the new
        // top. The configuration is re-fetched because the stored entries were rewritten.
        int oldpriority = wifiConfiguration.priority;
        // Make it the highest priority.
        int newPriority = getMaxPriority(wifiMgr) + 1;
        if (newPriority > MAX_PRIORITY) {
            newPriority = reassignPriorities(wifiMgr);
            wifiConfiguration = getWifiConfiguration(wifiMgr,
                    wifiConfiguration, security);
            if (wifiConfiguration == null) {
                return false;
            }
        }
        wifiConfiguration.priority = newPriority;

        // updateNetwork returns the network id, which is then enabled without disabling others. If
        // that fails, only the local object's priority is put back.
        int newPri = wifiMgr.updateNetwork(wifiConfiguration);
        if (newPri == -1) {
            return false;
        }

        if (!wifiMgr.enableNetwork(newPri, false)) {
            wifiConfiguration.priority = oldpriority;
            return false;
        }

        // Re-fetched so that enabling with disableOthers uses the stored entry's networkId. The
        // final step reassociates or reconnects depending on the flag.
        wifiConfiguration = getWifiConfiguration(wifiMgr, wifiConfiguration,
                security);
        if (wifiConfiguration == null) {
            return false;
        }

        if (!wifiMgr.enableNetwork(wifiConfiguration.networkId, true)) {
            return false;
        }

        return reassociate ? wifiMgr.reassociate() : wifiMgr.reconnect();
    }

    public static boolean connectWifi(WifiManager wifiManager,
                                      ScanResult scanResult, String password) {
        // A saved configuration matching the scan result is reused; otherwise a new one is
        // created. The password is only used in the new-network path.
        WifiConfiguration config = getWifiConfiguration(wifiManager,
                scanResult);
        int security = getSecurity(scanResult);
        if (config != null) {
            return connectToConfiguredNetwork(wifiManager, config, true,
                    security);
        } else {
            return connectNew(wifiManager, scanResult, password);
        }
    }

    /**
     * Null or empty input gives "". A string already wrapped in quotes is returned as is;
     * otherwise it is wrapped, e.g. abc becomes "abc". Because lastPos must exceed 0, a lone quote
     * character is still wrapped.
     */
    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        final int lastPos = string.length() - 1;
        if (lastPos > 0
                && (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }

        return "\"" + string + "\"";
    }

    /**
     * Starts at 0, so negative priorities never lower the result; a null or empty list gives 0.
     */
    private static int getMaxPriority(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return 0;
        }
        int pri = 0;
        for (final WifiConfiguration config : configurations) {
            if (config.priority > pri) {
                pri = config.priority;
            }
        }
        return pri;
    }

    public static boolean disConnectWifi(WifiManager wifiManager,
                                         ScanResult scanResult) {
        // Drops the current connection; the scan result is not consulted.
        return wifiManager.disconnect();
    }

    public static boolean disableWifi(WifiManager wifiManager,
                                      ScanResult scanResult) {
        WifiConfiguration config = getWifiConfiguration(wifiManager, scanResult);
        if (config != null)
            return wifiManager.disableNetwork(config.networkId);
        else
            return false;
    }

    /**
     * Sorts ascending and renumbers by index, keeping relative order. E.g. priorities 5, 100000
     * and 3 become 1, 2 and 0, and 3 is returned. A null list gives 0.
     */
    private static int reassignPriorities(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return 0;
        }
        sortByPriority(configurations);
        final int size = configurations.size();
        for (int i = 0; i < size; i++) {
            final WifiConfiguration config = configurations.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        return size;
    }

    private static void sortByPriority(final List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration object1,
                               WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    /**
     * Capabilities are checked case-insensitively in the order WEP, PSK, EAP, and the first hit
     * wins. E.g. "[WPA2-PSK-CCMP][ESS]" gives PSK; no hit gives NONE.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.toUpperCase().contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.toUpperCase().contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.toUpperCase().contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public static WifiConfiguration getWifiConfiguration(
            WifiManager wifiManager, WifiConfiguration config, int security) {
        // SSIDs are compared exactly as stored, so the caller's SSID must already be quoted; an
        // empty SSID gives null. A failure while listing, including iterating a null list, is
        // caught and also gives null.
        String ssid = config.SSID;
        if (ssid.length() == 0) {
            return null;
        }
        String bssid = config.BSSID;
        try {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wificonf : configs) {
                if (wificonf.SSID != null && ssid.equals(wificonf.SSID)) {
                    if (wificonf.BSSID == null || ANY_BSSID.equals(wificonf.BSSID) || bssid == null || bssid.equals(wificonf.BSSID)) {
                        if (security == getSecurity(wificonf)) {
                            return wificonf;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the quoted scan SSID is compared with the saved SSID; BSSID and security are ignored.
     */
    public static boolean isSameWifi(WifiConfiguration wc, ScanResult scanResult) {
        if (wc == null || scanResult == null)
            return false;
        return convertToQuotedString(scanResult.SSID).equals(wc.SSID);

    }


    /**
     * Inverse of convertToQuotedString: "abc" becomes abc, and an unwrapped string is returned
     * unchanged.
     */
    public static String removeQuotedString(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        final int lastPos = string.length() - 1;
        if (lastPos > 0
                && (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string.substring(0, lastPos).substring(1);
        }

        return string;
    }

    public static boolean removeWifi(WifiManager wifiManager,
                                     ScanResult scanResult) {
        // Removes the saved entry matched by SSID, BSSID and security; false when none matches.
        WifiConfiguration config = getWifiConfiguration(wifiManager, scanResult);
        if (config != null) {
            return wifiManager.removeNetwork(config.networkId);
        } else
            return false;
    }

    public static void updateSecurity(WifiConfiguration config,
                                      String password, int security) {
        // All five allowed-sets are cleared first, so flags from an earlier security type cannot
        // mix with the new one.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // A null password counts as length 0, which leaves the key fields unset.
        int keyLength = password == null ? 0 : password.length();
        // SECURITY_EAP and unknown codes have no case, so for them every allowed-set stays empty
        // after the clearing above.
        switch (security) {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (keyLength != 0) {
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((keyLength == 10 || keyLength == 26 || keyLength == 58)
                            && password.matches("[0-9A-Fa-f]*")) {
                        // Hex keys of those lengths are stored raw; any other key is quoted as
                        // ASCII text, e.g. abcde becomes "abcde".
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;

            case SECURITY_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (keyLength != 0) {
                    // 64 hex digits are taken as a raw PSK; anything else is quoted as a
                    // passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;
        }

    }

    /**
     * Reads the security code back from the saved flags, checking PSK first, then EAP or 802.1X,
     * then WEP when key slot 0 is set. This lets saved entries be compared against the code
     * derived from a scan result.
     */
    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement
                .get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return SECURITY_PSK;
        if (config.allowedKeyManagement
                .get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement
                .get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return SECURITY_EAP;
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }


    public static WifiConfiguration getWifiConfiguration(
            WifiManager wifiManager, ScanResult hotspot) {
        // A null scan BSSID gives null, unlike the configuration overload, which lets a null BSSID
        // match any entry. A list that cannot be read also gives null.
        String ssid = convertToQuotedString(hotspot.SSID);
        if (ssid.length() == 0) {
            return null;
        }
        String bssid = hotspot.BSSID;
        if (bssid == null)
            return null;
        int security = getSecurity(hotspot);
        List<WifiConfiguration> configs = null;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // configs may be null when the list could not be read
        if (configs == null)
            return null;
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && ssid.equals(config.SSID)) {
                if (config.BSSID == null || ANY_BSSID.equals(config.BSSID)
                        || bssid.equals(config.BSSID))
                    if (security == getSecurity(config)) {
                        return config;
                    }
            }
        }
        return null;
    }

}
