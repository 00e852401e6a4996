/*
 * Lets the user enter a first name, last name and three emergency numbers, and stores them
 * together in the private file userProfile.txt. On open it picks the theme from the RideSafeData
 * preferences. loadData then splits any existing file at the *1* to *4* markers and fills the five
 * fields, so earlier values can be edited. save joins the fields with the same markers, overwrites
 * the file and moves on to the screen that shows the details.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetUserDetails extends AppCompatActivity {

    EditText firstName, lastName, noOne, noTwo, noThree;
    String textFirstName,textLastName,textMobileOne,textMobileTwo,textMobileThree;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences=getSharedPreferences("RideSafeData",MODE_PRIVATE);
        // The theme has to be set before super.onCreate and setContentView, or the layout would
        // inflate with the default one.
        if(sharedPreferences.getBoolean("Theme",false)){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.appTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.getuserdetails);
        firstName = (EditText)findViewById(R.id.editTextFirstName);
        lastName = (EditText)findViewById(R.id.editTextLastName);
        noOne = (EditText)findViewById(R.id.editTextNoOne);
        noTwo = (EditText)findViewById(R.id.editTextNoTwo);
        noThree = (EditText)findViewById(R.id.editTextNoThree);

        loadData();
    }

    private void loadData() {

        // With no saved profile the fields are left empty for first entry.
        if (getBaseContext().getFileStreamPath("userProfile.txt").exists()) {
            FileInputStream fin = null;
            try {
                fin = openFileInput("userProfile.txt");
                InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
                int c;
                StringBuffer temp = new StringBuffer();

                while ((c = reader.read()) != -1) {
                    // Read as UTF-8, the charset save writes, so a letter such as ë reads back whole.
                    temp.append((char) c);
                }
                Log.d("ProfileLogs",temp.toString());

                // Splits at the markers that save writes, e.g. Ann*1*Lee*2*... gives Ann (up to
                // index 3) and Lee (6 to 9). A field that itself contains a marker string changes
                // where the split falls.
                textFirstName=temp.substring(0,temp.indexOf("*1*"));
                textLastName=temp.substring(temp.indexOf("*1*")+3,temp.indexOf("*2*"));
                textMobileOne=temp.substring(temp.indexOf("*2*")+3,temp.indexOf("*3*"));
                textMobileTwo=temp.substring(temp.indexOf("*3*")+3,temp.indexOf("*4*"));
                textMobileThree=temp.substring(temp.indexOf("*4*")+3);

                firstName.setText(textFirstName);
                lastName.setText(textLastName);
                noOne.setText(textMobileOne);
                noTwo.setText(textMobileTwo);

                noThree.setText(textMobileThree);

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


    public void save(View view) {
        // The marker order here must match what both loadData methods parse; e.g. Ann, Lee, 111,
        // 222, 333 is stored as Ann*1*Lee*2*111*3*222*4*333.
        String data=firstName.getText().toString()+"*1*"+lastName.getText().toString()+"*2*"+noOne.getText().toString()+"*3*"+noTwo.getText().toString()+"*4*"+noThree.getText().toString();
        FileOutputStream fos = null;
        try {
            // makes sure the app's files directory exists
            getFilesDir();
            String fname="userProfile.txt";

            // MODE_PRIVATE truncates any earlier file instead of appending, so each save replaces
            // the whole profile.
            fos = openFileOutput(fname,Context.MODE_PRIVATE);
            // UTF-8, the charset the three readers of this file decode.
            fos.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, "Profile Details", Toast.LENGTH_LONG).show();
        // Opens the detail screen and finishes this one, so back does not return to the form.
        startActivity(new Intent(GetUserDetails.this,ShowUserDetails.class));
        finish();


    }
}
