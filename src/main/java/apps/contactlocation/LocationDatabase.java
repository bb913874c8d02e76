/*
 * Room database holding one LocationEntity table at schema version 1, reached through a lazily
 * built singleton that exposes LocationDao.
 */
package apps.contactlocation;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = LocationEntity.class, version = 1, exportSchema =  false)
public abstract class LocationDatabase extends RoomDatabase {
    private static LocationDatabase INSTANCE;
    public abstract LocationDao locationDao();

    /**
     * Creation hook that adds nothing beyond the base behaviour.
     */
    private static RoomDatabase.Callback roomCallback =
            new RoomDatabase.Callback() {
                @Override
                public void onCreate(SupportSQLiteDatabase db) {
                    super.onCreate(db);
                }
            };

    /**
     * Synchronized so concurrent first calls build one instance; built from the application
     * context, so no activity is kept alive.
     */
    static synchronized LocationDatabase getInstance(Context context) {

        if(INSTANCE == null) {
            RoomDatabase.Builder<LocationDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                    LocationDatabase.class,"location_database");
            builder.addCallback(roomCallback);
            INSTANCE = builder.build();
        }
        return INSTANCE;
    }
}
