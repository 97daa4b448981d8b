/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class ViewerPreferences {

	private final SharedPreferences preferences;

	public ViewerPreferences(Context context) {
		preferences = context.getSharedPreferences("ViewerPreferences", 0);
	}

	/**
	 * Remembers when the document was last opened.
	 */
	public void addRecent(Uri uri) {
		preferences.edit().putLong("recent:" + uri, System.currentTimeMillis()).commit();
	}
}
