/*
 * Provides one lazily built Room database, encrypted through SQLCipher, that stores CacheEntry
 * rows and exposes them through CacheDao.
 */
package com.my.tv.startfmmobile.database;

import ae.admedia.starfm.R;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.my.tv.startfmmobile.model.CacheEntry;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

@Database(entities = {CacheEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;
    public abstract CacheDao getDao();

    public static AppDatabase getInstance(final Context context) {

        // The passphrase bytes and factory are rebuilt on every call, but only the first call,
        // made while INSTANCE is null, uses them.
        byte[] passphrase = SQLiteDatabase.getBytes("YOUR_DB_PASSPHRASE".toCharArray());
        SupportFactory factory = new SupportFactory(passphrase);

        // Later calls return the cached instance and ignore the context passed in.
        if (INSTANCE == null) {
            // Encrypted database built through the SQLCipher open helper factory
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, context.getString(R.string.app_name)
                            +".db");
            builder.openHelperFactory(factory);
            // If the schema version changes without a migration, Room drops and recreates the
            // tables, so cached rows are lost.
            builder.fallbackToDestructiveMigration();
            INSTANCE = builder.build();
        }
        return INSTANCE;
    }

}
