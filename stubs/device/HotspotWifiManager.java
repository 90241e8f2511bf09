package device;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

/**
 * Stand-in for the phone's Wi-Fi radio: a WifiManager with the hotspot calls that AppContext
 * reaches by reflection (isWifiApEnabled, setWifiApEnabled, getWifiApConfiguration,
 * getWifiApState), which SDK 35 no longer offers whole. Every other call stays Robolectric's.
 * A phone has one radio, so the hotspot state is shared by all instances; a new instance starts a
 * radio with the hotspot off and its factory configuration.
 */
public class HotspotWifiManager extends WifiManager {
    private static boolean apEnabled;
    private static WifiConfiguration apConfiguration;

    public HotspotWifiManager(Context context, IWifiManager service) {
        super(context, service, Looper.getMainLooper());
        apEnabled = false;
        apConfiguration = new WifiConfiguration();
        apConfiguration.SSID = "AndroidAP";
    }

    @Override
    public boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Override
    public int getWifiApState() {
        return apEnabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return apConfiguration;
    }

    /**
     * Turns the hotspot on with that configuration, or off; a null configuration keeps the last
     * one.
     */
    public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
        if (configuration != null) {
            apConfiguration = configuration;
        }
        apEnabled = enabled;
        return true;
    }
}
