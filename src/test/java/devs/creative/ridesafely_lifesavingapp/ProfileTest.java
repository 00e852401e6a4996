/*
 * Covers the profile screens and the stored profile file they share. The editor loads and saves
 * the file, the display screen shows it and can text each contact, and the alert screen reads the
 * same file for its numbers. Tests seed the file with Phone.writeProfile, read it back with
 * storedProfile, and check toasts, SMS params and started activities. The stored string separates
 * the first name, last name and three phone numbers with numbered asterisk markers, as the
 * expected output of the save test shows.
 */
package devs.creative.ridesafely_lifesavingapp;

import static devs.creative.ridesafely_lifesavingapp.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void noSmsYet() {
        // Clears any SMS that an earlier test recorded on the shared shadow.
        sms().clearLastSentTextMessageParams();
    }

    static String storedProfile() throws Exception {
        try (FileInputStream in = app().openFileInput("userProfile.txt")) {
            // Reads the whole file with the default charset, the counterpart of writeProfile.
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void editorLoadsTheProfileAndSaveWritesItAndShowsIt() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        GetUserDetails editor = Robolectric.setupActivity(GetUserDetails.class);
        assertEquals("Ann", text(editor, R.id.editTextFirstName));
        assertEquals("333", text(editor, R.id.editTextNoThree));
        ((EditText) editor.findViewById(R.id.editTextNoThree)).setText("999");
        // Save is expected to rewrite the file, open the display screen and close the editor.
        click(editor, "Save");
        assertEquals("Ann*1*Lee*2*111*3*222*4*999", storedProfile());
        assertEquals(ShowUserDetails.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void profileScreenShowsTheStoredNameAndNumbers() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        ShowUserDetails show = Robolectric.setupActivity(ShowUserDetails.class);
        assertEquals("Ann", text(show, R.id.textFirstName));
        assertEquals("Lee", text(show, R.id.textLastName));
        assertEquals("111", text(show, R.id.textMobileOne));
        assertEquals("222", text(show, R.id.textMobileTwo));
        assertEquals("333", text(show, R.id.textMobileThree));
    }

    @Test
    public void tellContactsSendsBothMessagesToEachNumber() throws Exception {
        writeProfile("Ann*1*Lee*2*111*3*222*4*333");
        // Each of the three numbers gets a toast. The SMS shadow keeps only the last message,
        // which goes to the third number and carries the download text.
        click(Robolectric.setupActivity(ShowUserDetails.class), "Tell contacts");
        assertTrue(ShadowToast.showedToast("SMS Sent.111"));
        assertTrue(ShadowToast.showedToast("SMS Sent.222"));
        assertTrue(ShadowToast.showedToast("SMS Sent.333"));
        assertEquals("333", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("To Download Ride Safely App click https://play.google.com/store/apps/details?id=devs.creative.ridesafely_lifesavingapp",
                sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void tellContactsAsksForSmsWhenOnlyStorageIsAllowed() {
        // Only storage is granted here, so the permission the screen asks for should be SEND_SMS.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShowUserDetails show = Robolectric.setupActivity(ShowUserDetails.class);
        click(show, "Tell contacts");
        assertNotNull(shadowOf(show).getLastRequestedPermission());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(show).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void editOpensTheEditorAndAllOkTheMainScreen() {
        ShowUserDetails show = Robolectric.setupActivity(ShowUserDetails.class);
        // Edit leaves the screen open, while All ok also closes it.
        click(show, "Edit");
        assertEquals(GetUserDetails.class.getName(), nextStarted().getComponent().getClassName());
        click(show, "All ok");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }

    @Test
    public void withoutAFileScreensStayEmptyAndWhatSaveWritesIsReadEverywhere() {
        GetUserDetails editor = Robolectric.setupActivity(GetUserDetails.class);
        // With no profile file, the editor fields are empty and the display screen keeps its
        // placeholder labels.
        assertEquals("", text(editor, R.id.editTextFirstName));
        assertEquals("First name", text(Robolectric.setupActivity(ShowUserDetails.class), R.id.textFirstName));

        ((EditText) editor.findViewById(R.id.editTextFirstName)).setText("Zoë");
        ((EditText) editor.findViewById(R.id.editTextNoOne)).setText("555");
        // A name with a non-ASCII letter checks that every screen writes and reads the file with
        // the same charset.
        click(editor, "Save");
        // Starts the display screen from the intent that Save sent, as the system would.
        ShowUserDetails show = Robolectric.buildActivity(ShowUserDetails.class, nextStarted()).setup().get();
        assertEquals("Zoë", text(show, R.id.textFirstName));
        assertEquals("Zoë", text(Robolectric.setupActivity(GetUserDetails.class), R.id.editTextFirstName));
        assertEquals("555", text(show, R.id.textMobileOne));

        // The alert screen plays a sound, so the media shadow needs info before that screen can
        // open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        Intent alarm = new Intent(app(), AlertInterface.class).putExtra("Lat", "1").putExtra("Lng", "2");
        click(Robolectric.buildActivity(AlertInterface.class, alarm).setup().get(), "Send SMS now");
        assertEquals("555", sms().getLastSentTextMessageParams().getDestinationAddress());
        // The help message should start with the name saved above, which shows the alert screen
        // reads the same file.
        assertTrue(sms().getLastSentTextMessageParams().getText().startsWith("Help! Zoë have met"));
    }
}
