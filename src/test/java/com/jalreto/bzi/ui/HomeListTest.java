/*
 * Tests the home screen MainPage: loadedList waits until the list has an adapter and more than one
 * laid-out child, and rowText reads a row's title from whichever of two title views that row's
 * layout holds, so header and article rows read alike. The tests check the fourteen rows of
 * headers, featured and latest articles, the categories kept in the default shared preferences,
 * the offline dialog, and that reload stays disabled while loading. They also check the
 * four-letter search minimum, opening a category with its extras, and push registration on first
 * start. Static fields of MainPage and Articole carry state between screens, so tests set or read
 * them directly.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.bzi.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs that start on the home screen: the list, reload, search, categories, push registration. */
public class HomeListTest extends AppTestBase {

	static ListView loadedList(MainPage main) {
		ListView list = (ListView) main.findViewById(R.id.lv_titlurile_zilei_and_last_hour);
		// More than one child means rows beyond the first header have been laid out, so row views
		// such as the picture can be looked up by position.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView title = (TextView) row.findViewById(R.id.title_name);
		// Header rows have no title_name view and show their text in tv_title_tile_news instead.
		return (title != null ? title : (TextView) row.findViewById(R.id.tv_title_tile_news)).getText().toString();
	}

	@Test
	public void homeListShowsHeadersFeaturedAndLatestTitlesWithPictures() {
		MainPage main = start(MainPage.class);
		ListView list = loadedList(main);
		// With no fresh cache the four categories come from the server, in its order.
		assertEquals("Actualitate", MainPage.categories.get(0).title);
		assertEquals(4, MainPage.categories.size());
		// Two headers, four featured and eight latest titles: position 0 is the first header, 1 to
		// 4 are featured, 5 is the second header and 6 to 13 are the latest.
		assertEquals(2 + 4 + 8, list.getAdapter().getCount());
		assertEquals("TITLURILE ZILEI", rowText(list, 0));
		assertEquals("Primaria deschide un parc nou langa gara", rowText(list, 1));
		assertEquals("ULTIMA ORA", rowText(list, 5));
		assertEquals("Trafic deviat pe bulevardul central", rowText(list, 6));
		// Child 1 is the first featured row; waiting for its drawable shows that the picture is
		// fetched and set.
		ImageView picture = (ImageView) list.getChildAt(1).findViewById(R.id.iv_news);
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void categoriesAreReusedFromTheCacheWithinTheHour() {
		// A lastDate one minute old is within the hour, so the screen takes the categories from
		// auxJson instead of the server, which gives one category, not four.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("lastDate", System.currentTimeMillis() - 60000)
				.putString("auxJson", "{\"error\":0,\"item\":[{\"id\":9,\"title\":\"Din cache\"}]}").commit();
		loadedList(start(MainPage.class));
		assertEquals(1, MainPage.categories.size());
		assertEquals("Din cache", MainPage.categories.get(0).title);
	}

	@Test
	public void offlineShowsTheInternetError() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start(MainPage.class);
		waitForDialog("Dispozitivul nu este conectat la internet!");
	}

	@Test
	public void reloadDisablesTheButtonWhileLoading() {
		MainPage main = start(MainPage.class);
		ListView list = loadedList(main);
		main.findViewById(R.id.ib_main_reload).performClick();
		// The button is disabled straight after the tap, before the reload has finished.
		assertFalse(main.findViewById(R.id.ib_main_reload).isEnabled());
		waitFor(() -> main.findViewById(R.id.ib_main_reload).isEnabled());
		// Reloading replaces the rows rather than adding to them, so the count is still 14.
		assertEquals(14, list.getAdapter().getCount());
		// A screen that hands back data loads the list again, with reload disabled as well.
		click(main, R.id.ib_main_categorii);
		// Giving RESULT_OK back from the categories screen makes MainPage load the list again.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertFalse(main.findViewById(R.id.ib_main_reload).isEnabled());
		waitFor(() -> main.findViewById(R.id.ib_main_reload).isEnabled());
	}

	@Test
	public void searchNeedsFourLettersThenOpensArticoleInSearchMode() {
		MainPage main = loadedMain();
		EditText field = (EditText) main.findViewById(R.id.word_text_cautare);
		field.setText("pri");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// "pri" has three letters, one short of the minimum, so a dialog appears and no screen is
		// started.
		assertEquals("Introduceti un cuvant de minim 4 litere!", dialogMessage());
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
		field.setText("primaria");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Articole articole = next(main, Articole.class);
		assertEquals("primaria", articole.getIntent().getStringExtra("termeni"));
		// cautareSauCategorie is static; value 1 puts Articole in search mode.
		assertEquals(1, Articole.cautareSauCategorie);
	}

	@Test
	public void categoriesButtonListsCategoriesAndOpensOneColouredByPosition() {
		MainPage main = loadedMain();
		click(main, R.id.ib_main_categorii);
		Categorii categorii = next(main, Categorii.class);
		ListView list = (ListView) categorii.findViewById(R.id.lv_categorii);
		assertEquals(4, list.getAdapter().getCount());
		// Row 1 is the second category, so its id is "2", its name "Sport" and its colour the one
		// chosen for that position.
		clickRow(list, 1);
		Articole articole = next(categorii, Articole.class);
		assertEquals("2", articole.getIntent().getCharSequenceExtra("id").toString());
		assertEquals("Sport", articole.getIntent().getCharSequenceExtra("name").toString());
		assertEquals(0xff20319b, articole.getIntent().getIntExtra("color", 0));
	}

	@Test
	public void firstStartRegistersForPushAndLogsTheApid() {
		// firstTime is static and is set so that this start registers for push.
		MainPage.firstTime = true;
		loadedMain();
		// The registration reports the APID, which the screen logs under the "push" tag.
		assertTrue(ShadowLog.getLogsForTag("push").stream().anyMatch(l -> l.msg.startsWith("Got apid: ")));
	}

	/**
	 * Also used by TabsTest to reach a home screen whose list has loaded.
	 */
	static MainPage loadedMain() {
		MainPage main = start(MainPage.class);
		loadedList(main);
		return main;
	}
}
