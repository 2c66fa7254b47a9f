package br.com.galtemex.docter.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    final WebViewUploadHandler uploadHandler;

    public WebChromeClient(Activity activity) {
        uploadHandler = new WebViewUploadHandler(activity);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (uploadHandler != null) {
            // If handling the real result throws, the same request code is passed in again as
            // RESULT_CANCELED with the same data.
            try {
                uploadHandler.onResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                uploadHandler.onResult(requestCode, Activity.RESULT_CANCELED, data);
            }
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadHandler.openFileChooser(uploadMsg, "image/*", "filesystem");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Adapts the single-file callback to the array callback
        ValueCallback<Uri> uploadMsg = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                // A null Uri becomes a null array rather than an array holding null.
                Uri[] uris = value == null ? null : new Uri[]{value};
                filePathCallback.onReceiveValue(uris);
            }
        };
        openFileChooser(uploadMsg);
        // Returning true tells the WebView that the chooser is handled here and that
        // filePathCallback will be called.
        return true;
    }
}
