/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core.models;

import org.vudroid.core.events.ZoomListener;

import java.util.ArrayList;

public class ZoomModel {

	private static final float STEP = 0.25f;
	private final ArrayList<ZoomListener> listeners = new ArrayList<ZoomListener>();
	private float zoom = 1.0f;

	public void addEventListener(ZoomListener listener) {
		listeners.add(listener);
	}

	public float getZoom() {
		return zoom;
	}

	public void increaseZoom() {
		setZoom(zoom + STEP);
	}

	/**
	 * The page is never made smaller than the screen's width.
	 */
	public void decreaseZoom() {
		setZoom(Math.max(1.0f, zoom - STEP));
	}

	private void setZoom(float newZoom) {
		float oldZoom = zoom;
		zoom = newZoom;
		for (ZoomListener listener : listeners)
			listener.zoomChanged(newZoom, oldZoom);
	}

	public void commit() {
		for (ZoomListener listener : listeners)
			listener.commitZoom();
	}
}
