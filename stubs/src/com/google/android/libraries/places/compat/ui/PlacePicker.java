// Stand-in for the Places compat library's PlacePicker, written for this project.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

/**
 * Place picker without a map service: whatever answers the picker intent returns the chosen point
 * as the "lat" and "lng" double extras of its result.
 */
public class PlacePicker {

    public static Place getPlace(Context context, Intent data) {
        return new Place(new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0)));
    }

    /**
     * Builds the intent that starts the picker.
     */
    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here; the library's build throws these when Play services is missing or
            // outdated.
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
