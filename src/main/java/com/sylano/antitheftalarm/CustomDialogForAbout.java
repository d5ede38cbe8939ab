/*
 * Shows the About dialog, whose one option asks a remote server for the latest release and
 * compares it with the installed build. A tap, when a network is reported, starts a new getInfo
 * task. Its onPreExecute relabels the option and reads the installed versionCode into version. Its
 * doInBackground posts to URL_GET_INFO and stores the first product's "version" string in VER. Its
 * onPostExecute compares the two and then either posts a notification linking to Main.urlVERSION
 * or shows the same-version label. The fields version and VER carry state between those steps, and
 * the task writes to the static option1, which only onCreate assigns.
 */
package com.sylano.antitheftalarm;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialogForAbout extends Dialog implements
		android.view.View.OnClickListener {

	public Context c;
	public Dialog d;
	public String title;
	public String content;
	public static TextView tit;
	public static TextView con;
	public static TextView option1;
	public boolean isVerAvailable;
	public String VER;
	int version;

	/**
	 * The base address can be overridden through the "website" system property, which is read once
	 * when the class loads; URL_GET_INFO is built from it at that same moment.
	 */
	private static final String WEBSITE = System.getProperty("website", "http://www.vendor-site.example");
	public static final String URL_GET_INFO = WEBSITE + "/getInfo.php";

	public static final String TAG_SUCCESS = "success";
	public static final String TAG_PRODUCTS = "products";

	/**
	 * Both are static, so the last parsed product array and the parser are shared by every dialog
	 * instance and every task.
	 */
	static JSONArray products = null;
	static JSONParser jParser = new JSONParser();

	public CustomDialogForAbout(Context context) {
		super(context);
		this.c = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogforabout);
		this.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);

		Typeface titleF = Typeface.createFromAsset(c.getAssets(),
				"fonts/Capture_it.ttf");
		Typeface contentF = Typeface.createFromAsset(c.getAssets(),
				"fonts/BPreplay.otf");
		tit = (TextView) findViewById(R.id.titleTextDialog);
		con = (TextView) findViewById(R.id.boxTextDialog);
		option1 = (TextView) findViewById(R.id.pinOption1);
		option1.setOnClickListener(this);
		tit.setTypeface(titleF);
		con.setTypeface(contentF);
		tit.setText(c.getString(R.string.dialog_title_about));
		con.setText(c.getString(R.string.dialog_desc_about));
		option1.setText(c.getString(R.string.dialog_update_about));
	}

	/**
	 * Returns true exactly when the connectivity service reports an active network; with none,
	 * getActiveNetworkInfo gives null and false is returned.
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
				// A fresh task is built on every tap, because an AsyncTask instance can be
				// executed only once.
				new getInfo().execute();
			} else {
				Toast.makeText(c,
						c.getString(R.string.no_internet_found),
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	// Fetches the latest published version and notifies when it is newer
	// than the installed one.
	public class getInfo extends AsyncTask<String, String, Boolean> {

		protected void onPreExecute() {
			option1.setText(c.getString(R.string.dialog_update_about_checking));
			// If the lookup throws, inf stays null and version keeps its earlier value. That value
			// is 0 before any successful lookup, so a remote "3" would then count as newer.
			PackageInfo inf = null;
			try {
				inf = Main.contex.getPackageManager().getPackageInfo(
						Main.contex.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			if (inf != null)
				version = inf.versionCode;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			HashMap<String, String> mParams = new HashMap<String, String>();
			mParams.put("", "");
			JSONObject json = jParser.makeHttpRequest(URL_GET_INFO, "POST",
					mParams);
			try {
				int success = json.getInt(TAG_SUCCESS);
				// When success is not 1, VER keeps whatever it held before, which is null on the
				// first check.
				if (success == 1) {
					products = json.getJSONArray(TAG_PRODUCTS);
					// Inside this block c names the first product object and hides the dialog's
					// context field c.
					JSONObject c = products.getJSONObject(0);
					VER = c.getString("version");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return isSuccess;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				// VER is parsed as a double and compared with the integer versionCode. For
				// example, "12" against 11 shows the update notice, while "12" against 12 reports
				// the same version. A null or non-numeric VER throws, and the catch below puts
				// the label back so the check can be tried again.
				if (Double.parseDouble(VER) > version) {

					option1.setText(c.getString(R.string.dialog_update_about_found));

					// The title, text and ticker come from static fields on Main, and the icons
					// are loaded through Main.contex rather than the dialog's context.
					NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
							Main.contex)
							.setSmallIcon(R.drawable.ic_launcher24)
							.setLargeIcon(
									((BitmapDrawable) Main.contex
											.getResources().getDrawable(
													R.mipmap.ic_launcher))
											.getBitmap()).setContentTitle(Main.titlePUSH)
							.setContentText(Main.descPUSH).setContentInfo("")
							.setTicker(Main.titlePUSH);

					Intent notIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Main.urlVERSION));
					PendingIntent contIntent = PendingIntent.getActivity(
							Main.contex, 0, notIntent, 0);
					mBuilder.setContentIntent(contIntent);

					NotificationManager not = (NotificationManager) Main.contex
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Posting with the fixed id 10 replaces any earlier update notice from this
					// code rather than adding a second one.
					not.notify(10, mBuilder.build());
					
				} else {

					option1.setText(c.getString(R.string.dialog_update_about_same));
				}

			} catch (Exception e) {
				option1.setText(c.getString(R.string.dialog_update_about));
			}

			super.onPostExecute(result);
		}
	}

}
