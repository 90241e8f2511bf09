package com.ixderio.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Joins scanned Wi-Fi networks for HomeActivity.
 */
public class Wifi {

    private static final String WEP = "WEP";
    private static final String PSK = "PSK";
    private static final String EAP = "EAP";
    private static final String OPEN = "Open";

    /**
     * The SSID of the connected network without the quotes WifiInfo puts around it.
     */
    public static String getCurrentSSID(Context context, WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? null : trimQuotes(info.getSSID());
    }

    /**
     * The network's security as its capabilities announce it: WEP, PSK, EAP, else open.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        for (String security : new String[]{WEP, PSK, EAP}) {
            if (capabilities.contains(security)) {
                return security;
            }
        }
        return OPEN;
    }

    public static boolean isOpenNetwork(String security) {
        return OPEN.equals(security);
    }

    /**
     * The saved configuration of that network with that security, or null.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        for (WifiConfiguration config : configurations) {
            if (config.SSID != null && trimQuotes(config.SSID).equals(scanResult.SSID)
                    && security.equals(getSecurity(config))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Adds a configuration for that network and its security with the password, then enables it
     * and connects. Before an open network is added, the oldest saved open networks are removed
     * so that at most numOpenNetworksKept of them stay saved.
     */
    public static boolean connectToNewNetwork(WifiManager wifiManager, ScanResult scanResult, String password, int numOpenNetworksKept) {
        String security = getScanResultSecurity(scanResult);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + scanResult.SSID + "\"";
        if (isOpenNetwork(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            removeOldestOpenNetworks(wifiManager, numOpenNetworksKept - 1);
        } else if (WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        }
        config.networkId = wifiManager.addNetwork(config);
        if (config.networkId == -1) {
            return false;
        }
        return connectToConfiguredNetwork(wifiManager, config, false);
    }

    /**
     * Enables a saved network, turning the others off, and connects to it; reassociate asks the
     * radio to associate again even when it is already on that network.
     */
    public static boolean connectToConfiguredNetwork(WifiManager wifiManager, WifiConfiguration config, boolean reassociate) {
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? wifiManager.reassociate() : wifiManager.reconnect();
    }

    private static void removeOldestOpenNetworks(WifiManager wifiManager, int numToKeep) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        List<WifiConfiguration> openNetworks = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration config : configurations) {
            if (isOpenNetwork(getSecurity(config))) {
                openNetworks.add(config);
            }
        }
        // Network ids grow as networks are added, so the lowest ids are the oldest.
        Collections.sort(openNetworks, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration a, WifiConfiguration b) {
                return Integer.compare(a.networkId, b.networkId);
            }
        });
        for (int i = 0; i < openNetworks.size() - Math.max(numToKeep, 0); i++) {
            wifiManager.removeNetwork(openNetworks.get(i).networkId);
        }
    }

    private static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        return config.wepKeys[0] != null ? WEP : OPEN;
    }

    private static String trimQuotes(String ssid) {
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
