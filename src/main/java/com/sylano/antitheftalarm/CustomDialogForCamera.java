/*
 * Shows a two-option dialog about camera permission. The first option calls
 * Main.sendDialogOfCamera and the second only dismisses, and both close the dialog. The view
 * fields are static, set in onCreate and shared by all instances.
 */
package com.sylano.antitheftalarm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialogForCamera extends Dialog implements
		android.view.View.OnClickListener {

	public Context c;
	public Dialog d;
	public String title;
	public String content;
	public static TextView tit;
	public static TextView con;
	public static TextView option1;
	public static TextView option2;

	public CustomDialogForCamera(Context context) {
		super(context);
		this.c = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogforcamera);
		this.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);

		Typeface titleF = Typeface.createFromAsset(c.getAssets(),
				"fonts/Capture_it.ttf");
		Typeface contentF = Typeface.createFromAsset(c.getAssets(),
				"fonts/BPreplay.otf");
		tit = (TextView) findViewById(R.id.titleTextDialog);
		con = (TextView) findViewById(R.id.boxTextDialog);
		option1 = (TextView) findViewById(R.id.pinOption1);
		// Both options share this dialog's onClick, which tells them apart by view id.
		option1.setOnClickListener(this);
		option2 = (TextView) findViewById(R.id.pinOption2);
		option2.setOnClickListener(this);
		tit.setTypeface(titleF);
		con.setTypeface(contentF);
		tit.setText(c.getString(R.string.dialog_title_cam_perm));
		con.setText(c.getString(R.string.dialog_desc_cam_perm));
		option1.setText(c.getString(R.string.dialog_allow_cam_perm));
		option2.setText(c.getString(R.string.dialog_remind_cam_perm));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pinOption1:
			try {
				// Any exception from this call is swallowed, so the dialog is cancelled whether
				// the call succeeds or not.
				Main.sendDialogOfCamera();
			} catch (Exception e) {
			}
			cancel();
			break;

		case R.id.pinOption2:
			// Only dismisses; nothing is stored, so this dialog can be shown again later.
			cancel();
			break;

		default:
			break;
		}
	}
}
