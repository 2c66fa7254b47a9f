package br.com.galtemex.docter.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.galtemex.docter.android.R;
import br.com.galtemex.docter.android.utils.Constants;
import br.com.galtemex.docter.android.utils.Logger;
import br.com.galtemex.docter.android.utils.Preferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's registration token for the app's GCM sender id and stores it.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The name only labels the worker thread that IntentService runs onHandleIntent on.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The token is issued per sender id and scope, so any code that reads or refreshes it
            // must use the same pair.
            String token = InstanceID.getInstance(this).getToken(
                    getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // Reached only when getToken succeeded, so a failure leaves any token stored earlier
            // in place.
            Preferences.setRegistrationToken(token);
        } catch (IOException e) {
            // A failure is only logged, and the completion broadcast still follows.
            Logger.e("Registration failed: " + e.getMessage());
        }
        // Sent in every case: MainActivity waits for it to load the site.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(Constants.RequestKeys.REGISTRATION_COMPLETE));
    }
}
