/*
 * Shows a plain alert whose OK button cancels only the dialog and leaves the activity open; the
 * builder stays cancelable, so back also dismisses it.
 */
package com.jalreto.bzi.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message; OK only closes it.
 */
public class MessageDialog {

	public static void showMessage(Activity activity, String mesaj) {
		new AlertDialog.Builder(activity).setMessage(mesaj)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}
}
