/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core.models;

import org.vudroid.core.events.CurrentPageListener;

import java.util.ArrayList;

public class CurrentPageModel {

	private final ArrayList<CurrentPageListener> listeners = new ArrayList<CurrentPageListener>();

	public void addEventListener(CurrentPageListener listener) {
		listeners.add(listener);
	}

	public void setCurrentPageIndex(int pageIndex) {
		for (CurrentPageListener listener : listeners)
			listener.currentPageChanged(pageIndex);
	}
}
