/*
 * Shows one chosen point, either a device location fix or a spot tapped on a Google map, as a map
 * marker, as coordinates in decimal, degrees-minutes or degrees-minutes-seconds form, and as a
 * geocoded address, with buttons to copy, share, save to contacts or open the add screen. Location
 * flows from the permission request to checkLocationSettings, then to requestLocationUpdates, and
 * then to the location callback. The callback stores the fix in currentLocation and the
 * activity-scoped ViewModel, starts the address service and calls refreshDisplay, which redraws
 * the text and the marker. Map taps replace currentLocation directly and set locationMarked so the
 * camera stays put. createLocationRequest must run before buildLocationSettings, because the
 * settings request is built from the location request.
 */
package apps.contactlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Besides hosting the screen, the fragment is the listener for the map-type spinner, for
 * EasyPermissions callbacks and for map readiness.
 */
public class HomeFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks, OnMapReadyCallback {

    /**
     * Scoped to the activity, so the stored location and add-screen selection are shared with
     * other fragments of the same activity and survive recreation of this fragment.
     */
    private LocationViewModel viewModel;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    /**
     * The single point everything displays; set by location fixes, map taps or request 5550 in
     * onActivityResult, and null until one of these happens.
     */
    private Location currentLocation;
    /**
     * Guards the location button against starting a second settings check while one is active;
     * cleared by stopLocationUpdates and by a cancelled settings dialog.
     */
    private boolean requestingLocationUpdates;
    private String selectedRadio;
    /**
     * True after the user picks a point on the map, which keeps updateMapMarker from moving the
     * camera; the location button and each new fix reset it to false.
     */
    private boolean locationMarked;
    private AddressResultReceiver addressResultReceiver;
    private AppCompatTextView addressTextView;
    /**
     * Last address returned by the address service, or "" when the result carried none; passed to
     * save, share and the new LocationEntity.
     */
    private String addressText;
    private ProgressBar progressBar;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * The whole saved bundle, handed to MapView.onCreate; null on a first creation.
     */
    private Bundle mapViewState;
    private Marker currentMarker;
    /**
     * Counts non-empty location batches since the last stopLocationUpdates, which resets it to 0.
     */
    private int locationUpdateCount = 0;

    /**
     * Inflates the layout, wires the map, location clients, buttons and coordinate-format radio
     * group, and restores the saved format choice.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment,
                container,
                false);
        // Without an activity the view is returned before any wiring, so none of the listeners or
        // clients are set.
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return view;
        }

        // Runs before mapView.onCreate so that mapViewState already holds the saved bundle when
        // the map view reads it.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        viewModel = new ViewModelProvider(activity).
                get(LocationViewModel.class);
        // The location comes back from the ViewModel rather than the Bundle, so a previously
        // chosen point reappears after recreation.
        currentLocation = viewModel.getCurrentLocation();

        mapView = view.findViewById(R.id.hlite_map);

        // MapView needs every lifecycle call forwarded by hand; the lifecycle methods below do
        // that for start, stop, pause, resume, low memory and destroy.
        mapView.onCreate(mapViewState);

        // onMapReady fires later and sets googleMap; until then marker updates skip the map
        // itself.
        mapView.getMapAsync(this);

        activity.setTitle(getString(R.string.my_location));
        fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(activity);

        settingsClient =
                LocationServices.getSettingsClient(activity);

        // Order matters: buildLocationSettings reads locationRequest, which createLocationRequest
        // assigns.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettings();
        progressBar = view.findViewById(R.id.progressBar);
        MapsInitializer.initialize(activity);

        AppCompatButton buttonSaveToContact = view.findViewById(R.id.buttonSaveToContact);
        // currentLocation and addressText are read when the button is clicked, so the latest point
        // and address are used.
        buttonSaveToContact.setOnClickListener(v ->
                LocationUtils.saveToContacts(getActivity(), currentLocation, addressText));

        AppCompatButton buttonShareLocation = view.findViewById(R.id.buttonShareLocation);
        buttonShareLocation.setOnClickListener(v ->
                LocationUtils.shareLocation(getActivity(), currentLocation, addressText));

        AppCompatButton buttonCopyLatLong = view.findViewById(R.id.buttonCopyLatLong);
        buttonCopyLatLong.setOnClickListener(v -> {
            // Copies the text as shown, so the format follows the radio choice; in decimal mode a
            // point at 12.5, 45.25 copies as "12.500000 , 45.250000".
            AppCompatTextView textViewLat = activity.findViewById(R.id.textViewLat);
            AppCompatTextView textViewLong = activity.findViewById(R.id.textViewLong);

            String latLong = textViewLat.getText() + " , " + textViewLong.getText();

            LocationUtils.copyToClipboard(getActivity(), latLong);
        });

        AppCompatButton buttonCopyAddress = view.findViewById(R.id.buttonCopyAddress);
        buttonCopyAddress.setOnClickListener(v -> {
            AppCompatTextView textViewAddress = activity.findViewById(R.id.textViewAddress);
            LocationUtils.copyToClipboard(getActivity(), "" + textViewAddress.getText());
        });
        RadioGroup radioGroup = view.findViewById(R.id.radioGroupD);

        // The saved value is the checked button's label text, compared against the DMS and DM
        // string resources; an empty or unmatched value selects decimal.
        String saveRadio = getSavedRadio();


        if(saveRadio.equals(getString(R.string.dms))){
            radioGroup.check(R.id.radioButtonDMS);
        }
        else if(saveRadio.equals(getString(R.string.dm))){
            radioGroup.check(R.id.radioButtonDM);
        }
        else{
            radioGroup.check(R.id.radioButtonD);
        }

        // Registered after the check() calls above, so restoring the saved choice does not trigger
        // a save or redraw.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentActivity fragmentActivity = getActivity();
            if(fragmentActivity == null) return;

            try {

                // The group already reports the new checked id here, so updateCoordinates draws in
                // the newly chosen format.
                updateCoordinates();

                AppCompatRadioButton radioButtonSelected = fragmentActivity.findViewById(checkedId);
                // Stores the label, not the id, so restoring works only while the button labels
                // equal the R.string.dms and R.string.dm texts.
                saveRadioSelection(radioButtonSelected.getText().toString());

            } catch (final Exception ex) {
                // No toast is shown while the activity is finishing.
                if (fragmentActivity.isFinishing()) return;
                    Toast.makeText(getActivity(), "Unexpected error",
                        Toast.LENGTH_SHORT).show();
            }
        });

        Button buttonSave = view.findViewById(R.id.buttonSaveLocation);
        buttonSave.setOnClickListener(v -> {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) return;
            if (currentLocation == null) {
                Toast.makeText(fragmentActivity, "Please select a location", Toast.LENGTH_SHORT).show();
                return;
            }
            LocationEntity newLoc = new LocationEntity(currentLocation.getLatitude(),
                    currentLocation.getLongitude(), addressText, "", 1);
            // Mode and selected location are put in the shared ViewModel before navigating to the
            // add screen.
            viewModel.setMode("ADD");
            viewModel.setSelectedLocation(newLoc);

            NavController navController = Navigation.findNavController(fragmentActivity, R.id.unit_fragment);
            navController.navigate(R.id.action_home_fragment_to_add_fragment);
        });
        addressTextView = view.findViewById(R.id.textViewAddress);

        FloatingActionButton fabButton = view.findViewById(R.id.floatingActionButtonLocation);
        fabButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a new lookup only when none is running; locationMarked is cleared
                        // so the next fix recenters the camera.
                        if(!requestingLocationUpdates) {
                            requestingLocationUpdates = true;
                            locationMarked = false;
                            checkLocationSettings();
                        }
                    }
                }
        );
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() == null) return;
        // When permission is already granted, requestLocationPermission also calls
        // checkLocationSettings, so the settings check then runs twice.
        requestLocationPermission();
        checkLocationSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting and resuming the fragment stop any running updates rather than begin them.
        // Updates begin only through checkLocationSettings.
        stopLocationUpdates();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops updates, so that the callback no longer holds this fragment once its view is gone.
        stopLocationUpdates();
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Redraws the coordinates and marker from currentLocation before the fragment leaves the
        // foreground.
        refreshDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Resuming also ends any running updates, matching onStart.
        stopLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        // Code 1 is the one passed to startResolutionForResult in checkLocationSettings.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        checkLocationSettings();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not
                        // to
                        requestingLocationUpdates = false;
                        refreshDisplay();
                        break;
                    default:
                        break;
                }
                break;

            // Reached when the app-settings screen opened from onPermissionsDenied returns; the
            // toast is shown whatever the result code.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                Toast.makeText(activity, "Permission denied permanently",
                        Toast.LENGTH_SHORT).show();
                break;
            // Result carrying a Location inside a bundle extra, both stored under the key
            // ACTIVITY_MAPS_RESULT.
            case 5550:
                if(resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("ACTIVITY_MAPS_RESULT");
                    if(bundle != null) {
                        currentLocation = bundle.getParcelable("ACTIVITY_MAPS_RESULT");
                        viewModel.setCurrentLocation(currentLocation);
                        refreshDisplay();
                    }
                    // Stops updates so a later fix does not replace the point just returned.
                    stopLocationUpdates();
                }
                break;
        }


    }

    /**
     * Asks the settings client whether device settings satisfy locationRequest; the outcome
     * arrives asynchronously in the listeners below.
     */
    private void checkLocationSettings() {
        Activity activity = getActivity();
        if(activity == null) return;

        Task<LocationSettingsResponse> task = settingsClient
                .checkLocationSettings(locationSettingsRequest);

        // Listeners registered with an activity are removed when that activity stops, so a late
        // result after that is dropped.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {

            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // All location settings are satisfied. The client can initialize location
                // requests here.
                try {
                    // The null looper means callbacks are delivered on the calling thread's
                    // looper, here the main thread where the success listener runs.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    refreshDisplay();
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The status code is taken from the ApiException and picks between showing a
                // fix-it dialog and giving up.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog to the user
                            // for a settings change.
                            ResolvableApiException resolvable =
                                    (ResolvableApiException) e;
                            // The user's choice comes back through onActivityResult under request
                            // code 1.
                            resolvable.startResolutionForResult(getActivity(),
                                    1);
                        } catch (IntentSender.SendIntentException ignored) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here
                        Toast.makeText(getActivity(),
                                "Location settings are inadequate, and " +
                                        "cannot be fixed here. Fix in Settings.",
                                Toast.LENGTH_LONG).show();
                        // Only this branch clears the flag; after a resolution dialog it stays set
                        // until the result arrives.
                        requestingLocationUpdates = false;
                }
                // Runs for every failure code, so the last known point stays drawn.
                refreshDisplay();
            }
        });
    }

    /**
     * Clears the counter and flag before the activity check, so they reset even when the fragment
     * is detached.
     */
    private void stopLocationUpdates() {
        try {
            locationUpdateCount = 0;
            requestingLocationUpdates = false;
            final FragmentActivity activity = getActivity();
            if(activity == null) return;

            fusedLocationClient.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Cleared again when removal completes, in case a callback set it
                            // meanwhile.
                            requestingLocationUpdates = false;
                        }
                    });
        } catch (Exception e) {
            // Any exception still leaves the flag cleared so the location button works again.
            requestingLocationUpdates = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Does nothing until a location exists; otherwise redraws the coordinate text and then the map
     * marker.
     */
    private void refreshDisplay() {

        if (getActivity() == null || currentLocation==null) {
            return;
        }

        updateCoordinates();


        updateMapMarker();


    }

    /**
     * Writes currentLocation to the two coordinate views in the format of the checked radio
     * button.
     */
    private void updateCoordinates() {

        FragmentActivity activity = getActivity();

        if (activity == null || currentLocation == null) return;


        AppCompatTextView  textViewLatitude = activity.findViewById(R.id.textViewLat);
        AppCompatTextView  textViewLongitude = activity.findViewById(R.id.textViewLong);

        RadioGroup radioGroup = activity.findViewById(R.id.radioGroupD);

        Double latitude = currentLocation.getLatitude();
        Double longitude = currentLocation.getLongitude();

        // The hemisphere letter comes from the sign; zero counts as N or E, and -33.5 latitude
        // gives 'S'.
        char charNorthOrSouth = (latitude >= 0)?'N':'S';
        char charEastOrWest = (longitude >= 0)?'E':'W';

        // DMS and DM strings come from LocationUtils and get the hemisphere letter after a space.
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonDMS) {
            String latitudeSeconds = LocationUtils.convertToSeconds(activity,
                    latitude);
            String longitudeSeconds = LocationUtils.convertToSeconds(activity,
                    longitude);
            latitudeSeconds = LocationUtils.formatSeconds(latitudeSeconds,5);
            longitudeSeconds = LocationUtils.formatSeconds(longitudeSeconds,5);

            latitudeSeconds += " " + charNorthOrSouth;
            longitudeSeconds += " " + charEastOrWest;

            textViewLatitude.setText(latitudeSeconds);
            textViewLongitude.setText(longitudeSeconds);
        }
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonDM) {
            String latitudeMinutes = LocationUtils.convertToMinutes(activity,
                    latitude);
            String longitudeMinutes = LocationUtils.convertToMinutes(activity,
                    longitude);

            latitudeMinutes = LocationUtils.formatMinutes(latitudeMinutes,5);
            longitudeMinutes = LocationUtils.formatMinutes(longitudeMinutes,5);

            latitudeMinutes += " " + charNorthOrSouth;
            longitudeMinutes += " " + charEastOrWest;

            textViewLatitude.setText(latitudeMinutes);
            textViewLongitude.setText(longitudeMinutes);
        }
        else {
            // Decimal mode keeps the sign and adds no letter: -33.5 shows as "-33.500000", using
            // the default locale's decimal separator.
            textViewLatitude.setText(String.format(Locale.getDefault(), "%f",
                    latitude));
            textViewLongitude.setText(String.format(Locale.getDefault(), "%f",
                    longitude));
        }

    }

    /**
     * EasyPermissions calls this method again once request code 1 is granted, and that second pass
     * reaches checkLocationSettings.
     */
    @AfterPermissionGranted(1)
    private void requestLocationPermission() {

        if(getActivity() == null) {
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(getActivity(), permissions)) {

            // Returns right after asking; the grant path reruns this method through the
            // annotation.
            EasyPermissions.requestPermissions(
                    this,
                    "Please grant the location permission",
                    1,
                    permissions);

            return;
        }

        checkLocationSettings();
    }

    /**
     * Builds the callback that turns each location batch into a new current point.
     */
    private void createLocationCallback()  {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                List<Location> locationList = locationResult.getLocations();

                // Empty batches are ignored and leave the current point unchanged.
                if (locationList.size() > 0) {

                    ++locationUpdateCount;
                    // Unless the autoUpdate preference is on, the first fix ends the updates; that
                    // fix is still used below.
                    if(!isAutoUpdateEnabled()) {
                        stopLocationUpdates();
                    }
                    // The last location in the batch is the newest one.
                    currentLocation = locationResult.getLastLocation();
                    viewModel.setCurrentLocation(currentLocation);

                    fetchAddressIfNeeded();
                    // Cleared so updateMapMarker moves the camera to each new fix.
                    locationMarked = false;

                    refreshDisplay();
                }
            }
        };
    }

    /**
     * Saves the label in default shared preferences under RADIO_KEY; apply writes asynchronously.
     */
    private void saveRadioSelection(final String selectedRadio) {
        FragmentActivity activity = getActivity();

        if (activity == null) return;

        final SharedPreferences.Editor sharedPreferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(activity).edit();
        sharedPreferencesEditor.putString("RADIO_KEY", selectedRadio);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns "" when detached or when nothing was saved, which onCreateView treats as decimal.
     */
    private String getSavedRadio() {
        FragmentActivity activity = getActivity();

        if (activity == null) return "";

        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("RADIO_KEY","");

    }

    /**
     * Restores the two flags and keeps the bundle for the map view, and the keys must match
     * onSaveInstanceState. The location itself comes from the ViewModel instead.
     */
    private void restoreState(final Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Check if some values are saved
            if (savedInstanceState.keySet().contains("KEY_REQUESTING_LOCATION_UPDATES")) {
                requestingLocationUpdates =
                        savedInstanceState.getBoolean("KEY_REQUESTING_LOCATION_UPDATES");
            }
            if (savedInstanceState.keySet().contains("key_marked")) {
                locationMarked = savedInstanceState.getBoolean("key_marked");
            }
            // The full bundle goes to the map view, which finds its own keys in it.
            mapViewState = savedInstanceState;

        }
    }

    /**
     * Saves the flags, the location and the radio text into the bundle that restoreState later
     * reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.putBoolean("KEY_REQUESTING_LOCATION_UPDATES",
                    requestingLocationUpdates);
            savedInstanceState.putParcelable("KEY_LOCATION", currentLocation);
            savedInstanceState.putBoolean("key_marked", locationMarked);
            savedInstanceState.putString("SELECTED_RADIO",selectedRadio);

            // The map view writes its state into the same bundle, which comes back as
            // mapViewState.
            mapView.onSaveInstanceState(savedInstanceState);

            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
        }

    }

    /**
     * Asks for high-accuracy fixes about every 10 seconds, accepting them as often as every 5
     * seconds; both values are in milliseconds.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps locationRequest so the settings check tests exactly what the updates will need.
     */
    private void buildLocationSettings() {
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Receives the address service's reply; the Handler passed in decides which thread
     * onReceiveResult runs on.
     */
    class AddressResultReceiver extends ResultReceiver {

        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Display the address string sent from the intent service.
            if(resultData==null) return;

            // Ends with the bar hidden, closing the progress display that startAddressService
            // opened.
            progressBar.setVisibility(View.VISIBLE);
            addressText = resultData.getString("apps.gfsx.contactlocation.RESULT_DATA_KEY");

            // A reply without an address string clears the shown address rather than keeping the
            // old one.
            if (addressText == null) {
                addressText = "";
            }

            updateAddressView();

            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows addressText in the address view.
     */
    private void updateAddressView() {
            addressTextView.setText(addressText);
    }

    /**
     * Starts a geocoding lookup for currentLocation after checking that a location and a Geocoder
     * exist.
     */
    private void fetchAddressIfNeeded() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        // Without a point it shows a message and restarts the settings check to obtain one.
        if (currentLocation == null) {
            Toast.makeText(getActivity(), getString(R.string.locationDetection),
                    Toast.LENGTH_LONG).show();
            checkLocationSettings();
            return;
        }


        if (!Geocoder.isPresent()) {

            Toast.makeText(getActivity(),
                    getString(R.string.addressNotAvailable), Toast.LENGTH_LONG).show();
            return;
        }

        startAddressService();
    }

    /**
     * Reads the autoUpdate preference, defaulting to false; returns false when detached, so the
     * callback then stops after one fix.
     */
    private boolean isAutoUpdateEnabled() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("autoUpdate", false);
    }

    /**
     * Clears the map and places one draggable marker at currentLocation, titled "lat , lng"; the
     * marker is not added while the map is not yet ready.
     */
    private void updateMapMarker() {
        try {
            if (currentLocation != null) {

                if (currentMarker != null) currentMarker.remove();

                if(googleMap != null) {
                    googleMap.clear();
                }
                LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                if (googleMap != null) {
                    currentMarker = googleMap.addMarker(
                            new MarkerOptions()
                                    .position(currentLatLng)
                                    .title(currentLocation.getLatitude() + " , " + currentLocation.getLongitude())
                                    .draggable(true)
                    );
                }

                // A point the user picked on the map keeps the current camera; fixes recenter it.
                if (!locationMarked) {
                    moveCamera(currentLatLng);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * If the map is not ready yet, it asks for the map again and returns; otherwise it draws the
     * marker for the current point.
     */
    private void setupMap() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (googleMap == null) {
            MapView mapView = activity.findViewById(R.id.hlite_map);
            mapView.getMapAsync(this);

            return;
        }
        updateMapMarker();
    }
    /**
     * Jumps to zoom 13 at the point, then animates to zoom 17 over 20 milliseconds.
     */
    private void moveCamera(LatLng latLng) {
        if (latLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13F));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 20, null);
        }
    }

    /**
     * Keeps the map, fills the map-type spinner, routes taps and long presses to point selection
     * and draws any existing location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (this.googleMap == null) {
            return;
        }

        setupSpinner();

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tap and long press act the same: updates stop, the tapped point becomes the
                // location, stored in the ViewModel and marked, then geocoded and redrawn.
                stopLocationUpdates();
                currentLocation = new Location("");
                currentLocation.setLatitude(latLng.latitude);
                currentLocation.setLongitude(latLng.longitude);
                viewModel.setCurrentLocation(currentLocation);
                locationMarked = true;
                startAddressService();
                refreshDisplay();

            }
        });

        this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                stopLocationUpdates();
                currentLocation = new Location("");
                currentLocation.setLatitude(latLng.latitude);
                currentLocation.setLongitude(latLng.longitude);
                viewModel.setCurrentLocation(currentLocation);
                locationMarked = true;
                startAddressService();
                refreshDisplay();

            }
        });


        setupMap();

    }

    /**
     * Sends currentLocation and a new result receiver to FetchAddressIntentService as intent
     * extras and shows the progress bar until the reply hides it.
     */
    private void startAddressService() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        if(currentLocation == null) {
            return;
        }
        if (!Geocoder.isPresent()) {
            Toast.makeText(getActivity(),
                    "No Geocoder present",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, FetchAddressIntentService.class);

        // The Handler is bound to the current thread's looper, the main thread when called from UI
        // callbacks, so the reply may touch views.
        addressResultReceiver =
                new AddressResultReceiver(new Handler());
        intent.putExtra("apps.gfsx.contactlocation.RECEIVER", addressResultReceiver);

        intent.putExtra("apps.gfsx.contactlocation.LOCATION_DATA_EXTRA", currentLocation);
        activity.startService(intent);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the map-type spinner from R.array.mapview_array, with this fragment as listener.
     */
    private void setupSpinner() {
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        AppCompatSpinner spinner = getActivity().findViewById(R.id.mapview_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.mapview_array, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if(googleMap == null) return;

        // Positions 0 to 3 give normal, satellite, terrain and hybrid maps and must follow the
        // order of the array resource; other positions change nothing.
        switch (pos) {
            case 0:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case 1:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case 2:
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;

            case 3:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Passes the result to EasyPermissions, which calls the grant or deny callbacks and reruns the
     * annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {}

    @Override
    public void onRationaleAccepted(int requestCode) {}

    @Override
    public void onRationaleDenied(int requestCode) {}

    /**
     * On permanent denial it opens the app settings dialog, otherwise it asks again, so the prompt
     * repeats until the user grants or blocks it for good.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {

        if(getActivity() == null) return;

        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog
                    .Builder(getActivity())
                    .build().show();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "Please grant the location permission",
                    1,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
