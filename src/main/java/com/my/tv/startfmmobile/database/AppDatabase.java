package com.my.tv.startfmmobile.database;

import ae.admedia.starfm.R;

import android.content.Context;

import b.q.d_2;
import b.q.e_2;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public abstract class AppDatabase extends e_2 {

    private static AppDatabase INSTANCE;
    public abstract AppDao getDao();

    /**
     * The database file name is the app_name string plus ".db", so changing that string makes the
     * app open a different file.
     */
    public static AppDatabase getInstance(final Context context) {

        byte[] passphrase = SQLiteDatabase.getBytes("YOUR_DB_PASSPHRASE".toCharArray());
        SupportFactory factory = new SupportFactory(passphrase);

        // Only the first call builds the instance; later calls return it whatever context is
        // passed.
        if (INSTANCE == null) {
            // Encrypted database built through the SQLCipher open helper factory
            e_2.a_2 builder = d_2.a(context.getApplicationContext(),
                    AppDatabase.class, context.getString(R.string.app_name)
                            +".db");
            builder.a(factory);
            builder.b();
            INSTANCE = (AppDatabase) builder.a();
        }
        return INSTANCE;
    }

}
