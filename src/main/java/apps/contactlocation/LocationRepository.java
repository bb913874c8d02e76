/*
 * Wraps LocationDao. The location list is a LiveData fetched once in the constructor and shared by
 * every caller. insert, update and delete each hand one entity to a fresh AsyncTask, so the DAO
 * call runs on a background thread. The write methods return before the write is done and give the
 * caller no result or error.
 */
package apps.contactlocation;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

class LocationRepository {
    private LocationDao dao;
    private LiveData<List<LocationEntity>> locations;

    LocationRepository(Application application){
        LocationDatabase db= LocationDatabase.getInstance(application);
        dao=db.locationDao();
        // Fetched only once here, so getLocations() hands out this same LiveData instead of
        // querying again.
        locations=dao.getAllLocations();

    }
    void insert(LocationEntity location){
        new InsertTask(dao).execute(location);
    }
    void delete(LocationEntity location){
        new DeleteTask(dao).execute(location);
    }
    void update(LocationEntity location){
        new UpdateTask(dao).execute(location);
    }
    LiveData<List<LocationEntity>> getLocations(){
        return locations;
    }
    /**
     * An AsyncTask instance can execute only once, so every write creates a new task. Only the
     * first vararg entity is passed to the DAO.
     */
    private class InsertTask extends AsyncTask<LocationEntity,Void,Void>{
        private LocationDao dao;
        private InsertTask(LocationDao dao){
            this.dao=dao;
        }
        @Override
        protected Void doInBackground(LocationEntity... locationEntities) {
            dao.insert(locationEntities[0]);
            return null;
        }
    }
    private class UpdateTask extends AsyncTask<LocationEntity,Void,Void>{
        private LocationDao dao;
        private UpdateTask(LocationDao dao){
            this.dao=dao;
        }
        @Override
        protected Void doInBackground(LocationEntity... locationEntities) {
            dao.update(locationEntities[0]);
            return null;
        }
    }
    private class DeleteTask extends AsyncTask<LocationEntity,Void,Void>{
        private LocationDao dao;
        private DeleteTask(LocationDao dao){
            this.dao=dao;
        }
        @Override
        protected Void doInBackground(LocationEntity... locationEntities) {
            dao.delete(locationEntities[0]);
            return null;
        }
    }

}
