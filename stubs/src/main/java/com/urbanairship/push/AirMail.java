/*
 * Stand-in for the AirMail push service client, which no registry serves. The push service is not
 * rebuilt: register gives the app a generated APID, which is reported as valid to the APID
 * receiver; no push ever arrives.
 */
package com.urbanairship.push;

import android.content.Context;

import java.util.UUID;

public class AirMail {

	private static final AirMail instance = new AirMail();

	private String apid;
	private PushReceiver pushReceiver;
	private APIDReceiver apidReceiver;

	public static AirMail getInstance() {
		return instance;
	}

	public void register(Context context) {
		if (apid == null)
			apid = UUID.randomUUID().toString();
	}

	public void acceptPush(Context context, PushReceiver receiver) {
		pushReceiver = receiver;
	}

	public void setAPIDReceiver(Context context, APIDReceiver receiver) {
		apidReceiver = receiver;
		if (apid != null)
			apidReceiver.onReceive(apid, true);
	}
}
