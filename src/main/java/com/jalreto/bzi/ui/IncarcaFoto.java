/*
 * Lets the user pick a gallery image or take a new photo, checks the file's type and size, shows
 * it as a preview, and then passes its path to the photo upload form. The album and camera buttons
 * start other activities. onActivityResult turns their answers into selectedPath, a decoded
 * preview in the static bitmapImage, and the canChoose flag. The next button opens
 * FormularFileActivityFoto only once canChoose is true. When that form returns, onActivityResult
 * reads the response codes left in static fields of the form and of HttpMultipartPost to report
 * the outcome.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.utils.HttpMultipartPost;
import com.jalreto.bzi.utils.ServiceManager;

import java.io.File;

public class IncarcaFoto extends Activity {

	/**
	 * ib_foto_next stays hidden until a photo passes the checks; both result paths make it visible
	 * at the same moment canChoose is set.
	 */
	ImageView iv_imagine, ib_foto_next;
	ErrorDialog ed;
	String selectedPath;
	private ProgressDialog mSpinner;
	Uri fotoCameraUri, fotoAlbumUri;
	/**
	 * Request code for the upload form; the same value, 101, is also what the form's RASPUNS must
	 * hold to count as a success.
	 */
	final int UPLOADED_FOTO = 101;
	boolean canChoose = false;

	/**
	 * Static, so the decoded preview is shared by every IncarcaFoto instance and outlives this
	 * one; it is recycled before each new decode so only one full bitmap is held.
	 */
	static Bitmap bitmapImage;
	static final int TAKE_FROM_ALBUM = 255;
	static final int TAKE_FROM_CAMERA = 254;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incarca_fotografii);

		ib_foto_next = (ImageView) findViewById(R.id.ib_foto_next);
		iv_imagine = (ImageView) findViewById(R.id.iv_imagine);
		ImageButton ib_foto_back = (ImageButton) findViewById(R.id.ib_foto_back);
		ib_foto_back.setOnClickListener(new BackClickListener(this));

		ImageButton ib_photo_load = (ImageButton) findViewById(R.id.ib_photo_load);

		ib_photo_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If no activity handles ACTION_PICK on the external image table,
				// startActivityForResult throws and the navigation error dialog is shown instead.
				try {
					startActivityForResult(
							new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							TAKE_FROM_ALBUM);

				} catch (Exception e) {
					ed = new ErrorDialog(IncarcaFoto.this);
					ed.showNavigationFileError();
				}
			}
		});

		ib_foto_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// canChoose becomes true only after a photo passed the type and size checks, so
				// selectedPath is never handed to the form before that.
				if (canChoose) {
					Intent i = new Intent(IncarcaFoto.this, FormularFileActivityFoto.class);
					i.putExtra("path", selectedPath);
					IncarcaFoto.this.startActivityForResult(i, UPLOADED_FOTO);

				} else {
					ed = new ErrorDialog(IncarcaFoto.this);
					ed.showCustomError(getString(R.string.lipsa_fotografie));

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
			// The millisecond timestamp gives each capture its own title.
			String fileName = "" + System.currentTimeMillis() + ".3gp";

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION, "BZI Foto Capture");

			// The new media row's URI is the camera's output target, and onActivityResult later
			// queries this same URI for the file path, so the field must keep it until the result
			// arrives.
			fotoCameraUri = getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			i.putExtra(MediaStore.EXTRA_OUTPUT, fotoCameraUri);
			startActivityForResult(i, TAKE_FROM_CAMERA);
		} catch (Exception e) {
			// Any failure, from the insert or from a missing camera app, lands here; unmounted
			// external storage gets its own message.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCustomError(getString(R.string.mesaj_err_camera_card));

			} else {
				ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCameraError();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == UPLOADED_FOTO) {
			// A sent photo counts as sent only if the server took it.
			if (FormularFileActivityFoto.RASPUNS == UPLOADED_FOTO)
				FormularFileActivityFoto.RASPUNS = HttpMultipartPost.RASPUNS;
			// If the form reported 101 but HttpMultipartPost.RASPUNS held another code, the value
			// copied above fails this test and no success dialog appears; a code that is neither
			// success nor the error code shows no dialog at all.
			if (FormularFileActivityFoto.RASPUNS == UPLOADED_FOTO) {
				ErrorDialog ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCustomError(getString(R.string.succ_foto));

			} else if (FormularFileActivityFoto.RASPUNS == FormularFileActivityFoto.EROR_UPLOADED_FOTO) {
				ErrorDialog ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCustomError("Fotografia nu a fost trimisa.");
			}
		}

		if (requestCode == TAKE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {

			try {

				String[] filePathColumn = {
					MediaStore.MediaColumns.DATA
				};

				// Reads the DATA column of the row inserted in takePicture to turn the content URI
				// into a file path; a null cursor or an empty result throws and ends in the catch
				// below.
				Cursor cursor = getContentResolver().query(fotoCameraUri, filePathColumn, null,
						null, null);

				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				selectedPath = cursor.getString(columnIndex);
				cursor.close();

			} catch (Exception e) {
				ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCustomError("Nu s-a salvat imaginea!");
				return;
			}
			try {
				boolean wifi = false;

				try {
					// A failure inside isWifi is rethrown as the NOINT exception so that the
					// shared catch can tell it apart from decode errors.
					wifi = ServiceManager.isWifi(this);
				} catch (Exception e) {
					throw new Exception("NOINT");
				}

				java.io.File file = new File(selectedPath);

				// file.length() is in bytes: 209715200 is 200 × 1024 × 1024, so the limit is 200
				// MiB on Wi-Fi and 100 MiB otherwise. For example, a 150 MiB photo passes on Wi-Fi
				// and is rejected on mobile data. A missing file has length 0 and passes.
				if (wifi && file.length() > 209715200) {
					Toast toast = Toast.makeText(this, getString(R.string.fisier_mare), 3000);
					toast.show();

					return;
				}

				if (!wifi && file.length() > 104857600) {
					Toast toast = Toast.makeText(this, getString(R.string.fisier_mare), 3000);
					toast.show();

					return;
				}

				if(bitmapImage!=null) bitmapImage.recycle();

				bitmapImage = BitmapFactory.decodeFile(selectedPath);



				iv_imagine.setImageBitmap(bitmapImage);
				ib_foto_next.setVisibility(View.VISIBLE);
				canChoose = true;

			} catch (Exception e) {
				ed = new ErrorDialog(IncarcaFoto.this);

				// Exception.toString gives the class name, a colon and the message, so this
				// matches exactly the NOINT exception thrown above.
				if (e.toString().compareTo("java.lang.Exception: NOINT") == 0)
					ed.showCustomError("Dispozitivul nu este conectat la internet!");
				else
					ed.showCustomError("Eroarea la trimiterea imaginii!");
			}

		}

		if (requestCode == TAKE_FROM_ALBUM && resultCode == Activity.RESULT_OK) {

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

			// endsWith is case-sensitive and checks for no dot, so "a.JPG" is rejected while
			// "a.jpg" and "a.png" pass.
			if (selectedPath == null || !(selectedPath.endsWith("jpg") || selectedPath.endsWith("jpeg") || selectedPath
					.endsWith("png"))) {
				cursor.close();
				ed = new ErrorDialog(IncarcaFoto.this);
				ed.showCustomError("Fisierul trebuie sa fie o imagine jpeg sau png.");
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
					Toast toast = Toast.makeText(this, getString(R.string.fisier_mare), 3000);
					toast.show();

					return;
				}

				if (!wifi && file.length() > 104857600) {
					Toast toast = Toast.makeText(this, getString(R.string.fisier_mare), 3000);
					toast.show();

					return;
				}
				if(bitmapImage!=null) bitmapImage.recycle();
				bitmapImage = BitmapFactory.decodeFile(selectedPath);


				iv_imagine.setImageBitmap(bitmapImage);
				ib_foto_next.setVisibility(View.VISIBLE);
				canChoose =true;
				

			} catch (Exception e) {

				ed = new ErrorDialog(IncarcaFoto.this);

				if (e.toString().compareTo("java.lang.Exception: NOINT") == 0) {

					ed.showCustomError("Dispozitivul nu este conectat la internet!");

				} else {

					ed.showCustomError("Aceasta imagine nu s-a putut trimite. Incercati alta.");

				}

			}

		}

		// Checked after every result, so once the app-wide flag is set this screen closes as soon
		// as any activity it started returns.
		if (MainPage.finish_all_app)
			finish();

	}
	
	public void scanFile(File downloadedFile) {
	    Uri contentUri = Uri.fromFile(downloadedFile);
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}

}
