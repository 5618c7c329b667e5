package net.pribedor.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtils {

    private static Context context;

    /**
     * Keeps the application's context for the helpers that need one.
     */
    public static void setContext(Context context) {
        AndroidUtils.context = context;
    }

    /**
     * Opens the url in a browser. The context is no activity, so the browser starts in a new task.
     */
    public static void showUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
