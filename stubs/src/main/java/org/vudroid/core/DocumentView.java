/*
 * Stand-in for the VuDroid PDF viewer library, which no registry serves. The PDF renderer is not
 * rebuilt: the document view shows a plain white page with the file's name, sized by the zoom.
 */
package org.vudroid.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.vudroid.core.events.ZoomListener;
import org.vudroid.core.models.CurrentPageModel;
import org.vudroid.core.models.DecodingProgressModel;
import org.vudroid.core.models.ZoomModel;

public class DocumentView extends View implements ZoomListener {

	private final ZoomModel zoomModel;
	private final DecodingProgressModel progressModel;
	private final CurrentPageModel currentPageModel;
	private DecodeService decodeService;
	private int page = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel,
			CurrentPageModel currentPageModel) {
		super(context);
		this.zoomModel = zoomModel;
		this.progressModel = progressModel;
		this.currentPageModel = currentPageModel;
		setBackgroundColor(Color.GRAY);
	}

	public void setDecodeService(DecodeService decodeService) {
		this.decodeService = decodeService;
	}

	public void goToPage(int toPage) {
		page = toPage;
	}

	/**
	 * "Decodes" the current page: progress goes up and back to 0, and the page listeners hear of it.
	 */
	public void showDocument() {
		progressModel.increase();
		currentPageModel.setCurrentPageIndex(page);
		invalidate();
		progressModel.decrease();
	}

	public void zoomChanged(float newZoom, float oldZoom) {
		invalidate();
	}

	public void commitZoom() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() * 0.9f * zoomModel.getZoom();
		float left = (getWidth() - width) / 2;
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, 10, left + width, 10 + width * 1.41f, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14 * zoomModel.getZoom());
		if (getContentDescription() != null)
			canvas.drawText(getContentDescription().toString(), left + 10, 40, paint);
	}
}
