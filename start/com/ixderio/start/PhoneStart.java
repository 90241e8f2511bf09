package com.ixderio.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderio.app.AppContext;
import com.pelsanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import device.MediaProvider;

/**
 * The start, the host's part only: Robolectric plays the phone. It starts the manifest's launcher
 * activity under AppContext with the device stand-ins of stubs/ in place and coarse location
 * granted, as a user would, then prints the texts on the screen and pictures it as
 * target/start/home.png. The phone's scan then reports two networks, one open and one secured,
 * and the list that comes up is printed and pictured as target/start/networks.png. With
 * -Dtap=NAME the user taps that network (-Dpassword=... answers a secured one's prompt, none
 * cancels it) or "Skip & create a network", and the outcome is target/start/after.png.
 * Run it with: mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + app.getClass().getName() + ", an " + AppContext.class.getName());
        show(activity, "home");

        WifiManager wifi = AppContext.getInstance().getWifiManager();
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("CoffeeShop", "[ESS]"), network("HomeNet", "[WPA2-PSK-CCMP][ESS]")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "networks");

        String tap = System.getProperty("tap");
        if (tap != null) {
            tap(tap, System.getProperty("password"));
            show(activity, "after");
            Object hotspot = wifi.getClass().getMethod("getWifiApConfiguration").invoke(wifi);
            System.out.println("Hotspot on: " + wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi)
                    + ", named " + ((WifiConfiguration) hotspot).SSID);
        }
    }

    /**
     * The user taps a network of the list, or its "Skip & create a network" button; a secured
     * network's password prompt gets OK with the password, or Cancel without one. The phone then
     * reports the connection to the network it was asked to join.
     */
    private static void tap(String choice, String password) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        if (choice.equals(list.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString())) {
            list.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            for (int i = 0; i < list.getListView().getCount(); i++) {
                if (choice.equals(list.getListView().getItemAtPosition(i).toString())) {
                    shadowOf(list).clickOnItem(i);
                }
            }
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = prompt.findViewById(R.id.editTextDialogUserInput);
            if (input != null) {
                input.setText(password);
                prompt.getButton(password == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        WifiManager wifi = AppContext.getInstance().getWifiManager();
        if (shadowOf(wifi).getLastEnabledNetwork() != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(choice);
            shadowOf(wifi).setConnectionInfo(info);
            Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(connected);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    /**
     * Prints the texts of the screen and of the dialog over it, and saves a picture of both.
     */
    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("--- dialog");
            printTexts(dialogView);
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
