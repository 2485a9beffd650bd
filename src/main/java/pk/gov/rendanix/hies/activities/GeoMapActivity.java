/*
 * Loads the active households from the survey database and puts a marker on an osmdroid map for
 * each, each with a HouseholdInformationWindow for that household. The map is centred on the first
 * household at zoom 14. The map's resume and pause follow the activity's.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.geomap.GeoJsonOverlayUtil;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.activities.views.HouseholdInformationWindow;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;

/**
 * The household map: a marker for each active household of the assigned blocks; tapping one opens
 * its HouseholdInformationWindow (details, Navigate, Close). Only cached map tiles are shown, none
 * is downloaded.
 */
public class GeoMapActivity extends CustomActivity {
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The osmdroid configuration is loaded before the layout with the MapView is inflated.
        org.osmdroid.config.Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        setContentView(R.layout.activity_geo_map);
        setActivityTitle("HIES Enumeration | Household Map", "Households of the Assigned Blocks");

        mapView = findViewById(R.id.onlineMap);
        mapView.setUseDataConnection(false);
        mapView.setMultiTouchControls(true);
        ((TextView) findViewById(R.id.tv_map_source)).setText(mapView.getTileProvider().getTileSource().name());

        // The one list both places the markers and gives the count shown in the header.
        List<PCD_FO> households = FormRepository.getInstance(getApplication()).getAssignmentDao().getActiveAssignments();
        for (PCD_FO household : households) {
            Marker marker = GeoJsonOverlayUtil.addMarker(mapView, household.getPosition(), R.drawable.ic_house);
            marker.setInfoWindow(new HouseholdInformationWindow(mapView, household, this));
        }
        ((TextView) findViewById(R.id.tv_household)).setText(households.size() + " households");

        mapView.getController().setZoom(14.0);
        // With no active household no centre is set; only the zoom is applied.
        if (!households.isEmpty())
            mapView.getController().setCenter(households.get(0).getPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The osmdroid MapView needs the activity's onResume and onPause passed on to it, so that
        // it resumes and pauses its own work.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
