/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

public interface DecodeService {
	void setContentResolver(ContentResolver contentResolver);

	void setContainerView(View containerView);

	void open(Uri fileUri);

	void recycle();
}
