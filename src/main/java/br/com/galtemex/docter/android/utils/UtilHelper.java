package br.com.galtemex.docter.android.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class UtilHelper {

    /**
     * True when Play services is available. Otherwise an error the user can resolve is shown as
     * Play services' own dialog, and false is returned.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any code other than SUCCESS returns false, whether or not a dialog was shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Errors the user cannot resolve show nothing; the caller only sees false.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                        Constants.RequestKeys.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
