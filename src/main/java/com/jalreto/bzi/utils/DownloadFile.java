/*
 * Downloads the first URL passed to execute, on a background thread, into a file named by the
 * constructor inside a BZI folder on external storage. It reports percent progress to the
 * activity's progress dialog. The copy loop stops early when the static EditiaPDF.endCopy is set
 * or the task is cancelled, and with endCopy set the partial file is then deleted. When the task
 * finishes without being cancelled, onPostExecute posts the activity's Incarc runnable to its
 * handler.
 */
package com.jalreto.bzi.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.ui.EditiaPDF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, Integer, String> {

	EditiaPDF activity;
	String filename;

	public DownloadFile(EditiaPDF activity, String filename) {

		this.activity = activity;
		this.filename = filename;
	}
 
	@Override
	protected String doInBackground(String... sURL) {
		int count;
		InputStream input = null;
		OutputStream output = null;
		try {

			URL url = new URL(sURL[0]);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// Progress below divides by this length, so it is published only when the server sends
			// one (-1 means none).
			int lengthOfFile = conexion.getContentLength();
			input = new BufferedInputStream(url.openStream());
			File bziDirectory = new File(Environment
					.getExternalStorageDirectory()
					+ "/BZI/");
			bziDirectory.mkdirs(); // Creare director temporar
			File outputFile = new File(bziDirectory, filename);
			output = new FileOutputStream(outputFile);
			byte data[] = new byte[1024];
			long total = 0;
			// read returns -1 at end of stream, and each pass writes only count bytes because the
			// last read may fill less than the 1024-byte buffer.
			while ((count = input.read(data)) != -1) {
				// endCopy is static state owned by EditiaPDF, checked before every write so the
				// copy can be stopped from outside this task.
				if (EditiaPDF.endCopy)
					break;
				if (isCancelled())
					break;
				total += count;
				if (lengthOfFile > 0)
					publishProgress((int) (total * 100 / lengthOfFile));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			if (EditiaPDF.endCopy) // stergere fisier descarcat
			{
				// If endCopy stopped the loop, only a partial file remains; when it cannot be
				// deleted the user is told and the method returns early.
				if (!outputFile.delete()) {
					new ErrorDialog(activity)
							.showCustomError("Eroare la stergerea fisierului temporal. Va rugam sa il stergeti manual");
					return null;
				}
			}
		} catch (Exception e) {
			Log.e("copy err", e.toString());
			// A failed copy closes the streams too.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (Exception e1) {
			}
		}
		// Every path returns null, so onPostExecute gets no result.
		return null;
	}
 
	@Override
	public void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread with a percent value from 0 to 100.
		activity.mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String ui) {
		super.onPostExecute(ui);
		// Runs after both a finished copy and a failed one.
		activity.myhandler.post(activity.Incarc);
	}
}
