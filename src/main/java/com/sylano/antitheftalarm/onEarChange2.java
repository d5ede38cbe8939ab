/*
 * Starts the alarm screen when a wired headset is unplugged, but only while the "isEar" preference
 * is true. TriggerAlarm's static imageAlreadyToken flag and photosToTake count are cleared just
 * before each launch.
 */
package com.sylano.antitheftalarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class onEarChange2 extends BroadcastReceiver {
    NotificationManager not;
    SharedPreferences pref;
    @Override
    public void onReceive(Context context, Intent intent) {
        not = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_HEADSET_PLUG))
        {
            // The platform sends 0 for unplugged and 1 for plugged. A missing extra yields -1,
            // which, like 1, matches no case and is ignored.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    //earphone removed
                    if(pref.getBoolean("isEar", false)){
                        try {
                            TriggerAlarm.imageAlreadyToken = false;
                            TriggerAlarm.photosToTake = 0;
                            //start the triggered class
                            Intent i = new Intent();
                            i.setClassName("com.sylano.antitheftalarm", "com.sylano.antitheftalarm.TriggerAlarm");
                            // NEW_TASK is required because a receiver's context is not an
                            // activity. CLEAR_TASK drops any existing task of the alarm activity,
                            // so it starts anew; a failing launch is swallowed by the catch.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(i);
                        }
                        catch (Exception e){}
                    }
                    break;
            }
        }
    }
}
