/*
 * Builds a modal alert whose only button finishes the activity that showed it;
 * setCancelable(false) stops back or an outside touch from dismissing it, so pressing OK always
 * closes the screen.
 */
package com.jalreto.bzi.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message; OK closes the screen that showed it.
 */
public class FinishDialog {

	public static void finishWithMessage(final Activity activity, String mesaj) {
		new AlertDialog.Builder(activity).setMessage(mesaj).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.finish();
					}
				}).create().show();
	}
}
