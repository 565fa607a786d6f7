package it.fenleno.artelab.meterreaderapp.dbRoom;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * The local Room database of the readings kept on the phone.
 */
@Database(entities = {Image.class}, version = 1, exportSchema = false)
public abstract class MeterReadingDatabase extends RoomDatabase {
    public abstract DaoAccess daoAccess();
}
