// Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the API
// token for GoogleApiClient and a SettingsApi that answers from the device's own location providers
// (GPS or network on: SUCCESS; both off: RESOLUTION_REQUIRED, resolved by opening the location settings).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // The request is ignored: only whether GPS or network is on decides the status,
            // whereas Play services checks the requested priority and alwaysShow.
            Context context = client.getContext();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            Status status;
            if (enabled) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, resolution);
            }
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
        }
    };

    private LocationServices() {
    }
}
