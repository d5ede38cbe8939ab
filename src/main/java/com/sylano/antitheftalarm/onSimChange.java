package com.sylano.antitheftalarm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

/**
 * Only BOOT_COMPLETED is handled; the SIM comparison happens at boot.
 */
public class onSimChange extends BroadcastReceiver {
    SharedPreferences pref;
    @Override
    public void onReceive(Context context, Intent intent) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // If the alarm was armed before the reboot, TriggerAlarm is relaunched directly and
            // the SIM check is skipped.
            if (pref.getBoolean("isAlarmStarted", false)) {
                //in case the phone reboots we switch the status to false so when we get the first prompt from the triggered
                //class we will activate the alarm
                TriggerAlarm.imageAlreadyToken = false;
                TriggerAlarm.photosToTake = 0;
                //start the triggered class
                Intent boot = new Intent();
                boot.setClassName("com.sylano.antitheftalarm", "com.sylano.antitheftalarm.TriggerAlarm");
                boot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(boot);
            }
            else{

                if(pref.getBoolean("isSimCard", false)){
                    //we check to see if the sim card changed so we know if we need to activate the alarm
                    try {
                        // The SIM is compared when READ_PHONE_STATE is granted; below API 23 the
                        // helper returns true, as the permission is granted at install there.
                        if (IgotThePermissionForSim(context, Manifest.permission.READ_PHONE_STATE)) {
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            String sID = tm.getSubscriberId();
                            String sSerial = tm.getSimSerialNumber();

                            // Fires unless both the subscriber ID and the SIM serial equal the
                            // saved "sid" and "sserial"; a null from the manager never equals a
                            // stored string, so it fires.
                            if(!(pref.getString("sid","").equals(sID) && pref.getString("sserial","").equals(sSerial))){
                                TriggerAlarm.imageAlreadyToken = false;
                                TriggerAlarm.photosToTake = 0;
                                //start the triggered class
                                Intent boot = new Intent();
                                boot.setClassName("com.sylano.antitheftalarm", "com.sylano.antitheftalarm.TriggerAlarm");
                                boot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(boot);
                            }
                        }
                    }
                    catch (Exception e){

                    }
                }
            }
        }
    }

    /**
     * Returns true only if every permission is granted, and also below API 23, when cc or
     * permissions is null, or when the list is empty.
     */
    public static boolean IgotThePermissionForSim(Context cc, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cc != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(cc, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }
}
