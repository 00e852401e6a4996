/*
 * Exercises the main screen on a simulated phone: startup theme, orientation and permission
 * handling, the toggle that registers the accelerometer and magnetometer, GPS readings and their
 * units, the GPS-off dialog, the crash detector and the back-button sequence. Tests build the
 * phone with Phone.equip, deliver samples and fixes through Phone.sense and Phone.fix, and advance
 * time with idle. Crash detection is judged by the text in textViewCrash and by the activity
 * started next. Any path that ends the process is wrapped in expectExit.
 */
package devs.creative.ridesafely_lifesavingapp;

import static devs.creative.ridesafely_lifesavingapp.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithStoredThemeAndOrientationAndAsksForWhatIsMissing() {
        // The stored dark theme and portrait choice apply at startup. With no sensors and no
        // permission granted, the screen asks for fine location and reports the missing
        // accelerometer first.
        prefs().edit().putBoolean("Theme", true).putString("orientation", "Portrait").commit();
        MainActivity bare = Robolectric.setupActivity(MainActivity.class);
        assertEquals(DARK_PRIMARY, primaryColor(bare));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, bare.getRequestedOrientation());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(bare).getLastRequestedPermission().requestedPermissions);
        assertEquals("Acceleromoter Not Available App will not work on this Device", text(bare, R.id.textViewCrash));

        // Adds only an accelerometer. With prefs cleared, the screen falls back to the default
        // theme and landscape, and now names the magnetometer as missing.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        prefs().edit().clear().commit();
        MainActivity noCompass = Robolectric.setupActivity(MainActivity.class);
        assertNotEquals(DARK_PRIMARY, primaryColor(noCompass));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, noCompass.getRequestedOrientation());
        assertEquals("Magnetometer Not Available App will not work on this Device", text(noCompass, R.id.textViewCrash));
    }

    @Test
    public void toggleRegistersTheSensorsAndIsRestoredOnResume() {
        equip();
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        // Turning detection on registers listeners for both sensors, hides the alert text and
        // stores 1 under toggleBut.
        main.findViewById(R.id.toggle).performClick();
        assertTrue(shadowOf(sensors()).hasListener(main, sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(shadowOf(sensors()).hasListener(main, sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
        assertEquals(View.GONE, main.findViewById(R.id.textAlert).getVisibility());
        assertEquals(1, prefs().getInt("toggleBut", -1));

        // Pausing drops every listener, and resuming restores them while the toggle is still on.
        controller.pause();
        assertFalse(shadowOf(sensors()).hasListener(main));
        controller.resume();
        assertTrue(shadowOf(sensors()).hasListener(main));

        main.findViewById(R.id.toggle).performClick();
        assertFalse(shadowOf(sensors()).hasListener(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textAlert).getVisibility());
        assertEquals(0, prefs().getInt("toggleBut", -1));
    }

    @Test
    public void showsGpsReadingsAndTurnsTheCompass() {
        equip();
        MainActivity main = launch().get();
        // A 10 m/s fix shows as 36km/h (10 × 3.6), and that reading also becomes the maximum.
        fix(12.5, 77.6, 10f, 5f);
        assertEquals("36km/h", text(main, R.id.display_gps_speed));
        assertEquals("5m", text(main, R.id.display_gps_accuracy));
        assertEquals("36km/h", text(main, R.id.display_gps_maxspeed));
        // Two idle seconds at 10 m/s cover 20 m, which is shown as 0.020Km.
        idle(2);
        assertEquals("0.020Km", text(main, R.id.display_gps_distanceCovered));
        assertNotNull(main.findViewById(R.id.compass_image).getAnimation());
    }

    @Test
    public void gpsReadingsStartOnceLocationIsAllowedAndStopWithTheScreen() {
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = launch();
        // Permission is granted after launch, and the result callback is called by hand with
        // request code 1. That call is what starts GPS readings here.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(12.5, 77.6, 10f, 5f);
        assertEquals("36km/h", text(controller.get(), R.id.display_gps_speed));

        // With max removed, a 20 m/s fix that reached a live listener would store a new maximum.
        // Finding none shows that updates stop once the screen is destroyed.
        prefs().edit().remove("max").commit();
        controller.pause().stop().destroy();
        fix(12.5, 77.6, 20f, 5f);
        assertEquals(0f, prefs().getFloat("max", 0f), 0f);
    }

    @Test
    public void gpsOffAsksToTurnItOnOrEndsTheApp() throws Exception {
        equip();
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Turn on GPS", shadowOf(dialog).getTitle().toString());
        // Dialog button clicks run through the main looper, so idle(0) lets the handler open
        // location settings and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertTrue(main.isFinishing());

        // A second launch shows the dialog again, and its negative button must exit the process.
        launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        expectExit(() -> {
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(0);
        });
    }

    /** The main screen with crash detection on and the compass read. */
    static MainActivity detecting() {
        equip();
        MainActivity main = launch().get();
        main.findViewById(R.id.toggle).performClick();
        // Sends one magnetic sample so the compass has a reading before accelerometer samples
        // arrive.
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -30f);
        return main;
    }

    @Test
    public void impactThenStandstillOpensTheAlertScreenWithThePosition() throws Exception {
        MainActivity main = detecting();
        fix(12.5, 77.6, 0f, 5f);
        // A 70 reading on the z axis at zero speed passes the impact limit and opens the
        // confirmation window.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 70f);
        assertEquals("Acceleration detected70.0", text(main, R.id.textViewCrash));
        idle(5);
        // After five seconds, a reading near gravity counts as standing still. Ten more seconds
        // confirm the crash, start the alert screen with the last fix's coordinates, and exit.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        expectExit(() -> idle(10));
        assertEquals("Crash Detected!!! 70.0", text(main, R.id.textViewCrash));
        Intent alert = nextStarted();
        assertEquals(AlertInterface.class.getName(), alert.getComponent().getClassName());
        assertEquals("12.5", alert.getStringExtra("Lat"));
        assertEquals("77.6", alert.getStringExtra("Lng"));
    }

    @Test
    public void severalImpactSamplesStillEndInACrash() throws Exception {
        detecting();
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 70f);
        // A second high sample inside the window must not cancel the pending confirmation.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 65f);
        idle(5);
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        expectExit(() -> idle(10));
        assertEquals(AlertInterface.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUnconfirmedJoltDoesNotCountForTheNextBump() {
        MainActivity main = detecting();
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 35f);
        // The 70 sample arrives 3.5 s into the window that the 35 sample opened. After a later
        // reading of 30, the expected result is still All ok.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 70f);
        idle(6);
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 30f);
        idle(5);
        assertEquals("All ok", text(main, R.id.textViewCrash));
    }

    @Test
    public void impactLimitRisesAbove20KmhAndAnImpactAloneEndsAllOk() {
        MainActivity main = detecting();
        // At zero speed, 35 already counts as an impact. With no sample afterwards, the window
        // closes after five seconds and the text is hidden again.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 35f);
        assertEquals("Acceleration detected35.0", text(main, R.id.textViewCrash));
        idle(5);
        assertEquals("All ok", text(main, R.id.textViewCrash));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textViewCrash).getVisibility());

        // At 36 km/h, which is above 20 km/h, a reading of 36 is ignored while 40 is accepted. So
        // the limit there is above 36 and at most 40.
        fix(12.5, 77.6, 10f, 5f);
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 36f);
        assertEquals("All ok", text(main, R.id.textViewCrash));
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 40f);
        assertEquals("Acceleration detected40.0", text(main, R.id.textViewCrash));
    }

    @Test
    public void impactFollowedByRidingOnEndsAllOk() {
        MainActivity main = detecting();
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 70f);
        idle(5);
        // A reading of 15 after the impact counts as riding on, so no alert screen starts.
        sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 15f);
        idle(10);
        assertEquals("All ok", text(main, R.id.textViewCrash));
        assertNull(nextStarted());
    }

    @Test
    public void orientationButtonFlipsAndStoresTheChoice() {
        equip();
        MainActivity main = launch().get();
        // One click requests landscape and stores the word Landscape for the next start.
        main.findViewById(R.id.orientationButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("Landscape", prefs().getString("orientation", null));
    }

    @Test
    public void settingsButtonOpensSettings() {
        equip();
        click(launch().get(), "Settings");
        assertEquals(Setting.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fifthBackPressOpensRatingAndADoublePressEndsTheApp() throws Exception {
        equip();
        MainActivity main = launch().get();
        // Presses one to four, each a second apart, start nothing. The fifth opens the rating
        // screen, and an immediate sixth falls inside the double-press window and exits.
        for (int press = 1; press < 5; press++) {
            main.onBackPressed();
            idle(1);
            assertNull(nextStarted());
        }
        main.onBackPressed();
        assertEquals(Feedback.class.getName(), nextStarted().getComponent().getClassName());
        expectExit(main::onBackPressed);
        assertTrue(main.isFinishing());
    }
}
