// Stand-in for osmbonuspack's KmlFeature (osmbonuspack is not served): a feature of a parsed
// GeoJSON document, with its bounding box and the osmdroid overlay built from it.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class KmlFeature {

    /** Styles features as their overlays are built; the app passes none. */
    public interface Styler {
    }

    public abstract BoundingBox getBoundingBox();

    public abstract Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument);
}
