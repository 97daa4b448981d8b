/*
 * A Gallery whose scrolling and touch handling can be switched off through two static flags,
 * shared by every instance. Flinging is always refused.
 */
package com.jalreto.bzi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
	public static boolean enablescroll = true;
	public static boolean disabletouch = false;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// When scrolling is disabled, the drag is reported as unhandled and the items stay where
		// they are.
		if (enablescroll)
			return super.onScroll(e1, e2, distanceX, distanceY);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Never hands a fling to Gallery, so the strip moves only as far as the finger drags it.
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// While touch is disabled, the event is reported as unhandled and never reaches Gallery's
		// own handling.
		if (disabletouch) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}

	}
}
