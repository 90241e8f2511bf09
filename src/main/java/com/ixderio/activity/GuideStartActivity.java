/*
 * Shows the guide menu and sends its four buttons, through one shared listener that switches on
 * the clicked view's id, to the send-files guide in MainActivity, the network guide, settings, or
 * back out. The two guide choices and the back choice finish this menu, while settings opens on
 * top of it so that leaving settings lands back here.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelsanor.R;

public class GuideStartActivity extends Activity {
    Button btnHowToSendFiles;
    Button btnPelsaNorNetwork;
    Button btnSettings, btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_menu);
        btnHowToSendFiles = (Button) findViewById(R.id.btnHowToSendFiles);
        btnPelsaNorNetwork = (Button) findViewById(R.id.btnPelsaNorNetwork);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnBack = (Button) findViewById(R.id.btnBack);
        View.OnClickListener myClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnHowToSendFiles:
                        showHowToSendFiles(1);
                        break;
                    case R.id.btnPelsaNorNetwork:
                        showPelsaNorNetwork(2);
                        break;
                    case R.id.btnBack:
                        showHome();
                        break;
                    case R.id.btnSettings:
                        showSettings();
                        break;
                    default:
                        break;
                }
            }

        };
        btnHowToSendFiles.setOnClickListener(myClick);
        btnPelsaNorNetwork.setOnClickListener(myClick);
        btnSettings.setOnClickListener(myClick);
        btnBack.setOnClickListener(myClick);
    }

    protected void showPelsaNorNetwork(int page) {
        Intent intent = new Intent(this, NetworkGuideActivity.class);
        startActivity(intent);
        // Finishing here means Back from the network guide skips this menu.
        finish();
    }

    void showHowToSendFiles(int index) {

        // The start page goes through a static field and must be set before MainActivity starts,
        // which reads it once.
        MainActivity.startPage = index;

        Intent intentMain = new Intent(GuideStartActivity.this, MainActivity.class);
        GuideStartActivity.this.startActivity(intentMain);
        finish();
    }

    void showHome() {
        // Only finishes, returning to whichever activity opened the menu.
        finish();
    }

    void showSettings() {
        Intent intentSettings = new Intent(this,
                SettingsActivity.class);
        startActivity(intentSettings);
    }


}
