/*
 * Exposes Cordova's LOG under this package's name, adding nothing.
 */
package com.wellebex.hybrid.api;

public class LOG extends org.apache.cordova.LOG {
}
