package pk.gov.rendanix.geomap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.File;

import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.Style;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;

/**
 * Utility class for geojson and marker
 *
 */
public final class GeoJsonOverlayUtil {
    private GeoJsonOverlayUtil() {
    }

    /**
     * Add a marker in given position
     *
     * @param mapView Mapview
     * @param center  point where to add
     * @param icon    drawable resource used as the marker icon
     */
    public static Marker addMarker(final MapView mapView, final GeoPoint center, int icon) {
        final Marker locationPin = new Marker(mapView);
        locationPin.setIcon(AppCompatResources.getDrawable(mapView
                .getContext(), icon));
        locationPin.setPosition(center);
        mapView.getOverlays().add(locationPin);
        // Redraw so the new marker appears at once.
        mapView.invalidate();
        return locationPin;
    }

    public static Marker addMarker(final MapView mapView, final GeoPoint center) {
        // A null map or point returns null and adds nothing, unlike the overload that takes an
        // icon.
        if (mapView == null || center == null) {
            return null;
        }
        final Marker locationPin = new Marker(mapView);
        locationPin.setIcon(AppCompatResources.getDrawable(mapView
                .getContext(), R.drawable.ic_location_pin));
        locationPin.setPosition(center);
        mapView.getOverlays().add(locationPin);
        mapView.invalidate();
        return locationPin;
    }

    /**
     * Add geojson to the map
     *
     * @param mapView Mapview
     * @param geoJSON geoJson file
     */
    public static FolderOverlay loadGeoJson(final MapView mapView, final File geoJSON) {
        // A null or missing file returns null without touching the map.
        if (geoJSON != null && geoJSON.exists()) {
            final KmlDocument kmlDocument = new KmlDocument();
            kmlDocument.parseGeoJSON(geoJSON);
            return addKmlDocumentOverlay(mapView, kmlDocument);
        }
        return null;
    }

    /**
     * Add geojson to the map
     *
     * @param mapView Mapview
     * @param geoJSON geoJson string
     */
    public static FolderOverlay loadGeoJson(final MapView mapView, final String geoJSON) {
        if (geoJSON == null) {
            return null;
        }
        final KmlDocument kmlDocument = new KmlDocument();
        kmlDocument.parseGeoJSON(geoJSON);
        return addKmlDocumentOverlay(mapView, kmlDocument);
    }

    /**
     * Parses only; the result is not added to any map.
     */
    public static KmlDocument parseGeoJson(final String geoJson) {
        final KmlDocument kmlDocument = new KmlDocument();
        kmlDocument.parseGeoJSON(geoJson);
        return kmlDocument;
    }


    /**
     * Build styled overlay and add it on top of the map overlays.
     *
     * @param kmlDocument parsed document to show
     * @return the added overlay
     */
    public static FolderOverlay addKmlDocumentOverlay(MapView map, KmlDocument kmlDocument) {
        // Defaulting to the list size appends the overlay last, so it draws over every existing
        // overlay.
        return addKmlDocumentOverlay(map, kmlDocument, map.getOverlays().size());
    }

    public static FolderOverlay addKmlDocumentOverlay(MapView map, KmlDocument kmlDocument, int position) {
        Drawable defaultMarker = AppCompatResources.getDrawable(map.getContext(),
                miviza.basicodemine.offlinemap.R.drawable.marker_default);
        // The marker_default resource must be a bitmap drawable; a vector or other drawable type
        // makes this cast throw.
        Bitmap defaultBitmap = ((BitmapDrawable) defaultMarker).getBitmap();
        // fixed style for all features
        Style defaultStyle = new Style(defaultBitmap, Color.argb(100, 0, 0, 180),
                5.0f, Color.argb(30, 0, 0, 100));
        // Each feature is built with defaultStyle as its fallback style.
        FolderOverlay geoJsonOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(map, defaultStyle, null, kmlDocument);
        // Position must lie between 0 and the current overlay count, or List.add throws; lower
        // positions draw beneath later overlays.
        map.getOverlays().add(position, geoJsonOverlay);
        map.invalidate();
        return geoJsonOverlay;
    }
}
