/*
 * Arms an accelerometer alarm. Starting the service stops the proximity service and shows a
 * countdown dialog; when the countdown ends, it registers the static listener and promotes the
 * service to the foreground with an ongoing notification. The listener compares each reading with
 * the last one kept in static fields and launches TriggerAlarm when the change per unit of time is
 * large enough. The context and wake lock are static fields set in onCreate, which runs before any
 * listener event can arrive. onDestroy undoes the timer, the listener, the notification and the
 * wake lock.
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
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

public class onMotionChange extends Service {
//a class for on motion change event
    public static boolean sensorMotionStarted = false;
    public static CustomDialog cd;
    public CountDownTimer cdt;
    public SharedPreferences pref;

    public static float lastX;
    public static float lastY;
    public static float lastZ;

    /**
     * A computed speed must exceed this value, not merely reach it, to trigger.
     */
    public static final int makeItReactToMotion = 250;
    /**
     * Starts at 0, so the first processed reading gets the whole epoch time as its difference and
     * a speed near zero. That reading only seeds lastX, lastY, lastZ and this field.
     */
    public static long lastUpdate = 0;
    public static int timeMotionMoved = 0;

    public static SensorManager sm;
    public static Sensor s;

    private static Context c;
    private static PowerManager.WakeLock wl;
    //sensoreventlistener for on motion change
    public static SensorEventListener sel = new SensorEventListener(){
        public void onAccuracyChanged(Sensor sensor, int accuracy){
        }

        public void onSensorChanged(SensorEvent event){
            // The counter is reset to 0 in onFinish, so the first four events after each arming
            // are skipped.
            timeMotionMoved++;
            if(timeMotionMoved >= 5) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                long currentTime = System.currentTimeMillis();
                // Readings less than 100 ms after the last processed one are dropped without
                // updating the stored values.
                if ((currentTime - lastUpdate) > 100) {
                    long diffTime = (currentTime - lastUpdate);
                    lastUpdate = currentTime;
                    // The change in the sum of the three axes is divided by the elapsed
                    // milliseconds and scaled by 10000. For example, a summed change of 4 over 120
                    // ms gives about 333, which is above 250. A change of 3 over 120 ms gives
                    // exactly 250 and does not trigger.
                    float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000;
                    if (speed > makeItReactToMotion) {
                        TriggerAlarm.imageAlreadyToken = false;
                        TriggerAlarm.photosToTake = 0;
                        //start the triggered class
                        Intent boot = new Intent();
                        boot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        boot.setClassName("com.sylano.antitheftalarm", "com.sylano.antitheftalarm.TriggerAlarm");
                        c.startActivity(boot);
                        // Once the alarm activity is launched, the wake lock is let go; the isHeld
                        // check avoids releasing a lock that is not held.
                        if(wl.isHeld()){
                            wl.release();
                        }
                    }
                    // These are updated whether or not the alarm fired, so each speed is measured
                    // against the previous processed reading.
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
            }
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
        s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //turn off other sensors
        stopService(new Intent(getApplicationContext(), onProximityChange.class));

        //close the dialog and stop the countdown of an earlier start
        if(cd != null){
            cd.cancel();
        }
        if(cdt != null){
            cdt.cancel();
        }

        //show starting dialog
        String ti = getString(R.string.dialog_title_activating);
        String co = getString(R.string.dialog_desc_motion);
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
                if(cd != null) {
                    //close the dialog
                    cd.cancel();
                }
                sensorMotionStarted = false;
                timeMotionMoved = 0;
                //start the sensor
                sm.registerListener(sel, s, SensorManager.SENSOR_DELAY_NORMAL);

                //open the main screen in a fresh task
                Intent nIntent = new Intent(c, Main.class);
                nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, nIntent, 0);
                //show a notification that we are on
                Notification notification = new NotificationCompat.Builder(c)
                        .setContentTitle(getString(R.string.not_motion_title))
                        .setTicker(getString(R.string.not_motion_title))
                        .setContentText(getString(R.string.not_motion_desc))
                        .setSmallIcon(R.drawable.ic_launcher24)
                        .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), 128, 128, false))
                        .setContentIntent(pendingIntent).setOngoing(true).build();
                // Foreground id 2 differs from the proximity service's 3. Tapping the notification
                // opens Main in a fresh task.
                startForeground(2, notification);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are truncated to whole seconds, so 4999 ms shows "4".
                CustomDialog.countdown.setText(Integer.toString((int)(millisUntilFinished * 0.001f)));
            }
        }.start();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        c = this;
        super.onCreate();
        try {
            PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen and CPU on from creation until an alarm fires or the
            // service is destroyed. A failure to acquire it is swallowed.
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock_TAG");
            wl.acquire();
        }
        catch(Exception e){}
    }
    @Override
    public void onDestroy() {
        if(cd != null) {
            cd.cancel();
        }
        cdt.cancel();
        // Unregistering here stops motion checks, and stopForeground(true) also removes the
        // notification.
        sm.unregisterListener(sel);
        stopForeground(true);
        stopSelf();
        if(wl.isHeld()){
            wl.release();
        }
    }
}
