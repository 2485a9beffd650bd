/*
 * Callback interface through which a caller is handed one osmdroid GeoPoint.
 */
package miviza.basicodemine.offlinemap.Interfaces;

import org.osmdroid.util.GeoPoint;

public interface GeoPointListener {
    void onGeoPointRecieved(GeoPoint point);
}
