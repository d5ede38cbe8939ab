/*
 * Robolectric tests for the broadcast triggers that should start TriggerAlarm: earphone removal,
 * SD card removal and device boot. Each test delivers broadcasts through alarmAfter, which reports
 * whether TriggerAlarm was started, and flips the switches in pref between deliveries. Each case
 * is checked with its switch both off and on.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class TriggersTest extends AppTest {

    /** Delivers the broadcast and tells whether it started the alarm. */
    private boolean alarmAfter(Intent broadcast) throws Exception {
        // Cleared first so that an activity started by an earlier delivery in the same test is not
        // counted for this one.
        shadowOf(app).clearNextStartedActivities();
        List<ResolveInfo> manifest = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // When no manifest receiver matches, the broadcast goes out through sendBroadcast so that
        // receivers registered at run time can get it.
        if (manifest.isEmpty()) {
            app.sendBroadcast(broadcast);
        }
        // Robolectric's own delivery to manifest receivers drops their data filters, so these
        // get it as Android hands it to them: each resolved receiver, a new instance
        for (ResolveInfo r : manifest) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, broadcast);
        }
        idle(0);
        // The result is true only when TriggerAlarm was started by this delivery.
        return !notStarted(TriggerAlarm.class);
    }

    @Test
    public void pullingOutTheEarphonesRingsOnlyWhenSwitchedOn() throws Exception {
        launchMain();
        // The onEarChange service is created and started before any plug event is sent.
        Robolectric.buildService(onEarChange.class, started(onEarChange.class)).create().startCommand(0, 1);
        Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        // The unplug intent is reused, so the same state 0 event is silent before isEar is set and
        // rings after.
        assertFalse(alarmAfter(unplugged));
        pref.edit().putBoolean("isEar", true).commit();
        // Plugging in (state 1) must not ring even with the switch on.
        assertFalse(alarmAfter(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)));
        assertTrue(alarmAfter(unplugged));
    }

    @Test
    public void removingTheSdCardRingsOnlyWhenSwitchedOn() throws Exception {
        String[] removals = {Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_BAD_REMOVAL,
                Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_UNMOUNTED};
        // Each intent carries the card's file URI as its data, because the delivery in alarmAfter
        // keeps the receivers' data filters.
        Uri card = Uri.parse("file:///storage/sdcard1");
        assertFalse(alarmAfter(new Intent(removals[0], card)));
        pref.edit().putBoolean("isSDcard", true).commit();
        for (String action : removals) {
            // The action is the assertion message, so a failure names the removal action that did
            // not ring.
            assertTrue(action, alarmAfter(new Intent(action, card)));
        }
        // Mounting a card must not ring, even with the switch on.
        assertFalse(alarmAfter(new Intent(Intent.ACTION_MEDIA_MOUNTED, card)));
    }

    @Test
    public void bootRingsAgainWhenTheAlarmWasRinging() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(alarmAfter(boot));
        // The alarm rings again after boot only when this flag says it was ringing.
        pref.edit().putBoolean("isAlarmStarted", true).commit();
        assertTrue(alarmAfter(boot));
    }

    @Test
    public void bootRingsWhenTheSimDiffersFromTheOneMainSaved() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId("262011234567890");
        shadowOf(tm).setSimSerialNumber("8949020000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pref.edit().putBoolean("isSimCard", true).commit();
        // Main is launched after the phone IDs are set and the permission is granted, so it sees
        // serial ...001.
        launchMain();

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertFalse(alarmAfter(boot));
        shadowOf(tm).setSimSerialNumber("8949020000000000002");
        assertTrue(alarmAfter(boot));

        // below API 23 the permission comes with the install and the check runs the same
        int sdk = Build.VERSION.SDK_INT;
        // The serial is still ...002 here, so the same result is expected at API 22. The finally
        // block restores SDK_INT so that later code sees the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(alarmAfter(boot));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
