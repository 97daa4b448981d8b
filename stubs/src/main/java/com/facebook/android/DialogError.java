/*
 * Stand-in for the Facebook Android SDK's DialogError, which no registry serves.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
