/*
 * Holds the helpers for Robolectric tests. They start activities and follow the intents those
 * activities fire, pass results back to the parent, read and press the latest alert, and pump the
 * main looper so posted work runs. The click helpers idle the looper afterwards, so a test sees a
 * click's effects at once.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalreto.bzi.server.NewsServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the news server replacement on the manifest's address for each test, and drives the app's
 * activities the way a user's taps and the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		// Reads the same manifest meta-data that Request reads, so the app's requests reach this
		// server carrying the key it expects.
		Bundle meta = RuntimeEnvironment.getApplication().getPackageManager()
				.getApplicationInfo("com.jalreto.bzi", PackageManager.GET_META_DATA).metaData;
		server = new NewsServer(meta.getString("server"), meta.getString("api_key")).start();
		// The flag is static and would otherwise carry over from an earlier test, making screens
		// such as IncarcaAudio finish themselves in onActivityResult.
		MainPage.finish_all_app = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the UI thread's work until the condition holds, while worker threads go on. */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms, idling the main looper before each check, and fails the test once 15
		// seconds pass without the condition holding.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** Starts the activity that from last asked for, and checks that it is the one expected. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return start(expected, intent);
	}

	/** Hands the finished child's result back to the parent that started it. */
	protected static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent is passed back as the request, so the parent receives the result
		// code and data the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert has been shown yet; otherwise it gives the message as a String,
		// even if it was set as another CharSequence.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void waitForDialog(String message) {
		waitFor(() -> message.equals(dialogMessage()));
	}

	protected static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A disabled view still accepts performClick, so this check keeps a test from pressing a
		// button a user could not press.
		assertTrue(view.isEnabled());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickRow(ListView list, int position) {
		// Builds the row through the adapter and clicks it with the adapter's item id, which is
		// what the list's click listener would get from a tap.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
