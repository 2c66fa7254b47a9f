/*
 * Reads and writes an auth token, a registration token and a registration-sent flag in one private
 * SharedPreferences file, opened from the application context on each call. Each setter uses
 * commit, so the write has finished when it returns. getAuthToken(url) prefers the stored token
 * and looks in the WebView cookies for that URL only when the stored token is null or empty; the
 * cookie value it finds is returned but not saved.
 */
package br.com.galtemex.docter.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import br.com.galtemex.docter.android.FIDIDocterApplication;

public class Preferences {

    private static final String USER_PREFERENCE_ACCESS = "user_preference_access";

    /**
     * Looked up on every call instead of held in a field, so all accessors share the same named
     * file.
     */
    private static SharedPreferences getPrefs() {
        Context context = FIDIDocterApplication.getContext();
        return context.getSharedPreferences(USER_PREFERENCE_ACCESS, Context.MODE_PRIVATE);
    }

    public static String getAuthToken(String url) {
        String authToken = getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            String cookieName = String.format("%s=", Constants.COOKIE_AUTHTOKEN_KEY);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            Logger.d(String.format("cookies: %s", cookies));
            // Without a matching cookie no token is returned
            authToken = null;
            if (cookies != null) {
                // The cookie string has the form "a=1; authentication_token=xyz", so after
                // splitting on ';' and trimming, the matching part yields "xyz".
                String[] cookieParts = cookies.split(";");
                for (String cookie : cookieParts) {
                    cookie = cookie.trim();
                    // The name includes '=', so a cookie such as authentication_token_old does not
                    // match; the first match wins.
                    if (cookie.startsWith(cookieName)) {
                        authToken = cookie.replace(cookieName, "");
                        Logger.d(String.format("Cookie Token: %s", authToken));
                        break;
                    }
                }
            }
        }
        return authToken;
    }

    public static String getAuthToken() {
        return getPrefs().getString(Constants.PreferencesKeys.AUTH_TOKEN, null);
    }

    public static void setAuthToken(String authToken) {
        getPrefs().edit().putString(Constants.PreferencesKeys.AUTH_TOKEN, authToken).commit();
    }

    public static String getRegistrationToken() {
        return getPrefs().getString(Constants.PreferencesKeys.REGISTRATION_TOKEN, null);
    }

    public static void setRegistrationToken(String registrationToken) {
        // A null or empty token is ignored, so the previously stored token stays.
        if (!TextUtils.isEmpty(registrationToken))
            getPrefs().edit().putString(Constants.PreferencesKeys.REGISTRATION_TOKEN, registrationToken).commit();
    }

    public static boolean getRegistrationIdSent() {
        // Returns false when the flag has never been written.
        return getPrefs().getBoolean(Constants.PreferencesKeys.REGISTRATION_SENT_API, false);
    }

    public static void setRegistrationIdSent(boolean registrationSentAPI) {
        getPrefs().edit().putBoolean(Constants.PreferencesKeys.REGISTRATION_SENT_API, registrationSentAPI).commit();
    }
}
