/*
 * Runs an emergency alert screen: it plays a looping alarm, loads the rider's name and three
 * contact numbers from a profile file, and starts a two-minute countdown. When the countdown ends,
 * or the user sends by hand, it texts all three contacts a help message with a map link built from
 * the Lat and Lng intent extras. The fields set by loadData and the location extras are shared
 * state, read later by sendingSMS and nearbyHosp. Other buttons dismiss the alert back to
 * MainActivity or open nearby hospitals on a map, and a quick double back press exits the app.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class AlertInterface extends Activity {

    TextView cautionText;
    String textFirstName,textLastName,textMobileOne,textMobileTwo,textMobileThree;
    SharedPreferences sharedPreferences;
    String lat,lng;
    MediaPlayer player;
    CountDownTimer countDown;
boolean doubleBackToExitPressedOnce;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the stored "Theme" flag before super.onCreate and
        // setContentView, so the inflated layout picks it up.
        sharedPreferences=getSharedPreferences("RideSafeData",MODE_PRIVATE);
        if(sharedPreferences.getBoolean("Theme",false)){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.appTheme);
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_interface);
        cautionText=(TextView)findViewById(R.id.cautionText);
        player = MediaPlayer.create(this, R.raw.alert_sound);
        // Missing extras leave these null, and string concatenation then writes "null" into the
        // SMS text and the hospital URL.
        lat=getIntent().getStringExtra("Lat");
        lng=getIntent().getStringExtra("Lng");
        player.start();
        player.setLooping(true);

        // Must run before the timer starts, since onFinish and sendSms read the loaded fields;
        // with no profile file they stay null.
        loadData();
        // The countdown runs 120000 ms, ticking every 1000 ms. If the user does nothing, onFinish
        // sends the SMS on its own; sending by hand or closing the screen cancels it.
        countDown = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds left, e.g. 119600 ms shows 119.
                cautionText.setText("SMS will be sent to Emergency Number in "+millisUntilFinished / 1000);

            }

            public void onFinish() {
                sendingSMS();
            }

        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from sending after the screen is gone; the player is released
        // so the looping sound stops.
        countDown.cancel();
        player.release();
    }












    /**
     * Reads the whole file one char at a time, then cuts it at the markers *1* to *4*; the +3
     * skips each three-char marker. For "Ann*1*Lee*2*111*3*222*4*333" this gives Ann, Lee, 111,
     * 222 and 333.
     */
    private void loadData() {

        if (getBaseContext().getFileStreamPath("userProfile.txt").exists()) {
            FileInputStream fin = null;
            try {
                fin = openFileInput("userProfile.txt");
                InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
                int c;
                StringBuffer temp = new StringBuffer();

                while ((c = reader.read()) != -1) {
                    // Read as UTF-8, the charset GetUserDetails.save writes.
                    temp.append((char) c);
                }
                Log.d("ProfileLogs",temp.toString());

                textFirstName=temp.substring(0,temp.indexOf("*1*"));
                textLastName=temp.substring(temp.indexOf("*1*")+3,temp.indexOf("*2*"));
                textMobileOne=temp.substring(temp.indexOf("*2*")+3,temp.indexOf("*3*"));
                textMobileTwo=temp.substring(temp.indexOf("*3*")+3,temp.indexOf("*4*"));
                textMobileThree=temp.substring(temp.indexOf("*4*")+3);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //implement on click on button
    public void falseDetected(View view) {
        // Returns to MainActivity, then finishes this screen and ends the process, which also
        // stops the alarm.
        Intent i=new Intent(AlertInterface.this,MainActivity.class);
        startActivity(i);
        this.finish();
        System.exit(0);

    }

    public void sendSms(View view) {
       // Stopping the timer first keeps onFinish from sending the same messages again later.
       countDown.cancel();
       sendingSMS();
    }

    /**
     * Counts contacts whose send threw an exception, from 0 to 3.
     */
    int failed=0;

    private void sendingSMS() {
        // count failures of this attempt only
        failed=0;
        String sms="Help! "+ textFirstName +" have met with an accident at http://maps.google.com/?q="+lat+","+lng;
        try
        {
            SmsManager smgr= SmsManager.getDefault();
            // Each number has its own try block, so one throwing send does not skip the remaining
            // contacts.
            smgr.sendTextMessage(textMobileOne,null,sms,null,null);
            Toast.makeText(getApplicationContext(), "SMS Sent."+textMobileOne, Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "SMS Fail. Please try again!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            failed++;
        }

        try
        {
            SmsManager smgr= SmsManager.getDefault();
            smgr.sendTextMessage(textMobileTwo,null,sms,null,null);
            Toast.makeText(getApplicationContext(), "SMS Sent."+textMobileTwo, Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "SMS Fail. Please try again!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            failed++;
        }

        try
        {
            SmsManager smgr= SmsManager.getDefault();
            smgr.sendTextMessage(textMobileThree,null,sms,null,null);
            Toast.makeText(getApplicationContext(), "SMS Sent."+textMobileThree, Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "SMS Fail. Please try again!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            failed++;
        }
        // Only when all three sends throw is failure shown; with 0 to 2 failures the text reads as
        // sent. No sent or delivery intents are passed, so success means only that the call
        // returned without throwing.
        if(failed==3)
            cautionText.setText("SMS Fail. Please try again!");

        else
            cautionText.setText("SMS Sent Successfully");

    }

    public void nearbyHosp(View view) {
        // Searches for hospitals near the given coordinates; the label in parentheses is appended
        // after them.
        String uri = "http://maps.google.com/maps?q=hospital&mrt=yp&sll="+lat+","+lng+" (Nearby Hospital)";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));

        // Names the Maps activity explicitly, so the system does not offer a choice of apps.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // True only if back was already pressed within the last 400 ms.
        if (doubleBackToExitPressedOnce) {
           finish();
           System.exit(0);
        }

        this.doubleBackToExitPressedOnce = true;
        if(getApplicationContext()!=null) {
            Toast.makeText(this, "Double Tap Back Button to exit App", Toast.LENGTH_SHORT).show();
        }else {
            return;
        }
        // Clears the flag after 400 ms, so a later single press shows the toast again instead of
        // exiting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 400);
    }


}
