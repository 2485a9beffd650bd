package pk.gov.rendanix.formbuilder.core;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.toolkits.UXToolkit;
import pk.gov.rendanix.formbuilder.utils.ThemeUtils;
import pk.gov.rendanix.utils.Application;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.location.ILocationChange;
import pk.gov.rendanix.utils.location.LocationService;

/**
 * Base of every screen: the theme chosen in the settings, the custom action bar with its title,
 * the dialogs of {@link UXToolkit} and access to the location service.
 */
public abstract class CustomActivity extends AppCompatActivity {

    public UXToolkit mUXToolkit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeResId(Application.getSharedPreferencesManager().getInt("themeIndex", 0)));
        super.onCreate(savedInstanceState);
        mUXToolkit = new UXToolkit(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.custom_action_bar);
        }
    }

    public UXToolkit getUXToolkit() {
        return mUXToolkit;
    }

    public void setActivityTitle(String title) {
        setActivityTitle(title, null);
    }

    /**
     * Shows the title, and the subtitle under it when there is one.
     */
    public void setActivityTitle(String title, String subtitle) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || actionBar.getCustomView() == null)
            return;
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_title)).setText(title);
        TextView tvSubtitle = actionBar.getCustomView().findViewById(R.id.tv_message);
        tvSubtitle.setText(subtitle);
        tvSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    public LocationService getLocationService() {
        return LocationService.getInstance();
    }

    /**
     * Starts the location service in the given mode; its notification opens targetActivity.
     */
    public void startLocationService(LocationService.Mode mode, Class<?> targetActivity) {
        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra(LocationService.EXTRA_MODE, mode);
        intent.putExtra(LocationService.EXTRA_TARGET_ACTIVITY, targetActivity);
        ContextCompat.startForegroundService(this, intent);
    }

    public void verifyCurrentLocation(ILocationChange onVerified) {
        verifyCurrentLocation(onVerified, 30, true, false);
    }

    /**
     * Waits up to maxWaitSeconds for a location and hands it to onVerified. A strict check takes
     * only a fix the service received itself; otherwise the last fix the device knows will do.
     */
    public void verifyCurrentLocation(ILocationChange onVerified, int maxWaitSeconds, boolean showProgress, boolean strict) {
        if (showProgress)
            mUXToolkit.showProgressDialogue("Verifying current location...");
        final long deadline = SystemClock.uptimeMillis() + maxWaitSeconds * 1000L;
        StaticUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                LocationService service = getLocationService();
                Location location = service == null ? null : (strict ? service.getLocation() : service.getAvailableLocation());
                if (location == null && SystemClock.uptimeMillis() < deadline) {
                    StaticUtils.getHandler().postDelayed(this, 1000);
                    return;
                }
                if (showProgress)
                    mUXToolkit.dismissProgressDialogue();
                if (location != null)
                    onVerified.onLocationChange(location);
                else
                    mUXToolkit.alert("Location not found", "The current location could not be found. Please move to an open place and try again.");
            }
        });
    }
}
