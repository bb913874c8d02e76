/*
 * Drives the home screen inside MainActivity under Robolectric. Location fixes come from the
 * shadow LocationManager, and picked places arrive as activity results that MainActivity forwards
 * to the shown fragment. The address service the screen starts is run by hand. Each helper ends by
 * idling the main looper so posted work lands before the next assertion. Results are read from
 * views, the map, toasts, the clipboard, preferences and started intents.
 */
package apps.contactlocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home screen as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Granting before launch lets the screen listen for fixes from the start. Clearing started
     * activities afterwards leaves only those each test triggers.
     */
    private void start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * simulateLocation reaches only listeners registered at that moment, so a fix the screen is
     * not listening for is dropped.
     */
    private void fix(double latitude, double longitude) {
        shadowOf(locationManager).simulateLocation(at(latitude, longitude));
        idle();
    }

    /** A location handed back as the 5550 activity result. */
    private void pick(double latitude, double longitude) {
        // The Location sits in a Bundle under ACTIVITY_MAPS_RESULT, and that Bundle sits in the
        // intent under the same key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("ACTIVITY_MAPS_RESULT", at(latitude, longitude));
        // The result goes through MainActivity.onActivityResult, which hands it to the shown
        // fragment.
        shadowOf(activity).callOnActivityResult(5550, Activity.RESULT_OK,
                new Intent().putExtra("ACTIVITY_MAPS_RESULT", bundle));
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.hlite_map)).getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    /** Runs the address service that the screen started, as the host would. */
    private void runAddressService() {
        // Starting a service only records its intent under Robolectric, so the next recorded one
        // is taken and onHandleIntent is called here on the test thread.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    private HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.unit_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void homeScreenShowsTitleMapAndControls() {
        start(false);
        assertEquals("My Location", activity.getTitle());
        int[] views = {R.id.hlite_map, R.id.textViewLat, R.id.textViewLong, R.id.textViewAddress, R.id.radioGroupD,
                R.id.buttonSaveToContact, R.id.buttonShareLocation, R.id.buttonCopyLatLong, R.id.buttonCopyAddress,
                R.id.buttonSaveLocation, R.id.floatingActionButtonLocation, R.id.progressBar};
        for (int id : views) assertNotNull(activity.findViewById(id));
        // Decimal degrees, radioButtonD, is the default choice.
        assertEquals(R.id.radioButtonD, ((RadioGroup) activity.findViewById(R.id.radioGroupD)).getCheckedRadioButtonId());
        Spinner spinner = activity.findViewById(R.id.mapview_spinner);
        // Four map types; their order matches the types array in the spinner test.
        assertEquals(4, spinner.getCount());
        assertEquals("Hybrid", spinner.getItemAtPosition(3));
    }

    @Test
    public void locateButtonShowsOneFixUnlessAutoUpdate() {
        start(true);
        fix(48.85837, 2.294481);
        // Plain %f, six decimals: 48.85837 shows as 48.858370.
        assertEquals("48.858370", text(R.id.textViewLat));
        assertEquals("2.294481", text(R.id.textViewLong));
        // Without autoUpdate the screen takes one fix: 10,20 is ignored until the button asks
        // again.
        fix(10, 20);
        assertEquals("48.858370", text(R.id.textViewLat));
        click(R.id.floatingActionButtonLocation);
        fix(10, 20);
        assertEquals("10.000000", text(R.id.textViewLat));
        // Only one marker: the new fix's marker replaces the old one.
        assertEquals(1, map().getMarkers().size());
        assertEquals(new LatLng(10, 20), map().getMarkers().get(0).getPosition());

        // With autoUpdate on, fixes keep coming: 12 replaces 11 on screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUpdate", true).apply();
        click(R.id.floatingActionButtonLocation);
        fix(11, 21);
        fix(12, 22);
        assertEquals("12.000000", text(R.id.textViewLat));
        // After Save, the fix at 13 no longer reaches the view model, whose latitude stays 12.
        click(R.id.buttonSaveLocation);
        fix(13, 23);
        assertEquals(12, new ViewModelProvider(activity).get(LocationViewModel.class).getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void settingsOffStartResolutionAndOkChecksAgain() {
        // GPS is off before launch, so the locate button starts a settings resolution under
        // request code 1.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(true);
        click(R.id.floatingActionButtonLocation);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1, request.requestCode);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_OK under code 1 makes the screen check settings again; with GPS now on, the next
        // fix shows.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        idle();
        fix(-33.5, -70.25);
        assertEquals("-33.500000", text(R.id.textViewLat));
    }

    @Test
    public void pickedLocationShowsInEachFormatAndChoiceIsRestored() {
        start(false);
        pick(-33.8568, 151.2153);
        assertEquals("-33.856800", text(R.id.textViewLat));
        // DM: 33.8568 gives 33° and 0.8568 × 60 = 51.408 minutes, and the minus sign becomes S.
        // Longitude gives 0.2153 × 60 = 12.918, E.
        click(R.id.radioButtonDM);
        assertEquals("33°51.408' S", text(R.id.textViewLat));
        assertEquals("151°12.918' E", text(R.id.textViewLong));
        // DMS: 0.408 × 60 = 24.48 seconds and 0.918 × 60 = 55.08 seconds.
        click(R.id.radioButtonDMS);
        assertEquals("33°51'24.48\" S", text(R.id.textViewLat));
        assertEquals("151°12'55.08\" E", text(R.id.textViewLong));
        // The choice is saved as DMS under RADIO_KEY, which the relaunched screen reads back.
        assertEquals("DMS", PreferenceManager.getDefaultSharedPreferences(app).getString("RADIO_KEY", ""));
        // The first activity is torn down fully before a new one is launched, so only stored state
        // can carry the choice.
        controller.pause().stop().destroy();
        start(false);
        assertEquals(R.id.radioButtonDMS, ((RadioGroup) activity.findViewById(R.id.radioGroupD)).getCheckedRadioButtonId());
    }

    /** A geocoder whose answers every instance shares, so the service's own one gives them. */
    @Implements(Geocoder.class)
    public static class SharedGeocoder {
        /**
         * These fields are static, so the Geocoder that the service creates for itself sees what
         * the test set. They persist between steps, hence the resets below.
         */
        static List<Address> addresses = Collections.emptyList();
        static IOException failure;
        static boolean present = true;

        @Implementation
        protected static boolean isPresent() {
            return present;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // A set failure wins over the address list.
            if (failure != null) throw failure;
            return addresses;
        }
    }

    @Test
    @Config(shadows = SharedGeocoder.class)
    public void addressLookupShowsAddressOrMessage() {
        // Two address lines come back joined by the platform line separator.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main St");
        address.setAddressLine(1, "Springfield");
        SharedGeocoder.addresses = Collections.singletonList(address);
        start(true);
        fix(1.5, 2.5);
        runAddressService();
        assertEquals("1 Main St" + System.lineSeparator() + "Springfield", text(R.id.textViewAddress));

        SharedGeocoder.addresses = Collections.emptyList();
        // Each round re-arms the single fix with the locate button before simulating it.
        click(R.id.floatingActionButtonLocation);
        fix(3.5, 4.5);
        runAddressService();
        assertEquals("No address found", text(R.id.textViewAddress));

        // An IOException from the lookup shows as Service not available.
        SharedGeocoder.failure = new IOException("offline");
        click(R.id.floatingActionButtonLocation);
        fix(5.5, 6.5);
        runAddressService();
        assertEquals("Service not available", text(R.id.textViewAddress));
        SharedGeocoder.failure = null;

        click(R.id.floatingActionButtonLocation);
        fix(7.5, 8.5);
        // present is flipped after the fix but before the service runs, so the No Geocoder present
        // text comes from the service's own check.
        SharedGeocoder.present = false;
        runAddressService();
        SharedGeocoder.present = true;
        assertEquals("No Geocoder present", text(R.id.textViewAddress));
    }

    @Test
    public void copyShareAndSaveToContacts() {
        start(false);
        // With no location, sharing only toasts and starts nothing.
        click(R.id.buttonShareLocation);
        assertEquals("No location yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing resolves the contacts insert intent yet, so saving reports it as unsupported.
        click(R.id.buttonSaveToContact);
        assertEquals("Saving to contacts is not supported on this device", ShadowToast.getTextOfLatestToast());

        pick(1.5, 2.5);
        click(R.id.buttonCopyLatLong);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied coordinates are space, comma, space separated, each with six decimals.
        assertEquals("1.500000 , 2.500000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied : 1.500000 , 2.500000", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.textViewAddress)).setText("1 Main St");
        click(R.id.buttonCopyAddress);
        // Copy address takes whatever the address view currently shows.
        assertEquals("1 Main St", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.buttonShareLocation);
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://maps.google.com/maps?q=1.500000,2.500000 \n "));

        Intent insert = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "contacts";
        contacts.activityInfo.name = "Editor";
        // Registering an activity for ACTION_INSERT_OR_EDIT on contact items lets the screen find
        // a contacts editor.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(insert, contacts);
        click(R.id.buttonSaveToContact);
        ShadowActivity.IntentForResult saved = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, saved.intent.getAction());
        // Contacts get dot-separated coordinates with no spaces, then a newline.
        assertTrue(saved.intent.getStringExtra(ContactsContract.Intents.Insert.POSTAL).startsWith("1.500000,2.500000\n"));
    }

    @Test
    @Config(qualifiers = "de")
    public void commaLocaleSharesAndSavesDotCoordinates() {
        start(false);
        pick(1.505, 2.5);
        // German formatting: the decimal separator is a comma on screen.
        assertEquals("1,505000", text(R.id.textViewLat));
        click(R.id.radioButtonDM);
        // 0.505 × 60 = 30.3 minutes, shown with a comma; DMS then gives 0.3 × 60 = 18 seconds.
        assertEquals("1°30,3' N", text(R.id.textViewLat));
        click(R.id.radioButtonDMS);
        assertEquals("1°30'18\" N", text(R.id.textViewLat));
        click(R.id.buttonShareLocation);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared and saved coordinates keep dots whatever the locale.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://maps.google.com/maps?q=1.505000,2.500000 \n "));
        click(R.id.buttonSaveToContact);
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertTrue(saved.getStringExtra(ContactsContract.Intents.Insert.POSTAL).startsWith("1.505000,2.500000\n"));
    }

    @Test
    public void mapTapPicksPlaceAndSpinnerSwitchesMapType() {
        start(false);
        MapView mapView = activity.findViewById(R.id.hlite_map);
        // The tap lands 40 px right of the map's centre, so the tapped point lies east of it; the
        // test expects a positive longitude.
        float x = mapView.getWidth() / 2f + 40, y = mapView.getHeight() / 2f;
        // Down then up at the same point 10 ms later form a tap, not a long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        LatLng picked = map().getMarkers().get(0).getPosition();
        assertTrue(picked.longitude > 0);
        // Longitude is shown with %f in the default locale.
        assertEquals(String.format(Locale.getDefault(), "%f", picked.longitude), text(R.id.textViewLong));
        assertNotNull(shadowOf(app).getNextStartedService());
        mapView.performLongClick();
        idle();
        assertEquals("0.000000", text(R.id.textViewLong));

        Spinner spinner = activity.findViewById(R.id.mapview_spinner);
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID};
        // Walks from 3 down to 0 so each selection differs from the one before, starting from the
        // default position 0. Selecting the current position would not fire a change.
        for (int i = 3; i >= 0; i--) {
            spinner.setSelection(i);
            idle();
            assertEquals(types[i], map().getMapType());
        }
    }

    @Test
    public void saveLocationOpensAddScreenWithTheLocation() {
        start(false);
        click(R.id.buttonSaveLocation);
        assertEquals("Please select a location", ShadowToast.getTextOfLatestToast());
        pick(1.5, 2.5);
        click(R.id.buttonSaveLocation);
        // With a location, Save navigates to add_fragment with the latitude filled in and the
        // title editable.
        assertEquals(R.id.add_fragment, Navigation.findNavController(activity, R.id.unit_fragment).getCurrentDestination().getId());
        assertEquals("1.500000", text(R.id.edit_text_latitude));
        assertTrue(activity.findViewById(R.id.edit_text_title).isEnabled());
    }

    @Test
    public void deniedPermissionAsksAgainAndPermanentDenialOpensAppSettings() {
        start(false);
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // start(false) leaves the permission ungranted, so launching asks for fine location.
        assertArrayEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        // Results are fed to the fragment directly under request code 1; with a rationale to show,
        // a dialog appears.
        home().onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], false);
        // Without a rationale, a denial opens app settings for a result under request code 16061.
        home().onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16061, settings.requestCode);
        // RESULT_CANCELED from settings, still without the permission, ends in a toast.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission denied permanently", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flagsAndMapStateSurviveRecreation() {
        start(false);
        pick(10, 20);
        // After a map tap, a later pick at 30,40 leaves the camera on 10,20.
        mapTap();
        pick(30, 40);
        assertEquals(new LatLng(10, 20), map().getCameraTarget());
        // recreate keeps that camera target and zoom 17 across a new activity instance.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(new LatLng(10, 20), map().getCameraTarget());
        assertEquals(17f, map().getCameraZoom(), 0f);
    }

    /**
     * performClick carries no coordinates, unlike the touch events in the tap test.
     */
    private void mapTap() {
        ((MapView) activity.findViewById(R.id.hlite_map)).performClick();
        idle();
    }
}
