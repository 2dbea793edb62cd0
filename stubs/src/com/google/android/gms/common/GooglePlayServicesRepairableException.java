// Stand-in for Google Play services' GooglePlayServicesRepairableException, written for this project.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services needs an update or repair by the user.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
