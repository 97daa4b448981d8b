/*
 * Lets the user record audio with the system recorder or pick an audio file, and checks the choice
 * before the next button will open FormularFileActivityAudio with that path. When the form
 * returns, the screen reads the shared static reply codes to report whether the recording was
 * sent. It also finishes itself once MainPage.finish_all_app has been set.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.utils.HttpMultipartPost;
import com.jalreto.bzi.utils.ServiceManager;

import java.io.File;

/**
 * Audio upload screen: a new recording or an audio file, then the form of
 * FormularFileActivityAudio.
 */
public class IncarcaAudio extends Activity {

	ImageView ib_foto_next;
	TextView tv_audio_time;
	ErrorDialog ed;
	String selectedPath;
	/**
	 * Serves as the request code for the form screen and also as the reply value that stands for a
	 * successful send.
	 */
	final int UPLOADED_FOTO = 101;
	/**
	 * Only alegeFisier sets this, once a file has passed every check; until then the next button
	 * shows the missing-recording message.
	 */
	boolean canChoose = false;
	static final int TAKE_FROM_RECORDER = 260;
	static final int TAKE_FROM_AUDIO_ALBUM = 261;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incarca_audio);

		tv_audio_time = (TextView) findViewById(R.id.tv_audio_time);
		ib_foto_next = (ImageView) findViewById(R.id.ib_foto_next);
		ImageButton ib_foto_back = (ImageButton) findViewById(R.id.ib_foto_back);
		ib_foto_back.setOnClickListener(new BackClickListener(this));

		ImageButton ib_record = (ImageButton) findViewById(R.id.ib_record);
		ib_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any failure to start the recorder ends up here, and the message shown
					// depends on whether external storage is mounted.
					startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), TAKE_FROM_RECORDER);
				} catch (Exception e) {
					ed = new ErrorDialog(IncarcaAudio.this);
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						ed.showCustomError(getString(R.string.mesaj_err_camera_card));
					else
						ed.showCameraError();
				}
			}
		});

		ImageButton ib_photo_load = (ImageButton) findViewById(R.id.ib_photo_load);
		ib_photo_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent audioPickerIntent = new Intent(Intent.ACTION_PICK);
					audioPickerIntent.setType("audio/*");
					// Offers audio content only; the uri that comes back is turned into a file
					// path in alegeFisier.
					startActivityForResult(audioPickerIntent, TAKE_FROM_AUDIO_ALBUM);
				} catch (Exception e) {
					ed = new ErrorDialog(IncarcaAudio.this);
					ed.showNavigationFileError();
				}
			}
		});

		ib_foto_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canChoose) {
					Intent i = new Intent(IncarcaAudio.this, FormularFileActivityAudio.class);
					i.putExtra("path", selectedPath);
					IncarcaAudio.this.startActivityForResult(i, UPLOADED_FOTO);
				} else {
					ed = new ErrorDialog(IncarcaAudio.this);
					ed.showCustomError(getString(R.string.lipsa_inregistrare));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == UPLOADED_FOTO) {
			// A sent recording counts as sent only if the server took it.
			if (FormularFileActivityAudio.RASPUNS == UPLOADED_FOTO)
				FormularFileActivityAudio.RASPUNS = HttpMultipartPost.RASPUNS;
			// A value that is neither success nor the error code shows no message at all.
			if (FormularFileActivityAudio.RASPUNS == UPLOADED_FOTO) {
				ed = new ErrorDialog(IncarcaAudio.this);
				ed.showCustomError(getString(R.string.succ_inregis));
			} else if (FormularFileActivityAudio.RASPUNS == FormularFileActivityAudio.EROR_UPLOADED_FOTO) {
				ed = new ErrorDialog(IncarcaAudio.this);
				ed.showCustomError("Inregistrarea nu a fost trimisa.");
			}
		}

		// Recorded and picked files both go through alegeFisier, but only a picked file gets the
		// extension check; a cancelled pick or empty data changes nothing.
		if ((requestCode == TAKE_FROM_RECORDER || requestCode == TAKE_FROM_AUDIO_ALBUM)
				&& resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			alegeFisier(data.getData(), requestCode == TAKE_FROM_AUDIO_ALBUM);

		// This runs after every result, so once MainPage.finish_all_app is set, coming back to
		// this screen closes it too.
		if (MainPage.finish_all_app)
			finish();
	}

	/**
	 * Takes the file behind uri as the one to send, after the type (for a picked file), size and
	 * connection checks.
	 */
	void alegeFisier(Uri uri, boolean picked) {
		String[] filePathColumn = {
			MediaStore.MediaColumns.DATA
		};
		ed = new ErrorDialog(IncarcaAudio.this);
		try {
			// The DATA column gives the file's path on disk; a null cursor or an empty row ends in
			// the generic failure message below.
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			cursor.close();

			// Only the end of the path is tested, with no dot required, so track.mp3 and voice.amr
			// pass while track.wav is refused.
			if (picked && !(path.endsWith("3gp") || path.endsWith("amr") || path.endsWith("mp3"))) {
				ed.showCustomError("Fisierul trebuie sa fie audio 3gp, amr sau mp3.");
				return;
			}

			boolean wifi = false;
			try {
				wifi = ServiceManager.isWifi(this);
			} catch (Exception e) {
				// Any failure of the connection check is rethrown as NOINT so that the catch below
				// can show the no-internet message instead of the generic one.
				throw new Exception("NOINT");
			}

			File file = new File(path);
			// The limits are 200 MiB on Wi-Fi and 100 MiB otherwise; a 150 MiB file is taken on
			// Wi-Fi but refused with fisier_mare on a mobile connection.
			if ((wifi && file.length() > 209715200) || (!wifi && file.length() > 104857600)) {
				ed.showCustomError(getString(R.string.fisier_mare));
				return;
			}

			// Nothing is changed until every check has passed, so a refused file leaves any
			// earlier valid choice in place.
			selectedPath = path;
			tv_audio_time.setText(file.getName());
			ib_foto_next.setVisibility(View.VISIBLE);
			canChoose = true;

		} catch (Exception e) {
			// The match is against the exact text of the exception thrown above; every other
			// failure gets the generic message.
			if (e.toString().compareTo("java.lang.Exception: NOINT") == 0)
				ed.showCustomError("Dispozitivul nu este conectat la internet!");
			else
				ed.showCustomError("Inregistrarea nu s-a putut trimite. Incercati alta.");
		}
	}
}
