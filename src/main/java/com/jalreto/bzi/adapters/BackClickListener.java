/*
 * Click listener that closes the given activity by calling finish.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {

	Activity activity;

	public BackClickListener(Activity act) {
		activity = act;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
