package com.ixderio.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.ixderio.fragment.AndroidGuideFragment;
import com.ixderio.fragment.HomeFragment;
import com.ixderio.fragment.WmlGuideFragment;
import com.ixderio.fragment.iOSGuideFragment;
import com.pelsanor.R;

/**
 * The quick guide. It shows one page at a time in its fragment container: 0 the start page with
 * the three buttons, 1 the Android guide, 2 the iOS guide, 3 the Windows guide.
 */
public class MainActivity extends Activity {

    /**
     * The page the next start opens on. GuideStartActivity sets it; it is read once and put back
     * to the start page, so the quick-guide links open there.
     */
    public static int startPage = 0;

    private static MainActivity instance;

    /**
     * The guide on screen, which its fragments use for their fonts and to change page.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        displayView(startPage);
        startPage = 0;
    }

    public void displayView(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new AndroidGuideFragment();
                break;
            case 2:
                fragment = new iOSGuideFragment();
                break;
            case 3:
                fragment = new WmlGuideFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
        }
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
