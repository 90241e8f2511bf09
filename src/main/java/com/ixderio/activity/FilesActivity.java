package com.ixderio.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.pelsanor.R;

/**
 * Hosts two tabs, each backed by its own activity: Music and Files.
 */
public class FilesActivity extends TabActivity {
    /**
     * Sets up the music and files tabs.
     */
    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
        setContentView(R.layout.activity_files);

        TabHost tabHost = getTabHost();

        // Tab for Music
        Intent intentMusic = new Intent().setClass(this, MusicListActivity.class);
        TabHost.TabSpec tabSpecMusic = tabHost.newTabSpec("Music").setIndicator("Music").setContent(intentMusic);

        // Tab for Files
        Intent intentFiles = new Intent().setClass(this, FileListActivity.class);
        TabHost.TabSpec tabSpecFiles = tabHost.newTabSpec("Files").setIndicator("Files").setContent(intentFiles);

        // Adding all TabSpec to TabHost
        tabHost.addTab(tabSpecMusic); // Adding music tab
        tabHost.addTab(tabSpecFiles); // Adding files tab
        // Index 0 is the Music tab, because it was added first.
        tabHost.setCurrentTab(0);
    }
}
