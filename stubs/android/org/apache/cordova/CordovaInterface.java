/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.app.Activity;

/**
 * What a plugin may ask of its host: the activity, and a message channel to it.
 */
public interface CordovaInterface {

    Activity getActivity();

    Object onMessage(String id, Object data);
}
