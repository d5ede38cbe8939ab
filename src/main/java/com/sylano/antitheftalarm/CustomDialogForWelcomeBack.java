/*
 * Shows a welcome-back dialog that invites the user to rate the app. The first option, when a
 * network is reported, counts the attempt in the default shared preferences, opens Main.urlVERSION
 * with ACTION_VIEW and closes the dialog. The second option only closes it. The preferences and
 * views are assigned in onCreate and kept in static fields that onClick reads.
 */
package com.sylano.antitheftalarm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class CustomDialogForWelcomeBack extends Dialog implements
		android.view.View.OnClickListener {

	public Context c;
	public Dialog d;
	public String title;
	public String content;
	public static SharedPreferences pref;
	public static TextView tit;
	public static TextView con;
	public static TextView option1;
	public static TextView option2;

	public CustomDialogForWelcomeBack(Context context) {
		super(context);
		this.c = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogforwelcomeback);
		this.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		// onClick reads this static field, which is safe because the option views that trigger
		// clicks only exist after this onCreate has run.
		pref = PreferenceManager.getDefaultSharedPreferences(c);
		Typeface titleF = Typeface.createFromAsset(c.getAssets(),
				"fonts/Capture_it.ttf");
		Typeface contentF = Typeface.createFromAsset(c.getAssets(),
				"fonts/BPreplay.otf");
		tit = (TextView) findViewById(R.id.titleTextDialog);
		con = (TextView) findViewById(R.id.boxTextDialog);
		option1 = (TextView) findViewById(R.id.pinOption1);
		option1.setOnClickListener(this);
		option2 = (TextView) findViewById(R.id.pinOption2);
		option2.setOnClickListener(this);
		tit.setTypeface(titleF);
		con.setTypeface(contentF);
		tit
				.setText(c.getString(R.string.dialog_title_welcome_back));
		con.setText(c.getString(R.string.dialog_desc_welcome_back));
		option1.setText(c.getString(R.string.dialog_rate_welcome_back));
		option2.setText(c.getString(R.string.dialog_remind_welcome_back));
	}
	
	/**
	 * Returns true exactly when the connectivity service reports an active network; with none,
	 * getActiveNetworkInfo gives null.
	 */
	public boolean isInternetConnected(Context c) {
		ConnectivityManager connManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		if (ni != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pinOption1:
			if (isInternetConnected(c)) {
				int rt = 0;
				// rt is the default, so a missing key starts the count at 0. A stored 2 becomes 3
				// and is written back asynchronously by apply.
				rt = pref.getInt("rateTimes", rt);
				rt++;
				pref.edit().putInt("rateTimes", rt).apply();
				Intent goToRate = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Main.urlVERSION));
				c.startActivity(goToRate);
				cancel();
			} else {
				// When offline the dialog stays open, so the user can retry after connecting.
				Toast.makeText(c, c.getString(R.string.no_internet_found),
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.pinOption2:
			cancel();
			break;

		default:
			break;
		}
	}
}
