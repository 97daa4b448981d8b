package com.jalreto.bzi.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.bzi.R;

import org.junit.Test;

public class HomeListTest extends AppTestBase {

	@Test
	public void homeListShowsFeaturedAndLatestTitles() {
		MainPage main = start(MainPage.class);
		ListView list = (ListView) main.findViewById(R.id.lv_titlurile_zilei_and_last_hour);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, MainPage.categories.size());
		assertEquals(2 + 12, list.getAdapter().getCount());
		TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title_tile_news);
		assertEquals("TITLURILE ZILEI", header.getText().toString());
	}
}
