/*
 * Tests the article screen against the fake news server. The cases cover loading by id, hiding
 * empty sections, the error for an unknown id, the font toggle, the photo and video galleries,
 * zooming, both image loaders, adding a comment and sharing. Most tests start Actualitate through
 * open and then drive it with the base class's helpers, reading views and static fields directly.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.ImageLoader;
import com.jalreto.bzi.adapters.ImageLoader2;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs on an article: open it, font size, galleries, comments, share. */
public class ArticleTest extends AppTestBase {

	static Actualitate open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Actualitate.class).putExtra("id", id);
		Actualitate actualitate = start(Actualitate.class, intent);
		// Waits both for the parsed static article and for the title view being filled, so the
		// assertions after open see a finished screen.
		waitFor(() -> Actualitate.article != null && text(actualitate, R.id.tv_actualite_titlu_articol).length() > 0);
		return actualitate;
	}

	static String text(Actualitate actualitate, int id) {
		return ((TextView) actualitate.findViewById(id)).getText().toString();
	}

	static String content(Actualitate actualitate) {
		// The article body goes to a WebView as HTML, so the test reads the last string passed to
		// loadDataWithBaseURL.
		return shadowOf((WebView) actualitate.findViewById(R.id.tv_actualite_content)).getLastLoadDataWithBaseURL().data;
	}

	static View thumbnail(Actualitate actualitate, int table, int row, int cell) {
		// row is the index of a TableRow within the gallery table, and cell is the id of the
		// thumbnail view inside that row.
		ViewGroup tableRow = (ViewGroup) ((TableLayout) actualitate.findViewById(table)).getChildAt(row);
		return tableRow.findViewById(cell);
	}

	@Test
	public void tappingAHomeRowOpensTheWholeArticle() {
		MainPage main = HomeListTest.loadedMain();
		// Position 1 of the home list holds the article with id 101, which the started Actualitate
		// receives as its id extra.
		clickRow((ListView) main.findViewById(R.id.lv_titlurile_zilei_and_last_hour), 1);
		// Actualitate.article is static and shared between screens, so it is cleared before the
		// new screen loads its own article.
		Actualitate.article = null;
		Actualitate actualitate = next(main, Actualitate.class);
		assertEquals("101", actualitate.getIntent().getCharSequenceExtra("id").toString());
		waitFor(() -> text(actualitate, R.id.tv_actualite_titlu_articol).length() > 0);
		assertEquals("Actualitate", text(actualitate, R.id.tv_actualitate_titlu));
		assertEquals("Primaria deschide un parc nou langa gara", text(actualitate, R.id.tv_actualite_titlu_articol));
		assertEquals("12.12.2026 08:10", text(actualitate, R.id.tv_actualite_ctime));
		assertTrue(content(actualitate).contains("parc de doua hectare"));
		// This article has two rows of photo thumbnails and one row of video thumbnails.
		assertEquals(2, ((TableLayout) actualitate.findViewById(R.id.tl_actualitate_gridview)).getChildCount());
		assertEquals(1, ((TableLayout) actualitate.findViewById(R.id.tl_actualitate_gridview_video)).getChildCount());
		// The header shows the comment count in brackets. Each comment's author line is a
		// shortened name ending in an ellipsis, then a bar and the time.
		assertEquals("COMENTARII (2)", text(actualitate, R.id.tv_actualitate_nr_com));
		LinearLayout comments = (LinearLayout) actualitate.findViewById(R.id.lv_actualitate_comentarii);
		assertEquals(2, comments.getChildCount());
		assertEquals("Mihaela Ge... | 12.12.2026 09:00",
				((TextView) comments.getChildAt(1).findViewById(R.id.comment_utilizator)).getText().toString());
	}

	@Test
	public void articleWithoutGalleriesOrCommentsHidesThoseSections() {
		Actualitate actualitate = open("105");
		// Article 105 has no photos, videos or comments, so each of those sections is GONE rather
		// than shown empty.
		assertEquals(View.GONE, actualitate.findViewById(R.id.ll_actualitate_llgalerie).getVisibility());
		assertEquals(View.GONE, actualitate.findViewById(R.id.ll_actualitate_llgalerie_video).getVisibility());
		assertEquals(View.GONE, actualitate.findViewById(R.id.ll_actualitate_llcom).getVisibility());
	}

	@Test
	public void unknownArticleShowsTheTechnicalErrorThatClosesTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Actualitate.class).putExtra("id", "999");
		Actualitate actualitate = start(Actualitate.class, intent);
		// The server does not know id 999; the screen shows the technical-difficulty message, and
		// its OK button closes the screen.
		waitForDialog("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
		clickOk();
		assertTrue(actualitate.isFinishing());
	}

	@Test
	public void fontButtonSwitchesBetweenSmallAndLargeSizes() {
		Actualitate actualitate = open("101");
		// getTextSize returns pixels, so each expected sp size is multiplied by the scaled
		// density; the tolerance absorbs float rounding.
		float sp = actualitate.getResources().getDisplayMetrics().scaledDensity;
		// The first press switches to the large set: a 15pt HTML body, title 20sp, time 16sp,
		// comment count 17sp and comment body 16sp.
		click(actualitate, R.id.ib_actualitate_font_size);
		assertTrue(content(actualitate).startsWith("<div style=\"font-size:15pt;\">"));
		assertEquals(20 * sp, ((TextView) actualitate.findViewById(R.id.tv_actualite_titlu_articol)).getTextSize(), 0.01);
		assertEquals(16 * sp, ((TextView) actualitate.findViewById(R.id.tv_actualite_ctime)).getTextSize(), 0.01);
		assertEquals(17 * sp, ((TextView) actualitate.findViewById(R.id.tv_actualitate_nr_com)).getTextSize(), 0.01);
		assertEquals(16 * sp, commentBody(actualitate).getTextSize(), 0.01);
		// The second press returns to the small set: a 12pt body, title 17sp, count 15sp and
		// comment body 14sp.
		click(actualitate, R.id.ib_actualitate_font_size);
		assertTrue(content(actualitate).startsWith("<div style=\"font-size:12pt;\">"));
		assertEquals(17 * sp, ((TextView) actualitate.findViewById(R.id.tv_actualite_titlu_articol)).getTextSize(), 0.01);
		assertEquals(15 * sp, ((TextView) actualitate.findViewById(R.id.tv_actualitate_nr_com)).getTextSize(), 0.01);
		assertEquals(14 * sp, commentBody(actualitate).getTextSize(), 0.01);
	}

	static TextView commentBody(Actualitate actualitate) {
		LinearLayout comments = (LinearLayout) actualitate.findViewById(R.id.lv_actualitate_comentarii);
		// Reads the body of the first comment row; after a comment has been added, this row is the
		// new comment.
		return (TextView) comments.getChildAt(0).findViewById(R.id.comment_comment);
	}

	@Test
	public void photoThumbnailOpensTheGalleryAtThatPicture() {
		Actualitate actualitate = open("101");
		// The third thumbnail of the first row is picture index 2, so the gallery opens there and
		// its counter reads 3 of 6.
		thumbnail(actualitate, R.id.tl_actualitate_gridview, 0, R.id.iv_table_3).performClick();
		GalleryClass gallery = next(actualitate, GalleryClass.class);
		// The gallery selects its starting picture only after it loads, so the test waits for
		// position 2 before acting on it.
		waitFor(() -> GalleryClass.g.getSelectedItemPosition() == 2);
		GalleryClass.g.performItemClick(GalleryClass.g.getSelectedView(), 2, 2);
		assertEquals("3 of 6", ((TextView) gallery.findViewById(R.id.gallery_text_picture_number)).getText().toString());
		// next reports true when it moved, here from index 2 to 3; after the move the right arrow
		// and the zoom button are still visible.
		assertTrue(gallery.next());
		assertEquals(3, GalleryClass.g.getSelectedItemPosition());
		assertTrue(gallery.findViewById(R.id.pict_right).getVisibility() == View.VISIBLE);
		assertTrue(gallery.findViewById(R.id.gallery_zoom_in).getVisibility() == View.VISIBLE);
	}

	@Test
	public void videoThumbnailPlaysThatVideo() {
		Actualitate actualitate = open("101");
		thumbnail(actualitate, R.id.tl_actualitate_gridview_video, 0, R.id.iv_table_1).performClick();
		GalleryClassVideo video = next(actualitate, GalleryClassVideo.class);
		VideoView view = (VideoView) video.findViewById(R.id.v_imagine);
		// The first video thumbnail plays its clip straight from the fake server's address, and
		// the view is already in the started state.
		assertEquals("http://127.0.0.1:8080/video/parc.3gp", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	static View galleryCell(Actualitate actualitate) {
		// Opens the gallery at the first photo and waits until that cell is shown with zoom-in
		// enabled, which the zoom steps need.
		thumbnail(actualitate, R.id.tl_actualitate_gridview, 0, R.id.iv_table_1).performClick();
		next(actualitate, GalleryClass.class);
		waitFor(() -> GalleryClass.g.getSelectedView() != null
				&& GalleryClass.g.getSelectedView().findViewById(R.id.gallery_zoom_in).isEnabled());
		return GalleryClass.g.getSelectedView();
	}

	static void press(View cell, int id) {
		// performClick alone leaves posted work queued; idling the looper lets each step settle
		// before the next one.
		cell.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zoomStepsInAndOutLeaveThePictureAsItWasForTheNextOne() {
		View cell = galleryCell(open("101"));
		ImageView picture = (ImageView) cell.findViewById(R.id.gal_img);
		// a quick second step, before the gallery is laid out again
		cell.findViewById(R.id.gallery_zoom_in).performClick();
		press(cell, R.id.gallery_zoom_in);
		press(cell, R.id.gallery_zoom_out);
		press(cell, R.id.gallery_zoom_out);
		// This is the width after two steps in and two steps out, measured on the first picture's
		// view.
		int width = picture.getLayoutParams().width;
		press(cell, R.id.pict_right);
		// Moving right selects index 1, and the first picture's view must still have the width
		// measured before the move.
		assertEquals(1, GalleryClass.g.getSelectedItemPosition());
		assertEquals(width, picture.getLayoutParams().width);
	}

	/** A request for a view that does not name its picture shows a message; the loader goes on. */
	@Test
	public void imageLoadersGoOnAfterAViewWithoutItsAddress() {
		Actualitate actualitate = open("101");
		// The second photo's large address is used with both loaders, first for a view with no tag
		// and then for a view tagged with it.
		String url = Actualitate.article.photo_gallery.get(1).large;
		ImageLoader thumbs = new ImageLoader(actualitate);
		ImageLoader2 large = new ImageLoader2(actualitate);
		untaggedThenTagged(actualitate, url, (view) -> thumbs.DisplayImage(url, actualitate, view, null, null));
		untaggedThenTagged(actualitate, url, (view) -> large.DisplayImage(url, actualitate, view, false, null, null, new boolean[1]));
	}

	static void untaggedThenTagged(Activity activity, String url, Consumer<ImageView> display) {
		// Counts the toasts before the call, so the wait can tell that the untagged view produced
		// a new message.
		int toasts = ShadowToast.shownToastCount();
		display.accept(new ImageView(activity));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		ImageView picture = new ImageView(activity);
		// Tagged with the same address, the way TitlesAdapter tags its rows before calling
		// DisplayImage, this view does receive its drawable.
		picture.setTag(url);
		display.accept(picture);
		waitFor(() -> picture.getDrawable() != null);
	}

	static Comentarii fillComment(Actualitate actualitate, String email) {
		// Opens the comment form from the article and fills every field. A test passes the email
		// address so it can try both a valid one and a malformed one.
		click(actualitate, R.id.ib_actualitate_comment);
		Comentarii form = next(actualitate, Comentarii.class);
		View stars = form.findViewById(R.id.iv_comment_star);
		// A touch at half the strip's width, 5 px from the top, picks the middle star, which later
		// shows as star_3 on the saved comment.
		stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() / 2, 5, 0));
		((EditText) form.findViewById(R.id.et_comment_name)).setText("Ion Popescu");
		((EditText) form.findViewById(R.id.et_comment_email)).setText(email);
		((EditText) form.findViewById(R.id.et_comment_comment)).setText("Foarte bine scris.");
		click(form, R.id.btn_comment_submit);
		return form;
	}

	@Test
	public void addedCommentShowsInTheArticleAfterTheReturn() {
		Actualitate actualitate = open("103");
		Comentarii form = fillComment(actualitate, "ion@example.com");
		// The form finishes with result code 888 after the server has taken the comment.
		assertEquals(888, shadowOf(form).getResultCode());
		// Delivering the result makes the article show its comments again: article 103 now counts
		// two, and the new one comes first with three stars.
		returnTo(actualitate, form);
		assertEquals("COMENTARII (2)", text(actualitate, R.id.tv_actualitate_nr_com));
		LinearLayout comments = (LinearLayout) actualitate.findViewById(R.id.lv_actualitate_comentarii);
		assertEquals("Foarte bine scris.", commentBody(actualitate).getText().toString());
		assertEquals(R.drawable.star_3, shadowOf(comments.getChildAt(0).findViewById(R.id.star).getBackground()).getCreatedFromResId());
	}

	@Test
	public void invalidEmailKeepsTheCommentFormOpen() {
		// The malformed address is rejected: the error dialog shows, the form stays open and the
		// email field is cleared for a new entry.
		Comentarii form = fillComment(open("103"), "ion-at-example");
		assertEquals(form.getString(R.string.text_adauga_comentariu_err), dialogMessage());
		assertFalse(form.isFinishing());
		assertEquals("", ((EditText) form.findViewById(R.id.et_comment_email)).getText().toString());
	}

	@Test
	public void shareSignsInAndPostsTheServersShareDataToTheFeed() {
		Actualitate actualitate = open("101");
		// Share signs in and posts the server's share data, and the logged requests must include a
		// feed post linking to article 101 on the fake server.
		click(actualitate, R.id.ib_actualitate_share);
		assertEquals("Articolul a fost postat pe Facebook.", dialogMessage());
		assertTrue(ShadowLog.getLogsForTag("Facebook").stream()
				.anyMatch(l -> l.msg.contains("/feed") && l.msg.contains("link=http://127.0.0.1:8080/articol/101")));
		// Pressing OK on the confirmation closes the article screen.
		clickOk();
		assertTrue(actualitate.isFinishing());
	}
}
