package com.sylano.antitheftalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a headset-plug receiver registered while the service lives; START_STICKY asks the system
 * to recreate the service if it is killed.
 */
public class onEarChange extends Service{
    private Context context;
    public onEarChange2 oec;
    IntentFilter filter;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    //this oncreate method is added for on ear change listener
    @Override
    public void onCreate() {
        context = this;
        oec = new onEarChange2();

        //call our receiver class and dont forget to unregister it in onDestroy
        filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered at runtime on the service context; onDestroy must unregister this same oec
        // instance.
        registerReceiver(oec, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(oec);
        super.onDestroy();
    }
}
