/*
 * Shows the device's position as a draggable marker on a map and lets the user copy or share the
 * marker's coordinates. Once location permission is granted, init takes a last known fix, asks for
 * the map and registers for network and GPS updates. onMapReady and onLocationChanged both feed
 * updateLocation, which places or animates the marker, may move the camera and refreshes the
 * coordinate text. Dragging sets locationIsManual so later fixes stop moving the marker until the
 * locate button clears it. Updates stop in onPause and restart in onResume, and the chosen map
 * type is stored through the engine.
 */
package net.pribedor.sendmylocation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import net.pribedor.android.AndroidUtils;
import net.pribedor.android.GpsUtils;
import net.pribedor.java.PribedorLibrary;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener, OnMapReadyCallback, LocationListener {

    private static final String TAG = "MainActivity";

    private AppEngine eng = AppEngine.getInstance();
    private LocationManager locationManager;
    /**
     * Guards against registering the listener twice, since init and onResume both call
     * startLocationUpdates.
     */
    private boolean locationUpdatesRequested = false;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private GoogleMap googleMap;
    /**
     * The best fix accepted so far. It starts from the last known location and is replaced only by
     * fixes whose level is at least as high, as onLocationChanged checks.
     */
    private Location location;
    /**
     * Stays null until the map is ready and a fix exists. Copy, share and the coordinate text all
     * read the marker's position rather than location, so a dragged marker is what gets sent.
     */
    private Marker marker;
    /**
     * Becomes true once the camera has been seen at INITIAL_ZOOM; until then every camera move
     * also zooms.
     */
    private boolean initialZoomed = false;

    private ImageView mapTypeButton, locateButton, copyButton, shareButton;
    private TextView coordinatesView;

    /**
     * Created lazily by showProgress and cleared by hideProgress.
     */
    private ProgressDialog prog = null;

    private static final int INITIAL_ZOOM = 14;

    /**
     * Both must be granted for hasPermissions to pass.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer);
        // The layout may have no drawer, so the menu button, drawer listener and navigation menu
        // are wired only when it exists; onBackPressed checks for the same null.
        if (drawerLayout != null) {
            navigationView = findViewById(R.id.navigation);

            View navigationButton = findViewById(R.id.navigationButton);
            navigationButton.setOnClickListener((View v) -> {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
            // The touch helper consumes the button's touch events and calls performClick itself,
            // so the click listener above still fires on a release inside the button.
            new ZoomClickHandler(navigationButton, 0.95f);

            drawerLayout.addDrawerListener(this);
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint keeps the menu icons in their own colors.
            navigationView.setItemIconTintList(null);
            View headerView = View.inflate(this, R.layout.navigation_header, null);
            navigationView.addHeaderView(headerView);
        }

        coordinatesView = findViewById(R.id.coordinates);

        mapTypeButton = findViewById(R.id.mapTypeButton);
        mapTypeButton.setOnClickListener((View v) -> {
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.map_type);
            // Each choice applies the type to the map if it is ready and stores it; returning true
            // marks the item as handled for any choice.
            popup.setOnMenuItemClickListener((MenuItem item) -> {
                int id = item.getItemId();
                if (id == R.id.map_type_normal) {
                    setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (id == R.id.map_type_satellite) {
                    setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (id == R.id.map_type_terrain) {
                    setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (id == R.id.map_type_hybrid) {
                    setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                return true;
            });
            popup.show();
        });

        locateButton = findViewById(R.id.locateButton);
        locateButton.setOnClickListener((View v) -> {
            // Two presses within 1000 ms count as a double click, which zooms back to
            // INITIAL_ZOOM. For example, presses at uptime 5000 and 5700 give 5700 <= 6000, so the
            // second press zooms, while a single press only pans once the initial zoom has been
            // reached.
            long now = SystemClock.uptimeMillis();
            boolean doubleClick = (now <= locateButtonPressTime + 1000);
            // Clearing the manual flag lets fixes move the marker again, and updateLocation(false)
            // starts the marker moving back to the current fix.
            locationIsManual = false;
            updateLocation(false);
            moveToLocation(doubleClick);
            locateButtonPressTime = now;
        });
        new ZoomClickHandler(locateButton, 0.95f);

        copyButton = findViewById(R.id.copyButton);
        copyButton.setOnClickListener((View v) -> {
            copyLocation();
        });
        new ZoomClickHandler(copyButton, 0.95f);

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener((View v) -> {
            shareLocation();
        });
        new ZoomClickHandler(shareButton, 0.95f);

        // Below Android 6 permissions are granted at install, so init runs at once; otherwise init
        // waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions()) {
            requestPermissions(PERMISSIONS, 1);
        } else {
            init();
        }
    }

    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : PERMISSIONS) {
            int res = checkSelfPermission(permission);
            if (res != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and result arrays are not read; the permissions are checked again
        // directly. Without them the app cannot work, so dismissing the dialog finishes the
        // activity.
        if (hasPermissions()) {
            init();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.permission_denied);
            AlertDialog ad = builder.create();
            ad.setOnDismissListener((DialogInterface dialog) -> {
                finish();
            });
            ad.show();
        }
    }

    public void init() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Gives an initial position before any update arrives. It may be null, and then nothing is
        // drawn until a fix comes.
        location = GpsUtils.getLastKnownLocation(locationManager);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady. Location updates start now and are stored even
        // before the map exists.
        mapFragment.getMapAsync(this);
        startLocationUpdates();
    }

    public void startLocationUpdates() {
        if (locationManager != null) {
            if (!locationUpdatesRequested) {
                locationUpdatesRequested = true;
                try {
                    // Both providers report to this activity every 1000 ms or after 1 m of
                    // movement. Each call catches IllegalArgumentException on its own, so a
                    // provider that is not present does not stop the other from being registered.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1000, 1, this);
                } catch (IllegalArgumentException ignored) {
                }
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1000, 1, this);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null && locationUpdatesRequested) {
            // One removeUpdates call drops both provider registrations, because the same listener
            // was used for each.
            locationManager.removeUpdates(this);
        }
        // Reset even when nothing was registered, so the next onResume registers afresh.
        locationUpdatesRequested = false;
    }

    /**
     * Set when the user starts dragging the marker; while it is true, the marker animation leaves
     * the marker where the user put it. Only the locate button clears it.
     */
    private boolean locationIsManual = false;

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Applies the stored map type, which defaults to normal.
        googleMap.setMapType(eng.getMapType());
        UiSettings ui = googleMap.getUiSettings();
        ui.setMapToolbarEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(true);
        // The coordinate text follows the marker through the whole drag.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                locationIsManual = true;
                updateLocationText();
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                updateLocationText();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                updateLocationText();
            }
        });
        // Fixes that arrived before the map was ready were only stored, so this draws the marker
        // and moves the camera to the latest one.
        updateLocation(true);
    }

    /**
     * The first marker is placed directly at the fix; later fixes animate it there. moveCamera
     * also moves the camera there, zooming only until the initial zoom has been reached.
     */
    public void updateLocation(boolean moveCamera) {
        if (googleMap != null && location != null) {
            LatLng latLng = GpsUtils.toLatLng(location);
            if (marker == null) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title("My location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(true));
            } else {
                // Records the start of an 800 ms animation. Removing pending callbacks first keeps
                // a single animation loop running, restarted from the marker's current position.
                markerAnimationTime = AppEngine.currentTime();
                handler.removeCallbacks(markerRunnable);
                handler.post(markerRunnable);
            }
            if (moveCamera) {
                moveToLocation(false);
            }
        }
        // Runs even without a map or a fix, so the text stays empty until a marker exists.
        updateLocationText();
    }

    public void updateLocationText() {
        String coordinates = "";
        if (marker != null) {
            LatLng latLng = marker.getPosition();
            // Shown as latitude and longitude separated by a comma and a space; copy and share
            // leave out the space.
            coordinates = getCoordinateText(latLng.latitude) + ", " + getCoordinateText(latLng.longitude);
        }
        coordinatesView.setText(coordinates);
    }

    private String getCoordinateText(double coord) {
        return PribedorLibrary.Utils.doubleToStr(coord, 7);
    }

    /**
     * Start time of the current marker animation in wall-clock milliseconds. Zero means no
     * animation has started, which the runnable checks.
     */
    private long markerAnimationTime = 0;
    /**
     * Bound to the main looper so the runnable can touch the marker and the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable markerRunnable = new Runnable() {
        @Override
        public void run() {
            // The guards end the loop if there is no fix or marker, or if no animation has
            // started.
            if (location != null && marker != null && markerAnimationTime > 0) {
                long now = AppEngine.currentTime();
                long animationDuration = 800;
                long animationEnd = markerAnimationTime + animationDuration;
                LatLng latLng = marker.getPosition();
                // Each frame passes the marker's present position as the start value and the fix
                // as the end value, along with the time inside the window from markerAnimationTime
                // to animationEnd.
                double latitude = PribedorLibrary.Utils.mapdouble(now, markerAnimationTime, animationEnd, latLng.latitude, location.getLatitude(), true);
                double longitude = PribedorLibrary.Utils.mapdouble(now, markerAnimationTime, animationEnd, latLng.longitude, location.getLongitude(), true);

                // While the marker is manually placed its position is not changed, but the loop
                // still runs until the window ends.
                if (!locationIsManual) {
                    marker.setPosition(new LatLng(latitude, longitude));
                    updateLocationText();
                }

                // Reposts every 30 ms until 800 ms have passed, so one animation takes about 27
                // frames.
                if (now < animationEnd) {
                    handler.postDelayed(this, 30);
                }
            }
        }
    };

    /**
     * Uptime of the last locate press, used to detect a double click.
     */
    private long locateButtonPressTime = 0;

    public void moveToLocation(boolean zoom) {
        if (googleMap != null && location != null) {
            LatLng pos = GpsUtils.toLatLng(location);
            // The check compares the float camera zoom with 14 exactly, so it is met only when the
            // camera sits at that level, such as after a zooming animation has finished.
            if (!initialZoomed) {
                CameraPosition cp = googleMap.getCameraPosition();
                if (cp != null && cp.zoom == INITIAL_ZOOM) {
                    initialZoomed = true;
                }
            }
            // A requested zoom, or a camera not yet at the initial zoom, resets the zoom to
            // INITIAL_ZOOM. Otherwise only the center moves and the user's zoom is kept. Both
            // cases animate over 800 ms.
            if (zoom || !initialZoomed) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, INITIAL_ZOOM), 800, null);
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(pos), 800, null);
            }
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (loc != null) {
            // A fix is taken only if its level from GpsUtils is not lower than the current one.
            // The camera follows only when the level strictly rises, so equal-level fixes move the
            // marker but not the view.
            if (GpsUtils.getLocationLevel(loc) >= GpsUtils.getLocationLevel(location)) {
                boolean transition = GpsUtils.getLocationLevel(loc) > GpsUtils.getLocationLevel(location);
                location = loc;
                updateLocation(transition);

            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public void copyLocation() {
        // Does nothing before a marker exists.
        if (googleMap != null && marker != null) {
            LatLng latLng = marker.getPosition();
            // Copies the marker position, which may have been dragged, as plain text with no space
            // after the comma.
            String coordinates = getCoordinateText(latLng.latitude) + "," + getCoordinateText(latLng.longitude);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("location", coordinates);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.copied_location, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareLocation() {
        if (googleMap != null && marker != null) {
            LatLng latLng = marker.getPosition();

            // The shared text is a map search link built from the marker coordinates.
            String uri = "https://www.google.com/maps/search/?api=1&query=" +
                    getCoordinateText(latLng.latitude) + "," + getCoordinateText(latLng.longitude);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, uri);
            intent.setType("text/plain");
            // A progress dialog that cannot be cancelled stays up until onActivityResult hides it
            // when the chooser returns.
            showProgress(getString(R.string.sending));
            startActivityForResult(Intent.createChooser(intent, getString(R.string.send_to)), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the dialog whatever the request and result codes are.
        hideProgress();
    }

    public void showProgress(String text) {
        // Reuses an existing dialog and only changes its message.
        if (prog == null) {
            prog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            prog.setCancelable(false);
        }
        prog.setMessage(text);
        prog.show();
    }

    public void hideProgress() {
        if (prog != null) {
            prog.dismiss();
            // Cleared so that the next showProgress builds a fresh dialog.
            prog = null;
        }
    }

    @Override
    protected void onPause() {
        // Stops updates while the activity is not in the foreground; onResume registers them
        // again.
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before init has run, the location manager is null and this does nothing; after a
        // permission grant, init registers instead.
        startLocationUpdates();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // This listener is set only when the drawer exists, so drawerLayout is not null here.
        drawerLayout.closeDrawer(Gravity.START);

        int id = item.getItemId();
        if (id == R.id.policy) {
            AndroidUtils.showUrl(Config.POLICY_URL);
        }
        // Returning false leaves the selected item unchecked.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    public void setMapType(int mapType) {
        // the map may not be ready yet; the stored type is applied in onMapReady
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
        // The type is stored whether or not the map is ready.
        eng.setMapType(mapType);
    }

}
