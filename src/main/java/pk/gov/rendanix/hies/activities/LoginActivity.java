/*
 * Offers two ways in: a server login that posts the credentials, device id and last GPS fix to
 * login.php, and a practice login built on the device. Both end in startSession, which saves the
 * payload through the login DAO and in CustomApplication before it calls openHome. openHome goes
 * to AppUpgradeActivity when an update is due, and otherwise to the main menu.
 */
package pk.gov.rendanix.hies.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import com.android.volley.Request;

import java.nio.charset.StandardCharsets;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.online.LoginRequest;
import pk.gov.rendanix.hies.models.online.LoginResponse;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.location.LocationService;
import pk.gov.rendanix.utils.web.GsonWebRequest;

/**
 * The launcher: signs the enumerator in on the web API (or in practice mode, without a server)
 * and opens the main menu. A stored login is used until it expires.
 */
public class LoginActivity extends CustomActivity {
    // a login lasts as long as the one AppUpgradeActivity refreshes
    private static final long LOGIN_VALIDITY = 324000L;

    EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setActivityTitle("HIES | Login");

        etUsername = findViewById(R.id.username);
        etPassword = findViewById(R.id.password);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        // The practice payload has the token "practice" and 0 as its last argument, where a server
        // login passes 1.
        findViewById(R.id.btnTestLogin).setOnClickListener(v -> startSession(new LoginPayload(
                "1111111111111", "Practice Enumerator", "Enumerator", 1,
                SystemUtils.getUnixTs() + LOGIN_VALIDITY, "practice",
                CustomApplication.getApplicationVersionCode(), 0)));

        // The listeners are set first, but a stored login whose expiry is still ahead skips the
        // form and opens home at once.
        LoginPayload payload = CustomApplication.getLoginPayload();
        if (payload != null && payload.getExpiry() > SystemUtils.getUnixTs()) {
            openHome();
        }
    }

    private void login() {
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        // Nothing is sent while either field is empty.
        if (username.isEmpty() || password.isEmpty()) {
            mUXToolkit.toast("Enter user name and password");
            return;
        }

        // last known position of the device, if location is allowed
        Location location = null;
        // Without location permission, or with no last GPS fix, the request carries 0 for
        // longitude, latitude, altitude and accuracy.
        if (LocationService.hasRequiredPermissions(this)) {
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // The device id sent is Settings.Secure.ANDROID_ID.
        LoginRequest request = new LoginRequest(username, password,
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                location != null ? location.getLongitude() : 0,
                location != null ? location.getLatitude() : 0,
                location != null ? location.getAltitude() : 0,
                location != null ? location.getAccuracy() : 0);

        mUXToolkit.showProgressDialogue("Signing in...");
        StaticUtils.queueWebRequest(this, new GsonWebRequest<>(
                Request.Method.POST,
                CustomApplication.makeWebApiUrl("login.php"),
                StaticUtils.getGson().toJson(request).getBytes(StandardCharsets.UTF_8),
                LoginResponse.class,
                response -> StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    // The expiry counts from when the response arrives, now plus LOGIN_VALIDITY,
                    // the same span the practice login gets.
                    startSession(new LoginPayload(response.userId, response.empName, response.desig,
                            Integer.parseInt(response.gender), SystemUtils.getUnixTs() + LOGIN_VALIDITY,
                            response.token, CustomApplication.getApplicationVersionCode(), 1));
                }),
                error -> StaticUtils.getHandler().post(() -> {
                    mUXToolkit.dismissProgressDialogue();
                    // A 401 means the credentials were rejected; no network response at all, as
                    // when offline or timed out, means the server was not reached; any other
                    // status is shown by its code.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        mUXToolkit.alert("Login Failed", "Invalid user name or password.");
                    } else if (error.networkResponse == null) {
                        mUXToolkit.alert("No Connection", "Server not reachable, please check your internet connection and try again.");
                    } else {
                        mUXToolkit.alert("Request Failed", "err code: " + error.networkResponse.statusCode);
                    }
                })));
    }

    private void startSession(LoginPayload payload) {
        FormBuilderRepository.getInstance(getApplication()).getLoginDao().setLoginPayload(payload);
        CustomApplication.setLoginPayload(payload);
        openHome();
    }

    private void openHome() {
        startActivity(new Intent(this, AppUpgradeActivity.isCandidateForUpdate()
                ? AppUpgradeActivity.class : MainMenuActivity.class));
        // Finishing here keeps the login screen off the back stack, so back does not return to it.
        finish();
    }
}
