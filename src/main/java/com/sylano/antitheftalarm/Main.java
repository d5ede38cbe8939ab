package com.sylano.antitheftalarm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import gcm.RegistrationIntentService;

/**
 * The start screen: arms and disarms the sensor alarms and opens the settings and about screens.
 */
public class Main extends Activity implements View.OnClickListener {

    //the activity the services and dialogs show their dialogs on
    public static Context contex;
    //countdown in seconds before a sensor alarm is armed, from the "seconds" setting
    public static int startServicesAfter = 10;
    public static String urlVERSION = "https://play.google.com/store/apps/details?id=com.sylano.antitheftalarm";
    public static String titlePUSH;
    public static String descPUSH;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        contex = this;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        titlePUSH = getString(R.string.update_title);
        descPUSH = getString(R.string.update_desc);
        for (int id : new int[]{R.id.motion, R.id.proximity, R.id.stop, R.id.settings, R.id.about}) {
            findViewById(id).setOnClickListener(this);
        }

        //listen for the earphones being pulled out
        startService(new Intent(this, onEarChange.class));
        if (!pref.getBoolean("sentTokenToServer", false)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }

        //from the second launch on ask for a rating until the user rated once
        int launches = pref.getInt("launches", 0) + 1;
        pref.edit().putInt("launches", launches).apply();
        if (launches > 1 && pref.getInt("rateTimes", 0) == 0) {
            new CustomDialogForWelcomeBack(this).show();
        }

        //below API 23 permissions come with the install, and the check answers granted
        if (!onSimChange.IgotThePermissionForSim(this, Manifest.permission.CAMERA)) {
            new CustomDialogForCamera(this).show();
        }
        if (pref.getBoolean("isSimCard", false)
                && !onSimChange.IgotThePermissionForSim(this, Manifest.permission.READ_PHONE_STATE)) {
            new CustomDialogForSim(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        contex = this;
        //remember the SIM so onSimChange can tell at boot whether it was swapped
        if (pref.getBoolean("isSimCard", false)
                && onSimChange.IgotThePermissionForSim(this, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            pref.edit().putString("sid", tm.getSubscriberId())
                    .putString("sserial", tm.getSimSerialNumber()).apply();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.motion:
                arm(onMotionChange.class);
                break;
            case R.id.proximity:
                arm(onProximityChange.class);
                break;
            case R.id.stop:
                stopService(new Intent(this, onMotionChange.class));
                stopService(new Intent(this, onProximityChange.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.about:
                new CustomDialogForAbout(this).show();
                break;
        }
    }

    //starts a sensor service, or asks for a PIN first since only the PIN stops the alarm
    private void arm(Class<?> service) {
        if (pref.getString("pin", "").length() == 0) {
            new CustomDialogForPin(this).show();
            return;
        }
        try {
            startServicesAfter = Integer.parseInt(pref.getString("seconds", "10"));
        } catch (NumberFormatException e) {
        }
        startService(new Intent(this, service));
    }

    public static void sendDialogOfCamera() {
        ActivityCompat.requestPermissions((Activity) contex, new String[]{Manifest.permission.CAMERA}, 1);
    }

    public static void sendDialogOfSim() {
        ActivityCompat.requestPermissions((Activity) contex, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
    }
}
