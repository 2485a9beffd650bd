// Stand-in for osmbonuspack's KmlPlacemark (osmbonuspack is not served): one GeoJSON feature whose
// Polygon or MultiPolygon geometry is kept as rings of GeoPoints and drawn as osmdroid Polygons.
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;

public class KmlPlacemark extends KmlFeature {
    /** Each polygon is a list of rings: the outer ring first, then its holes. */
    public final List<List<List<GeoPoint>>> mPolygons = new ArrayList<>();

    /**
     * Takes the bare geometry rather than a whole GeoJSON feature as osmbonuspack does, and keeps
     * only Polygon and MultiPolygon shapes.
     */
    KmlPlacemark(JSONObject geometry) throws JSONException {
        String type = geometry.getString("type");
        JSONArray coordinates = geometry.optJSONArray("coordinates");
        if ("Polygon".equals(type)) {
            mPolygons.add(parsePolygon(coordinates));
        } else if ("MultiPolygon".equals(type)) {
            for (int i = 0; i < coordinates.length(); i++) {
                mPolygons.add(parsePolygon(coordinates.getJSONArray(i)));
            }
        }
    }

    private static List<List<GeoPoint>> parsePolygon(JSONArray rings) throws JSONException {
        List<List<GeoPoint>> polygon = new ArrayList<>();
        for (int i = 0; i < rings.length(); i++) {
            JSONArray positions = rings.getJSONArray(i);
            List<GeoPoint> ring = new ArrayList<>();
            for (int j = 0; j < positions.length(); j++) {
                // GeoJSON positions are [longitude, latitude]
                JSONArray position = positions.getJSONArray(j);
                ring.add(new GeoPoint(position.getDouble(1), position.getDouble(0)));
            }
            polygon.add(ring);
        }
        return polygon;
    }

    @Override
    public BoundingBox getBoundingBox() {
        List<GeoPoint> points = new ArrayList<>();
        for (List<List<GeoPoint>> polygon : mPolygons) {
            points.addAll(polygon.get(0));
        }
        return BoundingBox.fromGeoPoints(points);
    }

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        for (List<List<GeoPoint>> rings : mPolygons) {
            Polygon polygon = new Polygon();
            polygon.setPoints(rings.get(0));
            polygon.setHoles(rings.subList(1, rings.size()));
            polygon.setStrokeColor(defaultStyle.mLineColor);
            polygon.setStrokeWidth(defaultStyle.mLineWidth);
            polygon.setFillColor(defaultStyle.mFillColor);
            folder.add(polygon);
        }
        return folder;
    }
}
