/*
 * Helpers that simulate the device the app runs on, built on Robolectric shadows. They grant
 * permissions, add sensors, enable GPS, launch the main screen through its launcher intent, feed
 * sensor samples and location fixes, advance the main looper clock and seed the profile file.
 * Other helpers read back what the app did: view text, the theme's primary color, activities
 * started, SMS sent, and calls to System.exit caught by expectExit. Fix and click end with
 * idle(0), so callbacks posted to the main looper have run before a test asserts.
 */
package devs.creative.ridesafely_lifesavingapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

/** The phone the tests run the app on: its sensors, GPS, clock, stored data and the app's exits. */
final class Phone {
    /**
     * The colorPrimary value the tests expect when the dark theme is active.
     */
    static final int DARK_PRIMARY = 0xFF263238;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Same preferences file and mode as the screens use for theme, orientation, units and
        // readings.
        return app().getSharedPreferences("RideSafeData", Context.MODE_PRIVATE);
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static LocationManager gps() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A phone with both sensors, GPS on and location permission granted. */
    static void equip() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts the main screen the way the launcher does. */
    static ActivityController<MainActivity> launch() {
        // Builds the intent from the manifest's launcher entry rather than naming the activity
        // class directly.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static void fix(double lat, double lng, float speed, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        // Stamps the fix with the shadow clock's current time, so its age agrees with the clock
        // that idle advances.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(location);
        idle(0);
    }

    static void sense(int type, float... values) {
        // The sensor must have been added first, or getDefaultSensor has nothing to return for
        // this type. Values go in as given, for example 0, 0, 70 for a push along the z axis.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    static void idle(long seconds) {
        // Advances the paused main looper's clock and runs every task due within that span. Zero
        // runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void writeProfile(String data) throws Exception {
        // Replaces the app-private profile file with the given text, encoded in the platform's
        // default charset.
        try (FileOutputStream out = app().openFileOutput("userProfile.txt", Context.MODE_PRIVATE)) {
            out.write(data.getBytes());
        }
    }

    /** The phone's SMS service. It outlives a test, so tests that read it clear it first. */
    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolves through references, so the result is the color value itself.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** The view that shows this text, or null. */
    static View view(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    /** Clicks the view that shows this label, as a user would. */
    static void click(Activity activity, String label) {
        View view = view(activity, label);
        assertNotNull(label, view);
        view.performClick();
        idle(0);
    }

    private static View find(View view, String label) {
        // Searches depth first, and the first view in child order whose text equals the label
        // wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs an action that must end the app with System.exit(0), and keeps the test's JVM alive. */
    @SuppressWarnings("removal")
    static void expectExit(Action action) throws Exception {
        // Marker type that lets the catch below tell the app's exit apart from any other
        // exception.
        class Exit extends SecurityException {
        }
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows everything else, so installing this manager leaves the rest of the test
            // undisturbed.
            @Override public void checkPermission(Permission permission) {
            }
            @Override public void checkExit(int status) {
                // Throwing stops System.exit from ending the JVM.
                throw new Exit();
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the RuntimeException catch below does not
            // swallow.
            fail("the app did not exit");
        } catch (RuntimeException thrown) {
            Throwable cause = thrown;
            while (cause != null && !(cause instanceof Exit)) cause = cause.getCause();
            if (cause == null) throw thrown;
        } finally {
            // Runs whether the action exited, failed or threw, so later tests keep the original
            // manager.
            System.setSecurityManager(old);
        }
    }
}
