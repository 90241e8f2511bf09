/*
 * Runs Robolectric tests that start from a HomeActivity or a PhotoAlbumActivity and follow a click
 * to the screen it starts. They cover the received files list, settings, the quick guide and its
 * menu, and the sensor service. setUp leaves the queue of started activities empty, so open() sees
 * only the intent that the next click starts.
 */
package com.ixderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixderio.activity.GuideStartActivity;
import com.ixderio.activity.HomeActivity;
import com.ixderio.activity.MainActivity;
import com.ixderio.activity.NetworkGuideActivity;
import com.ixderio.activity.PhotoAlbumActivity;
import com.ixderio.activity.ReceivedFilesActivity;
import com.ixderio.activity.SettingsActivity;
import com.ixderio.app.AppContext;
import com.ixderio.service.SensorService;
import com.pelsanor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

import device.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class FilesSettingsGuidesTest {

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Running queued main-thread work first keeps anything HomeActivity posts from showing up
        // in a later assertion.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Checks that the next started intent targets that class, then builds the activity from that
     * same intent, so its extras reach it.
     */
    private <T extends Activity> T open(Class<T> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static String texts(Activity activity) {
        // Fragment transactions such as MainActivity's page changes commit on the main looper, so
        // the looper is idled before the view texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestViews.texts(activity.findViewById(android.R.id.content));
    }

    @Test
    public void receivedFilesListNewestFirstAndOfferOpenIn() throws Exception {
        File dir = new File(AppContext.getInstance().getReceiveDir());
        dir.mkdirs();
        String[] names = {"old.txt", "middle.pdf", "new.jpg"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // The three files hold 100, 200 and 300 bytes.
            Files.write(file.toPath(), new byte[100 * (i + 1)]);
            // Each file is modified one minute after the previous, which makes new.jpg the newest
            // and old.txt the oldest.
            file.setLastModified(1_000_000_000_000L + i * 60_000L);
        }
        home.findViewById(R.id.txt_myfiles).performClick();
        ListView list = open(ReceivedFilesActivity.class).findViewById(R.id.list_files);

        assertEquals("new.jpg\n300 B\nmiddle.pdf\n200 B\nold.txt\n100 B\n", TestViews.texts(list));
        // In newest-first order, position 2 is old.txt.
        list.performItemClick(list.getChildAt(2), 2, 2);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open in...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent view = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type comes from the .txt extension in both the edit and the view intent.
        assertEquals("text/plain", edit.getType());
        assertEquals("text/plain", view.getType());
        assertEquals(new File(dir, "old.txt").getPath(), view.getData().getPath());
    }

    @Test
    public void settingsShowsTheModelAndSavesOnlyANonEmptyName() {
        home.findViewById(R.id.txt_setting).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        EditText name = settings.findViewById(R.id.edit_device_name);
        assertEquals(Build.MODEL, name.getText().toString());

        // An empty name must not be saved, and the screen stays open.
        name.setText("");
        settings.findViewById(R.id.btn_save).performClick();
        assertFalse(settings.isFinishing());
        assertEquals(Build.MODEL, AppContext.getInstance().getDeviceName());

        name.setText("Kitchen tablet");
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("Kitchen tablet", AppContext.getInstance().getDeviceName());
    }

    @Test
    public void quickGuideButtonsShowEachGuideWithThePhoneId() {
        int[] buttons = {R.id.btnAndroidGuide, R.id.btnMacGuide, R.id.btnPCGuide};
        String[] guides = {"Android guide", "iOS guide", "Windows guide"};
        // Each pass opens the quick guide again from home, so every button is pressed on a fresh
        // start page.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(R.id.txt_quick_guide).performClick();
            MainActivity guide = open(MainActivity.class);
            assertTrue(texts(guide).startsWith("Quick guide\n"));

            guide.findViewById(buttons[i]).performClick();

            String shown = texts(guide);
            assertTrue(shown, shown.startsWith(guides[i]));
            assertTrue(shown, shown.contains("\n" + AppContext.getPhoneID() + "\n"));
        }
    }

    @Test
    public void guideMenuOpensTheSendGuideTheNetworkGuideAndSettings() {
        // Registers the media provider under the "media" authority so that PhotoAlbumActivity has
        // something to query when it is set up.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get()
                .findViewById(R.id.txt_quick_guide_home).performClick();
        GuideStartActivity menu = open(GuideStartActivity.class);

        menu.findViewById(R.id.btnHowToSendFiles).performClick();
        // Coming from the menu, the quick guide must open straight on the Android guide, not on
        // its start page.
        assertTrue(texts(open(MainActivity.class)).startsWith("Android guide"));
        menu.findViewById(R.id.btnPelsaNorNetwork).performClick();
        assertTrue(texts(open(NetworkGuideActivity.class)).startsWith("The network"));
        menu.findViewById(R.id.btnSettings).performClick();
        open(SettingsActivity.class);
        menu.findViewById(R.id.btnBack).performClick();
        assertTrue(menu.isFinishing());

        // The page the menu chose is used only once, so opening the quick guide from home
        // afterwards shows the start page.
        home.findViewById(R.id.txt_quick_guide).performClick();
        assertTrue("the quick guide opens on its start page again",
                texts(open(MainActivity.class)).startsWith("Quick guide"));
    }

    @Test
    public void sensorServiceCountsStartsAndPausesItsShakeListener() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this accelerometer, ShakeListener would register nothing and the listener count
        // below would stay 0.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        int before = AppContext.count;

        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class)
                .create().startCommand(0, 1).startCommand(0, 2);

        // Each start command adds one to AppContext.count, yet exactly one listener is registered,
        // so a second start must not register another.
        assertEquals(before + 2, AppContext.count);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        service.destroy();
        // Destroying the service has to leave no sensor listener behind.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
