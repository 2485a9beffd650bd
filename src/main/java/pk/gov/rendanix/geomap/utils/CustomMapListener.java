/*
 * Callback for map loading: success delivers the map and its CustomMapUtils, failure delivers a
 * reason string.
 */
package pk.gov.rendanix.geomap.utils;

import org.osmdroid.views.MapView;

public interface CustomMapListener {
    void mapLoadSuccess(MapView mapView, CustomMapUtils mapUtils);

    void mapLoadFailed(String reason);
}
