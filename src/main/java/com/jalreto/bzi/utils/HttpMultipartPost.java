/*
 * Uploads a file as a multipart POST to the given link, along with api_key, full_name, email,
 * phone and message text fields. A cancellable horizontal progress dialog is fed from byte counts
 * reported by CustomMultiPartEntity. The outcome is kept in the static RASPUNS: onPreExecute sets
 * 101, and cancelling the dialog, any exception, or a JSON reply whose error is 1 sets 102.
 * httpPost and httpClient are fields so the cancel listener on the UI thread can abort the running
 * request. When the task ends, the dialog is dismissed and the activity is finished.
 */
package com.jalreto.bzi.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.jalreto.bzi.R;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	
	Activity activity;
	String path;
	String link;
	String api_key;
	String full_name;
	String email;
	String phone;
	String message;
	/**
	 * Static, so it is shared by every instance: 101 marks a pending or successful upload and 102
	 * a failed or cancelled one.
	 */
	public static int RASPUNS;
	HttpPost httpPost;
	HttpClient httpClient;
	ProgressDialog pd;
	/**
	 * Byte length of the entity, measured once the file part is added; it is the denominator for
	 * progress.
	 */
	long  totalSize;
	
	public HttpMultipartPost(Activity activity, String path , String link, String api_key, String full_name, String email, String phone, String message)
	{
		this.activity = activity;
		this.path = path;
		this.link = link;
		this.api_key = api_key;
		this.full_name = full_name;
		this.email = email;
		this.phone = phone;
		this.message = message;
	}
	
	@Override 
	protected void onPreExecute()
	{
		RASPUNS = 101; 
		pd = new ProgressDialog(activity);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				// Returning true consumes the search key so it cannot act on the dialog; other
				// keys, such as back, are left to the dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(activity.getString(R.string.incarcare_fisier));
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				try {
					// If the dialog is cancelled before doInBackground assigns httpPost, this
					// throws, and the catch still records 102.
					httpPost.abort();
					httpClient.getConnectionManager().shutdown();
					RASPUNS = 102;
					pd.dismiss();
				} catch (Exception e) {
					RASPUNS = 102;
					Log.e("eero cancel hhttpmulttios", e.toString());
				}
			} 
		});
		pd.show();
		
	}
	

	@Override
	protected String doInBackground(HttpResponse... arg0) { 
		String serverResponse = null;
		httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		httpPost = new HttpPost(link);

		try {

			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {
						public void transferred(long num) {
							// For example, 250000 bytes sent of a totalSize of 500000 publishes
							// 50.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}   
					}); 

			// FileBody carries the file to upload
			multipartContent.addPart("file", new FileBody(new File(path)));
			totalSize = multipartContent.getContentLength();  
			
			multipartContent.addPart("api_key", new StringBody(api_key)); 
			
			multipartContent.addPart("full_name", new StringBody(full_name));   
			
			multipartContent.addPart("email", new StringBody(email));
			
			multipartContent.addPart("phone", new StringBody(phone));
			
			multipartContent.addPart("message", new StringBody(message));
			
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
			JSONObject jsonResponse = new JSONObject(serverResponse);
			// getInt throws if the reply lacks an error key, which also ends in the catch below.
			if (jsonResponse.getInt("error") == 1)
			{
				Log.e("eroare timi fisier vide", jsonResponse.toString());
				throw new Exception("Eroare la trimiterea fisierului!"); 
			}

		} catch (Exception e) { 
			System.out.println(e);  
			// A rejection, a failed request or a reply that is not the expected JSON: the upload
			// failed.
			RASPUNS = 102;
			serverResponse = null;
		}
		return serverResponse;
	}

	@Override  
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}   

	@Override
	protected void onPostExecute(String ui) {
		pd.dismiss();
		// Keeps a 102 set by a cancel or a failure, otherwise leaves 101.
		if(RASPUNS != 102)
			RASPUNS = 101;
		// The activity is closed whether or not the upload succeeded.
		activity.finish();
	}  
	
	
}
