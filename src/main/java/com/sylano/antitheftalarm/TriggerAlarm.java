package com.sylano.antitheftalarm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The alarm: rings until the PIN saved in Settings is entered, and takes photos of whoever holds
 * the phone when the camera is allowed.
 */
public class TriggerAlarm extends Activity implements View.OnClickListener, Camera.PictureCallback {

    //reset by every trigger so a new alarm takes new photos
    public static boolean imageAlreadyToken = false;
    //photos taken since the last reset
    public static int photosToTake = 0;
    public static final int maxPhotos = 3;
    //static so a restarted screen still stops the sound an earlier one started
    public static MediaPlayer player;

    SharedPreferences pref;
    EditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trigger);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pin = (EditText) findViewById(R.id.pin);
        findViewById(R.id.stopAlarm).setOnClickListener(this);

        //onSimChange starts the alarm again after a reboot while this is true
        pref.edit().putBoolean("isAlarmStarted", true).apply();
        if (player == null) {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                mp.setLooping(true);
                mp.prepare();
                mp.start();
                player = mp;
            } catch (Exception e) {
            }
        }
        if (!imageAlreadyToken && onSimChange.IgotThePermissionForSim(this, Manifest.permission.CAMERA)) {
            takePhoto();
        }
    }

    //takes one photo, with the front camera where there is one
    private void takePhoto() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        try {
            Camera camera = Camera.open(id);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "alarm_" + System.currentTimeMillis() + "_" + photosToTake + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (Exception e) {
        }
        camera.release();
        photosToTake++;
        if (photosToTake < maxPhotos) {
            takePhoto();
        } else {
            imageAlreadyToken = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (pin.getText().toString().equals(pref.getString("pin", ""))) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            stopService(new Intent(this, onMotionChange.class));
            stopService(new Intent(this, onProximityChange.class));
            pref.edit().putBoolean("isAlarmStarted", false).apply();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
        }
    }
}
