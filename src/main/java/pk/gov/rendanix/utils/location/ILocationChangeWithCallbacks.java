/*
 * Wraps the location callback so an optional Runnable runs before and another after the subclass's
 * mOnRun handler, each skipped when null. Hooks come from the constructor or the setters, which
 * return this so calls can be chained.
 */
package pk.gov.rendanix.utils.location;

import android.location.Location;

public abstract class ILocationChangeWithCallbacks implements ILocationChange {


    Runnable mBeforeRun;
    Runnable mAfterRun;

    public ILocationChangeWithCallbacks(Runnable beforeRun, Runnable afterRun) {
        this.mBeforeRun = beforeRun;
        this.mAfterRun = afterRun;
    }

    /**
     * Leaves both hooks null, so a location change only runs mOnRun.
     */
    public ILocationChangeWithCallbacks() {
        this(null, null);
    }

    @Override
    public void onLocationChange(Location location) {

        // Call before run
        if (mBeforeRun != null) mBeforeRun.run();

        // Call our on run method
        mOnRun(location);

        // Call after run
        if (mAfterRun != null) mAfterRun.run();

    }

    public ILocationChangeWithCallbacks setBeforeRun(Runnable beforeRun) {
        this.mBeforeRun = beforeRun;
        return this;
    }

    public ILocationChangeWithCallbacks setAfterRun(Runnable afterRun) {
        this.mAfterRun = afterRun;
        return this;
    }

    public abstract void mOnRun(Location location);
}
