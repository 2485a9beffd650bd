/*
 * Reports the outcome of a map load: the MapView with its MapUtils, or an error message.
 */
package miviza.basicodemine.offlinemap.Interfaces;

import miviza.basicodemine.offlinemap.Utils.MapUtils;

import org.osmdroid.views.MapView;

public interface MapListener {
    void mapLoadSuccess(MapView map, MapUtils util);

    void mapLoadFailed(String errMesssage);
}
