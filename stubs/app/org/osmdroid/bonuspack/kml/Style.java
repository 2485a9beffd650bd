// Stand-in for osmbonuspack's Style (osmbonuspack is not served): the drawing style of the
// boundary overlays that KmlPlacemark builds.
package org.osmdroid.bonuspack.kml;

import android.graphics.Bitmap;

public class Style {
    final Bitmap mIcon;
    final int mLineColor;
    final float mLineWidth;
    final int mFillColor;

    public Style(Bitmap icon, int lineColor, float lineWidth, int fillColor) {
        mIcon = icon;
        mLineColor = lineColor;
        mLineWidth = lineWidth;
        mFillColor = fillColor;
    }
}
