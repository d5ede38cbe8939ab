package com.sylano.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app, its preferences, the launch of Main, and Android's part of
 * starting what the app asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    /** Main as the launcher starts it. */
    protected ActivityController<Main> launchMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, launch).setup();
    }

    /** The next start request for the given service or activity class, skipping others. */
    protected Intent started(Class<?> cls) {
        Intent i;
        boolean service = android.app.Service.class.isAssignableFrom(cls);
        while ((i = service ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** True when no start of the class is pending. */
    protected boolean notStarted(Class<?> cls) {
        try {
            started(cls);
            return false;
        } catch (AssertionError e) {
            return true;
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
