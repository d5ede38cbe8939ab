/*
 * Launches the alarm screen when storage media is removed, ejected, unmounted or pulled out
 * without unmounting, provided the "isSDcard" preference is true. A mount event matches only an
 * empty branch and does nothing.
 */
package com.sylano.antitheftalarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class onSDcardChange extends BroadcastReceiver {
    //class to catch the sdcard trigger event
    SharedPreferences pref;
    NotificationManager not;
    @Override
    public void onReceive(Context context, Intent intent) {
        not = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        String activation = intent.getAction();
        // Any one of these four actions triggers, so each matching broadcast starts TriggerAlarm
        // again. CLEAR_TASK drops the alarm's existing task each time.
        if(activation.equals(Intent.ACTION_MEDIA_REMOVED) || activation.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || activation.equals(Intent.ACTION_MEDIA_EJECT) || activation.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
            if(pref.getBoolean("isSDcard",false)) {
                try {
                    // Clears TriggerAlarm's static imageAlreadyToken flag and photosToTake count
                    // before every launch, the same reset each trigger in this package performs.
                    TriggerAlarm.imageAlreadyToken = false;
                    TriggerAlarm.photosToTake = 0;
                    //start the triggered class
                    Intent i = new Intent();
                    i.setClassName("com.sylano.antitheftalarm","com.sylano.antitheftalarm.TriggerAlarm");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
                catch (Exception e){
                }
            }
        }
        if(activation.equals(Intent.ACTION_MEDIA_MOUNTED)){
            //if the user decides to mount again the sdcards and the alarm is not turned on then dont do anything
        }
    }
}
