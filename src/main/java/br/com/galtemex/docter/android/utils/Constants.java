/*
 * Groups fixed keys: a request code and string key, the preference keys that Preferences reads and
 * writes, and the cookie name whose value Preferences falls back to for the auth token.
 */
package br.com.galtemex.docter.android.utils;

public final class Constants {

    public final class RequestKeys {
        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
    }

    public final class PreferencesKeys {
        public static final String AUTH_TOKEN = "br.com.galtemex.docter.android.pref.auth_token";
        public static final String REGISTRATION_TOKEN = "registration_token";
        public static final String REGISTRATION_SENT_API = "registration_sent_api";
    }

    public static final String COOKIE_AUTHTOKEN_KEY = "authentication_token";
}
