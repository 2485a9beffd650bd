/*
 * Acts as the home screen after login. On create it sends the user back to the login screen when
 * no login payload is stored, requests file and location permissions, starts SyncService if it is
 * not running, defaults the language to "en", and wires the main buttons to other screens. Each
 * resume may seed a dummy block in debug mode and show a timed notice read from an internal file.
 * The options menu opens a settings dialog or signs out. The dialog edits the theme, the
 * debug-only gender, the API host, the QR member count and the language, using shared preferences
 * and the CustomApplication configuration.
 */
package pk.gov.rendanix.hies.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Calendar;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.utils.ThemeUtils;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.DebugHelper;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.services.SyncService;
import pk.gov.rendanix.utils.Application;
import pk.gov.rendanix.utils.DateFormatter;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.location.LocationService;

public class MainMenuActivity extends CustomActivity {
	/**
	 * Both repositories are singletons fetched in onCreate. mFormRepo supplies block codes in
	 * onResume; mFormBuilderRepo stores the login record when the gender changes and clears it on
	 * logout.
	 */
	FormRepository mFormRepo;
	FormBuilderRepository mFormBuilderRepo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		setActivityTitle("Main Menu");

		mFormBuilderRepo = FormBuilderRepository.getInstance(getApplication());

		// A null payload means nobody is logged in, so the login screen is started and every
		// activity in this task is finished.
		LoginPayload payload = CustomApplication.getLoginPayload();
		if (payload == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finishAffinity();
		}

		mFormRepo = FormRepository.getInstance(getApplication());

		// Checking and asking permissions
		if (!FileManager.hasAllPermissions(this)) {
			FileManager.requestAllPermissions(this);
		}
		// Foreground location permissions are requested first; on Android 10 (Q) and later,
		// background location access is checked and requested as a separate step.
		if (!LocationService.hasAllPermissions(this)) {
			if (!LocationService.hasRequiredPermissions(this))
				LocationService.requestRequiredPermissions(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				if (!LocationService.hasPermissionBackgroundAccess(this))
					LocationService.requestPermissionBackground(this);
		}

		// Start Sync Service
		if (!SyncService.isRunning()) {
			// From Android O onward a service started this way must be launched with
			// startForegroundService; older versions use a plain startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				startForegroundService(new Intent(this, SyncService.class));
			else
				startService(new Intent(this, SyncService.class));
		}

		// A null or empty LANGUAGE is set to "en" here, so the settings dialog can call
		// equalsIgnoreCase on it without a null check.
		if (CustomApplication.getConfigurations().LANGUAGE == null ||
                CustomApplication.getConfigurations().LANGUAGE.isEmpty())
			CustomApplication.updateConfigurations(conf -> conf.LANGUAGE = "en");

		initButton();

		TextView tv = findViewById(R.id.copyright_version);
		tv.setText(getString(
                pk.gov.rendanix.formbuilder.R.string.copyright_and_version,
                String.valueOf(DateFormatter.calendar.get(Calendar.YEAR)).substring(2),
                CustomApplication.getApplicationVersion()));
	}

	/**
	 * Setting handlers for buttons in main form
	 */
	private void initButton() {
		// The debug notice view is hidden unconditionally, whatever the login mode.
		findViewById(R.id.tv_debug_notice).setVisibility(View.GONE);

		findViewById(R.id.btnStartSurvey).setOnClickListener(view -> {
            Intent intent = new Intent(MainMenuActivity.this, SelectHouseholdActivity.class);
            startActivity(intent);
        });
		findViewById(R.id.btnHousehold).setOnClickListener(view -> {
			Intent intent = new Intent(MainMenuActivity.this, BlockStatusActivity.class);
			startActivity(intent);
		});
		findViewById(R.id.btnSync).setOnClickListener(view -> {
			Intent intent = new Intent(MainMenuActivity.this, SyncActivity.class);
			startActivity(intent);
		});
		findViewById(R.id.btnReportIssue).setOnClickListener(view -> {
			Intent intent = new Intent(MainMenuActivity.this, SupportCentreActivity.class);
			startActivity(intent);
		});
		findViewById(R.id.btnMap).setOnClickListener(view -> {
			Intent intent = new Intent(MainMenuActivity.this, GeoMapActivity.class);
			startActivity(intent);
		});
		// Exit finishes all activities in the task and then ends the whole process with
		// System.exit.
		findViewById(R.id.btnExit).setOnClickListener(view -> {
			finishAffinity();
			System.exit(0);
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// creating dummy block for debug mode //
		if (CustomApplication.getLoginPayload().isDebugMode()) {
			List<String> bCount = mFormRepo.getUtilsDao().getBlockCodes();
			if (bCount == null || bCount.isEmpty()) {
				DebugHelper.createDummyBlock(mFormRepo);
			}
		}

		// notice file format: expiry|color|html
		if (FileManager.pathToFile("mainNotice.txt").inInternal().exists()) {
			String notice = FileManager.pathToFile("mainNotice.txt").inInternal().read();
			if (!notice.isEmpty()) {
				TextView tvNotice = findViewById(R.id.tv_notice);
				String [] parts = notice.split("\\|");
				long exipiry = Long.parseLong(parts[0]);
				if (exipiry > SystemUtils.getUnixTs()) {
					tvNotice.setTextColor(Color.parseColor(parts[1]));
					tvNotice.setText(Html.fromHtml(parts[2]));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(pk.gov.rendanix.formbuilder.R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == pk.gov.rendanix.formbuilder.R.id.action_settings) {
			showSettingsDialogue();
		} else if (item.getItemId() == pk.gov.rendanix.formbuilder.R.id.action_sign_out_exit) {
			logout();
		} else if (item.getItemId() == pk.gov.rendanix.formbuilder.R.id.action_debug) {
			startActivity(new Intent(this, DebugActivity.class));
		}
		// The selected item is still passed to the superclass after it is handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds and shows the settings dialog. Most controls save their value as soon as it changes;
	 * btnClose applies the theme, API host and QR count and then dismisses the dialog.
	 */
	private void showSettingsDialogue() {
		final SharedPreferences sp = Application.getSharedPreferencesManager();

		// A missing "themeIndex" preference defaults to the first theme, position 0.
		final int currentThemeIndex = sp.getInt("themeIndex", 0);

		final LoginPayload config = CustomApplication.getLoginPayload();
		final LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View dlg  = mLayoutInflater.inflate(pk.gov.rendanix.formbuilder.R.layout.custom_dialogue_alert_settings, null);
		// With null button texts and listeners the dialog has no standard buttons, and because it
		// is not cancelable it closes only through btnClose.
		final AlertDialog alert = mUXToolkit.getDialogBuilder()
				.setView(dlg)
				.setCancelable(false)
				.setPositiveButton(null, null)
				.setNegativeButton(null, null)
				.create();

		((TextView) dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.tv_name)).setText(config.getFullName());
		((TextView) dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.tv_cnic)).setText(config.getUserName());
		((TextView) dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.tv_desig)).setText(config.designation);
		((TextView) dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.tv_gender)).setText(config.gender == 1 ? "Male" : "Female");

		// theme spinner //
		Spinner spTheme = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.spTheme);
		final ArrayAdapter<String> adapter
				= new ArrayAdapter<>(this, pk.gov.rendanix.formbuilder.R.layout.item_list_sp, ThemeUtils.themeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTheme.setAdapter(adapter);
		spTheme.setSelection(currentThemeIndex);
		spTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The new theme index is saved at once, but it takes effect only when btnClose
				// calls recreate().
				if(position != currentThemeIndex) {
					sp.edit().putInt("themeIndex", position).apply();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// GENDER CAN ONLY BE CHANGED IN DEBUG MODE //
		int enumCurrentGender = config.gender;
		if(CustomApplication.getLoginPayload().isDebugMode()) {
			final Spinner spGender = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.spGender);
			final ArrayAdapter<String> genderAdapter
					= new ArrayAdapter<>(this, pk.gov.rendanix.formbuilder.R.layout.item_list_sp, new String[]{"Male", "Female"});
			genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spGender.setAdapter(genderAdapter);
			// Gender is stored as 1 (Male) or 2 (Female), so the spinner position is gender minus
			// one, and position plus one on the way back.
			spGender.setSelection(config.gender - 1);
			spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					config.gender = position + 1;
					if (config.gender == 1) {
                        config.userName = "1111111111111";
					} else {
                        config.userName = "2222222222222";
					}
					// Each selection writes the payload both to the login DAO and to the in-memory
					// copy held by CustomApplication.
					mFormBuilderRepo.getLoginDao().setLoginPayload(config);
					CustomApplication.setLoginPayload(config);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} else {
			dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.container_gender).setVisibility(View.GONE);
		}

		final SwitchCompat swIP = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.swIP);
		final LinearLayout containerIP = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.container_ip_code);
		final EditText etIP = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.etIP);
		final EditText etCode = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.etCode);
		swIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					containerIP.setVisibility(View.VISIBLE);
				} else {
					containerIP.setVisibility(View.GONE);
				}
			}
		});
		// The listener is attached before setChecked, so a non-primary host both turns the switch
		// on and shows the IP container with the current host in it. With the primary host the
		// switch stays off.
		if(!"http://primary-api.example/hies_api/".equalsIgnoreCase(CustomApplication.getHostWebAPI())) {
			swIP.setChecked(true);
			etIP.setText(CustomApplication.getHostWebAPI());
		}

		final EditText qrMbr = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.et_member_count);
		// Concatenating with an empty string turns the integer count into text for the EditText.
		qrMbr.setText("" + CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR);

		final Spinner spLang = dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.spLang);
		final ArrayAdapter<String> langAdapter
				= new ArrayAdapter<>(this, pk.gov.rendanix.formbuilder.R.layout.item_list_sp, new String[]{"English Only", "English & Urdu"});
		langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLang.setAdapter(langAdapter);
		// Any LANGUAGE other than "en" (ignoring case) selects the second entry, "English & Urdu".
		spLang.setSelection(CustomApplication.getConfigurations().LANGUAGE
				.equalsIgnoreCase("en") ? 0 : 1);
		spLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 saves "en" and any other position saves "ur". The value is written as
				// soon as it is selected, not when the dialog closes.
				String lang = position == 0 ? "en" : "ur";
				CustomApplication.updateConfigurations(conf -> conf.LANGUAGE = lang);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.btnClose).setOnClickListener(view -> {
			// The gender is compared with the value captured when the dialog opened. On a change,
			// the alert's OK ends the process so that the questionnaire type can switch.
			if(enumCurrentGender != config.gender) {
				getUXToolkit().alert("Enumerator Gender changed for training, now system will exit application to change questionnaire type." +
							"<br /><br /><b>Note:</b> Please note that your current work will be accessible and other database (for selected gender) will be connected, when you switch back the gender you will see current work.",
							new UXEvent.AlertDialogue() {
								@Override
								public void onOK(DialogInterface dialog, int which) {
									finishAffinity();
									System.exit(0);
								}
							});
			}
			// recreate() applies the theme index already saved by the spinner listener.
			if(spTheme.getSelectedItemPosition() != currentThemeIndex) {
				recreate();
			}
			if(swIP.isChecked()) {
				String webApiHost = etIP.getText().toString();
				String code = etCode.getText().toString();
				// A code is accepted if it equals the fixed code or the first four characters of
				// the MD5 of the entered host with a fixed salt. This gives each host string its
				// own four-character code.
				String ipMd5 = SystemUtils.MD5(webApiHost, "SALT_PLACEHOLDER");

				if (code.equals("MASTER_CODE_PLACEHOLDER") || code.equals(ipMd5.substring(0, 4))) {
					if(!webApiHost.startsWith("http://") && !webApiHost.startsWith("https://")) webApiHost = "http://" + webApiHost;
					if(!webApiHost.endsWith("/")) webApiHost = webApiHost + "/";
					String finalWebApiHost = webApiHost;
					CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = finalWebApiHost);
					getUXToolkit().showToast("Web API Host changed!");
				} else {
					// The invalid-code toast appears only when the entered host differs from the
					// current one. Leaving the prefilled host with a wrong code changes nothing
					// and shows nothing.
					if(!webApiHost.equalsIgnoreCase(CustomApplication.getHostWebAPI()))
						getUXToolkit().showToast("Invalid Code, Web API Host not changed!");
				}
			} else {
				// With the switch off, the host is reset to the primary URL, with a toast, only
				// when a different host is currently in use.
				if(!CustomApplication.getHostWebAPI().equalsIgnoreCase("http://primary-api.example/hies_api/")) {
					CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = "http://primary-api.example/hies_api/");
					getUXToolkit().showToast("Web API Host set to primary server!");
				}
			}

			if(!qrMbr.getText().toString().isEmpty()) {
				final String mbrCount = qrMbr.getText().toString();
				try {
					// The first character must be a digit and the value above zero. "+5" is
					// rejected even though parseInt accepts it, and "0" is rejected. Text that is
					// not a number, or that overflows an int, throws NumberFormatException and is
					// ignored.
					if(Character.isDigit(mbrCount.charAt(0)) && Integer.parseInt(mbrCount) > 0) {
						CustomApplication.updateConfigurations(conf -> conf.MEMBER_COUNT_PER_QR = Integer.parseInt(mbrCount));
					}
				} catch (NumberFormatException ignored) {
				}
			}

			alert.dismiss();
		});
		// A long press only reports whether practice (debug) mode is on. It returns false, so the
		// long press is not marked as consumed.
		dlg.findViewById(pk.gov.rendanix.formbuilder.R.id.btnClose).setOnLongClickListener(view -> {
			if (CustomApplication.getLoginPayload().isDebugMode()) {
				mUXToolkit.toast("Practice Mode is ON");
			} else {
				mUXToolkit.toast("Practice Mode is OFF");
			}
			return false;
		});
		alert.show();
	}

	private void logout() {
		// Sign-out happens only after the user confirms; cancelling does nothing.
		mUXToolkit.confirm("Sign out",
				"Are you sure to sign out and exit application?", new UXEvent.ConfirmDialogue() {
					@Override
					public void onOK(DialogInterface dialog, int which) { doLogout(); }
					@Override
					public void onCancel(DialogInterface dialog, int which) { }
				});
	}

	/**
	 * The stored login and the in-memory payload are both cleared before LoginActivity is started;
	 * the task is then finished and the process ends.
	 */
	private void doLogout() {
		// logout //
		mFormBuilderRepo.getLoginDao().logout();
		CustomApplication.clearLoginPayload();
		// open login activity //
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finishAffinity();
		System.exit(0);
	}
}
