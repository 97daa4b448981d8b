package com.jalreto.bzi.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.bzi.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the news server replacement, then the real MainPage. Prints the home
 * list and writes a screenshot to target/start.png. Run with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainPage main = start(MainPage.class);
		ListView list = (ListView) main.findViewById(R.id.lv_titlurile_zilei_and_last_hour);
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title_name);
			// A row without a title_name view is taken as a plain TextView and printed between ==
			// marks.
			System.out.println(title == null ? "== " + ((TextView) row).getText() + " ==" : "  " + title.getText());
		}
		// Child 1 must exist and hold iv_news, or this throws; the screenshot waits until its
		// picture is set.
		ImageView picture = (ImageView) list.getChildAt(1).findViewById(R.id.iv_news);
		waitFor(() -> picture.getDrawable() != null);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels; Robolectric's legacy mode would leave
		// the image blank.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
