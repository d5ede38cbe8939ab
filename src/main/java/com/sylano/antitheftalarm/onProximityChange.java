/*
 * Arms a proximity alarm. Starting the service stops the motion service and shows a countdown
 * dialog; when the countdown ends, it registers the static listener and runs in the foreground
 * with an ongoing notification. The listener launches TriggerAlarm when a non-zero distance above
 * 3 arrives, meaning nothing is close to the sensor. It reads its context and event counter from
 * static fields reset in onCreate. onDestroy cancels the dialog and timer, unregisters the
 * listener and drops the notification.
 */
package com.sylano.antitheftalarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

public class onProximityChange extends Service {

    SharedPreferences pref;
    public CountDownTimer cdt;
    public static CustomDialog cd;

    public static SensorManager sm;
    public static Sensor s;

    /**
     * Last distance reading, which the proximity sensor reports in centimetres in values[0].
     */
    static float result;

    //if i am 3 cm away from the sensor is suspicious
    public static final float makeItReactToProximity = 3.0f;
    private static Context c;
    /**
     * Counts delivered events. It is reset only in onCreate, so calling onStartCommand again on a
     * running service does not make it skip an event again.
     */
    static int timesStarted;
    public static SensorEventListener sel = new SensorEventListener(){
        public void onAccuracyChanged(Sensor sensor, int accuracy){
        }

        public void onSensorChanged(SensorEvent event){
            // The first event after creation only increments the counter; every later event is
            // checked.
            if(timesStarted != 0) {
                if(timesStarted >= 1){
                    result = event.values[0];
                    // A reading of 0 is ignored, and so is anything up to 3. For example, 5.0
                    // triggers and 3.0 does not.
                    if(result != 0) {
                        if (result > makeItReactToProximity) {
                            TriggerAlarm.imageAlreadyToken = false;
                            TriggerAlarm.photosToTake = 0;
                            //start the triggered class
                            Intent boot = new Intent();
                            boot.setClassName("com.sylano.antitheftalarm", "com.sylano.antitheftalarm.TriggerAlarm");
                            boot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            c.startActivity(boot);
                        }
                    }
                }
            }
            // Incremented on every event, including the skipped first one.
            timesStarted++;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //initiate the sensor class and sensor manager
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        s = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        //turn off other sensors
        stopService(new Intent(getApplicationContext(), onMotionChange.class));

        //close the dialog and stop the countdown of an earlier start
        if(cd != null){
            cd.cancel();
        }
        if(cdt != null){
            cdt.cancel();
        }

        //show starting dialog
        String ti = getString(R.string.dialog_title_activating);
        String co = getString(R.string.dialog_desc_proximity);
        cd = new CustomDialog(Main.contex, ti, co);
        try {
            //show the area in which the dialog can work
            cd.show();
        }
        catch (Exception ee){}
        cd.tit.setText(ti);
        cd.con.setText(co);

        //countdown timer so the sensor will start after 'seconds' we set up in settings
        cdt = new CountDownTimer((Main.startServicesAfter + 1) * 1000, 1000) {
            @Override
            public void onFinish() {
                if(cd != null){
                    //close the dialog
                    cd.cancel();
                }
                //start the sensor
                sm.registerListener(sel, s, SensorManager.SENSOR_DELAY_NORMAL);

                //open the main screen in a fresh task
                Intent nIntent = new Intent(c, Main.class);
                nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, nIntent, 0);
                //show a notification that we are on
                Notification notification = new NotificationCompat.Builder(c)
                        .setContentTitle(getString(R.string.not_proximity_title))
                        .setTicker(getString(R.string.not_proximity_title))
                        .setContentText(getString(R.string.not_proximity_desc))
                        .setSmallIcon(R.drawable.ic_launcher24)
                        .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 128, 128, false))
                        .setContentIntent(pendingIntent).setOngoing(true).build();
                // Id 3 is distinct from the motion service's 2, so neither notification replaces
                // the other.
                startForeground(3, notification);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                CustomDialog.countdown.setText(Integer.toString((int)(millisUntilFinished * 0.001f)));
            }
        }.start();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // These are static and outlive an earlier instance of the service, so a new instance
        // clears them before any listener event.
        timesStarted = 0;
        result = 0;
        c = this;
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        if(cd != null){
            cd.cancel();
        }
        cdt.cancel();
        sm.unregisterListener(sel);
        // stopForeground(true) also removes the ongoing notification shown after the countdown.
        stopForeground(true);
        stopSelf();
    }
}
