/*
 * Tests the reporter uploads for photo, audio and video. Before each test the Media provider is
 * registered under "media.test" and answers any query with one DATA column holding the URI's path,
 * so a picked content URI resolves to a local file. pick taps the load button, takes the picker
 * intent and hands back RESULT_OK with a media.test URI, pickAndGoOn then taps next and opens the
 * form, and send fills the form, taps send and waits until the form finishes. After returnTo
 * brings the outcome back to the picking screen, the tests check progress, the files the server
 * got in server.uploads and the success or failure dialog.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.jalreto.bzi.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Fii reporter's uploads: choose a file, fill the form, send it with progress, see the outcome. */
public class UploadTest extends AppTestBase {

	/** The media store as the pickers answer: the file behind content://media.test/<path>. */
	public static class Media extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Projection, selection and order are ignored; one row is always returned.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// An empty path gives a null DATA value, the case of a pick with no file path behind
			// it.
			cursor.addRow(new Object[] { uri.getPath().isEmpty() ? null : uri.getPath() });
			return cursor;
		}

		/**
		 * Only query is used by the screens under test; the other operations store nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void media() {
		Robolectric.setupContentProvider(Media.class, "media.test");
	}

	/**
	 * Files are written to the app's cache directory, and their absolute path becomes the picked
	 * URI's path.
	 */
	static File file(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** Picks the item with the screen's load button; the picker's intent is returned. */
	static Intent pick(Activity screen, String path) {
		click(screen, R.id.ib_photo_load);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test" + path)));
		return pick;
	}

	/** Picks the file with the screen's load button and moves on to its form. */
	static <T extends Activity> T pickAndGoOn(Activity screen, File file, Class<T> form) {
		// The file's absolute path is what the form will read and upload.
		pick(screen, file.getPath());
		click(screen, R.id.ib_foto_next);
		return next(screen, form);
	}

	/** Fills the form and sends it; the upload task closes the form when the server has answered. */
	static void send(Activity form) {
		((EditText) form.findViewById(R.id.et_trimite_txt_nume)).setText("Ion");
		((EditText) form.findViewById(R.id.et_trimite_txt_email)).setText("ion@example.com");
		((EditText) form.findViewById(R.id.et_trimite_txt_mesaj)).setText("De pe strada mea");
		click(form, R.id.btn_trimite_txt_send_mes);
		// The upload runs in a task, so the test polls until the form finishes.
		waitFor(form::isFinishing);
	}

	@Test
	public void photoIsUploadedWithProgressAndTheOutcomeShows() throws Exception {
		// 20000 zero bytes, large enough that progress has steps to report.
		byte[] bytes = new byte[20000];
		IncarcaFoto screen = start(IncarcaFoto.class);
		// The photo picker is asked for images from external storage.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick(screen, "/poza.png").getData());
		FormularFileActivityFoto form = pickAndGoOn(screen, file("poza.png", bytes), FormularFileActivityFoto.class);
		send(form);
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertEquals(1, server.uploads.size());
		// The server got exactly the bytes of the picked file.
		assertArrayEquals(bytes, Files.readAllBytes(server.uploads.get(0).toPath()));
		// The form's outcome is passed back to the picking screen, which shows the dialog.
		returnTo(screen, form);
		assertEquals(screen.getString(R.string.succ_foto), dialogMessage());
		// The next photo, which the server refuses, shows the failure.
		form = pickAndGoOn(screen, file("gol.png", new byte[0]), FormularFileActivityFoto.class);
		send(form);
		returnTo(screen, form);
		assertEquals("Fotografia nu a fost trimisa.", dialogMessage());
	}

	@Test
	public void audioNeedsARecordingThenUploadsIt() throws Exception {
		IncarcaAudio screen = start(IncarcaAudio.class);
		// Tapping next before anything is picked or recorded shows the missing-recording dialog.
		click(screen, R.id.ib_foto_next);
		assertEquals(screen.getString(R.string.lipsa_inregistrare), dialogMessage());
		FormularFileActivityAudio form = pickAndGoOn(screen, file("interviu.mp3", new byte[3000]), FormularFileActivityAudio.class);
		// Once picked, the audio screen shows the file's name where the recording time goes.
		assertEquals("interviu.mp3", ((TextView) screen.findViewById(R.id.tv_audio_time)).getText().toString());
		send(form);
		// The server stores the upload under its name prefixed with "0-".
		assertEquals(server.uploads.get(0).getName(), "0-interviu.mp3");
		returnTo(screen, form);
		assertEquals(screen.getString(R.string.succ_inregis), dialogMessage());
	}

	@Test
	public void videoIsUploadedAndTheSuccessShows() throws Exception {
		IncarcaVideo screen = start(IncarcaVideo.class);
		FormularFileActivityVideo form = pickAndGoOn(screen, file("clip.mp4", new byte[5000]), FormularFileActivityVideo.class);
		send(form);
		assertEquals(1, server.uploads.size());
		returnTo(screen, form);
		assertEquals(screen.getString(R.string.succ_video), dialogMessage());
	}

	@Test
	public void videoThatCannotReachTheServerShowsTheFailure() throws Exception {
		IncarcaVideo screen = start(IncarcaVideo.class);
		FormularFileActivityVideo form = pickAndGoOn(screen, file("clip.mp4", new byte[5000]), FormularFileActivityVideo.class);
		// With the server stopped before sending, the upload fails and the failure message shows.
		server.stop();
		send(form);
		returnTo(screen, form);
		assertEquals("Fisierul video nu a fost trimis.", dialogMessage());
	}

	@Test
	public void videoPickedWithoutAFilePathAsksForAVideoFile() {
		IncarcaVideo screen = start(IncarcaVideo.class);
		// An empty path makes the provider answer a null file path, so the screen asks for a 3gp
		// or mp4 file.
		pick(screen, "");
		assertEquals("Fisierul trebuie sa fie video 3gp sau mp4.", dialogMessage());
	}

	@Test
	public void videoTheServerRefusesShowsTheFailure() throws Exception {
		IncarcaVideo screen = start(IncarcaVideo.class);
		FormularFileActivityVideo form = pickAndGoOn(screen, file("gol.mp4", new byte[0]), FormularFileActivityVideo.class);
		send(form);
		returnTo(screen, form);
		assertEquals("Fisierul video nu a fost trimis.", dialogMessage());
	}
}
