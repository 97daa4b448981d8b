package com.urbanairship.push;

/**
 * Interface used to receive Urban Airship's APID update
 * notifications.
 */
public interface APIDReceiver {

    /**
     * Implement this method to handle APID update notifications.
     */
    void onReceive(String newAPID, boolean airMail);
    
    /**
     * Implement this method to handle Air Mail installation refusal.
     */
    void onAirMailInstallRefusal();
}
