package com.urbanairship.push;

/*
 * Interface used to receive Urban Airship's push notification
 * callbacks.
 */
public interface PushReceiver {

    /*
     * Implement this method to receive notification of incoming push
     * notifications.
     *
     * @param message   The payload of the notification.
     */
    void onReceive(String message, String extra);

    /*
     * Implement this method to receive notification of a selected push
     * notification.
     *
     * @param message   The payload of the notification.
     */
    void onClick(String message, String extra);
}
