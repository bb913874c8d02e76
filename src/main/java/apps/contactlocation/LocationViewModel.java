package apps.contactlocation;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the home and add/edit screens through the activity: the current Location of the home
 * screen, and the mode ("ADD" or "EDIT") and selected entity of the add/edit screen.
 */
public class LocationViewModel extends ViewModel {
    private Location currentLocation;
    private String mode = "";
    private final MutableLiveData<LocationEntity> selectedLocation = new MutableLiveData<>();

    Location getCurrentLocation() {
        return currentLocation;
    }

    void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    String getMode() {
        return mode;
    }

    void setMode(String mode) {
        this.mode = mode;
    }

    LiveData<LocationEntity> getSelectedLocation() {
        return selectedLocation;
    }

    void setSelectedLocation(LocationEntity location) {
        selectedLocation.setValue(location);
    }
}
