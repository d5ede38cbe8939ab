/*
 * Drives Main's buttons on a device with an accelerometer and a proximity sensor and checks each
 * sensor service's countdown dialog, its foreground notification, when its listener is registered
 * and what sensor readings start TriggerAlarm. The arm helper clicks a button in a fresh Main and
 * then builds the service from the start intent that Main queued. Time moves only through idle,
 * except for motion, which also sleeps for real.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;

import gcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class MainTest extends AppTest {

    private SensorManager sm;

    @Before
    public void device() {
        sm = app.getSystemService(SensorManager.class);
        // Both sensors are added so getDefaultSensor in send finds one of each type.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // With a PIN saved, arm starts the service instead of showing the PIN dialog, and "2"
        // becomes Main.startServicesAfter on each click.
        pref.edit().putString("pin", "1234").putString("seconds", "2").commit();
    }

    @Test
    public void opensWithItsButtonsAndStartsItsServices() {
        Main main = launchMain().get();
        assertEquals(main, Main.contex);
        int[] ids = {R.id.motion, R.id.proximity, R.id.stop, R.id.settings, R.id.about};
        String[] labels = {"Motion", "Proximity", "Stop", "Settings", "About"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) main.findViewById(ids[i])).getText().toString());
        }
        started(onEarChange.class);
        // Fresh preferences have no "sentTokenToServer", so Main also queues the registration
        // service.
        started(RegistrationIntentService.class);
    }

    @Test
    public void motionCountsDownThenAShakeTriggersTheAlarm() throws InterruptedException {
        ServiceController<onMotionChange> sc = arm(R.id.motion, onMotionChange.class);
        // Starting the motion service is expected to stop the proximity service first.
        assertEquals(onProximityChange.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(onMotionChange.cd, ShadowDialog.getLatestDialog());
        assertTrue(onMotionChange.cd.isShowing());
        assertEquals("Activating", CustomDialog.tit.getText().toString());
        assertEquals("3", CustomDialog.countdown.getText().toString());
        // Moves the main looper clock one second, so the countdown ticks once and the listener is
        // still not registered.
        idle(1000);
        assertEquals("2", CustomDialog.countdown.getText().toString());
        assertFalse(shadowOf(sm).hasListener(onMotionChange.sel));

        // After 3.5 s in all the countdown is over, so the dialog is gone and the listener is in.
        idle(2500);
        assertFalse(onMotionChange.cd.isShowing());
        assertTrue(shadowOf(sm).hasListener(onMotionChange.sel));
        assertEquals(2, shadowOf(sc.get()).getLastForegroundNotificationId());

        // Six small readings near plain gravity must not set the alarm off.
        for (int i = 0; i < 6; i++) {
            motion(1, 1, 9.8f);
        }
        assertTrue(notStarted(TriggerAlarm.class));
        // One large change in x and y is enough.
        motion(15, 12, 9.8f);
        started(TriggerAlarm.class);
    }

    @Test
    public void proximityTriggersWhenTakenOutOfThePocket() {
        ServiceController<onProximityChange> sc = arm(R.id.proximity, onProximityChange.class);
        assertEquals(onMotionChange.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(onProximityChange.cd.isShowing());
        idle(3500);
        assertTrue(shadowOf(sm).hasListener(onProximityChange.sel));
        assertEquals(3, shadowOf(sc.get()).getLastForegroundNotificationId());

        proximity(5);
        // Far, then near, is not enough; only the step from near (0) back to far (5) starts the
        // alarm.
        proximity(0);
        assertTrue(notStarted(TriggerAlarm.class));
        proximity(5);
        started(TriggerAlarm.class);
    }

    @Test
    public void stopDuringTheCountdownArmsNothing() {
        ServiceController<onMotionChange> sc = arm(R.id.motion, onMotionChange.class);
        CustomDialog first = onMotionChange.cd;
        idle(1000);
        // Motion pressed again: the second start replaces the first countdown
        sc.startCommand(0, 2);
        assertFalse(first.isShowing());
        // Drains the earlier stop requests so the next checks see only those the Stop button
        // makes.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        ((Main) Main.contex).findViewById(R.id.stop).performClick();
        for (Class<?> service : new Class<?>[]{onMotionChange.class, onProximityChange.class}) {
            assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        // Destroys the service as Android would after stopService, before its countdown ends.
        sc.destroy();
        // Well past the countdown, nothing is armed and no notification was ever posted (id 0).
        idle(5000);
        assertFalse(onMotionChange.cd.isShowing());
        assertFalse(shadowOf(sm).hasListener(onMotionChange.sel));
        assertEquals(0, shadowOf(sc.get()).getLastForegroundNotificationId());
    }

    @Test
    public void proximityStartedAgainThenStoppedArmsNothing() {
        ServiceController<onProximityChange> sc = arm(R.id.proximity, onProximityChange.class);
        CustomDialog first = onProximityChange.cd;
        idle(1000);
        // A second start while the first countdown runs must close the first dialog, and
        // destroying then arms nothing.
        sc.startCommand(0, 2);
        assertFalse(first.isShowing());
        sc.destroy();
        idle(5000);
        assertFalse(shadowOf(sm).hasListener(onProximityChange.sel));
    }

    /** Presses the button in a freshly launched Main and starts the service it asks for. */
    private <T extends Service> ServiceController<T> arm(int button, Class<T> service) {
        launchMain().get().findViewById(button).performClick();
        // started pulls the intent Main queued; the service is created and then gets its first
        // start command (flags 0, startId 1).
        return Robolectric.buildService(service, started(service)).create().startCommand(0, 1);
    }

    private void motion(float x, float y, float z) throws InterruptedException {
        // the listener reads the wall clock and drops samples closer than 100 ms
        Thread.sleep(120);
        send(Sensor.TYPE_ACCELEROMETER, x, y, z);
    }

    private void proximity(float cm) {
        send(Sensor.TYPE_PROXIMITY, cm);
    }

    private void send(int type, float... values) {
        Sensor s = sm.getDefaultSensor(type);
        // Only listeners registered for this sensor receive the event.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
    }
}
