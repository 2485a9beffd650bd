/*
 * Declares one callback method that takes a Location for implementers to handle.
 */
package pk.gov.rendanix.utils.location;

import android.location.Location;

public interface ILocationChange {
    public void onLocationChange(Location location);
}
