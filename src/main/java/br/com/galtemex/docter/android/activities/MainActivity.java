/*
 * Hosts the web portal inside a WebView and ties its login session to push registration. onCreate
 * sets up the view and calls setupView. setupView either starts push registration, waiting for a
 * local REGISTRATION_COMPLETE broadcast to call it again, or loads the site and sends any stored
 * auth token as a header. The WebViewClient shows a progress overlay while pages load, clears the
 * session when the logout URL starts loading, and replaces failed loads with a local error page.
 * It also passes tokens found after navigation to checkToken, which saves the token and, once a
 * registration token exists and isn't marked as sent, starts SendToApiRegistrationIdService.
 */
package br.com.galtemex.docter.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.galtemex.docter.android.R;
import br.com.galtemex.docter.android.api.APIClient;
import br.com.galtemex.docter.android.services.RegistrationIntentService;
import br.com.galtemex.docter.android.services.SendToApiRegistrationIdService;
import br.com.galtemex.docter.android.utils.Constants;
import br.com.galtemex.docter.android.utils.Logger;
import br.com.galtemex.docter.android.utils.Preferences;
import br.com.galtemex.docter.android.utils.UtilHelper;
import br.com.galtemex.docter.android.utils.WebChromeClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ActionBarActivity {
    /**
     * Same name serves as the request header sent in setupView and as the cookie that getAuthToken
     * scans for.
     */
    public final static String COOKIE_AUTHTOKEN_KEY = "authentication_token";
    public final static String SITE_URL = APIClient.getSystemBasePath();

    /**
     * Compared by exact string equality in onPageStarted, so a logout URL with a query string or
     * trailing slash would not clear the session.
     */
    public final static String LOGOUT_URL = SITE_URL + "/users/sign_out";

    Context context;
    WebView webView;
    View progressView;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressView.setVisibility(View.VISIBLE);
            // Logging out: clear the stored session and cookies
            if (url.equals(LOGOUT_URL)) {
                Preferences.setAuthToken(null);
                // Resetting the sent flag makes checkToken upload the registration token again
                // after the next login.
                Preferences.setRegistrationIdSent(false);
                CookieManager cookieManager = CookieManager.getInstance();
                // removeAllCookies exists only from Lollipop on; older releases use the older
                // removeAllCookie call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(null);
                } else {
                    cookieManager.removeAllCookie();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The overlay is hidden only 4000 ms after a page finishes; the onPageStarted of any
            // later load shows it again.
            progressView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            }, 4000);
            String token = Preferences.getAuthToken(url);
            checkToken(token);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reads the token from this activity's own preferences or, failing that, from the site
            // cookies before the link is followed; returning the superclass result lets the
            // WebView load the URL itself.
            String token = getAuthToken(SITE_URL);
            checkToken(token);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressView.setVisibility(View.GONE);

            // Any exception from stopping is ignored so the error page is still loaded.
            try {
                view.stopLoading();
            } catch (Exception e) {
            }

            String html = "";

            // Fills the $(text), $(button_text) and $(url) placeholders of the error.html asset,
            // with $(url) pointing at the site root; if reading fails, html stays empty and a
            // blank page is loaded.
            try {
                InputStream is = getAssets().open("error.html");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);


                is.close();

                html = new String(buffer);
                html = html.replace("$(text)", getString(R.string.somethingWrong));
                html = html.replace("$(button_text)", getString(R.string.buttonText));
                html = html.replace("$(url)", SITE_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    };

    WebChromeClient chromeClient = new WebChromeClient(this);

    /**
     * Only a non-empty token is stored. The upload starts only when a registration token exists
     * and the sent flag is false, so after a successful upload repeated page loads don't resend
     * it. Until the service's callback sets the flag, each navigation can start the service again.
     */
    private void checkToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            Preferences.setAuthToken(token);
            String regId = Preferences.getRegistrationToken();
            if (!TextUtils.isEmpty(regId) && !Preferences.getRegistrationIdSent()) {
                context.startService(new Intent(context, SendToApiRegistrationIdService.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = progressBar.getIndeterminateDrawable();
            if (drawable != null) {
                drawable.setColorFilter(
                        getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
        }

        context = getApplicationContext();
        webView = (WebView) findViewById(R.id.webview);
        progressView = findViewById(R.id.progressView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);

        // Reruns setupView when registration completes; if the registration token is still empty,
        // setupView starts registration again instead of loading the site.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setupView();
            }
        };

        setupView();
    }

    /**
     * Example: with Play Services available and no registration token, the overlay is shown,
     * RegistrationIntentService is started and nothing is loaded yet. Otherwise the site root
     * loads, with the header authentication_token set to the stored token when one is saved.
     */
    private void setupView() {
        if (UtilHelper.checkPlayServices(this) && TextUtils.isEmpty(Preferences.getRegistrationToken())) {
            progressView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            String token = Preferences.getAuthToken();

            if (TextUtils.isEmpty(token)) {
                webView.loadUrl(SITE_URL);
            } else {
                Map<String, String> tokenHeader = new HashMap<String, String>();
                tokenHeader.put(COOKIE_AUTHTOKEN_KEY, token);
                webView.loadUrl(SITE_URL, tokenHeader);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes activity results to the chrome client before normal handling.
        chromeClient.onResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a completion broadcast sent while the
        // activity is paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constants.RequestKeys.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back walks the WebView's history first; only at its start does the activity get the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Private preferences file named after this class, kept apart from what Preferences stores.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored token if it is non-empty, otherwise scans the cookies for url. Example:
     * cookies "lang=pt; authentication_token=abc" are split on ';' and trimmed, giving
     * "authentication_token=abc", which yields "abc". Returns null when neither source holds a
     * token.
     */
    public String getAuthToken(String url) {
        String authToken = getPreferences(this).getString(Constants.PreferencesKeys.AUTH_TOKEN, null);

        if (TextUtils.isEmpty(authToken)) {
            // Recupera o token de autenticação dos cookies
            String prefix = String.format("%s=", COOKIE_AUTHTOKEN_KEY);
            String cookiesString = CookieManager.getInstance().getCookie(url);

            Logger.d(String.format("cookies present: %s", cookiesString != null));

            if (cookiesString != null) {
                String[] cookies = cookiesString.split(";");

                for (String cookie : cookies) {
                    cookie = cookie.trim();

                    if (cookie.startsWith(prefix)) {
                        String token = cookie.replace(prefix, "");
                        Logger.d("Token found in cookies");
                        return token;
                    }
                }
            }
            authToken = null;
        }

        return authToken;
    }
}
