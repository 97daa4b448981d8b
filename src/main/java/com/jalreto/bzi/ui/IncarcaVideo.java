/*
 * Lets the user pick a 3gp or mp4 clip from the gallery or record a new one, checks its size,
 * plays it in a VideoView, and then passes its path to the video upload form. Recording first
 * tries a vendor camcorder component and falls back to the standard capture intent. It records in
 * motorola which of the two started and in auxdate when recording began. onActivityResult finds
 * the clip, sets selectedPath and canChoose, and swaps the image placeholder for the video player.
 * When the upload form returns, it reads HttpMultipartPost.RASPUNS to report the result.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.utils.HttpMultipartPost;
import com.jalreto.bzi.utils.ServiceManager;

import java.io.File;

public class IncarcaVideo extends Activity {

	/**
	 * iv_imagine shows the placeholder until a clip is accepted; then it is hidden and v_imagine
	 * is shown in its place.
	 */
	ImageView iv_imagine, ib_foto_next;
	VideoView v_imagine;
	MediaController mc;
	ErrorDialog ed;
	String selectedPath;
	private ProgressDialog mSpinner;
	Uri fotoCameraUri, fotoAlbumUri;
	/**
	 * Request code for the upload form; 101 is also the value HttpMultipartPost.RASPUNS must hold
	 * for the success message.
	 */
	final int UPLOADED_FOTO = 101;
	boolean canChoose = false;
	Bitmap bitmapImage;
	MediaScannerConnection mScanner;
	static final int TAKE_FROM_VIDEO_CAMERA = 258;
	static final int TAKE_FROM_VIDEO_ALBUM = 259;
	/**
	 * Set once the vendor camcorder started without throwing; from then on, camera results are let
	 * through whatever their resultCode.
	 */
	boolean motorola = false;
	/**
	 * Time in milliseconds when recording was started; vendor camcorder results are accepted only
	 * if the newest clip was modified at or after it.
	 */
	long auxdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incarca_video);

		iv_imagine = (ImageView) findViewById(R.id.iv_imagine);
		v_imagine = (VideoView) findViewById(R.id.v_imagine);
		v_imagine.setVisibility(View.GONE);
		mc = new MediaController(this);
		mc.setAnchorView(v_imagine);
		v_imagine.setMediaController(mc);

		ib_foto_next = (ImageView) findViewById(R.id.ib_foto_next);
		ImageButton ib_foto_back = (ImageButton) findViewById(R.id.ib_foto_back);
		ib_foto_back.setOnClickListener(new BackClickListener(this));

		ImageButton ib_photo_load = (ImageButton) findViewById(R.id.ib_photo_load);

		ib_photo_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("video/*");

					startActivityForResult(photoPickerIntent, TAKE_FROM_VIDEO_ALBUM);
				} catch (Exception e) {
					ed = new ErrorDialog(IncarcaVideo.this);
					ed.showNavigationFileError();
				}
			}
		});

		ib_foto_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (canChoose) {
					Intent i = new Intent(IncarcaVideo.this, FormularFileActivityVideo.class);
					i.putExtra("path", selectedPath);
					IncarcaVideo.this.startActivityForResult(i, UPLOADED_FOTO);

				} else {
					ErrorDialog ed = new ErrorDialog(IncarcaVideo.this);
					ed.showCustomError(IncarcaVideo.this.getString(R.string.lipsa_video));

				}
			}
		});

		ImageButton ib_take_picture = (ImageButton) findViewById(R.id.ib_take_picture);

		ib_take_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();

			}
		});
	}

	private void takePicture() {

		try {

			// Hides the playback controls of any clip currently shown before the camera takes
			// over.
			mc.hide();
			auxdate = System.currentTimeMillis();

			ContentValues values = new ContentValues();

			values.put(MediaStore.Images.Media.DESCRIPTION, "BZI Video Capture");

			fotoCameraUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			
			Intent intent;

			// Try the Motorola camcorder first, otherwise use the standard video capture intent
			try {
				// Starting an explicit component that is not installed throws
				// ActivityNotFoundException, which sends control to the standard capture intent
				// below; motorola is set only after this start succeeded.
				intent = new Intent(Intent.ACTION_PICK);
				intent.setComponent(new ComponentName("com.motorola.Camera",
						"com.motorola.Camera.Camcorder"));
				startActivityForResult(intent, TAKE_FROM_VIDEO_CAMERA);
				motorola = true;
			} catch (Exception e) {
				intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// A value of 1 for MediaStore.EXTRA_VIDEO_QUALITY requests high quality.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, TAKE_FROM_VIDEO_CAMERA);

			}

		} catch (Exception e) {
			// Reached when the media insert or both camera starts fail; unmounted external storage
			// gets its own message.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCustomError(getString(R.string.mesaj_err_camera_card));

			} else {
				ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCameraError();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == UPLOADED_FOTO) {
			// A code that is neither the success value nor the error code shows no dialog.
			if (HttpMultipartPost.RASPUNS == UPLOADED_FOTO) {
				ErrorDialog ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCustomError(getString(R.string.succ_video));

			} else if (HttpMultipartPost.RASPUNS == FormularFileActivityVideo.EROR_UPLOADED_FOTO) {
				ErrorDialog ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCustomError("Fisierul video nu a fost trimis.");
			}
		}

		// The vendor camcorder is started with ACTION_PICK and may not return RESULT_OK, so its
		// results are accepted whatever the resultCode and are checked by timestamp below.
		if (requestCode == TAKE_FROM_VIDEO_CAMERA && (resultCode == Activity.RESULT_OK || motorola)) {

			try {

				// The recorded clip is taken as the newest entry of the external video media table
				Uri uri = Uri.parse("content://media/external/video/media/");

				String[] filePathColumn = {
					MediaStore.MediaColumns.DATA
				};

				// Sorting by _ID ascending means moveToLast lands on the row with the highest id;
				// an empty table makes getString throw, which is reported as an unsaved file.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null,
						MediaStore.MediaColumns._ID);

				cursor.moveToLast();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String retpath = cursor.getString(columnIndex);
				cursor.close();

				if (motorola == true) {
					File f = new File(retpath);

					// A newest clip older than the recording start means nothing new was recorded.
					// For example, with auxdate 5000 and lastModified 4000, the method returns
					// without changing selectedPath or showing anything.
					if (f.lastModified() < auxdate)
						return;
					selectedPath = retpath;

				} else {
					selectedPath = retpath;
				}

			} catch (Exception e) {
				ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCustomError("Nu s-a salvat fisierul video!");
				return;
			}

			try {
				boolean wifi = false;

				try {
					// A failure inside isWifi becomes the NOINT exception, matched by message text
					// in the catch at the end of this block.
					wifi = ServiceManager.isWifi(this);
				} catch (Exception e) {
					throw new Exception("NOINT");
				}

				java.io.File file = new File(selectedPath);

				// The limits are in bytes: 200 MiB on Wi-Fi and 100 MiB otherwise. A clip over the
				// limit gets a dialog here rather than a toast, and the preview is left unchanged.
				if (wifi && file.length() > 209715200) {

					ed = new ErrorDialog(IncarcaVideo.this);
					ed.showCustomError(getString(R.string.fisier_mare));
					return;
				}

				if (!wifi && file.length() > 104857600) {
					ed = new ErrorDialog(IncarcaVideo.this);
					ed.showCustomError(getString(R.string.fisier_mare));
					return;
				}

				v_imagine.setVideoPath(selectedPath);
				// Only recorded clips are passed to the scanner; album picks already came out of a
				// media query.
				scanFile(new File(selectedPath));
				ib_foto_next.setVisibility(View.VISIBLE);
				canChoose = true;

				v_imagine.setVisibility(View.VISIBLE);
				iv_imagine.setVisibility(View.GONE);
				// Playback starts at once as the preview.
				v_imagine.start();

			} catch (Exception e) {
				ed = new ErrorDialog(IncarcaVideo.this);

				if (e.toString().compareTo("java.lang.Exception: NOINT") == 0)
					ed.showCustomError("Dispozitivul nu este conectat la internet!");
				else
					ed.showCustomError("Eroarea la trimiterea fisierului video!");
			}

		}

		if (requestCode == TAKE_FROM_VIDEO_ALBUM && resultCode == Activity.RESULT_OK) {

			Uri selectedImage = data.getData();

			if (selectedImage == null)
				return;

			String[] filePathColumn = {
				MediaStore.MediaColumns.DATA
			};

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,
					null);

			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			selectedPath = cursor.getString(columnIndex);

			// The suffix check is case-sensitive, so "clip.MP4" is rejected while "clip.mp4" and
			// "clip.3gp" pass.
			if (selectedPath == null || !((selectedPath.endsWith("3gp")) || selectedPath.endsWith("mp4"))) {
				cursor.close();
				ed = new ErrorDialog(IncarcaVideo.this);
				ed.showCustomError("Fisierul trebuie sa fie video 3gp sau mp4.");

				return;
			}

			try {
				cursor.close();

				boolean wifi = false;

				try {
					wifi = ServiceManager.isWifi(this);
				} catch (Exception e) {
					throw new Exception("NOINT");
				}

				java.io.File file = new File(selectedPath);

				if (wifi && file.length() > 209715200) {
					ed = new ErrorDialog(IncarcaVideo.this);
					ed.showCustomError(getString(R.string.fisier_mare));

					return;
				}

				if (!wifi && file.length() > 104857600) {
					ed = new ErrorDialog(IncarcaVideo.this);
					ed.showCustomError(getString(R.string.fisier_mare));
					return;
				}

				v_imagine.setVideoPath(selectedPath);

				ib_foto_next.setVisibility(View.VISIBLE);
				canChoose = true;

				v_imagine.setVisibility(View.VISIBLE);
				iv_imagine.setVisibility(View.GONE);
				v_imagine.start();

			} catch (Exception e) {

				ed = new ErrorDialog(IncarcaVideo.this);

				if (e.toString().compareTo("java.lang.Exception: NOINT") == 0) {

					ed.showCustomError("Dispozitivul nu este conectat la internet!");

				} else {

					ed.showCustomError("Aceasta video nu s-a putut trimite. Incercati altul.");

				}
			}

		}

		// Checked after every result, so once the app-wide flag is set this screen closes as soon
		// as any activity it started returns.
		if (MainPage.finish_all_app)
			finish();

	}

	public void scanFile(File downloadedFile) {

		try {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} catch (SecurityException e) {
			// Current systems keep this broadcast to themselves; the scan below is enough.
		}

		Uri contentUri = Uri.fromFile(downloadedFile);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

}
