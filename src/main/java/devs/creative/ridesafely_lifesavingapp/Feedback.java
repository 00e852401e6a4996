/*
 * Shows a one-to-five star rating screen and remembers in shared preferences whether the user has
 * already answered. The rating listener keeps the last chosen whole star count in rate, and the
 * submit button reads it to pick one of two web pages to open. Submitting stores status 1 and ends
 * the process, while Later stores status 0. A stored status of 1 makes the screen close itself as
 * soon as it is created.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

public class Feedback extends Activity {

    /**
     * Value read for status when nothing has been stored yet, which counts as not yet rated.
     */
    private static final int DEFAULT = 0;
    RatingBar mRatingBar;
    TextView mRatingScale;
    Button mSendFeedback;
    Button mbtnLater;
    SharedPreferences.Editor editor;

    /**
     * Starts at 5, so submitting without touching the bar takes the higher-rating branch.
     */
    int rate=5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_rating);

        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mRatingScale = (TextView) findViewById(R.id.tvRatingScale);
        mSendFeedback = (Button) findViewById(R.id.btnSubmit);
        mbtnLater = (Button)findViewById(R.id.btnLater);
        SharedPreferences sharedPreferences = getSharedPreferences("RideSafelyData", MODE_PRIVATE);
        editor= sharedPreferences.edit();

        // Status 1 means the user already submitted, so the screen closes instead of asking again.
        if(sharedPreferences.getInt("status", DEFAULT)==1){
            finish();
        }

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mRatingScale.setText(String.valueOf(rating));
                // The float rating is cut down to a whole star, so 3.5 reads as 3 and shows ok; 0
                // falls to default, clears the label and leaves rate unchanged.
                switch ((int) ratingBar.getRating()) {
                    case 1:
                        mRatingScale.setText("Very bad");
                        rate=1;
                        break;
                    case 2:
                        mRatingScale.setText("Need some improvement");
                        rate=2;
                        break;
                    case 3:
                        mRatingScale.setText("ok");
                        rate=3;
                        break;
                    case 4:
                        mRatingScale.setText("Good");
                        rate=4;
                        break;
                    case 5:
                        mRatingScale.setText("Great");
                        rate=5;
                        break;
                    default:
                        mRatingScale.setText("");
                }
            }
        });


        mSendFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ratings of 4 and 5 open one page and 1 to 3 the other; both branches then mark
                // the prompt as answered and end the process.
                if (rate > 3) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/CZ4XZ5")));
                    editor.putInt("status", 1);
                    editor.apply();
                    finish();
                    System.exit(0);
                }
                else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/Ys5krP")));
                    editor.putInt("status", 1);
                    editor.apply();
                    finish();
                    System.exit(0);
                }


            }
        });
        mbtnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores 0 with a synchronous commit, so the prompt is not suppressed the next
                // time it is opened.
                editor.putInt("status", 0);
                editor.commit();
                finish();

            }
        });




}}
