package br.com.galtemex.docter.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Opens a picker for a page's file input and hands the picked file back to the page.
 */
public class WebViewUploadHandler {
    private static final int FILE_CHOOSER_REQUEST = 1;

    private final Activity activity;
    private ValueCallback<Uri> uploadMessage;

    public WebViewUploadHandler(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // This replaces any callback still waiting, and that earlier callback then never gets an
        // answer.
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    /**
     * The callback is dropped once answered, so a page's file input gets exactly one answer.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are left for other callers.
        if (requestCode != FILE_CHOOSER_REQUEST || uploadMessage == null) {
            return;
        }
        // Cancel, or OK with no data, answers null so the page still gets its one answer.
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }
}
