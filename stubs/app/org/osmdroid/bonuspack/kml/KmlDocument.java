// Stand-in for osmbonuspack's KmlDocument (osmbonuspack is not served): parses a GeoJSON text
// (FeatureCollection, Feature or bare geometry) into a folder of KmlPlacemarks.
package org.osmdroid.bonuspack.kml;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmlDocument {
    public KmlFolder mKmlRoot = new KmlFolder();

    public boolean parseGeoJSON(String geoJsonString) {
        try {
            add(new JSONObject(geoJsonString));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean parseGeoJSON(File geoJsonFile) {
        byte[] data = new byte[(int) geoJsonFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(geoJsonFile))) {
            in.readFully(data);
            return parseGeoJSON(new String(data));
        } catch (IOException e) {
            return false;
        }
    }

    private void add(JSONObject json) throws JSONException {
        String type = json.getString("type");
        if ("FeatureCollection".equals(type)) {
            JSONArray features = json.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                add(features.getJSONObject(i));
            }
        } else if ("Feature".equals(type)) {
            // Only the geometry is passed on; osmbonuspack also turns a Feature's properties into
            // the placemark's name and extended data.
            JSONObject geometry = json.optJSONObject("geometry");
            if (geometry != null) {
                mKmlRoot.mItems.add(new KmlPlacemark(geometry));
            }
        } else {
            mKmlRoot.mItems.add(new KmlPlacemark(json));
        }
    }
}
