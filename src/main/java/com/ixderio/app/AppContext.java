package com.ixderio.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ixderio.activity.HomeActivity;
import com.ixderio.utils.ConfigurationException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppContext extends Application {

    public static final String TAG = "Waffer";
    private static final String WAFFER_SETTINGS = "WAFFER_SETTINGS";
    /**
     * All SSID checks compare against this value, which setSSID can replace at run time.
     */
    private static String MY_SSID = "pelsanor";
    /**
     * Null makes the default hotspot and the default connection open networks.
     */
    private static final String MY_PASSWORD = null;
    private static AppContext instance = null;
    private static String phoneID;
    public static int count = 0;
    public HashMap<String, Activity> activityList;
    private HashMap<String, File> fileList;
    private HomeActivity homeActivity;
    /**
     * Used to bring back the current Wi-Fi network configuration, when the service
     * needs to disconnect from Wafer hotspot
     */
    private WifiInfo mCurrentWifiInfo;

    /**
     * Represents WIFI manager from Android OS
     */
    private WifiManager mWifiManager;
    private boolean isConnectedToWaffer;
    private boolean isConfiguredWaffer;
    private boolean isWaiting;

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    private SharedPreferences settings;


    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Lets the Wi-Fi interface receive multicast packets, which it otherwise filters. The lock
        // is reference counted and held from process start, so each acquire needs a matching
        // release.
        WifiManager.MulticastLock wmcLock = mWifiManager.createMulticastLock("multicastLock");
        wmcLock.setReferenceCounted(true);
        wmcLock.acquire();
    }

    /**
     * Implemented singleton pattern
     *
     * @return singleton object
     */
    public synchronized static AppContext getInstance() {
        // onCreate sets instance to the Application the system creates. An object made here has
        // not run onCreate, so its mWifiManager stays null.
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public synchronized static void setSSID(String mSSID) {
        // Changes the name used by every hotspot comparison, creation and connection in this
        // class.
        MY_SSID = mSSID;
    }

    public synchronized static void setPhoneID(String pID) {
        phoneID = pID;
    }

    public synchronized static String getPhoneID() {
        return phoneID;
    }

    public HashMap<String, Activity> getActivityList() {
        // Lazily created and not synchronised, so the first calls should come from one thread.
        if (activityList == null) {
            activityList = new HashMap<String, Activity>();
        }
        return activityList;
    }

    public HashMap<String, File> getFileList() {
        if (this.fileList == null) {
            this.fileList = new HashMap<String, File>();
        }
        return this.fileList;
    }

    public static boolean isConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = null;
        if (cm != null) {
            // Only the Wi-Fi network type is checked. A missing service or missing Wi-Fi info
            // counts as not connected.
            nwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return (nwInfo == null ? false : nwInfo.isConnected());
    }


    /**
     * Returns an object representation of Android Wi-Fi manager service
     *
     * @return a {@link WifiManager} object
     */
    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    // Waffer Extended Properties...........

    /**
     * Return device name set in settings
     *
     * @return Device Name
     */
    public String getDeviceName() {
        // Falls back to Build.MODEL until a name has been stored.
        settings = getSharedPreferences(WAFFER_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString("deviceName", Build.MODEL);
    }

    /**
     * Set device name to settings
     *
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        settings = getSharedPreferences(WAFFER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceName", deviceName);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Returns the directory path where received files should be saved
     *
     * @return the absolute file system path to directory
     */
    public String getReceiveDir() {
        // Only builds the path string. The directory is not created here.
        return Environment.getExternalStorageDirectory() + "/Pelsanor";
    }


    /**
     * Check if currently connected network is Waffer's
     *
     * @return a boolean flag
     */
    private boolean isWafferNetwork(WifiInfo info) {

        // getSSID() may report the name wrapped in double quotes, so both the bare and the quoted
        // form are accepted.
        final String surroundedSsid = "\"" + MY_SSID + "\"";
        return info != null && info.getSSID() != null &&
                (MY_SSID.equals(info.getSSID()) || surroundedSsid.equals(info.getSSID()));
    }

    /**
     * Return when the condition is satisfied, or the time elapsed
     * (which ever happens first)
     *
     * @param waitCondition Callback interface; Waits until isSatisfied()
     *                      returns true
     * @param Timeout       time to wait in milliseconds (ms)
     * @return a boolean indicating the call returned for the condition
     * or because the time elapsed
     */
    private boolean waitFor(Satisfiable waitCondition, int Timeout) throws ConfigurationException {
        // Wait for connection
        if (Timeout < 0) {
            throw new IllegalArgumentException("Waiting time should be a positive number in ms");
        }
        final int TIME_CHUNK = 250; // Wait for this much time in ms and check again
        // Counts whole 250 ms checks. 25000 ms gives 100 checks (about 25 s), 3000 ms gives 12. A
        // timeout under 250 ms becomes 0, so the condition is checked once without waiting.
        Timeout /= TIME_CHUNK;
        while (!waitCondition.isSatisfied() && Timeout > 0) {
            --Timeout;
            try {
                Thread.sleep(TIME_CHUNK);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The condition decides, also when it became true during the last wait. An interrupt is
        // only printed, so the loop keeps waiting.
        return waitCondition.isSatisfied();
    }

    /**
     * Retrieve - Switch off the Hotspot / Don't Create Hotspot and Enable Wifi
     */
    public boolean retrieveNetwork() throws ConfigurationException {
        // Don't allow Hotspot. If it exists, teardown it..
        destroyHotspotIfActive();
        // Check if Wi-Fi is enabled
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            if (!waitFor(Condition.WIFI_ENABLE, 25000)) {
                throw new ConfigurationException("Can't turn on Wi-Fi");
            }
            try {
                // A fixed 3 s pause after Wi-Fi reports enabled, before connection info is read.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

            /*
             * If Waffer network in still configured in Wi-Fi, remove it
             */
        WifiInfo wInfo = mWifiManager.getConnectionInfo();
        // Check if connected to a Waffer network
        if (isWafferNetwork(wInfo)) {
            // Disables the Waffer network but leaves it in the saved list.
            mWifiManager.disableNetwork(wInfo.getNetworkId());
            setConnectedToWafferTetheringHotspot(false);
        }
        // mCurrentWifiInfo is only set by saveCurrentNetworkConfiguration. If that was never
        // called, no earlier network is re-enabled.
        if (mCurrentWifiInfo != null) {
            // Re-enable the old network connection
            mWifiManager.enableNetwork(mCurrentWifiInfo.getNetworkId(), true);
        }
        mWifiManager.saveConfiguration();
        // Returns true on every normal path. Failure to enable Wi-Fi is reported only by the
        // exception.
        return true;
    }

    /**
     * Switch off the hotspot if active
     */
    private void destroyHotspotIfActive() {
        Method isWifiApEnabledMethod;
        try {
            // isWifiApEnabled, setWifiApEnabled and getWifiApConfiguration are not public
            // WifiManager API and are reached by reflection. A missing method ends up in the
            // NoSuchMethodException branch.
            isWifiApEnabledMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            boolean enabled = ((Boolean) isWifiApEnabledMethod.invoke(mWifiManager)).booleanValue();
            if (enabled) {
                Method setWifiApEnabledMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // The configuration may be null when turning the hotspot off. There is no wait
                // here, so the hotspot may still be shutting down on return.
                setWifiApEnabledMethod.invoke(mWifiManager, null, false);
                isConfiguredWaffer = false;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public boolean startScan() {
        boolean isSuccess = true;
        destroyHotspotIfActive();
        if (!mWifiManager.isWifiEnabled()) {
            // setWifiEnabled does not wait for the radio. The scan request may be refused while
            // Wi-Fi is still starting, which gives false.
            isSuccess = mWifiManager.setWifiEnabled(true);
        }
        if (isSuccess) {
            isSuccess = mWifiManager.startScan();
        }
        return isSuccess;
    }

    /**
     * Is current device Server?
     *
     * @return a boolean flag
     */
    public boolean amIServer() {
        try {
            final Method isWifiApEnabledMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            //method is supposed to return a boolean value
            final boolean result = (boolean) isWifiApEnabledMethod.invoke(mWifiManager);
            if (result) {
                Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                final WifiConfiguration netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
                // The hotspot configuration holds the SSID unquoted, so it must equal MY_SSID
                // exactly.
                if (netConfig.SSID.equals(MY_SSID)) {
                    return true;
                }
            }
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Check whether the device is connected to the Waffer hotspot,
     * enabling Wi-Fi first if needed
     *
     * @return a boolean flag
     * @throws ConfigurationException if Wi-Fi can't be enabled
     */
    public boolean amIConnectedToWafferHotspot() throws ConfigurationException {
        // Enable Wi-Fi if disabled
        WifiInfo wInfo;
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            if (!waitFor(Condition.WIFI_ENABLE, 25000)) {
                throw new ConfigurationException("Can't enable Wi-Fi");
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        wInfo = mWifiManager.getConnectionInfo();
        // Sets isConfiguredWaffer only on a match. A mismatch returns false without clearing it.
        if (isWafferNetwork(wInfo)) {
            isConfiguredWaffer = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Check whether Waffer network near the current location
     *
     * @return a boolean flag
     * @throws ConfigurationException
     */
    public boolean isWafferNetworkNearby() throws ConfigurationException {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            if (!waitFor(Condition.WIFI_ENABLE, 25000)) {
                throw new ConfigurationException("Can't enable Wi-Fi");
            }
        }
        // startScan() only requests a scan, so its results are read once the scan reports them
        // (for up to 5 s; after that, whatever results are held). A refused scan reports nothing,
        // so then the results already held are read at once.
        final AtomicBoolean scanned = new AtomicBoolean(false);
        BroadcastReceiver scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanned.set(true);
            }
        };
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (mWifiManager.startScan()) {
            waitFor(new Satisfiable() {
                @Override
                public boolean isSatisfied() {
                    return scanned.get();
                }
            }, 5000);
        }
        unregisterReceiver(scanReceiver);
        final List<ScanResult> scanResult = mWifiManager.getScanResults();
        // No results at all is reported as an error, not as false.
        if (scanResult == null || scanResult.isEmpty()) {
            throw new ConfigurationException("Can't find Wi-Fi networks");
        }
        boolean wafferDeviceFound = false;
        for (final ScanResult res : scanResult) {
            // Scan results carry the SSID unquoted, so it is compared directly with MY_SSID.
            if (res.SSID.equals(MY_SSID)) {
                wafferDeviceFound = true;
                break;
            }
        }
        // Return the result
        return wafferDeviceFound;
    }

    public boolean configureNetwork(boolean bCreate)
            throws ConfigurationException {


        // A running hotspot under another SSID is stopped first. Any failure here, including the
        // ConfigurationException from waitFor, is only printed and the checks below still run.
        try {
            final Method isWifiApEnabledMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            //method is supposed to return a boolean value
            final boolean result = (boolean) isWifiApEnabledMethod.invoke(mWifiManager);
            if (result) {
                Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                final WifiConfiguration netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
                if (netConfig.SSID.equals(MY_SSID)) {
                    return true;
                } else {
                    Method setWifiApEnabledMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    setWifiApEnabledMethod.invoke(mWifiManager, null, false);
                    if (!waitFor(Condition.AP_DISABLE, 3000)) {
                        throw new ConfigurationException("Can't stop active hotspot");
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Somebody else's created -> MAY within range
        // if connected to this :
        //     then Ok
        // else if nearby :
        //          Establish connection to it.
        // else :
        //        Create our own
        try {
            // Order matters: already joined, then join a nearby hotspot, then create one only when
            // bCreate is set. A ConfigurationException from these checks falls through to
            // creation.
            if (amIConnectedToWafferHotspot()) {
                isConfiguredWaffer = true;
                return true;
            }
            if (isWafferNetworkNearby()) {
                return connectToWafferHotspot();
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        if (bCreate) {
            return createWafferHotspot();
        }
        return false;

    }

    /**
     * Create a hotspot (wifi tethering) using the default password and SSID
     *
     * @return a boolean flag
     * @throws ConfigurationException
     */

    public boolean createWafferHotspot()
            throws ConfigurationException {
        Log.e(TAG, "configureNetwork() : Create waffer hotspot");
        return createWafferHotspot(MY_SSID, MY_PASSWORD);
    }

    /**
     * Create an open hotspot with specified SSID and no password...
     *
     * @param SSID
     * @return a boolean flag
     * @throws ConfigurationException
     */
    public boolean createOpenWafferHotspot(String SSID)
            throws ConfigurationException {
        Log.e(TAG, "configureNetwork() : Create waffer hotspot");
        return createWafferHotspot(SSID, null);
    }

    /**
     * Create hotspot - Private Method
     *
     * @param SSID
     * @param password
     * @return
     * @throws ConfigurationException
     */
    private boolean createWafferHotspot(String SSID, String password)
            throws ConfigurationException {

        if (SSID == null) {
            throw new IllegalArgumentException("Required parameters can not be NULL #");
        }

        // Disable Wi-Fi if enabled
        if (mWifiManager.isWifiEnabled()) {
            // Wi-Fi is turned off before the hotspot is started, and it is not turned back on
            // here.
            mWifiManager.setWifiEnabled(false);
        }
        // Obtain old hotspot configuration
        WifiConfiguration netConfig = new WifiConfiguration();
        try {
            final Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            // Starts from the device's existing hotspot configuration so its other fields are
            // kept. If reflection fails, the blank configuration created above is used.
            netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
        netConfig.SSID = SSID;
        netConfig.preSharedKey = password;

        // A null or empty password gives an open hotspot. MY_PASSWORD is null, so the default
        // hotspot is open.
        if (password == null || password.isEmpty()) {
            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, false);
        } else {
            //WPA PSK
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        }
        // Enable Hotspot
        Method isWifiApEnabledMethod;
        try {
            isWifiApEnabledMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            Method setWifiApEnabledMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            boolean enabled = ((Boolean) isWifiApEnabledMethod.invoke(mWifiManager)).booleanValue();
            if (enabled) {
                WifiConfiguration myConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
                // A hotspot already running under the requested name is kept; any other is
                // stopped first.
                if (myConfig.SSID.equals(SSID)) {
                    Log.e("SERVER", "\nSSID:" + myConfig.SSID + "\n");
                    return true;
                } else {
                    setWifiApEnabledMethod.invoke(mWifiManager, null, false);
                    if (!waitFor(Condition.AP_DISABLE, 3000)) {
                        throw new ConfigurationException("Can't disable active hotspot");
                    }
                }
            }
            // Starts the hotspot with the prepared configuration. Success is judged only by the AP
            // reporting enabled within 3 s.
            setWifiApEnabledMethod.invoke(mWifiManager, netConfig, true);
            if (!waitFor(Condition.AP_ENABLE, 3000)) {
                throw new ConfigurationException("Can't create Wafer hotspot");
            }
            Method getWifiApStateMethod = mWifiManager.getClass()
                    .getMethod("getWifiApState");
            getWifiApStateMethod.invoke(mWifiManager);
            netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
            Log.e("SERVER", "\nSSID:" + netConfig.SSID + "\n");
            return true;
        } catch (IllegalAccessException e) {
            Log.e(getClass().toString(), "", e);
            // Every reflection failure is wrapped, so callers only see ConfigurationException.
            throw new ConfigurationException(e);
        } catch (IllegalArgumentException e) {
            Log.e(getClass().toString(), "", e);
            throw new ConfigurationException(e);
        } catch (InvocationTargetException e) {
            Log.e(getClass().toString(), "", e);
            throw new ConfigurationException(e);
        } catch (NoSuchMethodException e) {
            Log.e(getClass().toString(), "", e);
            throw new ConfigurationException(e);
        }
    }

    /**
     * Connect to existing Waffer hotspot with default SSID and password
     *
     * @return a boolean flag
     */
    public boolean connectToWafferHotspot() {
        Log.e(TAG, "configureNetwork() : Connect to waffer hotspot");
        return connectToWafferHotspot(MY_SSID, MY_PASSWORD);
    }

    /**
     * Connect to existing open hotspot with specified SSID
     *
     * @param SSID
     * @return a boolean flag
     */
    public boolean connectToWafferHotspot(String SSID) {
        Log.e(TAG, "configureNetwork() : Connect to waffer hotspot");
        return connectToWafferHotspot(SSID, null);
    }

    /**
     * Connect to specified hotspot
     *
     * @param SSID
     * @param password
     * @return a boolean flag
     */
    private boolean connectToWafferHotspot(String SSID, String password)
            throws IllegalArgumentException {
        boolean status = true;
        try {
            if ((SSID == null)) {
                throw new IllegalArgumentException("Required parameters can not be NULL #");
            }
            WifiConfiguration netConfig = new WifiConfiguration();
            // The SSID is wrapped in double quotes at every level, as WifiConfiguration reads a bare
            // SSID as hex digits.
            netConfig.SSID = "\"" + SSID + "\"";
            if (password == null || password.isEmpty()) {
                netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                netConfig.allowedAuthAlgorithms.clear();
                netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                netConfig.status = WifiConfiguration.Status.ENABLED;
            } else {
                // A quoted preSharedKey is read by WifiConfiguration as an ASCII passphrase rather
                // than a hex key.
                netConfig.preSharedKey = "\"" + password + "\"";
                netConfig.status = WifiConfiguration.Status.ENABLED;
                netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            }
            // Enable Wi-Fi if disabled
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
                if (!waitFor(Condition.WIFI_ENABLE, 25000)) {
                    throw new ConfigurationException("Can't turn on Wi-Fi");
                }
            }
            // addNetwork returns -1 on failure, which ends the attempt as failed.
            int newNetworkId = mWifiManager.addNetwork(netConfig);
            if (newNetworkId == -1) {
                throw new ConfigurationException("Can't add network " + SSID);
            }
            // Enable the new network and disable all other Wi-Fi connections
            mWifiManager.enableNetwork(newNetworkId, true);
            mWifiManager.saveConfiguration();
            // Records the request, not a confirmed association. Any exception above clears status
            // instead.
            setConnectedToWafferTetheringHotspot(true);
        } catch (final Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Set connectedToWafferTetheringHotspot
     */
    private void setConnectedToWafferTetheringHotspot(boolean connectedToWafferTetheringHotspot) {
        // Only a flag. It does not query the actual Wi-Fi state.
        isConnectedToWaffer = connectedToWafferTetheringHotspot;
    }

    /**
     * Get connectedToWafferTetheringHotspot
     *
     * @return boolean
     */
    public boolean isConnectedToWafferTetheringHotspot() {
        return isConnectedToWaffer;
    }

    /**
     * Save currently connect Wi-Fi network info
     */
    public void saveCurrentNetworkConfiguration() {
        /*
         * Save existing network connection information
         */
        mCurrentWifiInfo = mWifiManager.getConnectionInfo();
    }

    /**
     * Turn off the Waffer hotspot if it is active
     */
    public void destroyWafferHotspotIfExists() {
        try {
            Method isWifiApEnabledMethod = mWifiManager.getClass()
                    .getMethod("isWifiApEnabled");
            Method setWifiApEnabledMethod = mWifiManager.getClass()
                    .getMethod("setWifiApEnabled", WifiConfiguration.class,
                            boolean.class);
            boolean enabled = ((Boolean) isWifiApEnabledMethod.invoke(mWifiManager))
                    .booleanValue();
            if (enabled) {
                Method getWifiApConfigurationMethod = mWifiManager.getClass()
                        .getMethod("getWifiApConfiguration");
                WifiConfiguration myConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(
                        mWifiManager);
                // Only a hotspot named MY_SSID is stopped. A hotspot under any other name is left
                // running.
                if (myConfig.SSID.equals(MY_SSID)) {
                    setWifiApEnabledMethod.invoke(mWifiManager, null, false);
                }
            }

        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public boolean isConfiguredWafferHotspot() {
        boolean ret = false;
        Method isWifiApEnabledMethod;
        try {
            isWifiApEnabledMethod = mWifiManager.getClass().getMethod("isWifiApEnabled");
            // True either when this device hosts the Waffer hotspot or when it is joined to one as
            // a client. Any reflection failure gives false.
            if ((boolean) isWifiApEnabledMethod.invoke(mWifiManager)) {
                Method getWifiApConfigurationMethod = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                final WifiConfiguration netConfig = (WifiConfiguration) getWifiApConfigurationMethod.invoke(mWifiManager);
                ret = netConfig.SSID.equals(MY_SSID);
            } else {
                WifiInfo wInfo;
                wInfo = mWifiManager.getConnectionInfo();
                ret = isWafferNetwork(wInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Define conditions values and listen to their states
     */
    private enum Condition implements Satisfiable {

        WIFI_ENABLE() {
            @Override
            public boolean isSatisfied() {
                return wifi.isWifiEnabled();
            }
        },

        WIFI_DISABLE() {
            @Override
            public boolean isSatisfied() {
                return !wifi.isWifiEnabled();
            }
        },

        AP_ENABLE() {
            @Override
            public boolean isSatisfied() throws ConfigurationException {
                try {
                    return (Boolean) isWifiApEnabledMethod.invoke(wifi);
                } catch (IllegalAccessException e) {
                    throw new ConfigurationException(e);
                } catch (InvocationTargetException e) {
                    throw new ConfigurationException(e);
                }
            }
        },

        AP_DISABLE() {
            @Override
            public boolean isSatisfied() throws ConfigurationException {
                // Negates AP_ENABLE, so its ConfigurationException propagates unchanged.
                return !AP_ENABLE.isSatisfied();
            }
        };

        protected final WifiManager wifi;
        protected final Method isWifiApEnabledMethod;

        /**
         * Runs when the enum is first used, so it needs onCreate to have set the WifiManager. An
         * exception here fails enum initialisation, and every later Condition use fails with it.
         */
        Condition() {
            wifi = AppContext.getInstance().getWifiManager();
            if (wifi == null) {
                throw new IllegalArgumentException("WifiManager is not initialized");
            }
            Method method = null;
            try {
                method = wifi.getClass().getMethod("isWifiApEnabled");
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Stays null when the platform has no isWifiApEnabled method.
            isWifiApEnabledMethod = method;
        }

        @Override
        public abstract boolean isSatisfied() throws ConfigurationException;
    }

    private interface Satisfiable {
        public boolean isSatisfied() throws ConfigurationException;
    }
}
