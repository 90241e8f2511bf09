/*
 * Drives HomeActivity under Robolectric through its Wi-Fi flow: the location and permission
 * prompts, the progress dialog shown while scanning, the list of networks found, joining open,
 * secured and saved networks, falling back to an open hotspot, and the exit prompt. Each test
 * plays the phone's side by setting the shadow WifiManager's scan results or connection info, then
 * sending the matching system broadcast and idling the main looper, so the activity's receivers
 * have run before the asserts. setUp grants coarse location and makes paused AsyncTasks run inline
 * on the calling thread, so background work the screen starts has finished by the time a call
 * returns. startHome has to come after any shadow state the test needs at launch.
 */
package com.ixderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.activity.HomeActivity;
import com.ixderio.app.AppContext;
import com.pelsanor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;
    private WifiManager wifi;
    /**
     * Kept so tests can drive the later lifecycle steps (pause, resume, destroy) themselves.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * The started screen; null until startHome runs.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the usual path skips the runtime permission request; the
        // grant-and-location test denies it again before launching.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The same WifiManager instance the app uses, so shadow state set on it here is what the
        // screen reads.
        wifi = AppContext.getInstance().getWifiManager();
        // AsyncTask work now runs synchronously on the thread that submits it, so asserts right
        // after a broadcast already see its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Drops the inline executor so it does not carry over into other tests.
        ShadowPausedAsyncTask.reset();
    }

    private void startHome() {
        // setup() takes the screen through create, start, resume and visible, so any dialog shown
        // during launch already exists when this returns.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * Fills in only the SSID and capabilities; in these tests a capability string with a WPA tag
     * is listed with a lock, and one with only [ESS] is treated as open.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    /** The phone's scan reports these networks. */
    private void scanFinds(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        // The screen learns of new results from this broadcast, just as it would when a real scan
        // finishes; test 170 depends on this, since it changes the results without broadcasting.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Delivers the broadcast, plus anything it posts, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fakes the system reporting that the phone has joined ssid: the connection info names it, and
     * the broadcast carries a NetworkInfo in the CONNECTED state.
     */
    private void connectionReported(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The 1 is ConnectivityManager.TYPE_WIFI and the 0 is the subtype; true marks the network
        // as available.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the dialog shows. */
    private static String message(Dialog dialog) {
        // Collects the visible text of the whole dialog window, so the title and the message both
        // count.
        return TestViews.texts(dialog.getWindow().getDecorView());
    }

    private static void click(AlertDialog dialog, int button) {
        // performClick runs the button's listener; idling then runs whatever that listener posted,
        // such as the next dialog.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        // Cast because callers only use this where the flow has just shown an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String label() {
        // The title text view; the tests expect it to show the phone id at launch and on a
        // hotspot, and the network's name once connected.
        return ((TextView) home.findViewById(R.id.txt_tilte_ssid)).getText().toString();
    }

    @Test
    public void scanListsNetworksWithLockOnSecuredAndCurrentInBold() {
        // Set before launch so the screen already knows the current network when it builds the
        // list.
        WifiInfo current = ShadowWifiInfo.newInstance();
        shadowOf(current).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(current);
        startHome();
        assertContains("Please wait while we search for the existing networks.",
                message(ShadowDialog.getLatestDialog()));

        scanFinds(network("CoffeeShop", "[ESS]"), network("HomeNet", "[WPA2-PSK-CCMP][ESS]"));

        // The scan swaps the progress dialog for a list dialog holding both networks in scan
        // order.
        ListView list = latestAlert().getListView();
        assertEquals(2, list.getAdapter().getCount());
        TextView open = (TextView) list.getAdapter().getView(0, null, list);
        // Row 1 is built by recycling row 0's view, so the lock and the bold face have to come
        // from that row's own network.
        TextView secured = (TextView) list.getAdapter().getView(1, open, list);
        assertEquals("HomeNet", secured.getText().toString());
        assertNotNull(secured.getCompoundDrawables()[0]);
        assertEquals(Typeface.BOLD, secured.getTypeface().getStyle());
        // Recycles the secured row's view back into the open network's row; the adapter has to
        // clear the lock and the bold face, which the next two asserts check.
        open = (TextView) list.getAdapter().getView(0, secured, list);
        assertEquals("CoffeeShop", open.getText().toString());
        assertNull("a recycled row keeps no lock", open.getCompoundDrawables()[0]);
        // A null typeface counts as well, because a TextView with no typeface draws in the normal
        // style.
        assertTrue(open.getTypeface() == null || open.getTypeface().getStyle() == Typeface.NORMAL);
    }

    @Test
    public void openNetworkConnectsAndLabelShowsItsNameWhenReported() {
        startHome();
        scanFinds(network("CoffeeShop", "[ESS]"), network("HomeNet", "[WPA2-PSK-CCMP][ESS]"));

        // Item 0 is the open CoffeeShop entry.
        shadowOf(latestAlert()).clickOnItem(0);

        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        assertEquals(1, saved.size());
        // Saved under the name in double quotes, the form WifiConfiguration uses for an SSID, with
        // key management NONE, then enabled by the id addNetwork returned.
        assertEquals("\"CoffeeShop\"", saved.get(0).SSID);
        assertTrue(saved.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(saved.get(0).networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        assertContains("Please wait while we connect to the selected network.",
                message(ShadowDialog.getLatestDialog()));

        // The label changes and the wait dialog closes only once the system reports the
        // connection.
        connectionReported("CoffeeShop");

        assertEquals("CoffeeShop", label());
        // After joining, AppContext.getPhoneID returns the joined network's name.
        assertEquals("CoffeeShop", AppContext.getPhoneID());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void securedNetworkAsksForPasswordOkConnectsAndCancelScansAgain() {
        startHome();
        ScanResult secured = network("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        scanFinds(secured);
        // Tapping the secured entry opens the password prompt, which becomes the latest dialog.
        shadowOf(latestAlert()).clickOnItem(0);

        shadowOf(wifi).setScanResults(Collections.emptyList()); // the rescan is still running
        // Cancel saves nothing and starts a new scan, whose progress dialog stays up until results
        // are broadcast.
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertContains("Please wait while we search for the existing networks.",
                message(progress));

        // Now the rescan reports the network: the progress dialog closes and a fresh list appears.
        scanFinds(secured);
        assertFalse(progress.isShowing());
        AlertDialog list = latestAlert();
        assertEquals(1, list.getListView().getCount());

        shadowOf(list).clickOnItem(0);
        AlertDialog prompt = latestAlert();
        // Nothing is saved until the password is confirmed.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("s3cret");
        click(prompt, AlertDialog.BUTTON_POSITIVE);

        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", config.SSID);
        // The passphrase is stored in quotes, the form WifiConfiguration uses for a WPA key.
        assertEquals("\"s3cret\"", config.preSharedKey);
        assertEquals(config.networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
    }

    @Test
    public void savedNetworkIsReusedWithoutAskingForThePassword() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        saved.preSharedKey = "\"s3cret\"";
        // addNetwork returns the id that the screen is expected to reuse.
        int id = wifi.addNetwork(saved);
        startHome();
        scanFinds(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"));

        shadowOf(latestAlert()).clickOnItem(0);

        // Still one configuration: the screen matched the saved entry by its quoted name rather
        // than adding another.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(id, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        assertContains("Please wait while we connect to the selected network.",
                message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void skipCreatesAnOpenHotspotNamedAfterThePhoneId() throws Exception {
        startHome();
        // Read before the scan, while the label still shows the phone id that the hotspot is
        // expected to take as its name.
        String id = label();
        scanFinds(network("CoffeeShop", "[ESS]"));

        // On the network list, the negative button skips joining and sets up the hotspot instead.
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

        assertHotspotOn(id);
        assertEquals(id, label());
    }

    @Test
    public void emptyScanCreatesTheHotspotAndLeavingTearsItDown() throws Exception {
        startHome();
        String id = label();
        // A scan with no results goes straight to the hotspot without showing a list.
        scanFinds();
        assertHotspotOn(id);

        home.onBackPressed();
        AlertDialog exit = latestAlert();
        assertContains("Sure you want to exit?", message(exit));
        // Answering no to the exit prompt keeps the screen open; the second Back then confirms.
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // The hotspot is only checked once the lifecycle has been driven through destroy.
        controller.pause().stop().destroy();
        assertFalse(isApEnabled());
    }

    @Test
    public void locationOffShowsEnableOrQuit() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as off when the GPS provider is disabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startHome();

        AlertDialog prompt = latestAlert();
        assertEquals("Enable", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button finishes the screen rather than going on.
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void grantAndLocationSettingsEachLeaveOneDialogThatTheScanCloses() {
        // Denied so that launch requests the permission instead of scanning.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startHome();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // The grant's result comes first, then the screen resumes; both ask for location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause();
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Both the grant result and the resume check location, yet only one Enable prompt is on
        // screen.
        assertEquals(1, showingDialogs());
        // Enable starts location settings for a result; the next block hands that intent back.
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        // Back from location settings with location on: the result, then the resume, scan
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause();
        // Returns RESULT_OK for the settings screen, using the intent the activity started.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        controller.resume();
        // The result and the resume both lead on to scanning, yet only one progress dialog shows.
        assertEquals(1, showingDialogs());

        scanFinds(network("CoffeeShop", "[ESS]"));
        // The scan closes that progress dialog and opens the list, so there is still one dialog.
        assertEquals(1, showingDialogs());
        assertEquals(1, latestAlert().getListView().getCount());
    }

    @Test
    public void receiverJoinsThePhonesHotspotOnceTheScanFindsItUnderItsQuotedName() throws Exception {
        // configureNetwork does not return until a scan shows the hotspot, so it runs on its own
        // thread while this thread keeps reporting scans.
        ExecutorService receiverThread = Executors.newSingleThreadExecutor();
        Future<Boolean> joined = receiverThread.submit(() -> AppContext.getInstance().configureNetwork(false));
        // Every 100 ms another scan reports the hotspot, and scanFinds idles the main looper each
        // time so the broadcast reaches the app, until the call returns.
        while (!joined.isDone()) {
            Thread.sleep(100);
            scanFinds(network("pelsanor", "[ESS]"));
        }
        receiverThread.shutdown();
        assertTrue(joined.get());
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // Found under its bare name in the scan, saved with quotes around it, then enabled.
        assertEquals("\"pelsanor\"", config.SSID);
        assertEquals(config.networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());

        // With addNetwork made to fail, connectToWafferHotspot returns false.
        shadowOf(wifi).setAddNetworkFailure();
        assertFalse(AppContext.getInstance().connectToWafferHotspot("Peer"));
    }

    private static long showingDialogs() {
        // Counts every dialog shown so far that is still on screen, so stacked prompts add up to
        // more than one.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    private static void assertContains(String expected, String actual) {
        // Puts the whole actual text into the failure message.
        assertTrue(actual, actual.contains(expected));
    }

    private boolean isApEnabled() throws Exception {
        // isWifiApEnabled is not part of the public SDK, so it is looked up and called by
        // reflection.
        return (Boolean) wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
    }

    private void assertHotspotOn(String ssid) throws Exception {
        assertTrue(isApEnabled());
        // Reads the hotspot configuration through the same reflective route and expects an open
        // network (key management NONE) named after the phone id.
        WifiConfiguration ap = (WifiConfiguration) wifi.getClass().getMethod("getWifiApConfiguration").invoke(wifi);
        assertEquals(ssid, ap.SSID);
        assertTrue(ap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }
}
