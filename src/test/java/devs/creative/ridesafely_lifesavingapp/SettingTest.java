/*
 * Checks each control on the settings screen by its effect elsewhere: stored preferences read by
 * the main screen, the theme applied to screens opened later, and the intents for the profile,
 * sharing, about and web pages. The reset test pauses the main screen before resetting and resumes
 * it afterwards. The main screen is expected to pick up the cleared values when it resumes.
 */
package devs.creative.ridesafely_lifesavingapp;

import static devs.creative.ridesafely_lifesavingapp.Phone.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static Setting open() {
        return Robolectric.setupActivity(Setting.class);
    }

    @Test
    public void unitSwitchMakesTheMainScreenShowMiles() {
        // The unit switch stores mphChecked, which the main screen reads on launch.
        open().findViewById(R.id.ISSwitch).performClick();
        assertTrue(prefs().getBoolean("mphChecked", false));
        equip();
        MainActivity main = launch().get();
        fix(12.5, 77.6, 10f, 5f);
        // 10 m/s is about 22.37 mi/h, shown as 22mi/h. The 20 m covered in two seconds shows as
        // 0.012mi.
        assertEquals("22mi/h", text(main, R.id.display_gps_speed));
        idle(2);
        assertEquals("0.012mi", text(main, R.id.display_gps_distanceCovered));
    }

    @Test
    public void themeSwitchClosesSettingsAndLaterScreensAreDark() {
        Setting setting = open();
        // Switching the theme closes settings, and the dark theme applies to screens created after
        // the preference is stored.
        setting.findViewById(R.id.ThemeSwitch).performClick();
        assertTrue(prefs().getBoolean("Theme", false));
        assertTrue(setting.isFinishing());
        assertEquals(DARK_PRIMARY, primaryColor(Robolectric.setupActivity(GetUserDetails.class)));
    }

    @Test
    public void showDetailsOpensTheProfile() {
        Setting setting = open();
        click(setting, "Show details");
        assertEquals(ShowUserDetails.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void shareSendsTheLinkThroughTheChooser() {
        click(open(), "Share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/app"));
    }

    @Test
    public void aboutOpensTheAboutScreenInTheChosenTheme() {
        click(open(), "About");
        Intent about = nextStarted();
        assertEquals(Abouts.class.getName(), about.getComponent().getClassName());
        // The theme is stored after the intent is captured but before the about screen is created,
        // and creation is when the theme is read.
        prefs().edit().putBoolean("Theme", true).commit();
        Abouts abouts = Robolectric.buildActivity(Abouts.class, about).setup().get();
        assertEquals(DARK_PRIMARY, primaryColor(abouts));
        assertNotNull(view(abouts, "Ride Safely"));
    }

    @Test
    public void resetStartsMaxSpeedAndDistanceAgain() {
        equip();
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        fix(12.5, 77.6, 10f, 5f);
        idle(2);
        assertEquals("36km/h", text(main, R.id.display_gps_maxspeed));
        // Pausing before the reset lets the resume pick up the cleared values.
        controller.pause();
        click(open(), "Reset");
        controller.resume();
        assertEquals(0f, prefs().getFloat("dist", -1f), 0f);
        // A 5 m/s fix gives 18 km/h as the new maximum, below the earlier 36, so the maximum was
        // cleared too. Two seconds then add 10 m.
        fix(12.5, 77.6, 5f, 5f);
        idle(2);
        assertEquals("18km/h", text(main, R.id.display_gps_maxspeed));
        assertEquals("0.010Km", text(main, R.id.display_gps_distanceCovered));
    }

    @Test
    public void feedbackAndPrivacyOpenTheirPages() {
        Setting setting = open();
        click(setting, "Feedback");
        assertEquals("https://forms.example/feedback", nextStarted().getDataString());
        click(setting, "Privacy");
        assertEquals("https://privacy.example/home", nextStarted().getDataString());
    }
}
