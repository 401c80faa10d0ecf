// Stand-in for SQLCipher's SupportFactory: SQLCipher's native library can't load on the JVM, so
// there is no encryption here; the passphrase is kept but not used, and the open helper comes from
// androidx.sqlite's plain FrameworkSQLiteOpenHelperFactory.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] passphrase;

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase == null ? null : passphrase.clone();
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
