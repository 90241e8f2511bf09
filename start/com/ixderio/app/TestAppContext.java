package com.ixderio.app;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.IWifiManager;

import org.robolectric.util.ReflectionHelpers;

import device.HotspotWifiManager;

/**
 * The host's part, not the app's: Robolectric runs the app under this AppContext ("Test" and the
 * manifest's application class), which puts the phone's Wi-Fi radio stand-in in place as the
 * system's Wi-Fi service before AppContext.onCreate reads it.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        shadowOf(this).setSystemService(WIFI_SERVICE,
                new HotspotWifiManager(this, ReflectionHelpers.createNullProxy(IWifiManager.class)));
        super.onCreate();
    }
}
