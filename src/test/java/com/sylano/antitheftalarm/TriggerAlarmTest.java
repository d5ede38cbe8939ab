/*
 * Builds TriggerAlarm on a device with a back and a front camera and checks that it rings, saves
 * TriggerAlarm.maxPhotos photos from the front camera only once across alarms, and stops only for
 * the saved PIN. Without the camera permission it rings and takes no photos.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class TriggerAlarmTest extends AppTest {

    @Before
    public void device() {
        // the device's alarm sound and its two cameras, front one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // The camera id is the facing value, so back is 0 and front is 1, and front being last
            // is the one takePhoto keeps.
            ShadowCamera.addCameraInfo(facing, info);
        }
        pref.edit().putString("pin", "1234").commit();
        // These statics outlive each activity, so they are reset before every test.
        TriggerAlarm.imageAlreadyToken = false;
        TriggerAlarm.photosToTake = 0;
        TriggerAlarm.player = null;
    }

    @Test
    public void ringsTakesPhotosOnceAndOnlyTheRightPinStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TriggerAlarm alarm = Robolectric.buildActivity(TriggerAlarm.class).setup().get();
        assertTrue(TriggerAlarm.player.isPlaying());
        assertTrue(pref.getBoolean("isAlarmStarted", false));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The photos chain through onPictureTaken, which takes the next one: photosToTake goes 0,
        // 1, 2, 3, and at 3 imageAlreadyToken turns true.
        assertEquals(TriggerAlarm.maxPhotos, TriggerAlarm.photosToTake);
        assertTrue(TriggerAlarm.imageAlreadyToken);
        assertEquals(TriggerAlarm.maxPhotos, photos().length);

        // A second alarm finds imageAlreadyToken true, so no new photos, and reuses the playing
        // player.
        TriggerAlarm again = Robolectric.buildActivity(TriggerAlarm.class).setup().get();
        assertEquals(TriggerAlarm.maxPhotos, photos().length);

        EditText pin = again.findViewById(R.id.pin);
        pin.setText("0000");
        // A wrong PIN shows a toast and leaves the alarm ringing and the screen open.
        again.findViewById(R.id.stopAlarm).performClick();
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(TriggerAlarm.player.isPlaying());
        assertFalse(again.isFinishing());

        pin.setText("1234");
        again.findViewById(R.id.stopAlarm).performClick();
        assertNull(TriggerAlarm.player);
        assertTrue(again.isFinishing());
        assertFalse(pref.getBoolean("isAlarmStarted", true));
        // The right PIN stops the motion service and then the proximity service, in that order.
        assertEquals(onMotionChange.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(onProximityChange.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheCameraPermissionItRingsWithoutPhotos() {
        // No camera permission is granted here, so the alarm only rings.
        Robolectric.buildActivity(TriggerAlarm.class).setup();
        assertTrue(TriggerAlarm.player.isPlaying());
        assertEquals(0, TriggerAlarm.photosToTake);
        assertFalse(TriggerAlarm.imageAlreadyToken);
        assertEquals(0, photos().length);
    }

    private File[] photos() {
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder was never created, which counts as no photos.
        return files == null ? new File[0] : files;
    }
}
