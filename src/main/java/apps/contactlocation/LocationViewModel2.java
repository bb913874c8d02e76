/*
 * A view model that builds a LocationRepository from the application and forwards insert, update
 * and delete to it. It takes the LiveData list from the repository once, at construction.
 */
package apps.contactlocation;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class LocationViewModel2 extends AndroidViewModel {
    private LocationRepository repository;
    private LiveData<List<LocationEntity>> locations;
    public LocationViewModel2(Application application) {
        super(application);
        repository=new LocationRepository(application);
        // This is the same LiveData instance the repository holds, so observers here see the DAO's
        // updates.
        locations=repository.getLocations();
    }
    void insert(LocationEntity location){
        repository.insert(location);
    }
    void delete(LocationEntity location){
        repository.delete(location);
    }

    void update(LocationEntity location){
        repository.update(location);
    }
    LiveData<List<LocationEntity>>getLocations(){
        return locations;
    }
}
