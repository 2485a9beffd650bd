/*
 * Robolectric tests of LocationUtils over a GeoJSON block parsed into a KmlDocument:
 * point-in-polygon across a multipolygon with a hole, distance to the nearest boundary edge, and
 * validity of a location fix. GeoJSON lists longitude first while GeoPoint takes latitude first,
 * so BLOCK's [74.30,31.50] is GeoPoint(31.50, 74.30).
 */
package pk.gov.rendanix.geomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    // A block of two parts: a square (0.01 degree side) with a square hole, and a second square to its east.
    private static final String BLOCK = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
            + "\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":["
            + "[[[74.30,31.50],[74.31,31.50],[74.31,31.51],[74.30,31.51],[74.30,31.50]],"
            + "[[74.304,31.504],[74.306,31.504],[74.306,31.506],[74.304,31.506],[74.304,31.504]]],"
            + "[[[74.32,31.50],[74.33,31.50],[74.33,31.51],[74.32,31.51],[74.32,31.50]]]]}}]}";

    @Test
    public void boundaryContainsItsPartsButNotItsHoles() {
        KmlDocument block = GeoJsonOverlayUtil.parseGeoJson(BLOCK);
        // Inside the first square but west of the hole, which spans 74.304 to 74.306.
        assertTrue(LocationUtils.isPointInPolygon(new GeoPoint(31.502, 74.302), block));
        // Inside the second square, which spans 74.32 to 74.33.
        assertTrue(LocationUtils.isPointInPolygon(new GeoPoint(31.505, 74.325), block));
        // Inside the hole, so it is outside the block.
        assertFalse(LocationUtils.isPointInPolygon(new GeoPoint(31.505, 74.305), block));
        // In the gap between the squares, from 74.31 to 74.32, so it is outside both parts.
        assertFalse(LocationUtils.isPointInPolygon(new GeoPoint(31.505, 74.315), block));
    }

    @Test
    public void distanceFromBoundaryIsToTheNearestEdgeNotCorner() {
        KmlDocument block = GeoJsonOverlayUtil.parseGeoJson(BLOCK);
        // 0.001 degree of latitude south of the middle of the first square's south edge: about 111 m,
        // while its nearest corner is about 490 m away
        GeoPoint south = new GeoPoint(31.499, 74.305);
        assertEquals(111.3, LocationUtils.getAccurateDistanceFromBoundary(south, block), 0.5);
        // The straight distance to the edge's midpoint matches the boundary distance, which shows
        // the boundary distance was measured to that edge point.
        assertEquals(111.3, LocationUtils.getDistanceBetweenGeoPoints(south, new GeoPoint(31.50, 74.305)), 0.5);
    }

    @Test
    public void onlyAFixOffZeroZeroIsValid() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        assertFalse(LocationUtils.isValidLocation(null));
        // A new Location sits at 0,0 and is invalid; setting only the latitude is enough to make
        // it valid.
        assertFalse(LocationUtils.isValidLocation(fix));
        fix.setLatitude(31.5);
        assertTrue(LocationUtils.isValidLocation(fix));
    }
}
