/*
 * Shows an enumerator the assignment's target household on an osmdroid map, follows the device
 * position, and enables the proceed button only while that position is acceptable for the
 * enumeration block. onCreate loads the assignment named by the form context in the intent, fills
 * the info table, binds the buttons, registers a receiver for location broadcasts and builds the
 * map. Positions come from LocationService broadcasts in auto mode, or from map taps in manual
 * mode. Both paths write the shared mCurrentLocation and redraw the distance line, markers and
 * accuracy circle. A countdown timer waits for a first fix and switches to manual mode if none
 * arrives. Proceeding inserts a new S0Model row and opens the next form section.
 */
package pk.gov.rendanix.hies.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import miviza.basicodemine.offlinemap.Interfaces.GeoPointListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.geomap.GeoJsonOverlayUtil;
import pk.gov.rendanix.geomap.LocationUtils;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.online.BlockBoundary;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.latest.ExceptionReporter;
import pk.gov.rendanix.utils.location.ILocationChange;
import pk.gov.rendanix.utils.location.LocationService;

/**
 * Implements GeoPointListener so that manual map taps arrive through onGeoPointRecieved, the same
 * path switchLocationMode uses when it enters manual mode.
 */
public class FormBeginnerActivity extends CustomActivity implements GeoPointListener {
    private static final String TAG = "FormBeginnerActivity";

    FloatingActionButton btnNavigate, btnLocate, btnBoundary;
    Button mBtnProceed;
    LoginPayload mLoginPayload;
    FormBuilderRepository mFormBuilderRepository;
    FormRepository mFormRepository;
    private FormContext mFormContext;
    PCD_FO mAssignment;
    MapView mapView;
    /**
     * Zoom level used for the first centering on the household and by the locate button.
     */
    private final double mDefaultZoom = 14.0;
    IMapController mapController;
    Polyline mDistanceLine;
    KmlDocument kmlDocument;
    CircularProgressIndicator mLocationWaitIndicator;
    /**
     * The current location marker is created lazily on the first position, while the household
     * marker is created once in initMap.
     */
    Marker mCurrentLocationMarker, mTargetHouseholdMarker;
    Polygon mAccuracyCircle;
    /**
     * Holds at most two points: index 0 is always the household and index 1 the latest current
     * position, which updateTargetHouseholdLineAndCurrentLocationMarker replaces.
     */
    List<GeoPoint> mDistanceLinePoints;
    /**
     * Created once in initMapActions and added to or removed from the map overlays by
     * switchLocationMode, so taps only set a position in manual mode.
     */
    MapEventsOverlay mManualLocationOverlay;
    MapEventsReceiver mEventsReceiver;
    /**
     * True while positions come from the location service. When false, broadcasts no longer
     * overwrite mCurrentLocation or move the line, so the tapped point stays in effect.
     */
    private boolean mAutoLocation = true;
    private CountDownTimer mLocationWaitTimer;
    ILocationChange mOnLocationChangedListener;

    /**
     * One mutable Location shared by the receiver, the locate button, manual taps and proceeding.
     * It is updated in place with set() or setters and never replaced, so every reader sees the
     * latest values.
     */
    private final Location mCurrentLocation = new Location(LocationManager.GPS_PROVIDER);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid's configuration is loaded from default shared preferences before setContentView
        // inflates the MapView.
        org.osmdroid.config.Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        super.setContentView(R.layout.activity_form_beginner);

        // Start the location service if not already running
        try {
            // Ensure Location service is running
            if (!LocationService.isRunning())
                startLocationService(LocationService.Mode.ACTIVE, GeoMapActivity.class);
            else
                LocationService.getInstance().setModeActive();
        } catch (Exception e) {
            // A failure to start or switch the service is only reported, so the screen still
            // opens, possibly without live positions.
            ExceptionReporter.handle(e);
        }

        mLoginPayload = CustomApplication.getLoginPayload();
        mFormBuilderRepository = FormBuilderRepository.getInstance(getApplication());
        mFormRepository = FormRepository.getInstance(getApplication());

        // The same extra key is used again in doProceed to pass the context on to the next
        // section.
        mFormContext = (FormContext) getIntent().getSerializableExtra("form_section_context");

        // populateInfoTable, initMap and doProceed all dereference mAssignment, so this lookup has
        // to run before them.
        mAssignment = mFormRepository.getAssignmentDao()
                .getAssignment(mFormContext);

        setActivityTitle("HIES Enumeration | Navigate to the Household and Proceed",
                "Locate Household and Proceed");

        // populateInfoTable needs mAssignment and mLoginPayload. initFormActions binds the buttons
        // that initMapActions, called from initMap, later attaches listeners to, so it has to come
        // before initMap.
        populateInfoTable();
        initFormActions();

        // Register this listener so that we know when a new location update is broadcasted
        IntentFilter intentFilter = new IntentFilter();
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        intentFilter.addAction(LocationService.BROADCAST_ACTION_LOCATION_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(LOCATION_BROADCAST, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(LOCATION_BROADCAST, intentFilter);

        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The timer is cancelled so its callbacks stop
        // touching views after destroy.
        unregisterReceiver(LOCATION_BROADCAST);
        if (mLocationWaitTimer != null)
            mLocationWaitTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The service is dropped to passive mode only once the map exists; onResume restores
        // active mode under the same condition.
        if (mapView != null) {
            mapView.onPause();

            // Disable Location Service
            if (LocationService.isRunning())
                LocationService.getInstance().setModePassive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();

            // Restore location service mode
            if (LocationService.isRunning())
                LocationService.getInstance().setModeActive();
        }
    }

    public void initMap() {
        // Builds the map in a fixed order: wait timer, tile source, centering, markers, distance
        // line, accuracy circle, button actions, boundary overlay, and finally the location
        // listener.
        mLocationWaitIndicator = findViewById(R.id.circularProgressIndicator);

        // Prepare a countdown timer to wait for an auto location before switching to manual mode
        final int maxMilliSeconds = CustomApplication.getConfigurations().WAIT_TIME_MANUAL_MODE; // how long timer will run
        final int interval = 1000; // tick every second
        mLocationWaitIndicator.setMax(maxMilliSeconds);
        mLocationWaitTimer = new CountDownTimer(maxMilliSeconds, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the time left minus one tick. For example, with a 10000 ms wait, a
                // tick with 7000 ms left shows 6000 of 10000. As soon as the service holds any
                // location, it is fed to the listener as if it had been broadcast, the bar is
                // filled and the timer stops.
                mLocationWaitIndicator.setProgress((int) (millisUntilFinished - interval));

                // Check if location is available, cancel this timer
                if (LocationService.isRunning())
                    if (LocationService.getInstance().getLocation() != null) {
                        // simulate a location change
                        mOnLocationChangedListener.onLocationChange(LocationService.getInstance().getLocation());
                        // fill the progress bar to make it ended
                        mLocationWaitIndicator.setProgress(mLocationWaitIndicator.getMax());
                        // cancel this timer
                        cancel();
                    }
            }

            @Override
            public void onFinish() {
                // If the service is running but still has no location and auto mode is on, the
                // screen switches to manual mode so the user can tap a position. If the service
                // isn't running, the mode stays unchanged.
                mLocationWaitIndicator.setProgress(0);
                if (LocationService.isRunning())
                    if (LocationService.getInstance().getLocation() == null && mAutoLocation)
                        switchLocationMode(btnLocate);
            }
        }.start();

        mapView = findViewById(pk.gov.rendanix.geomap.R.id.map);
        mapView.setMultiTouchControls(true);
        // The tile source is chosen by name matching in setMapSource.
        setMapSource(CustomApplication.getConfigurations().MAP_TILES_PROVIDER);

        mapController = mapView.getController();
        mapController.setZoom(mDefaultZoom);
        // Center map to assignment target household
        mapController.animateTo(mAssignment.getPosition(), mDefaultZoom, 500L);

        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);

        // Initialize current location marker with available location
        GeoPoint currentLocationPosition;
        // Without a service location no marker is created here;
        // updateTargetHouseholdLineAndCurrentLocationMarker creates it on the first position.
        if (LocationService.isRunning() && LocationService.getInstance().getLocation() != null) {
            currentLocationPosition = new GeoPoint(LocationService.getInstance().getLocation());
            mCurrentLocationMarker = GeoJsonOverlayUtil.addMarker(mapView, currentLocationPosition);
            mapController.animateTo(currentLocationPosition);
        }

        // Add the current assignment position as the target household location
        String markerInfo;
        // Only the literal string "NULL" counts as GPS auto tagging. Any other value, including
        // null, is labelled as manual.
        if (Objects.equals(mAssignment.markedGeo, "NULL"))
            markerInfo = "Geo-tagged with GPS (Auto)";
        else
            markerInfo = "Household Geo-tagged Manually";

        mTargetHouseholdMarker = GeoJsonOverlayUtil.addMarker(mapView, mAssignment.getPosition(),
                R.drawable.ic_house);

        mTargetHouseholdMarker.setTitle(markerInfo);

        // Set up distance line between target household and current location
        mDistanceLine = new Polyline();
        // The line starts with only the household point. It is added to the overlays, and gains
        // its second point, on the first position update.
        mDistanceLine.setColor(Color.parseColor("#993322DD"));
        mDistanceLine.setWidth(5f);
        mDistanceLinePoints = new ArrayList<>();
        mDistanceLinePoints.add(mAssignment.getPosition());

        // Initialize accuracy circle
        mAccuracyCircle = new Polygon(mapView);
        // The circle isn't added to the overlays here; the listener adds it on the first valid
        // auto fix.
        int fillColor = Color.parseColor("#663322DD");
        mAccuracyCircle.setFillColor(fillColor);
        mAccuracyCircle.setStrokeColor(0xff000000);
        mAccuracyCircle.setStrokeWidth(3);

        // Initialize map actions
        initMapActions();

        // Retrieve and populate the boundaries of the map
        FormDatabase database = mFormRepository.getDatabase();
        // If no boundary row exists or its geoJson is empty, kmlDocument stays null. Acceptance
        // then falls back to the distance from the household, and the boundary button centers on
        // the household.
        BlockBoundary boundaryModel = database.selectRow(BlockBoundary.class, "blockCode=?",
                new String[]{mAssignment.getEBCode()});
        if (boundaryModel != null) {
            String geoJsonData = boundaryModel.geoJson;
            if (geoJsonData != null && !geoJsonData.isEmpty()) {
                // Parse boundary geojson
                kmlDocument = GeoJsonOverlayUtil.parseGeoJson(geoJsonData);

                // Add kml Document to default map overlay on position 'Zero'
                GeoJsonOverlayUtil.addKmlDocumentOverlay(mapView, kmlDocument, 0);
            }
        }

        // Prepare Location Update Listener
        mOnLocationChangedListener = location -> {

            // Validate location received, skip further processing for invalid locations
            if (!LocationUtils.isValidLocation(location)) return;

            // Prepare a GeoPoint from received location
            GeoPoint mGeoPoint = new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());

            // Verify that new auto location was received
            if (mAutoLocation) {
                // Acts only in auto mode, so in manual mode broadcasts don't disturb the tapped
                // position. It moves the line and marker, adds the circle once, and redraws the
                // circle around the fix with the fix's accuracy in metres as its radius.
                updateTargetHouseholdLineAndCurrentLocationMarker(mGeoPoint);

                // Keep visibility of this layer
                if (!mapView.getOverlays().contains(mAccuracyCircle))
                    mapView.getOverlays().add(mAccuracyCircle);

                // Update accuracy circle
                mAccuracyCircle.setPoints(Polygon.pointsAsCircle(mGeoPoint, location.getAccuracy()));
            }
        };
    }

    /**
     * Handles a manual point. mCurrentLocation is set first and the line is moved before
     * updateActionButton runs, so acceptance is judged on the tapped point and the new line
     * length.
     */
    @Override
    public void onGeoPointRecieved(GeoPoint p) {
        setGeoPointAsCurrentLocation(p);
        updateCoordinatesTextViews(mCurrentLocation);
        updateTargetHouseholdLineAndCurrentLocationMarker(p);
        updateActionButton();
        mapController.animateTo(p);
    }

    /**
     * Only latitude, longitude, accuracy (fixed at 1) and provider "geoPicker" are overwritten;
     * other fields keep their values from the previous fix.
     */
    private void setGeoPointAsCurrentLocation(GeoPoint p) {
        mCurrentLocation.setLatitude(p.getLatitude());
        mCurrentLocation.setLongitude(p.getLongitude());
        mCurrentLocation.setAccuracy(1f);
        mCurrentLocation.setProvider("geoPicker");
    }

    // Distance line and bubble related methods ==============
    private String getDistanceStringFromTargetHousehold() {
        // Polyline length is in metres and is shown in km. For example, 1234 m becomes "1.23 km".
        return getString(R.string.target_household_distance_title,
                String.format("%.2f km", mDistanceLine.getDistance() / 1000));
    }

    /**
     * The item can be null before the current location marker exists. The sub-description shows
     * the raw distance in metres with two decimals.
     */
    private void updateDistanceBubbleText(OverlayWithIW item) {
        if (item == null) return;
        item.setTitle(getDistanceStringFromTargetHousehold());
        item.setSubDescription(
                getString(R.string.target_household_distance_description,
                        String.format("%.2f", mDistanceLine.getDistance())
                ));
    }

    /**
     * Removes index 1 before adding so index 0 remains the household. For example, [H] becomes [H,
     * A], and a later update turns [H, A] into [H, B].
     */
    private void updateTargetHouseholdLineAndCurrentLocationMarker(GeoPoint newCurrentLocation) {
        //update distance line:
        if (mDistanceLinePoints.size() == 2)
            mDistanceLinePoints.remove(1);

        mDistanceLinePoints.add(newCurrentLocation);
        mDistanceLine.setPoints(mDistanceLinePoints);

        //update current location marker:
        if (!mapView.getOverlays().contains(mDistanceLine))
            mapView.getOverlays().add(mDistanceLine);

        // The marker is created on first use; otherwise it is moved and re-added if it was removed
        // from the overlays.
        if (mCurrentLocationMarker == null)
            mCurrentLocationMarker = GeoJsonOverlayUtil.addMarker(mapView, newCurrentLocation);
        else {
            mCurrentLocationMarker.setPosition(newCurrentLocation);
            if (!mapView.getOverlays().contains(mCurrentLocationMarker))
                mapView.getOverlays().add(mCurrentLocationMarker);
        }

        // Formatted with the default locale, so the decimal separator follows the device setting.
        double distHouseholdMeters = mDistanceLine.getDistance();
        String dist = String.format(
                Locale.getDefault(),
                "%.2f km",
                (distHouseholdMeters / 1000)
        );

        setTextViewText(R.id.tv_distance, dist);
        mapController.animateTo(newCurrentLocation);

        // The coordinates text shows mCurrentLocation, not the argument; callers that set
        // mCurrentLocation first see it match the new position.
        updateCoordinatesTextViews(mCurrentLocation);
        updateDistanceBubbleText(mCurrentLocationMarker);
        updateDistanceBubbleText(mAccuracyCircle);
        updateDistanceBubbleText(mTargetHouseholdMarker);

        // Redraws the map so that the moved line, the marker and all three bubbles show at once.
        mapView.invalidate();
    }

    /**
     * Convenience overload that converts a Location into a GeoPoint.
     */
    private void updateTargetHouseholdLineAndCurrentLocationMarker(Location location) {
        updateTargetHouseholdLineAndCurrentLocationMarker(new GeoPoint(location));
    }

    /**
     * Returns true when no circle exists, so a missing circle never rejects a point.
     */
    private boolean isPointInsideAccuracyCircle(GeoPoint p) {
        if (mAccuracyCircle != null)
            return LocationUtils.isPointInPolygon(p, mAccuracyCircle.getPoints());

        return true;
    }

    /**
     * Uses the EB-specific configuration, or the default one if there is none. With a boundary, a
     * point inside it is accepted; a point outside is accepted if it lies within
     * ALLOWED_DISTANCE_FROM_BOUNDARY of the boundary, or if a non-zero line length is within
     * ALLOWED_DISTANCE_FROM_HOUSEHOLD. For example, with 100 m allowed, a point 80 m outside the
     * boundary passes.
     */
    private boolean isLocationAcceptable(GeoPoint p) {
        // Get preferred configurations for this location
        Constants.AppConfigurations config = CustomApplication.getConfigurations(mAssignment.getEBCode());
        if (config == null)
            config = CustomApplication.getConfigurations(); // get default config

        // Accept the location if this point resides within geoJson boundary
        if (kmlDocument != null) {
            if (LocationUtils.isPointInPolygon(p, kmlDocument))
                return true;
            else {
                float distMeters = LocationUtils.getAccurateDistanceFromBoundary(p, kmlDocument);
                // A line that holds only the household point measures 0, so the household test is
                // skipped until a current position exists.
                double distToTarget = 0;
                // Test distance from target household, if prescribed
                if (mDistanceLine != null && mDistanceLine.isVisible())
                    distToTarget = mDistanceLine.getDistance();

                return distMeters <= config.ALLOWED_DISTANCE_FROM_BOUNDARY ||
                        (distToTarget != 0 && distToTarget <= config.ALLOWED_DISTANCE_FROM_HOUSEHOLD);
            }

        } else if (mAssignment.getPosition() != null) {
            // We can't verify location with geoJson so use the distance from the target household
            float distMeters = LocationUtils.getDistanceBetweenGeoPoints(p, mAssignment.getPosition());
            // Without a boundary, either the straight distance from the point to the household or
            // a non-zero line length has to be within ALLOWED_DISTANCE_FROM_HOUSEHOLD. Without a
            // household position the point is rejected.
            double dist = 0;
            // Test distance from target household, if prescribed
            if (mDistanceLine != null && mDistanceLine.isVisible())
                dist = mDistanceLine.getDistance();

            return distMeters <= config.ALLOWED_DISTANCE_FROM_HOUSEHOLD ||
                    (dist != 0 && dist <= config.ALLOWED_DISTANCE_FROM_HOUSEHOLD);
        } else
            return false;
    }

    /**
     * Shows the raw double and float values with no rounding.
     */
    private void updateCoordinatesTextViews(Location location) {
        setTextViewText(R.id.tv_longitude, String.valueOf(location.getLongitude()));
        setTextViewText(R.id.tv_latitude, String.valueOf(location.getLatitude()));
        setTextViewText(R.id.tv_accuracy, String.valueOf(location.getAccuracy()));
    }

    /**
     * If mCurrentLocation is invalid, a valid service location is copied into it and the method
     * runs once more; after the copy the first branch decides. With no valid location anywhere,
     * proceed is disabled.
     */
    private void updateActionButton() {
        // Use current location if it is valid
        if (LocationUtils.isValidLocation(mCurrentLocation)) {
            GeoPoint p = new GeoPoint(mCurrentLocation);
            mBtnProceed.setEnabled(isLocationAcceptable(p));
        } else {
            // Get location from service
            if (getLocationService() != null) {
                Location l = getLocationService().getLocation();
                if (LocationUtils.isValidLocation(l)) {
                    mCurrentLocation.set(l);
                    updateActionButton();
                } else {
                    mBtnProceed.setEnabled(false);
                }
            } else {
                mBtnProceed.setEnabled(false);
            }
        }
    }
    // Distance line and bubble related methods [Ended] ==============


    private void initMapActions() {
        // A tap is treated as the new manual position. The long press returns false, so it isn't
        // consumed, because the long click on the locate button switches modes.
        mEventsReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                onGeoPointRecieved(p);
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // This helper can be useless as long press is used
                // to switch between auto & manual modes
                return false;
            }
        };
        mManualLocationOverlay = new MapEventsOverlay(mEventsReceiver);

        // Button to center the map on boundaries of EB
        btnBoundary.setOnClickListener(btnView -> {
            // Move map center to EB center
            if (kmlDocument != null) {
                // Centers on the bounding box of the first KML item, so the boundary document has
                // to hold at least one item.
                BoundingBox eb = kmlDocument.mKmlRoot.mItems.get(0).getBoundingBox();
                mapController.animateTo(eb.getCenterWithDateLine());
            } else {
                mapController.animateTo(mAssignment.getPosition());
            }
        });

        // Button to navigate to target household
        btnNavigate.setOnClickListener(btnView ->
                mUXToolkit.confirm("Open Navigation Application", "Are you sure to open navigation application to reach selected household. Navigation application may require internet to operate.<br /><b>Please note that <u>Google Maps</u> must be installed on this tablet in order to open navigation application.</u>",
                        new UXEvent.ConfirmDialogue() {
                            @Override
                            public void onCancel(DialogInterface dialog, int which) {
                            }

                            // On confirmation, the household coordinates go to an external map app
                            // via ACTION_VIEW and this screen closes; no form row is created on
                            // this path.
                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                // Calling third party activity
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + mAssignment.getLatitude() + "," + mAssignment.getLongitude()));
                                startActivity(intent);
                                finish();
                            }
                        })

        );

        //Set up the locate button
        btnLocate.setOnClickListener(btnView -> {
            // Get current location from location service
            Location serviceLocation = getLocationService().getLocation();
            // A valid service location wins and is copied into mCurrentLocation. Otherwise the
            // last stored location is used, and if that isn't valid either, nothing happens.
            if (!LocationUtils.isValidLocation(serviceLocation))
                serviceLocation = mCurrentLocation;
            else
                mCurrentLocation.set(serviceLocation);

            if (!LocationUtils.isValidLocation(mCurrentLocation)) return;
            // Center map to current location
            mapController.animateTo(new GeoPoint(serviceLocation), mDefaultZoom, 1000L);
            updateActionButton();
            // Re-evaluates proceed, then moves the line and marker to the located point.
            updateTargetHouseholdLineAndCurrentLocationMarker(serviceLocation);
        });

        // Long click button to switch between location modes
        btnLocate.setOnLongClickListener(this::onBtnLocateLongClick);
    }

    /**
     * Returning true consumes the long press, so the locate button's normal click doesn't also
     * fire.
     */
    private boolean onBtnLocateLongClick(View v) {
        switchLocationMode(btnLocate);
        return true;
    }

    /**
     * Switching to auto restores the service location, shows the circle, removes the tap overlay
     * and redraws the line from the marker. Switching to manual disables proceed, hides the
     * circle, adds the tap overlay, and treats the boundary center, or the current map center, as
     * the tapped point. That tapped point can enable proceed again through updateActionButton.
     */
    private void switchLocationMode(View v) {
        // Toggle between auto and manual location modes
        mAutoLocation = !mAutoLocation;
        if (mAutoLocation) {
            btnLocate.setImageDrawable(getDrawable(pk.gov.rendanix.geomap.R.drawable.ic_current_location));

            Location serviceLocation = getLocationService().getLocation();
            if (!LocationUtils.isValidLocation(serviceLocation))
                serviceLocation = mCurrentLocation;
            else
                mCurrentLocation.set(serviceLocation);

            mapController.animateTo(new GeoPoint(serviceLocation));
            updateActionButton();

            // Show accuracy circle and remove manual location overlay
            mAccuracyCircle.setVisible(true);
            mapView.getOverlays().remove(mManualLocationOverlay);

            // Reset distance line and bubble/marker
            if (mCurrentLocationMarker != null)
                updateTargetHouseholdLineAndCurrentLocationMarker(mCurrentLocationMarker.getPosition());

        } else {
            btnLocate.setImageDrawable(getDrawable(R.drawable.ic_manual_location));
            mBtnProceed.setEnabled(false);
            // Hide accuracy circle as it is no more relevant
            mAccuracyCircle.setVisible(false);
            // Add manual location overlay
            mapView.getOverlays().add(mManualLocationOverlay);
            // Center to boundary's center point
            GeoPoint geoPoint;
            if (kmlDocument == null)
                geoPoint = (GeoPoint) mapView.getMapCenter();
            else
                geoPoint = kmlDocument.mKmlRoot.mItems.get(0).getBoundingBox().getCenterWithDateLine();

            mapView.getController().animateTo(geoPoint);

            // Use the center point as the current location
            onGeoPointRecieved(geoPoint);
        }

        mapView.invalidate();
    }

    /**
     * Every button is bound here, but the three map buttons get their listeners later in
     * initMapActions. The initial updateActionButton runs before the map exists, relying on the
     * null checks in isLocationAcceptable.
     */
    private void initFormActions() {
        btnNavigate = findViewById(R.id.btnNavigate);
        btnLocate = findViewById(pk.gov.rendanix.geomap.R.id.btnLocate);
        btnBoundary = findViewById(R.id.btnBoundary);
        mBtnProceed = findViewById(R.id.btnAction);
        updateActionButton();

        // Begin new household activity
        mBtnProceed.setOnClickListener(btnView -> {
            // Verify current location
            if (mAutoLocation) verifyCurrentLocation(this::doProceed);
            else doProceed(mCurrentLocation);
        });
    }

    /**
     * Builds an S0Model with entry_status 1, the EB code, the beginning location and the context,
     * whose section number is set to that of ZeroSectionActivity. The model's aid is taken from
     * the insert result through DatabaseUtils.getFutureValue. The section for the context is then
     * opened with the context, the model and close status 0, and finish() keeps back navigation
     * from returning here.
     */
    private void doProceed(Location currentLocation) {
        mFormContext.setSeNo(MetaManifest.getInstance().getSectionNumberFromClass(ZeroSectionActivity.class));

        /* Prepare a model for Identifying the household*/
        S0Model zygote = new S0Model();
        zygote.entry_status = 1;
        zygote.ebcode = mAssignment.getEBCode();
        zygote.setBeginningLocation(currentLocation);
        zygote.setFormContext(mFormContext);

        // Insert Header
        mFormRepository.getUtilsDao().setFormContext(mFormContext);
        zygote.aid = DatabaseUtils.getFutureValue(mFormRepository.insert(zygote));

        // Prepare the form section to be opened next
        Intent intent = new Intent(this, MetaManifest.getInstance().getSection(mFormContext.getSection().intValue()));
        intent.putExtra("form_section_context", mFormContext);
        intent.putExtra("action_form_model", zygote);
        intent.putExtra("action_close_form_status", 0);

        startActivity(intent);
        finish();
    }

    private void populateInfoTable() {

        // The codes get "PC-", "EB-" and "HH-" prefixes through a two-string concatenation
        // resource.
        setTextViewText(R.id.tv_pc, getString(
                pk.gov.rendanix.formbuilder.R.string.concat_2_string, "PC-", mAssignment.getPCode()));

        setTextViewText(R.id.tv_bc, getString(
                pk.gov.rendanix.formbuilder.R.string.concat_2_string, "EB-", mAssignment.getEBCode()));

        setTextViewText(R.id.tv_hh, getString(
                pk.gov.rendanix.formbuilder.R.string.concat_2_string, "HH-", mAssignment.getHHNo().toString()));

        // getRegion() is used as an index into MetaManifest.region, so it has to fall inside that
        // array.
        setTextViewText(R.id.tv_region, MetaManifest.region[mAssignment.getRegion()]);

        setTextViewText(R.id.tv_field_office, mAssignment.getFO_Office());

        setTextViewText(R.id.tv_enumerator_name,
                getString(pk.gov.rendanix.formbuilder.R.string.concat_2_string_enclosed,
                        mLoginPayload.fullName, mLoginPayload.getUserName()
                )
        );
        setTextViewText(R.id.tv_province, mAssignment.getProvince());
        setTextViewText(R.id.tv_district, mAssignment.getDistrict());
        setTextViewText(R.id.tv_mouza, mAssignment.getVIL_MAUZA_DEH_MC_TC());
        setTextViewText(R.id.tv_stno, String.valueOf(mAssignment.StructureNo));
        setTextViewText(R.id.tv_uno, String.valueOf(mAssignment.UnitNo));
        setTextViewText(R.id.tv_hhno, String.valueOf(mAssignment.HHNo));
        setTextViewText(R.id.tv_assign_start_date, mAssignment.getDateBegin());
        setTextViewText(R.id.tv_assign_end_date, mAssignment.getDateEnd());

        // Notify about how household's location was marked
        setTextViewText(R.id.tv_target_location_source, Objects.equals(mAssignment.markedGeo, "NULL") ?
                "Geo-tagged with <b><u>GPS (Auto)</u></b>" : "Household Geo-tagged <b><u>Manually</u></b>");
        // Colorize the text
        if (Objects.equals(mAssignment.markedGeo, "NULL"))
            ((TextView) findViewById(R.id.tv_target_location_source))
                    .setTextColor(Color.GREEN);
        else
            ((TextView) findViewById(R.id.tv_target_location_source))
                    .setTextColor(Color.YELLOW);
    }

    /**
     * Every value goes through Html.fromHtml, so any markup in the data is interpreted.
     * String.valueOf turns null into the text "null".
     */
    private void setTextViewText(int resource, String data) {
        ((TextView) findViewById(resource)).setText(Html.fromHtml(String.valueOf(data)));
    }

    private void setMapSource(String tileSource) {
        // Matches substrings in order and the first match wins; for example, "OpenTopoMap" selects
        // OpenTopo. A name with no match leaves the map's current tile source unchanged.
        if (tileSource.contains("Mapnik"))
            mapView.setTileSource(TileSourceFactory.MAPNIK);
        else if (tileSource.contains("Topo"))
            mapView.setTileSource(TileSourceFactory.OpenTopo);
        else if (tileSource.contains("Transport"))
            mapView.setTileSource(TileSourceFactory.PUBLIC_TRANSPORT);
        else if (tileSource.contains("Satellite"))
            mapView.setTileSource(TileSourceFactory.USGS_SAT);
    }

    private final BroadcastReceiver LOCATION_BROADCAST = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores other actions and skips all work once the activity is finishing or
            // destroyed. The listener always receives the location and checks its validity itself.
            if (intent.getAction().equalsIgnoreCase(LocationService.BROADCAST_ACTION_LOCATION_CHANGED)) {
                Log.d(TAG, "onReceive: Broadcast Received for change of location");
                // Get Updated location from Service
                Location location = intent.getParcelableExtra(LocationService.BROADCAST_EXTRA_LOCATION_DATA);

                // Skip location processing if activity is finishing or destroyed
                if (isFinishing() || isDestroyed())
                    return;

                // Notify location change listener
                if (mOnLocationChangedListener != null)
                    mOnLocationChangedListener.onLocationChange(location);

                // Verify that received location is valid, and we are not manually overriding it
                if (mAutoLocation && LocationUtils.isValidLocation(location)) {
                    // Only in auto mode with a valid fix is the shared location updated, followed
                    // by the coordinate text and the proceed state; manual positions are left in
                    // place.
                    mCurrentLocation.set(location);

                    // Update coordinates text
                    updateCoordinatesTextViews(location);

                    // Update enumeration action button's clickable state
                    updateActionButton();
                }
            }
        }
    };
}
