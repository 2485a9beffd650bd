// Stand-in for osmbonuspack's Style (osmbonuspack is not served): the drawing style of the
// boundary overlays that KmlPlacemark builds. Only polygons are drawn, so the point icon is unused.
package org.osmdroid.bonuspack.kml;

import android.graphics.Bitmap;

public class Style {
    final int mLineColor;
    final float mLineWidth;
    final int mFillColor;

    public Style(Bitmap icon, int lineColor, float lineWidth, int fillColor) {
        mLineColor = lineColor;
        mLineWidth = lineWidth;
        mFillColor = fillColor;
    }
}
