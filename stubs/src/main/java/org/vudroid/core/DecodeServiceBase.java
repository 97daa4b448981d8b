/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import org.vudroid.pdfdroid.codec.PdfContext;

import java.io.File;

public class DecodeServiceBase implements DecodeService {

	private View containerView;

	public DecodeServiceBase(PdfContext codecContext) {
	}

	public void setContentResolver(ContentResolver contentResolver) {
	}

	public void setContainerView(View containerView) {
		this.containerView = containerView;
	}

	/**
	 * Checks that the file is there; the container view then shows its name.
	 */
	public void open(Uri fileUri) {
		File file = new File(fileUri.getPath());
		if (!file.isFile())
			throw new RuntimeException("No such document: " + file);
		if (containerView != null)
			containerView.setContentDescription(file.getName());
	}

	public void recycle() {
		containerView = null;
	}
}
