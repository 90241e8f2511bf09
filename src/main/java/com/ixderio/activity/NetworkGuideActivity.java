package com.ixderio.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelsanor.R;

/**
 * Explains how the two phones come onto one network.
 */
public class NetworkGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_guide);
    }
}
