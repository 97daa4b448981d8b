/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core.models;

import org.vudroid.core.events.DecodingProgressListener;

import java.util.ArrayList;

public class DecodingProgressModel {

	private final ArrayList<DecodingProgressListener> listeners = new ArrayList<DecodingProgressListener>();
	private int currentlyDecoding = 0;

	public void addEventListener(DecodingProgressListener listener) {
		listeners.add(listener);
	}

	public void increase() {
		currentlyDecoding++;
		notifyListeners();
	}

	public void decrease() {
		currentlyDecoding--;
		notifyListeners();
	}

	private void notifyListeners() {
		for (DecodingProgressListener listener : listeners)
			listener.decodingProgressChanged(currentlyDecoding);
	}
}
