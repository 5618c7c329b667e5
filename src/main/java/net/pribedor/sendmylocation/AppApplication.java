/*
 * Sets app-wide press alpha defaults as soon as the application object exists, then hands the
 * application context to the shared utilities and the engine at startup.
 */
package net.pribedor.sendmylocation;

import android.app.Application;

import net.pribedor.android.AndroidUtils;
import net.pribedor.android.PressImageView;

public class AppApplication extends Application {

    public AppApplication() {
        PressImageView.setNormalAlphaDefault(1.0f);
        PressImageView.setPressAlphaDefault(0.80f);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtils.setContext(this);
        AppEngine.getInstance().setContext(this);
    }
}
