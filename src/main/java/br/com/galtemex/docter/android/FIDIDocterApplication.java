package br.com.galtemex.docter.android;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own, such as Preferences.
 */
public class FIDIDocterApplication extends Application {

    /**
     * Null until onCreate runs, so callers that run before the Application is created get null.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
