package com.my.tv.startfmmobile.database;

import android.content.Context;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.my.tv.startfmmobile.model.CacheEntry;

/**
 * The response cache UrlLoadTask reads and writes; a new reply for a URL replaces the old one.
 */
@Dao
public abstract class CacheDao {

    public static CacheDao getInstance(Context context) {
        return AppDatabase.getInstance(context).getDao();
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(CacheEntry entry);

    @Query("SELECT * FROM cache_entry WHERE url = :url LIMIT 1")
    public abstract CacheEntry getByUrl(String url);
}
