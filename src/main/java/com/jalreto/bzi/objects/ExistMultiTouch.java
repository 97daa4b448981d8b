package com.jalreto.bzi.objects;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells whether the device's screen takes more than one finger.
 */
public class ExistMultiTouch {

	Activity activity;

	public ExistMultiTouch(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True only if the device reports support for at least two simultaneous touch points. It is
	 * queried anew on each call.
	 */
	public boolean getExistMulti() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
