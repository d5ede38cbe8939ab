/*
 * Checks that a browsable VIEW of the app's own scheme resolves to FbLinks, that launching FbLinks
 * initialises the Facebook SDK, and that a second launch whose intent carries app-link data sets
 * up without throwing.
 */
package com.sylano.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FbLinksTest extends AppTest {

    @Test
    public void anAppLinkOpensFbLinksWithTheSdkInitialised() {
        // the host "connects" the SDK's advertising-id service with a null binder: none here
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("antitheftalarm://alarm"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(FbLinks.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(FbLinks.class, view).setup();
        assertTrue(FacebookSdk.isInitialized());

        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/alarm");
        // The same intent now carries an "al_applink_data" bundle, so the second launch reads a
        // link target.
        view.putExtra("al_applink_data", appLink);
        Robolectric.buildActivity(FbLinks.class, view).setup();
        // Runs the work already queued on the main looper, so anything FbLinks posted also runs
        // inside the test.
        idle(0);
    }
}
