/*
 * Drives the alert screen with a stored emergency profile and checks its looping alarm, its
 * two-minute SMS countdown, the manual send button and its other exits. Each test writes a profile
 * file through Phone, opens the screen with latitude and longitude extras, advances the main
 * looper clock with idle, and reads the last SMS held by the shared SMS shadow. That shadow keeps
 * only the most recent message. So a send to three numbers is checked through toasts for the first
 * two numbers and through the recorded message for the third.
 */
package devs.creative.ridesafely_lifesavingapp;

import static devs.creative.ridesafely_lifesavingapp.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertInterfaceTest {
    /**
     * Expected message for the profile the tests write, with the 12.5 and 77.6 extras from start
     * placed into a map query.
     */
    static final String HELP = "Help! Ann have met with an accident at http://maps.google.com/?q=12.5,77.6";
    MediaPlayer player;

    @Before
    public void phoneCanPlaySound() {
        // The media shadow needs info for a data source before the screen's player can prepare. A
        // 300000 ms duration with zero preparation delay lets the player start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        // Captures the player the screen creates, so tests can check its looping and its final
        // state.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // The SMS shadow outlives a test, so this clears any message left by an earlier test
        // before it can be read as this one's.
        sms().clearLastSentTextMessageParams();
    }

    static ActivityController<AlertInterface> start() {
        // Both coordinates go in as strings, matching the extras the main screen test expects when
        // this screen is started.
        Intent intent = new Intent(app(), AlertInterface.class).putExtra("Lat", "12.5").putExtra("Lng", "77.6");
        return Robolectric.buildActivity(AlertInterface.class, intent).setup();
    }

    static AlertInterface open() {
        return start().get();
    }

    static ShadowSmsManager.TextSmsParams lastSms() {
        return sms().getLastSentTextMessageParams();
    }

    @Test
    public void countsDownWithTheAlarmAndThenSendsTheSms() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        AlertInterface alert = open();
        // Right after setup the countdown may read 119 or still 120, so the pattern accepts
        // either.
        assertTrue(text(alert, R.id.cautionText).matches("SMS will be sent to Emergency Number in 1(19|20)"));
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // After 119 seconds nothing has been sent. One more second reaches 120 and the texts go
        // out, the last one to the third number.
        idle(119);
        assertNull(lastSms());
        idle(1);
        assertEquals("333", lastSms().getDestinationAddress());
        assertEquals(HELP, lastSms().getText());
    }

    @Test
    public void sendNowTextsTheThreeNumbers() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        AlertInterface alert = open();
        click(alert, "Send SMS now");
        assertTrue(ShadowToast.showedToast("SMS Sent.111"));
        assertTrue(ShadowToast.showedToast("SMS Sent.222"));
        assertEquals("333", lastSms().getDestinationAddress());
        assertEquals(HELP, lastSms().getText());
        assertEquals("SMS Sent Successfully", text(alert, R.id.cautionText));
    }

    @Test
    public void sendingByHandEndsTheCountdown() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        AlertInterface alert = open();
        click(alert, "Send SMS now");
        // Clears the manual send, so any later message could only come from the countdown.
        sms().clearLastSentTextMessageParams();
        idle(120);
        assertNull(lastSms());
        assertEquals("SMS Sent Successfully", text(alert, R.id.cautionText));
    }

    @Test
    public void aClosedAlertScreenStopsItsAlarmAndCountdown() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        // Runs the full teardown. The player is expected to end up released (END), and no SMS
        // should follow even after 120 seconds.
        start().pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        idle(120);
        assertNull(lastSms());
    }

    @Test
    public void oneWorkingNumberIsASuccessAndNoProfileAFailure() throws Exception {
        AlertInterface noProfile = open();
        click(noProfile, "Send SMS now");
        assertNull(lastSms());
        assertEquals("SMS Fail. Please try again!", text(noProfile, R.id.cautionText));

        // Empty first and third numbers leave only the middle one, and that alone is enough for
        // the success text.
        writeProfile("Ann*1*Lee*2**3*222*4*");
        AlertInterface oneNumber = open();
        click(oneNumber, "Send SMS now");
        assertEquals("222", lastSms().getDestinationAddress());
        assertEquals("SMS Sent Successfully", text(oneNumber, R.id.cautionText));
    }

    @Test
    public void falseDetectionGoesBackToTheMainScreen() throws Exception {
        AlertInterface alert = open();
        // Must end the process with System.exit after starting the main screen.
        expectExit(() -> click(alert, "False detection"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void nearbyHospitalOpensMapsAtThePosition() {
        click(open(), "Nearby hospital");
        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?q=hospital&mrt=yp&sll=12.5,77.6 (Nearby Hospital)", maps.getDataString());
    }

    @Test
    public void secondBackPressWithin400msEndsTheApp() throws Exception {
        AlertInterface alert = open();
        // No clock time passes between the two presses, so the second one falls inside the short
        // window and exits.
        alert.onBackPressed();
        assertFalse(alert.isFinishing());
        expectExit(alert::onBackPressed);
        assertTrue(alert.isFinishing());
    }
}
