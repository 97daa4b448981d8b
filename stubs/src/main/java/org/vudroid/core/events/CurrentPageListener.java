/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core.events;

public interface CurrentPageListener {
	void currentPageChanged(int pageIndex);
}
