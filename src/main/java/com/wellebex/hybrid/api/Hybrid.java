/*
 * Exposes Cordova's CordovaInterface under this package's name, with no extra members.
 */
package com.wellebex.hybrid.api;

import org.apache.cordova.CordovaInterface;

public interface Hybrid extends CordovaInterface{

}
