/*
 * Shows one household assignment in an osmdroid marker popup: record codes, head-of-household
 * details, member counts, village, address, geo-tag mode, coordinates and remarks. onOpen fills
 * the views, stores the tapped marker in mMarkerRef and switches its icon to a highlighted one.
 * onClose uses that same mMarkerRef to restore the default icon, so it depends on onOpen having
 * run first. The navigate button asks for confirmation, then hands the household's coordinates to
 * a maps URL and leaves the hosting activity.
 */
package pk.gov.rendanix.hies.activities.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import java.util.Objects;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import pk.gov.rendanix.formbuilder.core.CustomActivity;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.utils.UXEvent;

public class HouseholdInformationWindow extends MarkerInfoWindow {
	private static final String TAG = "HouseholdInformationWin";
	PCD_FO assignment;
	CustomActivity context;

	public HouseholdInformationWindow(MapView mapView, PCD_FO assignment, CustomActivity context) {
		super(R.layout.item_layout_household_info_window, mapView);
		this.assignment = assignment;
		this.context = context;
	}

	/**
	 * called when user press on a marker
	 *
	 * @param item the marker
	 */
	@Override
	public void onOpen(Object item) {
		// Without an inflated view there is nothing to populate, so the method returns early and
		// mMarkerRef is left unchanged.
		if (mView == null) {
			Log.w(TAG, "Error trapped, MarkerInfoWindow.open, mView is null!");
			return;
		}

		// The cast assumes the opened item is a Marker; any other object throws ClassCastException
		// here.
		mMarkerRef = (Marker) item;

		//Populate record identification info
		TextView textViewEAN = mView.findViewById(R.id.td_bc);
		// Each record code is shown as a prefix such as "EB-" joined to its value through the
		// formbuilder's concat_2_string string resource.
		textViewEAN.setText(context.getString(pk.gov.rendanix.formbuilder.R.string.concat_2_string, "EB-", assignment.getEBCode()));

		TextView textViewHHCode = mView.findViewById(R.id.td_hh);
		textViewHHCode.setText(context.getString(pk.gov.rendanix.formbuilder.R.string.concat_2_string, "HH-", String.valueOf(assignment.getHHNo())));

		TextView textViewDwellingCode = mView.findViewById(R.id.td_st);
		textViewDwellingCode.setText(context.getString(pk.gov.rendanix.formbuilder.R.string.concat_2_string, "ST-", String.valueOf(assignment.StructureNo)));

		TextView textViewUnitNo = mView.findViewById(R.id.td_un);
		textViewUnitNo.setText(context.getString(pk.gov.rendanix.formbuilder.R.string.concat_2_string, "UN-", String.valueOf(assignment.UnitNo)));

		//Populate personal information
		TextView textViewOccupantName = mView.findViewById(R.id.td_name);
		// String.valueOf turns numeric fields into text and shows a null object reference as the
		// literal text "null" rather than failing.
		textViewOccupantName.setText(String.valueOf(assignment.HeadName));

		TextView textViewOccupantCNIC = mView.findViewById(R.id.td_cnic);
		textViewOccupantCNIC.setText(String.valueOf(assignment.cnic));

		TextView textViewOccupantPhone = mView.findViewById(R.id.td_phone);
		textViewOccupantPhone.setText(String.valueOf(assignment.PhoneNumber));

		TextView textViewOccupantMalePop = mView.findViewById(R.id.td_males);
		textViewOccupantMalePop.setText(String.valueOf(assignment.maleMembers));

		TextView textViewOccupantFemalePop = mView.findViewById(R.id.td_females);
		textViewOccupantFemalePop.setText(String.valueOf(assignment.femaleMembers));

		TextView textViewOccupantTransgenderPop = mView.findViewById(R.id.td_trangender);
		textViewOccupantTransgenderPop.setText(String.valueOf(assignment.transgenderMembers));

		TextView textViewOccupantPop = mView.findViewById(R.id.td_members);
		textViewOccupantPop.setText(String.valueOf(assignment.totalMembers));

		TextView tdStrMouza = mView.findViewById(R.id.td_mouza);
		tdStrMouza.setText(assignment.getVIL_MAUZA_DEH_MC_TC());

		TextView textViewHSOCMonth = mView.findViewById(R.id.td_address);
		textViewHSOCMonth.setText(assignment.getAddress());

		TextView tdStrMode = mView.findViewById(R.id.td_geo_method);
		// Only the exact string "NULL" counts as an automatic GPS tag; any other value, including
		// a Java null, is reported as manually geo-tagged.
		String mode = Objects.equals(assignment.markedGeo, "NULL") ?
				"Geo-tagged with GPS (Auto)" : "Household Geo-tagged Manually";
		tdStrMode.setText(mode);


		TextView tdStrGeoPoint = mView.findViewById(R.id.td_coordinates);
		// Latitude and longitude come from getPosition and are joined with a comma and a space,
		// for example "31.5, 74.3".
		tdStrGeoPoint.setText(assignment.getPosition().getLatitude() + ", " + assignment.getPosition().getLongitude());

		TextView textViewRemarks = mView.findViewById(R.id.td_remarks);
		textViewRemarks.setText(assignment.getRemarks());

		//Change marker icon for selected household
		mMarkerRef.setIcon(context.getDrawable(R.drawable.ic_house_highlighted));

		//Handlers
		mView.findViewById(R.id.btnNavigate).setOnClickListener(view -> context.getUXToolkit()
				.confirm(
						"Are you sure to navigate to the selected household? " +
								"<b>Please note that <u>Google Maps</u> must be installed on this tablet to start navigation</b>",
						new UXEvent.ConfirmDialogue() {
							@Override
							public void onCancel(DialogInterface dialog, int which) {

							}

							@Override
							public void onOK(DialogInterface dialog, int which) {
								// Closing first runs onClose, which restores the marker's normal
								// icon before the activity is left.
								HouseholdInformationWindow.this.close();
								// The daddr parameter sets the household as the driving
								// destination, using getLatitude and getLongitude rather than
								// getPosition.
								String geoUri = "http://maps.google.com/maps?daddr=" + assignment.getLatitude() + "," + assignment.getLongitude();
								// ACTION_VIEW on an http URI lets the system pick an app that can
								// handle the link.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
								context.startActivity(intent);
								// The hosting activity is finished after navigation starts, so
								// returning from the maps app does not land back on this map.
								context.finish();
							}
						}));

		// Replaces any earlier touch listener on the popup with one that returns false, so touches
		// are not consumed here and reach the buttons' click listeners.
		mView.setOnTouchListener((v, event) -> false);

		// Closing through the marker closes this window, which in turn calls onClose.
		mView.findViewById(R.id.btnClose).setOnClickListener(v -> mMarkerRef.closeInfoWindow());
	}

	/**
	 * Restores the default house icon on the marker stored by onOpen, then lets the base class
	 * finish closing.
	 */
	@Override
	public void onClose() {
		//change marker back to default
		mMarkerRef.setIcon(context.getDrawable(R.drawable.ic_house));
		super.onClose();
	}

}
