/*
 * Home screen that finds or creates a Wi-Fi network before files are sent or received, and
 * launches the other screens from its buttons and labels. Each resume registers a scan receiver
 * and a connection receiver and calls configureNetwork, which gets location permission and GPS,
 * shows a progress dialog and starts a scan through AppContext. The scan broadcast reaches
 * submitScanResult, which creates a hotspot through NetworkConfigurationTask when nothing is
 * found, or lists the networks so one can be joined, with a password prompt if needed.
 * WifiConnectionReceiver then shows the joined SSID or falls back to randomSSID. The activity
 * fields progressDlg and wifiScanReceiver are shared across these callbacks, and a null
 * wifiScanReceiver means no scan is wanted.
 */
package com.ixderio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.app.AppContext;
import com.ixderio.utils.ConfigurationException;
import com.ixderio.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener{

    private ImageButton img_send;
    private ImageButton img_receive;
    private TextView txt_myfiles;
    private TextView txt_guide;
    private TextView txt_setting;
    private TextView txt_send;
    private TextView txt_receive;

    private TextView txt_welcome;
    private TextView txt_choose;
    private TextView txt_ssid;

    /**
     * Field initializers run before the constructor body, so this value already exists when the
     * constructor stores it in AppContext; it names the hotspot and is the ID shown whenever no
     * network is connected.
     */
    private String randomSSID = new Utils.RandomString(3, 2).nextString();

    /**
     * Request code for coarse location permission.
     */
    private static final int PRC_ACCESS_COARSE_LOCATION = 1;

    /**
     * Request code when launching location settings
     */
    private static final int RC_LOCATION_SETTINGS = 2;

    /**
     * Request code when launching the wifi network chooser
     */
    private static final int RC_WIFI_CHOOSER = 3;

    private static final String TAG = "HomeActivity";

    /**
     * Null once a requested scan has been handled; onResume registers it and rescans only while it
     * is non-null.
     */
    private WifiScanReceiver wifiScanReceiver;
    private WifiConnectionReceiver wifiReceiver;

    /**
     * Shared by the scan progress and the connection progress; the scan result, the list dialog,
     * the connection receiver and onDestroy all close it through dismissProgressDialog.
     */
    private ProgressDialog progressDlg;

    /**
     * Kept only so onDestroy can close the network list if it is still open.
     */
    private AlertDialog wifiListDlg;

    /**
     * Runs before onCreate, so AppContext already holds the SSID and phone ID before any view
     * reads them.
     */
    public HomeActivity() {
        AppContext.setSSID(randomSSID);
        AppContext.setPhoneID(randomSSID);
    }

    @Override
    public void onBackPressed() {
        // Not cancelable, so only a button closes it; only Yes reaches the default back handling,
        // which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HomeActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private AlertDialog errorAlert;
    /**
     * Holds the GPS prompt on screen so a later prompt can replace it and onDestroy can close it.
     */
    private AlertDialog noGpsAlert;

    /**
     * Returns whatever AppContext reports for joining the hotspot.
     */
    public boolean initClientConnection() {
        return AppContext.getInstance().connectToWafferHotspot();
    }

    /**
     * Creates an open hotspot named after randomSSID; NetworkConfigurationTask calls it on a
     * background thread and counts a ConfigurationException as failure.
     */
    public boolean initServerConnection() throws ConfigurationException {
        return AppContext.getInstance().createOpenWafferHotspot(randomSSID);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the waiting flag in AppContext before the hotspot is torn down.
        AppContext.getInstance().setWaiting(false);
        // App is being terminated, so let's destroy SoftAP if there is one.
        AppContext.getInstance().destroyWafferHotspotIfExists();
        // Each dialog still showing is closed and its field cleared, so none stays attached to a
        // destroyed window.
        if (null != errorAlert) {
            errorAlert.dismiss();
            errorAlert = null;
        }

        if (null != noGpsAlert) {
            noGpsAlert.dismiss();
            noGpsAlert = null;
        }

        if (null != wifiListDlg) {
            wifiListDlg.dismiss();
            wifiListDlg = null;
        }

        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or every findViewById below returns null.
        setContentView(R.layout.activity_home);
        Typeface mtype = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        Typeface mtype_title = Typeface.createFromAsset(getAssets(), "HelveticaNeue.ttf");
        img_send = (ImageButton) findViewById(R.id.btn_send);
        img_receive = (ImageButton) findViewById(R.id.btn_receive);

        txt_myfiles = (TextView) findViewById(R.id.txt_myfiles);
        txt_guide = (TextView) findViewById(R.id.txt_quick_guide);
        txt_setting = (TextView) findViewById(R.id.txt_setting);
        txt_send = (TextView) findViewById(R.id.txt_send);
        txt_receive = (TextView) findViewById(R.id.txt_receive);
        txt_welcome = (TextView) findViewById(R.id.txt_welcome);
        txt_choose = (TextView) findViewById(R.id.txt_tilte_choose);
        txt_ssid = (TextView) findViewById(R.id.txt_tilte_ssid);

        img_send.setOnClickListener(this);
        img_receive.setOnClickListener(this);
        txt_myfiles.setOnClickListener(this);
        txt_guide.setOnClickListener(this);
        txt_setting.setOnClickListener(this);
        txt_send.setOnClickListener(this);
        txt_receive.setOnClickListener(this);
        txt_myfiles.setTypeface(mtype_title);
        txt_guide.setTypeface(mtype);
        txt_setting.setTypeface(mtype);
        txt_send.setTypeface(mtype);
        txt_receive.setTypeface(mtype);
        txt_welcome.setTypeface(mtype);
        txt_choose.setTypeface(mtype);
        // Shows randomSSID until changePhoneID replaces it with a joined network or the new
        // hotspot.
        txt_ssid.setText(randomSSID);

        // Registers this instance so other screens, such as MusicListActivity, can call sendFiles
        // on it.
        AppContext.getInstance().setHomeActivity(this);

        // Only created here; onResume registers both, and its first run right after onCreate
        // starts the first scan.
        wifiScanReceiver = new WifiScanReceiver();
        wifiReceiver = new WifiConnectionReceiver();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void configureNetwork() {
        int permission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(permission != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only asks and returns; nothing scans until onRequestPermissionsResult sees the
                // grant.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PRC_ACCESS_COARSE_LOCATION);
            }
        } else {
            if(checkGpsIsEnabled()) { // Ensure the GPS is on before initiating a scan
                buildScanProgressDialog();
                AppContext.getInstance().startScan();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PRC_ACCESS_COARSE_LOCATION: {
                // The result arrays are empty if the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    configureNetwork();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestWritePermission(Context context){
        // This is a new permission introduced by Android 6.0, we now need to ask
        // the user to allow us to mess with system settings.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkSystemWritePermission(Context context) {
        boolean retVal = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            retVal = Settings.System.canWrite(context);
            Log.d(TAG, "Can Write Settings: " + retVal);
            if(!retVal){
                // Ask permission to modify system settings
                requestWritePermission(context);
            }
        }
        return retVal;
    }

    /**
     * Build alert message for missing gps services
     */
    private void buildAlertMessageNoGps() {
        // Enable opens location settings for RC_LOCATION_SETTINGS, and onActivityResult then
        // reruns configureNetwork. The field is cleared there because the button has already
        // closed the dialog. Quit finishes the activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("On Android 6.0 GPS is required. Please turn it on so that " +
                "we can provide better performance")
                .setCancelable(false)
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(viewIntent, RC_LOCATION_SETTINGS);
                        noGpsAlert = null;
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        // Replaces the prompt of an earlier configureNetwork run, as buildScanProgressDialog does.
        if (null != noGpsAlert) {
            noGpsAlert.dismiss();
        }
        noGpsAlert = builder.create();
        noGpsAlert.show();
    } // buildAlertMessageNoGps


    /**
     * Stored in progressDlg, so dismissProgressDialog closes it when scan results arrive. A
     * permission grant or a return from location settings runs configureNetwork twice (the result,
     * then onResume), so an earlier dialog is closed before the new one replaces it.
     */
    private void buildScanProgressDialog() {
        // An earlier dialog is closed first, so a second call never leaves one on screen with no
        // reference to it.
        dismissProgressDialog();
        progressDlg = ProgressDialog.show(this, null, "Please wait while we search for the existing networks.", true);
    }

    private void buildConnectionProgressDialog(String ssid) {
        // The ssid must be non-null for equals. If it already matches the current network, no
        // dialog is shown and the ID is updated at once, because no later connect broadcast would
        // close a dialog.
        String currentSSID = Wifi.getCurrentSSID(this, AppContext.getInstance().getWifiManager());
        if (!ssid.equals(currentSSID)) {
            progressDlg = ProgressDialog.show(this, null, "Please wait while we connect to the selected network.", true);
        } else {
            changePhoneID(currentSSID);
            dismissProgressDialog();
        }
    }

    private synchronized void dismissProgressDialog() {
        // The null check and reset make repeated calls harmless: a second call finds nothing to
        // close.
        if (null != progressDlg) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    /**
     * OK shows the connection dialog and connects with the typed password. Cancel registers a
     * new scan receiver and runs configureNetwork again, so its results reopen the list.
     */
    private void buildPasswordPrompt(final ScanResult selectedWifi) {

        // Inflated with no parent, so the dialog's setView supplies the layout parent.
        View promptsView = View.inflate(this, R.layout.password_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set password_prompt.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // connect using the entered password
                                buildConnectionProgressDialog(selectedWifi.SSID);
                                String password = userInput.getText().toString();
                                Wifi.connectToNewNetwork(AppContext.getInstance().getWifiManager(), selectedWifi, password, 5);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                                // The first scan's result unregistered the scan receiver, so the
                                // rescan gets a new one.
                                wifiScanReceiver = new WifiScanReceiver();
                                registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                                configureNetwork();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Builds one WifiItem per scan result in the same order, so the index a tap reports maps
     * straight back to results.get(which). Each item gets the SSID, whether the network is not
     * open, and whether its SSID equals the one connected now. For example, open A and secured B
     * while on B give A (false, false) and B (true, true).
     */
    private void buildWifiListDialog(final List<ScanResult> results) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher)
                .setTitle("Select your network ID to connect")
                .setCancelable(false);
        String connectedToSSID = Wifi.getCurrentSSID(this, AppContext.getInstance().getWifiManager());
        ArrayList<WifiItem> items = new ArrayList<WifiItem>(results.size());
        for(ScanResult result: results) {
            items.add(new WifiItem(result.SSID, !Wifi.isOpenNetwork(Wifi.getScanResultSecurity(result)), result.SSID.equals(connectedToSSID)));
        }

        final WifiListAdapter adapter = new WifiListAdapter(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items.toArray(new WifiItem[results.size()]));

        builder.setNegativeButton("Skip & create a network", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If nothing is chosen, create a hotspot
                startAP();
                dialog.dismiss();
            }

        });

        // A network with a saved configuration is rejoined with it. An open one is joined with a
        // null password. A secured one with no saved configuration gets the password prompt, which
        // shows its own progress only after OK.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScanResult chosenWifi = results.get(which);

                WifiConfiguration config = Wifi.getWifiConfiguration(AppContext.getInstance().getWifiManager(), chosenWifi, Wifi.getScanResultSecurity(chosenWifi));
                if (null != config) {
                    buildConnectionProgressDialog(chosenWifi.SSID);
                    Wifi.connectToConfiguredNetwork(AppContext.getInstance().getWifiManager(), config, false);
                } else {
                    if (Wifi.isOpenNetwork(Wifi.getScanResultSecurity(chosenWifi))) {
                        // Just connect
                        buildConnectionProgressDialog(chosenWifi.SSID);
                        Wifi.connectToNewNetwork(AppContext.getInstance().getWifiManager(), chosenWifi, null, 5);
                    } else {
                        // Secured network: ask for the password
                        buildPasswordPrompt(chosenWifi);
                    }
                }
            }

        });

        // The scan progress dialog is closed just before the list replaces it; the list is stored
        // so onDestroy can close it.
        dismissProgressDialog();
        wifiListDlg = builder.show();
    }


    /**
     * Response to launching of location settings or wifi chooser. Returning from location
     * settings retries the network configuration; the wifi chooser either connects to the
     * chosen hotspot or, if cancelled, creates one.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Returning from location settings carries no useful resultCode, so configureNetwork runs
        // regardless and checks GPS again itself. For the chooser, data is read only on RESULT_OK;
        // any other result except cancel does nothing.
        switch (requestCode) {
            case RC_LOCATION_SETTINGS:
                configureNetwork();
                break;

            case RC_WIFI_CHOOSER:
                if (resultCode == Activity.RESULT_OK) {
                    // If the chooser was successful, we connect to the chosen hotspot
                    String chosenSSID = data.getStringExtra("chosen_ssid");
                    AppContext.getInstance().connectToWafferHotspot(chosenSSID);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // If the chooser was aborted, we will create an open hotspot
                    startAP();
                }
                break;
        }
    }


    /**
     * Check if gps is enabled and if not prompt user to enable it
     * Note that all permissions are guaranteed to be present here.
     */
    private boolean checkGpsIsEnabled() {
        // Below Android 6.0 this returns true without checking the GPS provider.
        boolean retVal = true;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returning false leaves the scan to the GPS prompt's Enable path, which reruns
        // configureNetwork.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            retVal = false;
            buildAlertMessageNoGps();
        }
        return retVal;
    } // checkGpsIsEnabled

    /**
     * configureNetwork runs on every resume only while wifiScanReceiver exists. submitScanResult
     * nulls it, so later resumes neither register it nor rescan, until a password prompt's Cancel
     * asks for a new scan.
     */
    @Override
    public void onResume() {
        // Each register here is paired with an unregister in onPause, so receivers stay active
        // only while the activity is in the foreground.
        super.onResume();

        if (null != wifiScanReceiver) {
            registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            configureNetwork();
        }

        if (null != wifiReceiver) {
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // happens when submitScanResult already removed it; the catch ignores that case.
        super.onPause();
        if (null != wifiScanReceiver) {
            try {
                unregisterReceiver(wifiScanReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }

        if (null != wifiReceiver) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each image button and its text label open the same screen; the receive paths pass
        // isReceive true to WaitingActivity.
        switch (v.getId()){
            case R.id.btn_send:
                Intent intentSend = new Intent(this, SelectPageActivity.class);
                startActivity(intentSend);
                break;
            case R.id.btn_receive:
                Intent intentReceive = new Intent(this, WaitingActivity.class);
                intentReceive.putExtra("isReceive", true);
                startActivity(intentReceive);
                break;

            case R.id.txt_receive:
                Intent intentReceiveText = new Intent(this, WaitingActivity.class);
                intentReceiveText.putExtra("isReceive", true);
                startActivity(intentReceiveText);
                break;

            case R.id.txt_send:
                Intent intentSendText = new Intent(this, SelectPageActivity.class);
                startActivity(intentSendText);
                break;

            case R.id.txt_myfiles:
                Intent intentMyFiles = new Intent(this, ReceivedFilesActivity.class);
                startActivity(intentMyFiles);
                break;
            case R.id.txt_quick_guide:
                Intent intentGuide = new Intent(this, MainActivity.class);
                startActivity(intentGuide);
                break;
            case R.id.txt_setting:
                Intent intentSetting = new Intent(this, SettingsActivity.class);
                startActivity(intentSetting);
                break;
                default:
                    break;
        }
    }

    public void sendFiles() {
        // Does nothing while the shared file list in AppContext is empty; otherwise it opens
        // WaitingActivity in send mode.
        if (AppContext.getInstance().getFileList().size() > 0) {
            Intent intent = new Intent(this, WaitingActivity.class);
            intent.putExtra("isReceive", false);
            startActivity(intent);
        }
    }

    public void receiveFiles() {
        Intent intent = new Intent(this, WaitingActivity.class);
        intent.putExtra("isReceive", true);
        startActivity(intent);
    }

    public void startAP() {
        // Hotspot setup runs in an AsyncTask so it stays off the main thread.
        new NetworkConfigurationTask(this).execute();
    }

    /**
     * Inner class that calls back into the activity; its own progressDlg hides the activity's
     * field of the same name, so dismissProgressDialog never closes this dialog.
     */
    private class NetworkConfigurationTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<HomeActivity> activityRef;

        ProgressDialog progressDlg;

        public NetworkConfigurationTask(HomeActivity activity) {
            activityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole setup.
            progressDlg = ProgressDialog.show(HomeActivity.this, null, "No network found, please wait while we set one up.", true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // This task's own dialog is always closed; only success shows randomSSID as the ID,
            // and a failure leaves the label unchanged.
            progressDlg.dismiss();
            if(success.booleanValue()) {
                changePhoneID(randomSSID);
            }
        }

        @Override
        protected Boolean doInBackground(Void...params) {
            boolean success;
            // Without write permission the settings screen has just been opened, so false is
            // returned without trying to create the hotspot.
            if(!checkSystemWritePermission(activityRef.get())){
                // This means that we'll have to wait for the ACTION_MANAGE_WRITE_SETTINGS intent to return
                // So no point in trying to connect
                success = false;
            }else{
                try {
                    success = HomeActivity.this.initServerConnection();
                } catch (ConfigurationException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            return Boolean.valueOf(success);
        }

    }


    /**
     * After each requested result set, the scan receiver is unregistered and nulled, so scans that
     * nobody asked for do not reopen the list. An empty result creates a hotspot instead of showing a list.
     */
    public void submitScanResult(List<ScanResult> wifis) {

        // Closes the scan progress before a list or hotspot setup replaces it.
        dismissProgressDialog();

        // Unregister the receiver since we don't need to keep scanning in the background
        try {
            // If unregistering throws, the field stays set and the receiver is not nulled, so the
            // next resume registers it again and rescans.
            unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = null;
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }

        // For example, zero results create a hotspot named randomSSID, while two results show a
        // two-entry list.
        if (wifis.isEmpty()) {
            // create hotspot
            startAP();
        } else {
            buildWifiListDialog(wifis);
        }
    }

    public void changePhoneID(String id) {
        // Keeps the label and AppContext's phone ID the same; callers are main-thread callbacks,
        // which is required for the view update.
        txt_ssid.setText(id);
        AppContext.setPhoneID(id);
    }

    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The result list is read from AppContext's WifiManager, because the broadcast
                // intent itself carries no list.
                final List<ScanResult> wifiScanList = AppContext.getInstance().getWifiManager().getScanResults();
                submitScanResult(wifiScanList);
            }
        }
    }

    private class WifiConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A connected state shows that network's SSID and closes any connection progress;
                // any other state, such as connecting or disconnected, shows randomSSID again.
                if (null != info && info.isConnected()) {
                    WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                    // Without the double quotes WifiInfo.getSSID wraps names in.
                    String ssid = Wifi.getCurrentSSID(c, wifiManager);
                    changePhoneID(ssid);
                    dismissProgressDialog();
                } else {
                    changePhoneID(randomSSID);
                }
            }
        }
    }
}
