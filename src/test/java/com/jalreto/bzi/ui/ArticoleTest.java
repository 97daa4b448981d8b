/*
 * Tests the Articole screen in its two modes, each started by a helper that builds its intent:
 * search mode carries "termeni" and "tip" 1, and category mode carries "id", "name" and a colour.
 * Each test reads the list adapter once it is set, then checks row counts, texts and the title
 * colour, paging through the extra "more" row, and that a server error, no results or no network
 * shows a dialog whose OK finishes the activity. The network is cut by setting the shadowed
 * ConnectivityManager's active network info to null.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.ArticleHolder2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Articole: search results page by page, a category's articles, and its error paths. */
public class ArticoleTest extends AppTestBase {

	static Articole search(String term) {
		// pageNumber is static, so it outlives each test; resetting it lets the paging test expect
		// 1 before and 2 after the next page.
		Articole.pageNumber = 1;
		return start(Articole.class, new Intent(RuntimeEnvironment.getApplication(), Articole.class)
				.putExtra("termeni", term).putExtra("tip", 1));
	}

	static Articole category(String id, String name) {
		return start(Articole.class, new Intent(RuntimeEnvironment.getApplication(), Articole.class)
				.putExtra("id", id).putExtra("name", name).putExtra("color", 0xff209b4b));
	}

	/**
	 * Rows are read only after the adapter is set, because the list gets its adapter only once the
	 * articles have loaded.
	 */
	static ListView list(Articole articole) {
		ListView list = (ListView) articole.findViewById(R.id.lv_articole);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void searchShowsAMoreRowThatLoadsTheNextPage() {
		ListView list = list(search("primaria"));
		// Three search results plus one trailing row that asks for more.
		assertEquals(3 + 1, list.getAdapter().getCount());
		// Position 3 is the row after the three results, the "more" row whose button loads the
		// next page.
		View more = list.getAdapter().getView(3, null, list);
		// A page that fails to load is asked for again on the next tap.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the failed tap.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		more.findViewById(R.id.ib_cell_more_button_add_more).performClick();
		// With no network the page is not counted as loaded, so pageNumber stays 1 and the same
		// page is requested on the next tap.
		assertEquals(1, Articole.pageNumber);
		shadowOf(cm).setActiveNetworkInfo(network);
		more.findViewById(R.id.ib_cell_more_button_add_more).performClick();
		// The count stays 4, yet position 3 now holds an article, so the next page's item has
		// taken the place of the "more" row.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Doua fabrici noi angajeaza in zona industriala", ((ArticleHolder2) list.getAdapter().getItem(3)).title);
		assertEquals(2, Articole.pageNumber);
	}

	@Test
	public void searchWithNoResultsSaysSoAndClosesTheScreen() {
		Articole articole = search("zzzzzz");
		// A search term with no matches ends in the no_find dialog rather than an empty list.
		waitForDialog(articole.getString(R.string.no_find));
		clickOk();
		assertTrue(articole.isFinishing());
	}

	@Test
	public void categoryListsItsArticlesInItsColour() {
		Articole articole = category("3", "Cultura");
		ListView list = list(articole);
		assertEquals("Cultura", ((TextView) articole.findViewById(R.id.tv_articole_titlu)).getText().toString());
		// A category list has only its three articles, with no "more" row.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		TextView title = (TextView) row.findViewById(R.id.title_name);
		assertEquals("Teatrul anunta stagiunea de iarna", title.getText().toString());
		assertEquals("Teatrul pregateste trei premiere si un festival de comedie.",
				((TextView) row.findViewById(R.id.content_name)).getText().toString());
		// The title colour is the one passed in the "color" extra.
		assertEquals(0xff209b4b, title.getCurrentTextColor());
	}

	@Test
	public void serverErrorShowsTheTechnicalErrorThatClosesTheScreen() {
		// The test server answers this category id with an error, which shows the technical error
		// dialog.
		Articole articole = category("99", "Nimic");
		waitForDialog("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
		clickOk();
		assertTrue(articole.isFinishing());
	}

	@Test
	public void offlineShowsTheInternetErrorThatClosesTheScreen() {
		// The network is removed before the screen starts, so its first load already finds no
		// connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Articole articole = category("3", "Cultura");
		waitForDialog("Dispozitivul nu este conectat la internet!");
		clickOk();
		assertTrue(articole.isFinishing());
	}
}
