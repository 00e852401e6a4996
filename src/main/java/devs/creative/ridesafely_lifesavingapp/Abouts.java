package devs.creative.ridesafely_lifesavingapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * About screen, opened from Settings. Same theme rule as the other screens: the theme must be set
 * before super.onCreate.
 */
public class Abouts extends Activity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences=getSharedPreferences("RideSafeData",MODE_PRIVATE);
        if(sharedPreferences.getBoolean("Theme",false)){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.appTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.abouts);
    }
}
