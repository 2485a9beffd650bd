package pk.gov.rendanix.geomap;

import android.location.Location;

import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.KmlPlacemark;
import org.osmdroid.util.GeoPoint;

/**
 * Location checks against a household position and a block boundary (the polygons of a parsed
 * GeoJSON document). Distances are in metres.
 */
public final class LocationUtils {
    private static final double EARTH_RADIUS_METERS = 6378137;

    private LocationUtils() {
    }

    /**
     * A location is valid when there is one and it is not the unset 0, 0.
     */
    public static boolean isValidLocation(Location location) {
        return location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
    }

    public static float getDistanceBetweenGeoPoints(IGeoPoint a, IGeoPoint b) {
        return (float) new GeoPoint(a.getLatitude(), a.getLongitude()).distanceToAsDouble(b);
    }

    /**
     * Ray casting: the point is inside when a ray from it crosses the ring's edges an odd number
     * of times.
     */
    public static boolean isPointInPolygon(GeoPoint point, List<GeoPoint> polygon) {
        boolean inside = false;
        double x = point.getLongitude(), y = point.getLatitude();
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double xi = polygon.get(i).getLongitude(), yi = polygon.get(i).getLatitude();
            double xj = polygon.get(j).getLongitude(), yj = polygon.get(j).getLatitude();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
                inside = !inside;
        }
        return inside;
    }

    /**
     * Inside any polygon of the boundary: within its outer ring and in none of its holes.
     */
    public static boolean isPointInPolygon(GeoPoint point, KmlDocument boundary) {
        for (KmlFeature feature : boundary.mKmlRoot.mItems) {
            for (List<List<GeoPoint>> rings : ((KmlPlacemark) feature).mPolygons) {
                if (!isPointInPolygon(point, rings.get(0))) continue;
                boolean inHole = false;
                for (List<GeoPoint> hole : rings.subList(1, rings.size()))
                    inHole |= isPointInPolygon(point, hole);
                if (!inHole) return true;
            }
        }
        return false;
    }

    /**
     * The shortest distance from the point to any edge of the boundary, measured to the nearest
     * point of each edge (not only to its corners) on a local flat projection around the point.
     */
    public static float getAccurateDistanceFromBoundary(GeoPoint point, KmlDocument boundary) {
        double metersPerDegree = EARTH_RADIUS_METERS * Math.PI / 180;
        double cosLat = Math.cos(Math.toRadians(point.getLatitude()));
        double min = Double.MAX_VALUE;
        for (KmlFeature feature : boundary.mKmlRoot.mItems) {
            for (List<List<GeoPoint>> rings : ((KmlPlacemark) feature).mPolygons) {
                for (List<GeoPoint> ring : rings) {
                    for (int i = 1; i < ring.size(); i++) {
                        // edge ends relative to the point, in metres
                        double ax = (ring.get(i - 1).getLongitude() - point.getLongitude()) * cosLat * metersPerDegree;
                        double ay = (ring.get(i - 1).getLatitude() - point.getLatitude()) * metersPerDegree;
                        double bx = (ring.get(i).getLongitude() - point.getLongitude()) * cosLat * metersPerDegree;
                        double by = (ring.get(i).getLatitude() - point.getLatitude()) * metersPerDegree;
                        double dx = bx - ax, dy = by - ay;
                        double lengthSquared = dx * dx + dy * dy;
                        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
                        min = Math.min(min, Math.hypot(ax + t * dx, ay + t * dy));
                    }
                }
            }
        }
        return (float) min;
    }
}
