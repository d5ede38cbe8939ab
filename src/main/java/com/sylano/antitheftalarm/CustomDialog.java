/*
 * Shows a borderless dialog with a caller-supplied title and body, each drawn in an asset font.
 * The constructor only stores the strings; the views are looked up and filled in onCreate, when
 * the dialog is first shown.
 */
package com.sylano.antitheftalarm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

	public Context c;
	public Dialog d;
	public String title;
	public String content;
	/**
	 * These are static, so all instances share them, and each onCreate points them at the newest
	 * dialog's views.
	 */
	public static TextView tit;
	public static TextView con;
	public static TextView countdown;

	public CustomDialog(Context context, String ti, String co) {
		super(context);
		this.c = context;
		this.title = ti;
		this.content = co;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		this.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);

		Typeface titleF = Typeface.createFromAsset(c.getAssets(),
				"fonts/Capture_it.ttf");
		Typeface contentF = Typeface.createFromAsset(c.getAssets(),
				"fonts/BPreplay.otf");
		tit = (TextView) findViewById(R.id.titleTextDialog);
		con = (TextView) findViewById(R.id.boxTextDialog);
		// Only its font is set here; this class never sets its text.
		countdown = (TextView) findViewById(R.id.CountDownTextDialog);
		tit.setTypeface(titleF);
		con.setTypeface(contentF);
		countdown.setTypeface(contentF);
		tit.setText(title);
		con.setText(content);
	}

	@Override
	public void onClick(View v) {
	}
}
