/*
 * Reports whether the device's active network connection is Wi-Fi, using the ConnectivityManager
 * obtained from the given activity.
 */
package com.jalreto.bzi.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ServiceManager 
{

	public static boolean isWifi(Activity activity) {

		ConnectivityManager connManager = (ConnectivityManager) activity .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// no active network means no wifi
		if (activeNetwork == null)
			return false;
		int netType = activeNetwork.getType();
		// Mobile, ethernet or any other network type yields false.
		if (netType == ConnectivityManager.TYPE_WIFI)
			return true;
		return false;
	}
	
	
}
