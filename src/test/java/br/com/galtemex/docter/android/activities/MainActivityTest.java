/*
 * Drives MainActivity under Robolectric by calling its WebViewClient and WebChromeClient callbacks
 * directly, then checks what it loads, stores in Preferences, starts and shows. Each test sets
 * whether Play services is present by installing its package or not, which the availability check
 * reads. The WebView is inspected through its shadow.
 */
package br.com.galtemex.docter.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.galtemex.docter.android.R;
import br.com.galtemex.docter.android.services.RegistrationIntentService;
import br.com.galtemex.docter.android.services.SendToApiRegistrationIdService;
import br.com.galtemex.docter.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * Each call builds a new activity and overwrites the field, so activity and activity.webView
     * always refer to the latest launch.
     */
    private ShadowWebView launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /**
     * Sets the sign-in cookie before launch, then reports the site as finished loading, which is
     * when the activity reads the cookie.
     */
    private void finishPageWithSignInCookie() {
        CookieManager.getInstance().setCookie(MainActivity.SITE_URL, "authentication_token=abc");
        launch().getWebViewClient().onPageFinished(activity.webView, MainActivity.SITE_URL);
    }

    /**
     * The first launch has no Play services package and no stored auth token. The second launch
     * comes after a token is stored and must send it as an authentication_token header with the
     * site request.
     */
    @Test
    public void startLoadsSiteWithStoredTokenAsHeader() {
        assertEquals(MainActivity.SITE_URL, launch().getLastLoadedUrl());
        // No Play services on this device: its error dialog shows and nothing registers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        Preferences.setAuthToken("abc");
        ShadowWebView webView = launch();
        assertEquals(MainActivity.SITE_URL, webView.getLastLoadedUrl());
        assertEquals("abc", webView.getLastAdditionalHttpHeaders().get("authentication_token"));
    }

    /**
     * With Play services present, loading waits for registration. Nothing is loaded while the
     * service is only queued. The site loads once the service has stored a token and its
     * completion broadcast has reached the activity.
     */
    @Test
    public void registersWithPlayServicesBeforeLoadingSite() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        ShadowWebView webView = launch();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertNull(webView.getLastLoadedUrl());

        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // Idling every looper runs the service's queued work, and the main looper, idled last,
        // delivers the completion broadcast.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Preferences.getRegistrationToken().isEmpty());
        assertEquals(MainActivity.SITE_URL, webView.getLastLoadedUrl());
    }

    /**
     * A stored token with no sent flag counts as unsent, so finishing a signed-in page must start
     * the upload service.
     */
    @Test
    public void signInCookieStoresTokenAndUploadsUnsentRegistration() {
        Preferences.setRegistrationToken("reg");
        finishPageWithSignInCookie();

        assertEquals("abc", Preferences.getAuthToken());
        assertEquals(SendToApiRegistrationIdService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signInCookieDoesNotUploadRegistrationAlreadySent() {
        Preferences.setRegistrationToken("reg");
        Preferences.setRegistrationIdSent(true);
        finishPageWithSignInCookie();

        assertEquals("abc", Preferences.getAuthToken());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The logout URL is matched when the page starts loading. It must clear the stored auth token,
     * the sent flag and the site's cookies.
     */
    @Test
    public void logoutClearsTokenSentFlagAndCookies() {
        Preferences.setAuthToken("abc");
        Preferences.setRegistrationIdSent(true);
        CookieManager.getInstance().setCookie(MainActivity.SITE_URL, "authentication_token=abc");
        launch().getWebViewClient().onPageStarted(activity.webView, MainActivity.LOGOUT_URL, null);

        assertNull(Preferences.getAuthToken());
        assertFalse(Preferences.getRegistrationIdSent());
        assertNull(CookieManager.getInstance().getCookie(MainActivity.SITE_URL));
    }

    /**
     * onPageStarted runs first so that a page load is under way when the error arrives. The error
     * page is loaded as data and must carry the localized message, the button text and a link back
     * to the site.
     */
    @Test
    public void errorHidesSpinnerAndShowsFilledErrorPage() {
        ShadowWebView webView = launch();
        webView.getWebViewClient().onPageStarted(activity.webView, MainActivity.SITE_URL, null);
        webView.getWebViewClient().onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline",
                MainActivity.SITE_URL);

        assertEquals(View.GONE, activity.findViewById(R.id.progressView).getVisibility());
        String html = webView.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(activity.getString(R.string.somethingWrong)));
        assertTrue(html.contains(activity.getString(R.string.buttonText)));
        assertTrue(html.contains("href=\"" + MainActivity.SITE_URL + "\""));
        assertFalse(html.contains("$("));
    }

    @Test
    public void backKeyGoesBackInWebViewHistory() {
        ShadowWebView webView = launch();
        // Two history entries make going back possible, so the back key must call goBack exactly
        // once.
        webView.pushEntryToHistory(MainActivity.SITE_URL);
        webView.pushEntryToHistory(MainActivity.SITE_URL + "/page");

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView.getGoBackInvocations());
    }

    @Test
    public void fileInputGetsPickedFileOrNullOnCancel() {
        ShadowWebView webView = launch();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");

        webView.getWebChromeClient().onShowFileChooser(activity.webView, answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        webView.getWebChromeClient().onShowFileChooser(activity.webView, answers::add, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }
}
