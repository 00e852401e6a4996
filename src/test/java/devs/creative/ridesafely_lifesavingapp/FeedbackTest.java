/*
 * Checks the rating screen: the label shown for a star count, the page that Submit opens, and the
 * stored status that decides whether the screen shows again. The status lives in a preferences
 * file named differently from the one Phone.prefs reads, so it has its own accessor.
 */
package devs.creative.ridesafely_lifesavingapp;

import static devs.creative.ridesafely_lifesavingapp.Phone.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    static SharedPreferences rating() {
        return app().getSharedPreferences("RideSafelyData", Context.MODE_PRIVATE);
    }

    static Feedback rate(float stars) {
        Feedback feedback = Robolectric.setupActivity(Feedback.class);
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(stars);
        return feedback;
    }

    @Test
    public void goodRatingOpensTheFirstLinkAndStopsAsking() throws Exception {
        Feedback feedback = rate(4);
        assertEquals("Good", text(feedback, R.id.tvRatingScale));
        expectExit(() -> click(feedback, "Submit"));
        assertEquals("https://goo.gl/CZ4XZ5", nextStarted().getDataString());
        // Status 1 after a good rating makes the next rating screen finish as soon as it opens.
        assertEquals(1, rating().getInt("status", 0));
        assertTrue(Robolectric.setupActivity(Feedback.class).isFinishing());
    }

    @Test
    public void lowRatingOpensTheOtherLinkAndLaterAsksAgain() throws Exception {
        Feedback later = rate(3);
        click(later, "Later");
        // Later stores status 0, so the next rating screen stays open.
        assertEquals(0, rating().getInt("status", 1));
        assertTrue(later.isFinishing());
        Feedback low = rate(2);
        assertFalse(low.isFinishing());
        assertEquals("Need some improvement", text(low, R.id.tvRatingScale));
        expectExit(() -> click(low, "Submit"));
        assertEquals("https://goo.gl/Ys5krP", nextStarted().getDataString());
    }
}
