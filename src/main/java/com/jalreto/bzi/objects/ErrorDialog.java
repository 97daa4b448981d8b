package com.jalreto.bzi.objects;

import android.app.Activity;

/**
 * An alert with a message and an OK button that only closes it. Callers on worker threads (Parser,
 * DownloadFile) use it too, so it is shown through the activity's UI thread.
 */
public class ErrorDialog {

	Activity activity;

	public ErrorDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each fixed message goes through showCustomError, so every one of them gets the same OK-only
	 * dialog.
	 */
	public void showInternetError() {
		showCustomError("Dispozitivul nu este conectat la internet!");
	}

	public void showJsonError() {
		showCustomError("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
	}

	public void showCameraError() {
		showCustomError("Camera nu a putut fi pornita.");
	}

	public void showNavigationFileError() {
		showCustomError("Fisierele nu au putut fi rasfoite.");
	}

	/**
	 * Called on the UI thread, runOnUiThread runs the dialog code at once instead of posting it.
	 */
	public void showCustomError(final String mesaj) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MessageDialog.showMessage(activity, mesaj);
			}
		});
	}
}
