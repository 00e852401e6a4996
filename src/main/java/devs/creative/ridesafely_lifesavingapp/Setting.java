/*
 * A settings dialog that reads and writes user choices in the private "RideSafeData" preferences
 * and opens other screens, a share picker and web pages. onCreate picks the dialog theme from the
 * stored "Theme" flag, then sets both switches from stored values before attaching their
 * listeners, so restoring their state writes nothing back. Both listeners and ResetVal write
 * through the one editor field created in onCreate and commit each change at once. Changing the
 * theme switch closes this screen through restartApp; the other click handlers start activities, a
 * chooser or a browser view.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

public class Setting extends Activity {

    //defining switch buttons
    Switch ISSwitch=null, ThemeSwitch=null;


    /**
     * Opened as "RideSafeData" in onCreate; ShowUserDetails reads the same file and "Theme" key.
     */
    SharedPreferences sharedPreferences;
    /**
     * Shared by both switch listeners and ResetVal, so it is usable only after onCreate has run.
     */
    SharedPreferences.Editor editor;

    //defining variables
    boolean ISvalue=false, Themevalue=false;
    String orientationScreen;
    /**
     * Assigned to this screen inside restartApp just before its orientation is read.
     */
    Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        //setting theme according to the user choice

        sharedPreferences =getSharedPreferences("RideSafeData",MODE_PRIVATE);
        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // layout keeps the default style; a missing key counts as the daylight theme.
        if(sharedPreferences.getBoolean("Theme",false)){
            setTheme(R.style.darkThemeDialog);
        }else{
            setTheme(R.style.appThemeDialog);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);

        //informing switches
        ISSwitch=(Switch)findViewById(R.id.ISSwitch);
        ThemeSwitch=(Switch)findViewById(R.id.ThemeSwitch);

        //getting preference iformation related to switches
        sharedPreferences =getSharedPreferences("RideSafeData",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.apply();
        // When a key is absent, the current field value, false, is the default, so on a first run
        // both switches show as off.
        ISvalue=sharedPreferences.getBoolean("mphChecked",ISvalue);
        Themevalue=sharedPreferences.getBoolean("Theme",Themevalue);

        //setting the switch button status according to the store preference
        ISSwitch.setChecked(ISvalue);
        ThemeSwitch.setChecked(Themevalue);


        //setting listener on the ISSwitch
        ISSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the switch state under "mphChecked"; commit writes synchronously, so the
                // value is saved before this handler returns.
                if(isChecked){ //checking whether switch is on or not
                    editor.putBoolean("mphChecked",true);
                    editor.commit();
                } else { //according to status putting information in the preferences
                    editor.putBoolean("mphChecked",false);
                    editor.commit();
                }
            }
        });


//        setting listener on the ThemeSwitch
        ThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new theme flag is committed before restartApp finishes this screen, so any
                // screen created afterwards reads the updated value in its own onCreate.
                if(isChecked){
                    editor.putBoolean("Theme",true);
                    editor.commit();
                    //restarting the app
                    restartApp();
                    // finish() does not end this handler, so the toast still shows after the
                    // screen closes; using the application context keeps the toast from depending
                    // on this activity.
                    Toast.makeText(getApplicationContext(),"DARK THEME",Toast.LENGTH_SHORT).show();

                } else {
                    editor.putBoolean("Theme",false);
                    editor.commit();
                    //restarting the app
                    restartApp();
                    Toast.makeText(getApplicationContext(),"DAYLIGHT THEME",Toast.LENGTH_SHORT).show();
                }
            }

            // toggles the requested orientation back and forth, then closes the screen
            private void restartApp() {
                activity=Setting.this;
                // Only ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE are handled; for any other
                // value neither branch runs and the screen is not finished.
                int orientation=activity.getResources().getConfiguration().orientation;

                if(orientation== Configuration.ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                }
                if (orientation== Configuration.ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    finish();
                }
            }
        });
    }

    //    handling click to show user Details
    public void ShowDetails(View view) {
        // This screen is finished after the launch, so Back from the details screen does not come
        // back to settings.
        startActivity(new Intent(this,ShowUserDetails.class));
        finish();
    }

    //    handling click to Share our App
    public void Share(View view) {
        // ACTION_SEND with a plain-text type offers the subject and body to any app that accepts
        // text; createChooser makes the system show the picker every time.
        Intent sharingIntent=new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody="Ride Safely with our App. \n"+"Link : "+"https://share.example/app";
        String shareSub="Ride Safely";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
        startActivity(Intent.createChooser(sharingIntent,"Share link!"));
    }

    //Handling click to show details about us
    public void Abouts(View view) {
        // As with ShowDetails, finishing here drops the settings dialog from the back stack.
        startActivity(new Intent(this,Abouts.class));
        finish();
    }

    public void ResetVal(View view) {
        // Writes 0 under "resetVal" through the shared editor and commits it before the dialog
        // closes.
        editor.putInt("resetVal",0);
        editor.commit();
        finish();
    }

    public void Feed(View view) {
        // ACTION_VIEW on a web Uri hands the page to whatever app handles such links; this screen
        // stays open behind it.
        Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/feedback"));
        startActivity(browserIntent);
    }

    public void Privacy(View view) {
        Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home"));
        startActivity(browserIntent);
    }


}
