/*
 * Stand-in for the Facebook Android SDK's Facebook class, which no registry serves. Sign-in and the
 * Graph API are not rebuilt: authorize completes at once, and request logs what it is given and
 * answers a JSON object with an "id".
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private int requests = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		// Completes at once with the app id as token; the SDK first shows sign-in.
		values.putString("access_token", appId);
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle parameters) throws Exception {
		return request(graphPath, parameters, "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws Exception {
		StringBuilder logged = new StringBuilder(httpMethod + " " + graphPath);
		for (String key : parameters.keySet())
			logged.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i("Facebook", logged.toString());
		return new JSONObject().put("id", String.valueOf(++requests)).toString();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
