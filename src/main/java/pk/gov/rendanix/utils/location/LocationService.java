/*
 * A foreground service feeds LocationManager fixes into one static instance and a broadcast within
 * the app. onStartCommand reads the mode and target activity from its intent, posts the
 * notification, then subscribes to GPS or passive updates. Each mode switch first removes the
 * previous subscription, so only one is active at a time. Other code reaches the running service
 * through getInstance and reads its last fix, falling back to the providers' last known fixes. The
 * static helpers check and request the location permissions; without them the mode setters and the
 * fallback query nothing.
 */
package pk.gov.rendanix.utils.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import pk.gov.rendanix.utils.R;
import pk.gov.rendanix.utils.SystemUtils;

/**
 * Foreground service over LocationManager. In ACTIVE mode it asks GPS for a fix every second; in
 * PASSIVE mode it only takes the fixes other apps ask for. Each fix is kept and broadcast.
 * Started with EXTRA_MODE (a Mode) and EXTRA_TARGET_ACTIVITY (the activity its notification opens).
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Action of the broadcast sent on each fix; receivers read the Location under
     * BROADCAST_EXTRA_LOCATION_DATA.
     */
    public static final String BROADCAST_ACTION_LOCATION_CHANGED = "pk.gov.rendanix.utils.location.BROADCAST_ACTION_LOCATION_CHANGED";
    public static final String BROADCAST_EXTRA_LOCATION_DATA = "location_data";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TARGET_ACTIVITY = "target_activity";

    private static final String CHANNEL_ID = "Location_Service_Channel";
    /**
     * A fixed id, so each start replaces the service's notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Request codes come back to the activity's permission callback; they differ from each other
     * and from FileManager's 1001, so the results can be told apart.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1002;
    private static final int REQUEST_CODE_BACKGROUND = 1003;

    public enum Mode {ACTIVE, PASSIVE}

    /**
     * Set in onCreate and cleared in onDestroy, so isRunning and getInstance show whether a
     * created service exists in this process.
     */
    private static LocationService sInstance;

    private LocationManager mLocationManager;
    private Location mLocation;

    public static boolean isRunning() {
        return sInstance != null;
    }

    public static LocationService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart by the system, or an intent without the extra
        // falls back to ACTIVE.
        Mode mode = intent != null && intent.hasExtra(EXTRA_MODE) ? (Mode) intent.getSerializableExtra(EXTRA_MODE) : Mode.ACTIVE;
        // Without a target, the notification gets no tap action.
        Class<?> target = intent != null ? (Class<?>) intent.getSerializableExtra(EXTRA_TARGET_ACTIVITY) : null;

        SystemUtils.createNotificationChannel(this, "Location Service", CHANNEL_ID);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Location Service").setContentText("Locating the household")
                .setSmallIcon(R.drawable.ic_location);
        if (target != null) {
            notification.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, target), PendingIntent.FLAG_IMMUTABLE));
        }
        // Runs on every start command, so the foreground notification is posted before either mode
        // subscribes.
        startForeground(NOTIFICATION_ID, notification.build());

        if (mode == Mode.PASSIVE) setModePassive();
        else setModeActive();
        // START_STICKY asks the system to recreate a killed service and call this method again,
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here stops fixes from reaching a destroyed service before the instance is
        // cleared.
        mLocationManager.removeUpdates(this);
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    public void setModeActive() {
        // Without both location permissions the call returns early, and any current subscription
        // stays as it was.
        if (!hasRequiredPermissions(this)) return;
        mLocationManager.removeUpdates(this);
        // minTime of 1000 ms and minDistance of 0, so a fix may arrive each second even while the
        // device stands still.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
    }

    @SuppressLint("MissingPermission")
    public void setModePassive() {
        if (!hasRequiredPermissions(this)) return;
        mLocationManager.removeUpdates(this);
        // The passive provider asks for nothing itself; it only relays fixes that other requests
        // produce.
        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 0f, this);
    }

    /**
     * The last fix this service received, or null before the first one.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * The last fix received, else the newest fix the GPS or network provider still knows.
     */
    @SuppressLint("MissingPermission")
    public Location getAvailableLocation() {
        // A fix already received wins. Without permissions, mLocation is returned as it is,
        // possibly null, because the providers cannot be asked.
        if (mLocation != null || !hasRequiredPermissions(this)) return mLocation;
        Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) return network;
        if (network == null) return gps;
        // With both fixes present the newer by fix time is taken, and a tie goes to GPS, e.g. both
        // at 5000 ms returns the GPS fix.
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before broadcasting, so a receiver that calls getLocation sees this same fix.
        mLocation = location;
        Intent intent = new Intent(BROADCAST_ACTION_LOCATION_CHANGED);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra(BROADCAST_EXTRA_LOCATION_DATA, location);
        sendBroadcast(intent);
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

    public static boolean hasRequiredPermissions(Context context) {
        // Fine and coarse must both be granted; either one alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissionBackgroundAccess(Context context) {
        // Before Android Q there is no separate background permission, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Context context) {
        return hasRequiredPermissions(context) && hasPermissionBackgroundAccess(context);
    }

    public static void requestRequiredPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSIONS);
    }

    public static void requestPermissionBackground(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_BACKGROUND);
    }
}
