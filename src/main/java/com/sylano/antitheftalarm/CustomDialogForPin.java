/*
 * Shows a dialog about the PIN whose single option opens the Settings activity and closes the
 * dialog. Views and fonts are set up in onCreate, and the view fields are static, so they refer to
 * the most recently created instance.
 */
package com.sylano.antitheftalarm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialogForPin extends Dialog implements
		android.view.View.OnClickListener {

	public Context c;
	public Dialog d;
	public String title;
	public String content;
	public static TextView tit;
	public static TextView con;
	public static TextView option1;

	public CustomDialogForPin(Context context) {
		super(context);
		this.c = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogforpin);
		// A transparent decor background removes the default window frame, so only the layout's
		// own drawing is visible.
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
		tit.setText(c.getString(R.string.dialog_title_pin));
		con.setText(c.getString(R.string.dialog_desc_pin));
		option1.setText(c.getString(R.string.dialog_settings_pin));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pinOption1:
			// The explicit intent is built on the application context but started from the
			// dialog's context c. The cancel that follows keeps the dialog from staying open
			// behind Settings.
			c.startActivity(new Intent(c.getApplicationContext(),
					Settings.class));
			cancel();
			break;

		default:
			break;
		}
	}
}
