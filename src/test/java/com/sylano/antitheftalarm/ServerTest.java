/*
 * Runs a stub server as a separate Java process and exercises the About dialog's update check, the
 * welcome-back rating dialog and the push-token registration against it. Requests run as
 * AsyncTasks, so finishTasks waits for the serial executor and then runs what they posted to the
 * main looper. Each test that starts the server has it stopped afterwards.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import gcm.RegistrationIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check, rating and push registration, against stubs/VendorServer.java on this machine. */
public class ServerTest extends AppTest {

    private Process server;
    private BufferedReader serverOut;

    private void startServer(String version) throws Exception {
        // The stub listens on the port of the URL in the "website" system property.
        int port = URI.create(System.getProperty("website")).getPort();
        // The java launcher runs the single source file directly; the version argument is what the
        // tests vary, "2" expecting a newer version and "1" the same one.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/VendorServer.java", Integer.toString(port), version).redirectErrorStream(true).start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the stub's first line; stderr is merged in, so an error printed at startup
        // fails this check.
        assertTrue(serverOut.readLine().startsWith("listening"));
    }

    @After
    public void stopServer() throws Exception {
        // Tests that never start the server leave it null.
        if (server != null) {
            server.destroy();
            // Waits for the exit so the port is free for the next test.
            server.waitFor();
        }
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted back. */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so countDown runs only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Runs the results those tasks posted back to the main looper.
        idle(0);
    }

    private String checkForUpdate() throws InterruptedException {
        launchMain().get().findViewById(R.id.about).performClick();
        CustomDialogForAbout.option1.performClick();
        finishTasks();
        return CustomDialogForAbout.option1.getText().toString();
    }

    @Test
    public void aNewerVersionIsFoundAndNotified() throws Exception {
        startServer("2");
        assertEquals("A new version was found", checkForUpdate());
        // The update notification is expected under id 10 and to open the store URL.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Main.urlVERSION, open.getDataString());
    }

    @Test
    public void theSameVersionIsReportedAsSame() throws Exception {
        startServer("1");
        assertEquals("You have the latest version", checkForUpdate());
        assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }

    @Test
    public void serverDownOrOfflineLeavesTheCheckToTryAgain() throws Exception {
        // No server is running, so the check fails and the button label stays as it was.
        assertEquals("Check for updates", checkForUpdate());
        // A null active network makes the device offline, which is expected to show a toast
        // instead of a request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("Check for updates", checkForUpdate());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeBackAsksForARatingUntilRated() {
        // With the camera granted, no camera dialog shows, so the latest dialog is the
        // welcome-back one.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        launchMain();
        // The first launch counts 1, so no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        launchMain();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof CustomDialogForWelcomeBack);
        CustomDialogForWelcomeBack.option2.performClick();
        assertFalse(welcome.isShowing());
        assertEquals(0, pref.getInt("rateTimes", 0));

        launchMain();
        CustomDialogForWelcomeBack.option1.performClick();
        assertEquals(Main.urlVERSION, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, pref.getInt("rateTimes", 0));
        // Clears the dialog record so the null check sees only the next launch.
        ShadowDialog.reset();
        launchMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainRegistersItsPushToken() throws Exception {
        startServer("1");
        launchMain();
        Robolectric.buildService(RegistrationIntentService.class, started(RegistrationIntentService.class))
                .create().startCommand(0, 1);
        // Polls up to 300 times 10 ms, about 3 s, running the main looper each time until the
        // token is marked sent.
        for (int i = 0; i < 300 && !pref.getBoolean("sentTokenToServer", false); i++) {
            Thread.sleep(10);
            idle(0);
        }
        finishTasks();
        // The stub echoes each registration on its output as "registered " and the token.
        assertEquals("registered " + FirebaseInstanceId.getInstance().getToken(), serverOut.readLine());
        assertTrue(pref.getBoolean("sentTokenToServer", false));
        shadowOf(app).clearStartedServices();
        launchMain();
        assertTrue(notStarted(RegistrationIntentService.class));
    }
}
