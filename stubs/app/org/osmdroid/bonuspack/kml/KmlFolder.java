// Stand-in for osmbonuspack's KmlFolder (osmbonuspack is not served): the features of a parsed
// GeoJSON document, drawn as one FolderOverlay.
package org.osmdroid.bonuspack.kml;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

public class KmlFolder extends KmlFeature {
    public ArrayList<KmlFeature> mItems = new ArrayList<>();

    @Override
    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (KmlFeature item : mItems) {
            // A null item box is not skipped here, unlike osmbonuspack, which leaves it out of the
            // union.
            box = box == null ? item.getBoundingBox() : box.concat(item.getBoundingBox());
        }
        return box;
    }

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        for (KmlFeature item : mItems) {
            folder.add(item.buildOverlay(map, defaultStyle, styler, kmlDocument));
        }
        return folder;
    }
}
