/*
 * Opens the given activity class with request code 0, then finishes the current activity, so going
 * back does not return to it.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class GoToClickListener implements View.OnClickListener {

	Activity activity;
	Class<?> clasa;
	
	public GoToClickListener(Activity act, Class<?> clasa) {
		activity = act;
		this.clasa = clasa;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, clasa);
		activity.startActivityForResult(intent, 0);
		activity.finish();
	}
}
