package com.jalreto.bzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the Info screen on click; its back button returns here.
 */
public class GoToInfo implements View.OnClickListener {

	Activity activity;

	public GoToInfo(Activity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// This screen is not finished, so Info's back button returns to it.
		activity.startActivity(new Intent(activity, Info.class));
	}
}
