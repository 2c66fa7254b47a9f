/*
 * Uploads the device's push registration token to the API along with the user's auth token.
 * onHandleIntent starts an asynchronous Retrofit call, so it returns before the outcome is known.
 * The callback records the result in the sent flag that MainActivity.checkToken reads.
 */
package br.com.galtemex.docter.android.services;

import android.app.IntentService;
import android.content.Intent;

import br.com.galtemex.docter.android.api.APIClient;
import br.com.galtemex.docter.android.api.APIResponse;
import br.com.galtemex.docter.android.utils.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendToApiRegistrationIdService extends IntentService {

    private static final String TAG = "SendToApiRegistrationIdService";
    public SendToApiRegistrationIdService() {
        super("SendToApiRegistrationIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        APIClient.getClient().sendDeviceToken(
                Preferences.getAuthToken(),
                Preferences.getRegistrationToken(),
                APIClient.PLATFORM,
                new Callback<APIResponse>() {
                    @Override
                    public void success(APIResponse apiResponse, Response response) {
                        Preferences.setRegistrationIdSent(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Leaving the flag false lets the next token check in MainActivity start
                        // this service again.
                        Preferences.setRegistrationIdSent(false);
                    }
                });
    }
}
