// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, written for this project.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services is missing on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
