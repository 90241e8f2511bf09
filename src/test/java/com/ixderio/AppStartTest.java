/*
 * Checks that the app runs under AppContext and that its launcher entry is HomeActivity. Once that
 * activity is set up, its title shows a phone id of three capital letters and two digits, equal to
 * AppContext.getPhoneID().
 */
package com.ixderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ixderio.activity.HomeActivity;
import com.ixderio.app.AppContext;
import com.pelsanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsUnderAppContextAndShowsThePhoneId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Goes through the launch intent rather than naming HomeActivity, so a change to the
        // manifest's launcher entry shows up here.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        String id = ((TextView) home.findViewById(R.id.txt_tilte_ssid)).getText().toString();
        assertTrue(id, id.matches("[A-Z]{3}[0-9]{2}"));
        assertEquals(id, AppContext.getPhoneID());
    }
}
