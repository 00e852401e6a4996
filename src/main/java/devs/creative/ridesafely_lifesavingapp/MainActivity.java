/*
 * Tracks a ride from GPS fixes and the accelerometer and magnetometer: it shows speed, top speed,
 * distance, accuracy and a compass, and it watches for a crash. Location fixes fill the speed
 * fields. The sensor code reads them to pick a crash threshold and to time the second calibration
 * step. Sensor events give roll and pitch relative to a calibrated zero, plus the total
 * acceleration. A hard jolt starts initialCheck, which counts lean ticks in j and advances the
 * shared stage k. At k 4 the next sensor event starts finalCheck, which may open AlertInterface
 * with the last coordinates. Totals, units, orientation and the monitoring toggle persist in the
 * RideSafeData preferences.
 */
package devs.creative.ridesafely_lifesavingapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener {
    TextView view_gps_accuracy, view_gps_distancecover, view_gps_speed, view_gps_maxspeed, TextRoll, TextPitch, TextYaw, CrashStatus, text_alert, view_gps_lng, view_gps_lat, view_gps_extra;
    ToggleButton toggle; SharedPreferences sharedPreferences; SharedPreferences.Editor editor;
    /**
     * Speed is kept twice: currentSpeedmps in m/s for distance and calibration, and currentSpeedN
     * in km/h for thresholds and display. distanceCovered is in metres and maxSpeed in km/h.
     * oneUnit converts them only when shown: 1 for metric, 0.62137119 for miles. maxAccelTotal is
     * the largest acceleration magnitude since the last reset.
     */
    float maxSpeed, distanceCovered, oneUnit, maxAccelTotal, currentSpeedN, distanceM=0, acceltotal, currentSpeedmps;
    String lng, lat, distUnit, distUnitThousand, speedUnit, orientationScreen; boolean isSecondMeasure=false;
    float firstRollValue = 0, firstPitchValue=0; private float DegreeStart = 0f; Activity activity; ImageView CompassImage, orientationButton;
    LocationManager locationManagerGPS;
    float[] mGravity, mGeomagnetic; Sensor accelerometer, magnetometer; private SensorManager mSensorManager;
    public float roll=0, pitch=0,  azimuth=0;
    /**
     * j counts qualifying ticks in initialCheck. k is the crash stage shared with finalCheck: 0
     * idle, 3 lean confirmed, 4 final check due, then 2 or 1 as each final tick judges. ALPHA is
     * the smoothing weight used by lowPassFilter.
     */
    private static final int DEFAULT =0; private int j=0,k=0; boolean doubleBackToExitPressedOnce, isFirstMeasure=false; static final float ALPHA = .25f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView inflate the layout, so
        // the preferences are opened first just to read this flag.
        sharedPreferences=getSharedPreferences("RideSafeData", MODE_PRIVATE);
        if(sharedPreferences.getBoolean("Theme", false)) { setTheme(R.style.darkTheme); } else { setTheme(R.style.appTheme); }
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_main);
        CompassImage = (ImageView) findViewById(R.id.compass_image);view_gps_accuracy =(TextView) findViewById(R.id.display_gps_accuracy);
        view_gps_speed =(TextView) findViewById(R.id.display_gps_speed);view_gps_maxspeed =(TextView) findViewById(R.id.display_gps_maxspeed);
        view_gps_distancecover =(TextView) findViewById(R.id.display_gps_distanceCovered);text_alert =(TextView) findViewById(R.id.textAlert);
        // Runs before the permission request below, so location updates start here only if
        // permission was already granted; onRequestPermissionsResult starts them after a grant.
        locationManager(); TextPitch = (TextView) findViewById(R.id.textPitch);TextRoll = (TextView) findViewById(R.id.textRoll);
        TextYaw = (TextView) findViewById(R.id.textYaw);CrashStatus = (TextView) findViewById(R.id.textViewCrash);
        orientationButton=(ImageView) findViewById(R.id.orientationButton);mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        activity=this;
        // Fine location is requested only when not yet granted; the answer arrives in
        // onRequestPermissionsResult, which starts location updates on a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);
        } sharedPreferences=getSharedPreferences("RideSafeData", MODE_PRIVATE); editor=sharedPreferences.edit();
        orientationScreen=sharedPreferences.getString("orientation","N/A"); distanceCovered=sharedPreferences.getFloat("dist",0);
        // Any stored value other than Portrait, including the default N/A on a first run, locks
        // the screen to landscape. orientationScreen is normalised to one of the two names that
        // onSensorChanged uses to pick its axis remap.
        if(orientationScreen.equals("Portrait")) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); orientationScreen="Portrait";
        } else { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); orientationScreen="Landscape"; } MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000/0000000000");
        AdView adView = (AdView) findViewById(R.id.adView); AdRequest adRequest = new AdRequest.Builder().build(); adView.loadAd(adRequest);
        // Both checks write the same view, so when both sensors are missing the accelerometer
        // message is the one left showing.
        if(null == mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)) { CrashStatus.setVisibility(View.VISIBLE);
        CrashStatus.setText("Magnetometer Not Available App will not work on this Device"); } if(null == mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)) { CrashStatus.setVisibility(View.VISIBLE);
        CrashStatus.setText("Acceleromoter Not Available App will not work on this Device"); }
        // Switching on registers both sensors and arms a fresh zero through isFirstMeasure;
        // switching off unregisters them. Either way the state is saved as toggleBut for onResume.
        // The last statement of onCreate stores 0, so each new creation starts with monitoring
        // off.
        toggle = (ToggleButton) findViewById(R.id.toggle); toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                if(isChecked) { text_alert.setVisibility(View.GONE);
                    mSensorManager.registerListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
                    mSensorManager.registerListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
                    isFirstMeasure=true; editor.putInt("toggleBut", 1); editor.commit();
                } else { text_alert.setVisibility(View.VISIBLE);
                    mSensorManager.unregisterListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                    mSensorManager.unregisterListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                    editor.putInt("toggleBut", 0); editor.commit();
                } } }); editor.putInt("toggleBut", 0); editor.commit(); }
    /**
     * Each GPS fix updates the coordinates and speed, but only fixes more accurate than 15 m add
     * distance, turn the compass and update top speed. Example: getSpeed 10 m/s gives
     * currentSpeedN 36 km/h.
     */
    LocationListener locationListenerGPS = new LocationListener() { @Override public void onLocationChanged(Location location) {
            lat = String.valueOf(location.getLatitude()); lng= String.valueOf(location.getLongitude());
            // The speed is taken first, so the top speed below compares this fix, not the one before.
            if(location.hasSpeed()) {currentSpeedmps = location.getSpeed();currentSpeedN =(float)(location.getSpeed()*3.6); }
                if(location.hasAccuracy()) {
                    // Accuracy is shown in whole metres, with the trailing m shrunk to 75 percent.
                    SpannableString s = new SpannableString(String.format("%.0f", location.getAccuracy()) + "m");
                    s.setSpan(new RelativeSizeSpan(.75f), s.length() - 1,s.length(), 0); view_gps_accuracy.setText(s);
                    // Distance is integrated by assuming the speed, read when the 2 s timer
                    // finishes, held for those 2 s: 10 m/s adds 20 m. From 1500 m this shows 1.520
                    // Km, or 0.944 mi with oneUnit 0.62137119. The span shrinks the two-letter
                    // unit.
                    if (location.getAccuracy() < 15) { new CountDownTimer(2000,2000) { @Override public void onTick(long millisUntilFinished) { }
                            @Override public void onFinish() { distanceM = currentSpeedmps * 2;
                                distanceCovered =distanceCovered+distanceM;
                                editor.putFloat("dist", distanceCovered );editor.commit();
                                SpannableString s = new SpannableString(String.format("%.3f", distanceCovered/1000 * oneUnit) +distUnitThousand);
                                s.setSpan(new RelativeSizeSpan(.75f), s.length() - 2, s.length(), 0); view_gps_distancecover.setText(s);
                                // The compass turns from the last angle to the negative azimuth,
                                // so the image counters the heading; DegreeStart keeps the end
                                // angle as the start of the next turn.
                                RotateAnimation ra = new RotateAnimation(DegreeStart,-azimuth,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                                ra.setFillAfter(true); ra.setDuration(10); CompassImage.startAnimation(ra); DegreeStart=-azimuth; }
                        }.start(); maxSpeed=sharedPreferences.getFloat("max", maxSpeed); if(currentSpeedN > maxSpeed) {
                            // Top speed was reloaded from preferences just before, so a reset
                            // written by onResume takes effect here. The value stays in km/h and
                            // is converted only for display.
                            maxSpeed = currentSpeedN; editor.putFloat("max", maxSpeed ); editor.commit();
                        }
                        SpannableString s1 = new SpannableString(String.format("%.0f", maxSpeed * oneUnit) + speedUnit);
                        // Both speed labels, km/h and mi/h, are four characters, so the span
                        // covers exactly the unit.
                        s1.setSpan(new RelativeSizeSpan(.75f), s1.length() - 4, s1.length(), 0);
                        view_gps_maxspeed.setText(s1); }
                } if(location.hasSpeed()) {
                    // Locale.ENGLISH keeps Western digits whatever the device locale; the unit is
                    // shrunk to a quarter size.
                    SpannableString s = new SpannableString(String.format(Locale.ENGLISH, "%.0f", currentSpeedN*oneUnit) + speedUnit);
                    s.setSpan(new RelativeSizeSpan(.25f), s.length() - 4, s.length(), 0); view_gps_speed.setText(s);
                } } @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }     };
    /**
     * GPS updates are requested every 2000 ms with no minimum distance, but only once fine or
     * coarse location is granted. Called before a grant it returns early, and
     * onRequestPermissionsResult runs it again in full.
     */
    private void locationManager() { locationManagerGPS = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManagerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) { locationListenerGPS.onProviderEnabled("GPS");
        } else { locationListenerGPS.onProviderDisabled("GPS"); } if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
        locationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, locationListenerGPS);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
        // Both buttons leave this screen: the positive one opens the system location settings and
        // finishes the activity, and Cancel ends the process. Dismissing the cancelable dialog
        // does neither.
        if (!locationManagerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) { AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setIcon(R.mipmap.ic_satelite); alertDialog.setTitle("Please Turn on GPS");
            alertDialog.setMessage("We need GPS to get your Location, Speed and Distance travelled");
            alertDialog.setCancelable(true); alertDialog.setPositiveButton("Turn On GPS Setting",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); startActivityForResult(intent, 0); finish();
                } });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel(); System.exit(0); } }); alertDialog.create().show(); } }
    /**
     * The current orientation is read once, before either branch. One tap therefore flips it
     * exactly once, even though the first branch changes the requested orientation. The choice is
     * saved for onCreate to restore.
     */
    public void ScreenOrientation(View view) { int orientation = activity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationScreen="Landscape"; editor.putString("orientation",orientationScreen);
            editor.commit();
        }
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationScreen="Portrait"; editor.putString("orientation",orientationScreen);
            editor.commit(); } } @Override protected void onResume() { super.onResume(); isFirstMeasure=true;
        // A stored resetVal of 0 clears top speed and distance, then sets resetVal back to 1 so
        // the reset happens once. isFirstMeasure is set just before, so each return to this screen
        // re-zeroes roll and pitch.
        int reset_val = sharedPreferences.getInt("resetVal", 1); int toggleButVal = sharedPreferences.getInt("toggleBut", 0); if(reset_val==0) {
            editor.putFloat("max",0); editor.putFloat("dist",0); distanceCovered=0;
            editor.putInt("resetVal", 1); editor.commit();
        } Boolean mphChecked = sharedPreferences.getBoolean("mphChecked", false);
        // Miles mode scales km and km/h by 0.62137119, while metric keeps factor 1. Both distance
        // labels have two characters and both speed labels four, which the display spans rely on.
        if(mphChecked) { oneUnit = 0.62137119f; distUnit= "mi"; distUnitThousand = "mi"; speedUnit= "mi/h"; } else
        { oneUnit=1; distUnit="m"; distUnitThousand = "Km"; speedUnit="km/h"; }
        // Sensor listening is restored to match the last saved toggle state, because onPause
        // always unregisters.
        if(toggleButVal==1) { text_alert.setVisibility(View.GONE);
            mSensorManager.registerListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(MainActivity.this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
            isFirstMeasure=true; } else { text_alert.setVisibility(View.VISIBLE);
            mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        } } @Override protected void onSaveInstanceState(Bundle savedInstanceState) { super.onSaveInstanceState(savedInstanceState); }
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }
    /**
     * Sensors stop whenever the screen leaves the foreground; GPS updates keep running until
     * onDestroy removes them.
     */
    @Override protected void onPause() { super.onPause(); mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)); }
    @Override protected void onDestroy() {super.onDestroy(); locationManagerGPS.removeUpdates(locationListenerGPS);}
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which matches the single permission requested in
        // onCreate.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { locationManager(); } }
    @Override public void onSensorChanged(SensorEvent event) {
        // After each accelerometer event, mGravity holds a copy of the raw values, since the last
        // assignment replaces whatever lowPassFilter returned. The event also sets acceltotal, the
        // vector magnitude, about 9.81 at rest.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        { mGravity = lowPassFilter(event.values, mGravity); mGravity[0] = event.values[0]; mGravity[1] = event.values[1]; mGravity[2] = event.values[2];
            mGravity=event.values.clone();acceltotal = (float)Math.sqrt((event.values[0] *event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2])); }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        { mGeomagnetic = lowPassFilter(event.values.clone(), mGeomagnetic); mGeomagnetic[0] = event.values[0];
            mGeomagnetic[1] = event.values[1]; mGeomagnetic[2] = event.values[2]; mGeomagnetic=event.values.clone(); }
        // Orientation needs at least one reading from each sensor; until both exist, nothing below
        // runs, including the crash checks.
        if (mGravity != null && mGeomagnetic != null) { float R[] = new float[9]; float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            // getRotationMatrix reports failure when the readings cannot define a frame, such as
            // near free fall. Roll and pitch then keep their previous values, while the
            // acceleration checks below still run.
            if (success) { float remapR[]= new float[9];
                // orientationScreen is always "Portrait" or "Landscape" after onCreate, so remapR
                // is always filled.
                if (orientationScreen.equals("Portrait")) {
                    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, remapR); }
                if (orientationScreen.equals("Landscape")) {
                    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_Z, remapR); } float orientation[] = new float[9];
                // 57.29577951 is 180/π, converting radians to degrees for azimuth, pitch and roll.
                SensorManager.getOrientation(remapR, orientation); azimuth = orientation[0]
                    * 57.29577951f;  // Orientation
                float pitch1 = orientation[1] * 57.29577951f;
                float roll1 = orientation[2] * 57.29577951f;
                // Calibration has two steps. The first reading after arming becomes the zero. The
                // first reading at 3 m/s or more (about 10.8 km/h) replaces it once, taking the
                // zero from the riding posture. Example: zero roll 5 and reading 62 give roll 57.
                CrashStatus.setVisibility(View.VISIBLE); if(isFirstMeasure) { firstRollValue=roll1;
                    firstPitchValue=pitch1;  isFirstMeasure=false; isSecondMeasure=true; }
                if(isSecondMeasure && currentSpeedmps>=3) { firstRollValue=roll1;
                    firstPitchValue=pitch1;isSecondMeasure=false; Toast.makeText(getApplicationContext(),"2-steps Calibration Done",Toast.LENGTH_SHORT).show(); }
                pitch=Math.round(pitch1-firstPitchValue); roll=Math.round(roll1-firstRollValue); }
            if(acceltotal>maxAccelTotal) { maxAccelTotal = acceltotal;  }
            // The threshold depends on speed. At 20 km/h or less, a magnitude above 29.43 (3 ×
            // 9.81) starts initialCheck; faster rides need more than 39.24 (4 × 9.81). Each
            // qualifying event starts another timer, so several checks can overlap, all sharing j,
            // k and maxAccelTotal.
            if(currentSpeedN<=20) { if(acceltotal > 29.43) { CrashStatus.setVisibility(View.VISIBLE); CrashStatus.setText("Acceleration detected" +maxAccelTotal); initialCheck(); } }
            else if(currentSpeedN>20) {  if(acceltotal > 39.24) { CrashStatus.setVisibility(View.VISIBLE); CrashStatus.setText("Acceleration detected" +maxAccelTotal); initialCheck(); } }
            // k becomes 4 only in initialCheck's onFinish, so finalCheck starts on the first
            // sensor event after a confirmed lean.
            if(k==4) { finalCheck( ); } }  }
    /**
     * Watches the lean for 5 s with 1 s ticks. Because && binds tighter than ||, the first test is
     * roll above 50, or a peak above 58.8 (6 × 9.8) with roll below 50; a tick counts when either
     * test holds. When j reaches exactly 5, k becomes 3, and onFinish turns that into 4. Example:
     * roll 60 on five ticks gives j 5, k 3, then k 4.
     */
    private void initialCheck() { new CountDownTimer(5000,1000) { @Override public void onTick(long millisUntilFinished) {
            if(roll>50 || maxAccelTotal>(6.0 * 9.8) && roll < 50) { j++; CrashStatus.setText("Detecting Lean Angle " + roll); if(j==5) {k=3;}
            }  else if (roll < -50 || maxAccelTotal > (6.0 * 9.8)) {  j++;
                CrashStatus.setText("Detecting Lean Angle " + roll); if(j==5) {k=3;}
            } } @Override public void onFinish() { if(k==3) { k=4; }
            // Only a check that nothing confirmed resets; one ending after another confirmed (k 4,
            // or 1 and 2 during the final check) leaves the state to it.
            else if(k==0) { j=0; k=0; maxAccelTotal=0; CrashStatus.setText("All ok");  CrashStatus.setVisibility(View.INVISIBLE); } }     }.start(); }
    /**
     * Over 10 s each tick sets k afresh, so only the last tick decides. k is 2 when roll is past
     * ±45 degrees or the peak exceeded 6 × 9.8, while speed is below 10 km/h and the current
     * magnitude is below 10, roughly lying still; otherwise k is 1.
     */
    private void finalCheck() { new CountDownTimer(10000,1000) { @Override public void onTick(long millisUntilFinished) {
            if((roll < -45 || maxAccelTotal > (6*9.8)) && currentSpeedN <10 && acceltotal<10) { CrashStatus.setVisibility(View.VISIBLE);
                CrashStatus.setText("Detecting Crash... " + maxAccelTotal); k=2;
            } else if((roll > 45 || maxAccelTotal > (6*9.8)) && currentSpeedN <10 && acceltotal<10) { CrashStatus.setVisibility(View.VISIBLE);
                CrashStatus.setText("Detecting Crash... " +maxAccelTotal); k=2;
            } else {k=1;}
        } @Override public void onFinish() {
            // A confirmed crash opens AlertInterface with the last coordinates as strings, which
            // read "null" if no fix has arrived, then ends the process. Any other outcome resets
            // j, k and the peak.
            if(k==2) { CrashStatus.setText("Crash Detected!!! "+maxAccelTotal);
                Intent intent = new Intent(MainActivity.this, AlertInterface.class); intent.putExtra("Lat", String.valueOf(lat));
                intent.putExtra("Lng", String.valueOf(lng)); startActivity(intent); System.exit(0);
            } else {CrashStatus.setText("All ok"); CrashStatus.setVisibility(View.INVISIBLE); k=0;j=0;maxAccelTotal=0;}
        } }.start(); }
    /**
     * Exponential smoothing moves each component a quarter of the way toward the raw value:
     * smoothed 8 and raw 12 give 9. The smoothed array is changed in place and returned; with no
     * previous array, the raw array itself is returned.
     */
    protected float[] lowPassFilter(float[] RawMEMSValues, float[] SmoothedMEMSValues) {
        if (SmoothedMEMSValues == null) return RawMEMSValues; for ( int i=0; i<RawMEMSValues.length; i++ )
        { SmoothedMEMSValues[i] += ALPHA * (RawMEMSValues[i] - SmoothedMEMSValues[i]); } return SmoothedMEMSValues; }
    /**
     * A second press within 400 ms exits the process. Each first press increments a saved counter,
     * and every fifth one opens Feedback and resets it: a stored 4 becomes 5, so Feedback opens
     * and 0 is saved.
     */
    @Override public void onBackPressed() {
        if (doubleBackToExitPressedOnce) { finish(); System.exit(0); }
        this.doubleBackToExitPressedOnce = true; if (getApplicationContext() == null) { return; }
        int rateVal = sharedPreferences.getInt("counter", 0); Toast.makeText(this, "Double Tap Back Button to exit App", Toast.LENGTH_SHORT).show();
        rateVal=rateVal+1; editor.putInt("counter", rateVal); editor.commit();
        if(rateVal % 5 == 0 ){ editor.putInt("counter", 0); editor.commit(); Intent fdrActivity = new Intent(this, Feedback.class);
            startActivity(fdrActivity); }
        new Handler().postDelayed(new Runnable() { @Override public void run() { doubleBackToExitPressedOnce=false;   }
        }, 400); }
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    /**
     * Opens the Setting screen. Units and reset requests are read from the preferences again in
     * onResume when this screen comes back.
     */
    public void Setting(View view) { Intent sIntent = new Intent(this, Setting.class);
        startActivity(sIntent); } }
