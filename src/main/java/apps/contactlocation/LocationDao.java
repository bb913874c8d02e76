/*
 * Room generates this DAO; update and delete match the given LocationEntity's row by primary key.
 */
package apps.contactlocation;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface LocationDao {
    @Insert
    void insert(LocationEntity location);

    @Update
    void update(LocationEntity location);

    @Delete
    void delete(LocationEntity location);

    /**
     * Unfiltered; Room re-runs it whenever location_table changes.
     */
    @Query("SELECT * FROM location_table")
    LiveData<List<LocationEntity>> getAllLocations();
}
