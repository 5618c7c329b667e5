/*
 * Drives MainActivity under Robolectric against the map stubs. Each test starts the activity with
 * or without the location permissions, feeds fixes into the shadow LocationManager, taps views
 * with raw touch events and runs the main looper so that posted work and map callbacks happen.
 * Assertions read the coordinates text, the stub map's camera and type, the clipboard, toasts,
 * dialogs and started intents. The helpers share controller, activity and fixTime, so start must
 * come before any helper that looks up views. A fix may come before start to serve as the last
 * known location the activity opens with.
 */
package net.pribedor.sendmylocation;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import net.pribedor.android.PressImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both location permissions are always granted or denied together through the shadow
     * application.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Each fix adds 10 s, so every simulated fix is newer than the one before. JUnit makes a new
     * instance for each test, so the count starts again at 0.
     */
    private long fixTime = 0;

    /**
     * setup runs the activity through create, start and resume. Permissions are granted first so
     * they hold from onCreate on. With granted false, the permissions keep whatever state earlier
     * lines gave them. idle(0) then runs what startup posted, such as the map callback.
     */
    private MainActivity start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    /**
     * Runs the main-looper tasks that fall due within ms as the looper clock moves forward; with 0
     * it runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Fix n gets time n × 10000 ms and elapsed realtime n × 10 s in nanoseconds; for example,
        // the second fix gets 20000 ms and 2 × 10^10 ns.
        location.setTime(fixTime += 10000);
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        // simulateLocation also makes this the provider's last known fix, as LibraryTest relies
        // on. The idle(0) call then delivers whatever was posted for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    /** Waits out the marker animation's 800 ms on AppEngine's wall clock, then runs its frames. */
    private static void finishAnimation() throws InterruptedException {
        // Sleeping passes real time, which idling the looper cannot do. The extra 50 ms covers
        // timing slack, and idle(100) lets the queued frames run to the end.
        Thread.sleep(850);
        idle(100);
    }

    private GoogleMap map() {
        // The stub's getMapAsync posts its callback, so a one-element array catches the map from
        // the lambda and idle(0) runs the post before the map is read.
        GoogleMap[] map = new GoogleMap[1];
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync((GoogleMap m) -> map[0] = m);
        idle(0);
        return map[0];
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.coordinates)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0. x and y are in the view's own coordinates,
        // so 1,1 lands inside the view and −10 lands to its left.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(int id) {
        View view = activity.findViewById(id);
        // A down and an up at the same inside point let the view's touch handling count the pair
        // as a click.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
    }

    private DrawerLayout settledDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Runs 300 steps of 16 ms, 4.8 s in all. Each step calls computeScroll so the drawer's
        // scroller keeps pace with the clock and reaches its final state.
        for (int i = 0; i < 300; i++) {
            idle(16);
            drawer.computeScroll();
        }
        return drawer;
    }

    private static void assertCamera(double latitude, double longitude, float zoom, GoogleMap map) {
        CameraPosition camera = map.getCameraPosition();
        // Zero tolerance works because the map stub stores camera values exactly as given.
        assertEquals(latitude, camera.target.latitude, 0);
        assertEquals(longitude, camera.target.longitude, 0);
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    public void startShowsTheMapScreenAndTheVersionInTheDrawer() {
        start(true);
        // RuntimeEnvironment gives the application class the manifest names, so this checks that
        // it is AppApplication.
        assertTrue(app instanceof AppApplication);
        for (int id : new int[]{R.id.coordinates, R.id.navigationButton, R.id.mapTypeButton,
                R.id.locateButton, R.id.copyButton, R.id.shareButton, R.id.drawer}) {
            assertNotNull(activity.findViewById(id));
        }
        assertNotNull(map());
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The drawer header's first view is expected to be a TextView holding the version.
        assertEquals("1.10", ((TextView) navigation.getHeaderView(0)).getText().toString());
    }

    @Test
    public void permissionsAreAskedForAndARefusalEndsTheActivity() {
        start(false);
        // The single request made at start names both permissions.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The shadow grant comes first so that a permission check by the activity agrees with the
        // results array, where 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        idle(0);
        fix(NETWORK_PROVIDER, 1, 2);
        // The label uses seven decimals, a comma and a space, so 1 and 2 show as 1.0000000,
        // 2.0000000.
        assertEquals("1.0000000, 2.0000000", text());

        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity refused = start(false);
        // −1 is PERMISSION_DENIED for both permissions.
        refused.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_denied), shadowOf(dialog).getMessage().toString());
        // The activity is expected to finish only once the dialog is dismissed, not when it is
        // shown.
        assertFalse(refused.isFinishing());
        dialog.dismiss();
        idle(0);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theMarkerFollowsTheBestFix() throws InterruptedException {
        fix(NETWORK_PROVIDER, 10, 20);
        start(true);
        GoogleMap map = map();
        assertEquals("10.0000000, 20.0000000", text());
        // The first fix is expected to centre the camera at zoom 14.
        assertCamera(10, 20, 14, map);

        // Moving the camera away to zoom 5 shows that the next fix moves it back and zooms it to
        // 14 again.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 5), 0, null);
        fix(GPS_PROVIDER, 11.12345678, 21);
        finishAnimation();
        // 11.12345678 rounds to 11.1234568 at seven decimals.
        assertEquals("11.1234568, 21.0000000", text());
        assertCamera(11.12345678, 21, 14, map);

        // A network fix after a GPS fix is expected to leave the marker alone. A GPS fix that
        // arrives while the activity is paused is expected not to be picked up on resume, so the
        // text keeps the earlier GPS fix.
        fix(NETWORK_PROVIDER, 30, 40);
        controller.pause();
        fix(GPS_PROVIDER, 50, 60);
        controller.resume();
        finishAnimation();
        assertEquals("11.1234568, 21.0000000", text());
    }

    @Test
    public void aDraggedMarkerStaysWhereItWasPut() throws InterruptedException {
        fix(NETWORK_PROVIDER, 10, 20);
        start(true);
        // The stub finds the marker by its exact position, so this drag depends on the first fix
        // having placed the marker at 10, 20.
        map().dragMarker(new LatLng(10, 20), new LatLng(-5, -6));
        assertEquals("-5.0000000, -6.0000000", text());
        // A later GPS fix must not move a marker the user has placed.
        fix(GPS_PROVIDER, 11, 21);
        finishAnimation();
        assertEquals("-5.0000000, -6.0000000", text());
    }

    @Test
    public void locateHandsTheMarkerBackAndADoublePressZooms() throws InterruptedException {
        fix(NETWORK_PROVIDER, 10, 20);
        start(true);
        GoogleMap map = map();
        // The 2000 ms idles keep these taps apart, while the last two taps follow each other
        // closely enough to count as a double press.
        idle(2000);
        tap(R.id.locateButton);
        map.dragMarker(new LatLng(10, 20), new LatLng(-5, -6));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 5), 0, null);
        idle(2000);

        tap(R.id.locateButton);
        finishAnimation();
        assertEquals("10.0000000, 20.0000000", text());
        // One press is expected to move the camera to the fix but keep the zoom of 5 set above.
        // The quick second press sets zoom 14.
        assertCamera(10, 20, 5, map);
        tap(R.id.locateButton);
        assertCamera(10, 20, 14, map);
    }

    @Test
    public void theChosenMapTypeIsSetAndKept() {
        start(true);
        tap(R.id.mapTypeButton);
        // A further idle lets whatever the tap posted run before the popup is looked up.
        shadowOf(getMainLooper()).idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.map_type_satellite, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        // The type is also held by AppEngine's single instance, which the second start below
        // expects to outlive the first activity.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppEngine.getInstance().getMapType());

        start(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
    }

    @Test
    public void copyPutsTheMarkerOnTheClipboard() {
        start(true);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(R.id.copyButton);
        // Without a fix there is nothing to copy, so there is neither a clip nor a toast.
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());

        fix(NETWORK_PROVIDER, 1.5, -2.25);
        tap(R.id.copyButton);
        // The clip has no space after the comma, unlike the label, and keeps seven decimals: 1.5
        // becomes 1.5000000 and −2.25 becomes −2.2500000.
        assertEquals("1.5000000,-2.2500000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheMapsLinkWhileTheProgressShows() {
        fix(NETWORK_PROVIDER, 1.5, -2.25);
        start(true);
        tap(R.id.shareButton);
        // The share goes through a chooser started for a result, and the send intent travels as
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://www.google.com/maps/search/?api=1&query=1.5000000,-2.2500000",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.send_to), chooser.getStringExtra(Intent.EXTRA_TITLE));

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Back is expected not to close the progress dialog; only the chooser's result does.
        progress.onBackPressed();
        assertTrue(progress.isShowing());
        // RESULT_CANCELED shows that a share that was given up also closes the progress dialog.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());
    }

    @Test
    public void theNavigationButtonAndBackWorkTheDrawer() {
        start(true);
        tap(R.id.navigationButton);
        // The drawer animates, so its state is read only after settledDrawer has run its scroller.
        assertTrue(settledDrawer().isDrawerOpen(Gravity.START));
        tap(R.id.navigationButton);
        assertFalse(settledDrawer().isDrawerOpen(Gravity.START));

        tap(R.id.navigationButton);
        settledDrawer();
        // The first Back closes the open drawer and keeps the activity. The second, with the
        // drawer shut, finishes the activity.
        activity.onBackPressed();
        assertFalse(settledDrawer().isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePolicyItemOpensThePolicyInABrowser() {
        start(true);
        tap(R.id.navigationButton);
        settledDrawer();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.policy, 0);
        // Choosing the item is also expected to close the drawer.
        assertFalse(settledDrawer().isDrawerOpen(Gravity.START));
        // The intent is read from the application's shadow, not the activity's, so it must be
        // started through the application context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Config.POLICY_URL, intent.getDataString());
    }

    @Test
    public void buttonsShowTheirPresses() {
        fix(NETWORK_PROVIDER, 1, 2);
        start(true);
        View copy = activity.findViewById(R.id.copyButton);
        touch(copy, MotionEvent.ACTION_DOWN, 1, 1);
        // While pressed the button is scaled to 0.95. Release brings it back to 1, and the click
        // copies the location and shows one toast.
        assertEquals(0.95f, copy.getScaleX(), 0);
        touch(copy, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(1f, copy.getScaleX(), 0);
        assertEquals(1, ShadowToast.shownToastCount());

        touch(copy, MotionEvent.ACTION_DOWN, 1, 1);
        // x = −10 lies outside the view, so moving there drops the press scale. Neither the up
        // outside the view nor the cancel below may click, so the toast count stays at 1.
        touch(copy, MotionEvent.ACTION_MOVE, -10, 1);
        assertEquals(1f, copy.getScaleX(), 0);
        touch(copy, MotionEvent.ACTION_UP, -10, 1);
        touch(copy, MotionEvent.ACTION_DOWN, 1, 1);
        touch(copy, MotionEvent.ACTION_CANCEL, 1, 1);
        assertEquals(1, ShadowToast.shownToastCount());

        View disabled = new View(activity);
        disabled.setEnabled(false);
        // Only the constructor runs here, and for a disabled view it is expected to set alpha to
        // 0.7 at once.
        new ZoomClickHandler(disabled, 0.95f);
        assertEquals(0.7f, disabled.getAlpha(), 0);

        PressImageView mapType = activity.findViewById(R.id.mapTypeButton);
        touch(mapType, MotionEvent.ACTION_DOWN, 1, 1);
        // The 200 ms lets the alpha change take effect. 0.80 is the press alpha the app is
        // expected to give PressImageView as its default, and 1 is the normal alpha.
        idle(200);
        assertEquals(0.80f, mapType.getAlpha(), 0);
        touch(mapType, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        assertEquals(1f, mapType.getAlpha(), 0);
    }
}
