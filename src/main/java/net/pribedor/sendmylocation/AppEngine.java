/*
 * Keeps one shared engine that holds the app's private preferences. setContext must run first, as
 * the application does at startup, because getMapType and setMapType both use the preferences it
 * opens. The map type is saved synchronously with commit and read back with the normal type as the
 * default.
 */
package net.pribedor.sendmylocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;

public class AppEngine {
    private static final String TAG = "AppEngine";
    private static final AppEngine eng = new AppEngine();
    private final Handler handler = new Handler();
    private Context context;
    private SharedPreferences pref;

    private static final String PREF_FILE = "app";

    private static final String PREF_MAP_TYPE = "mapType";

    private AppEngine() {
    }

    public static AppEngine getInstance() {
        return eng;
    }

    public void setContext(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public int getMapType() {
        return pref.getInt(PREF_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public void setMapType(int mapType) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_MAP_TYPE, mapType);
        editor.commit();
    }

    /**
     * Wall-clock time in milliseconds, used to time the marker animation.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

}
