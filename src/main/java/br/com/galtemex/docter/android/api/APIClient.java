/*
 * Builds the Retrofit REST client for the portal's versioned API and exposes the site and API base
 * paths. getClient creates the Routes proxy on its first call and reuses it afterwards. Its
 * endpoint is the base URL followed by /api/v1, so sendDeviceToken posts its form fields to
 * /api/v1/users/device.
 */
package br.com.galtemex.docter.android.api;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class APIClient {

    public static final String BASE_URL_PRODUCTION = "https://portal.example";
    public static final String API_SUBDOMAIN = "/api";
    public static final String API_VERSION = "/v1";
    public static final String PLATFORM = "0";


    public interface Routes {
        @FormUrlEncoded
        @POST("/users/device")
        void sendDeviceToken(
                @Field("authentication_token") String authToken,
                @Field("device_token") String token,
                @Field("platform") String platform,
                Callback<APIResponse> cb);
    }

    public static Routes sharedClient;

    public static Routes getClient() {
        if (sharedClient == null) {
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                    .setEndpoint(getApiBasePath());

            sharedClient = restAdapterBuilder.build().create(Routes.class);
        }
        return sharedClient;
    }

    /**
     * The base URL plus "/api" plus "/v1" gives the API endpoint, while getSystemBasePath returns
     * the base alone for the web pages.
     */
    public static String getApiBasePath() {
        StringBuilder builder = new StringBuilder();
        builder.append(BASE_URL_PRODUCTION).append(API_SUBDOMAIN).append(API_VERSION);
        return builder.toString();
    }

    public static String getSystemBasePath() {
        return BASE_URL_PRODUCTION;
    }
}
