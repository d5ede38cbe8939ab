/*
 * Checks the path from Main to Settings and back: the PIN dialog shown when no PIN is saved,
 * values saved through Settings being what Main reads when arming, and the camera and SIM
 * permission dialogs that Main shows on launch. Each test launches Main on fresh preferences and
 * inspects the dialogs and start requests Robolectric recorded.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    @Test
    public void withoutAPinArmingShowsThePinDialogThatOpensSettings() {
        Main main = launchMain().get();
        // Drops the services onCreate queued so the null check below sees only what the click
        // starts.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.motion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogForPin);
        assertTrue(dialog.isShowing());
        // Without a PIN, arming starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        CustomDialogForPin.option1.performClick();
        assertFalse(dialog.isShowing());
        // The PIN dialog's first option is expected to open Settings.
        started(Settings.class);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void whatSettingsSavesIsWhatTheAlarmUses() {
        Main main = launchMain().get();
        main.findViewById(R.id.settings).performClick();
        // Builds Settings from the intent Main queued, so it opens as Main asked.
        Settings settings = Robolectric.buildActivity(Settings.class, started(Settings.class)).setup().get();
        ((EditTextPreference) settings.findPreference("pin")).setText("4321");
        ((EditTextPreference) settings.findPreference("seconds")).setText("7");
        // Each checkbox is expected to be written to the shared preferences as soon as it is
        // checked.
        for (String key : new String[]{"isEar", "isSDcard", "isSimCard"}) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
            assertTrue(pref.getBoolean(key, false));
        }

        // Arming reads "seconds" again, so the "7" saved above becomes Main.startServicesAfter.
        main.findViewById(R.id.proximity).performClick();
        started(onProximityChange.class);
        assertEquals(7, Main.startServicesAfter);
        assertEquals("4321", pref.getString("pin", ""));
    }

    @Test
    public void permissionDialogsAskAndroidOnAllow() {
        // Turning on "isSimCard" makes Main show the SIM dialog as well as the camera one, since
        // neither permission is granted.
        pref.edit().putBoolean("isSimCard", true).commit();
        Main main = launchMain().get();
        CustomDialogForCamera.option1.performClick();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        CustomDialogForSim.option1.performClick();
        request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Both dialogs are expected to close once their option is chosen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void remindOnlyClosesAndGrantedPermissionsShowNoDialog() {
        Main main = launchMain().get();
        Dialog camera = ShadowDialog.getLatestDialog();
        assertTrue(camera instanceof CustomDialogForCamera);
        // Only the camera dialog shows: a first launch asks for no rating and "isSimCard" is off.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        CustomDialogForCamera.option2.performClick();
        assertFalse(camera.isShowing());
        // The remind option only closes the dialog and asks Android for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The second launch would count 2 and ask for a rating, so "rateTimes" 1 keeps that dialog
        // away too.
        pref.edit().putBoolean("isSimCard", true).putInt("rateTimes", 1).commit();
        ShadowDialog.reset();
        launchMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
