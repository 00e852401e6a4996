/*
 * A profile screen that shows the saved first name, last name and three contact numbers, and can
 * text those numbers. onCreate applies the full-screen theme from the shared "Theme" flag and
 * binds the five text views. loadData then parses the private file "userProfile.txt" into both the
 * string fields and the views. sendMessage uses those string fields, so it has numbers to send to
 * only after loadData has found and parsed the file. editDetails and allOk lead on to the editing
 * screen or the main screen.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShowUserDetails extends Activity {
    TextView firstName,lastName,noOne,noTwo,noThree;

    SharedPreferences sharedPreferences;

    /**
     * Filled only by loadData; they stay null when the profile file does not exist.
     */
    String textFirstName,textLastName,textMobileOne,textMobileTwo,textMobileThree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //setting theme according to the user choice
        sharedPreferences =getSharedPreferences("RideSafeData",MODE_PRIVATE);
        // Reads the same "RideSafeData" flag as the settings dialog but picks the non-dialog
        // styles; it must run before the layout is inflated.
        if(sharedPreferences.getBoolean("Theme",false)){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.appTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showuserdetail);

        //informing text objects
        firstName=(TextView)findViewById(R.id.textFirstName);
        lastName=(TextView)findViewById(R.id.textLastName);
        noOne=(TextView)findViewById(R.id.textMobileOne);
        noTwo=(TextView)findViewById(R.id.textMobileTwo);
        noThree=(TextView)findViewById(R.id.textMobileThree);

//        loading data of the user to view
        loadData();


        //getting preference information
        sharedPreferences =getSharedPreferences("RideSafeData",MODE_PRIVATE);
    }


    //show data on the screen
    private void loadData(){
        // When the file is missing, the method does nothing and the views keep their layout text.
        if (getBaseContext().getFileStreamPath("userProfile.txt").exists())
        {
            FileInputStream fis=null;
            try{
                fis = openFileInput("userProfile.txt");
                InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
                int ch;
                // Reads one char at a time until read() returns -1 at the end of the stream,
                // appending each char in order.
                StringBuffer fileContent=new StringBuffer("");
                // Read as UTF-8, the charset GetUserDetails.save writes.
                while( (ch = reader.read() ) != -1)
                {
                    fileContent.append((char) ch);
                }
                // fields are separated by the markers *1* to *4*
                textFirstName=fileContent.substring(0,fileContent.indexOf("*1*"));
                textLastName=fileContent.substring(fileContent.indexOf("*1*")+3,fileContent.indexOf("*2*"));
                textMobileOne=fileContent.substring(fileContent.indexOf("*2*")+3,fileContent.indexOf("*3*"));
                textMobileTwo=fileContent.substring(fileContent.indexOf("*3*")+3,fileContent.indexOf("*4*"));
                textMobileThree=fileContent.substring(fileContent.indexOf("*4*")+3);
                //updating data in text views
                firstName.setText(textFirstName);
                lastName.setText(textLastName);
                noOne.setText(textMobileOne);
                noTwo.setText(textMobileTwo);
                noThree.setText(textMobileThree);
            }
            catch (FileNotFoundException e) { e.printStackTrace();}
            catch (IOException e) { e.printStackTrace(); }
            finally
            {
                // The close sits in finally so the stream is released after a read error as well
                // as after success.
                try { fis.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }
        }

    }

    public void sendMessage(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A request is made when either permission is missing. The request does not
            // block, so the sends below run at once whether or not it is granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // Each of the three numbers gets two texts in order: this greeting naming the user, then
        // the store link built from this app's package name.
        String message="Hey! "+textFirstName+" have added you as his emergency contact person in Ride Safely App";
        String message2="To Download Ride Safely App click "+"https://play.google.com/store/apps/details?id="+this.getPackageName();
        try{
            // The sends run one after another inside a single try, so an exception from any send
            // skips the remaining contacts and shows the failure toast, while numbers already
            // messaged stay sent.
            SmsManager smsManager= SmsManager.getDefault();
            smsManager.sendTextMessage(textMobileOne,null, message,null,null);
            smsManager.sendTextMessage(textMobileOne,null, message2,null,null);
            // Each success toast adds the number just used, so the user sees which contact was
            // reached.
            Toast.makeText(getApplicationContext(),"SMS Sent."+textMobileOne,Toast.LENGTH_LONG).show();

            smsManager.sendTextMessage(textMobileTwo,null, message,null,null);
            smsManager.sendTextMessage(textMobileTwo,null, message2,null,null);
            Toast.makeText(getApplicationContext(),"SMS Sent."+textMobileTwo,Toast.LENGTH_LONG).show();

            smsManager.sendTextMessage(textMobileThree,null, message,null,null);
            smsManager.sendTextMessage(textMobileThree,null, message2,null,null);
            Toast.makeText(getApplicationContext(),"SMS Sent."+textMobileThree,Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Toast.makeText(getApplicationContext(),"SMS Fail. Please try again!",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    public void editDetails(View view) {
        Toast.makeText(this,"Edit Profile Details",Toast.LENGTH_LONG).show();
        // This screen is not finished, so Back from the editor returns here.
        startActivity(new Intent(ShowUserDetails.this,GetUserDetails.class));
        return;
    }

    public void allOk(View view) {
        // Finishing here removes the profile screen from the back stack once the main screen
        // opens.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
