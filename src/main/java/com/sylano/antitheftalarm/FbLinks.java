/*
 * Starts the Facebook SDK with the application context, then asks Bolts for the App Links target
 * URL in the launching intent.
 */
package com.sylano.antitheftalarm;

import android.app.Activity;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.FacebookSdk;

public class FbLinks extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
	}

}
