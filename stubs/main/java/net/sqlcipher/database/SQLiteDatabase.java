// Stand-in for SQLCipher's SQLiteDatabase: SQLCipher's native library can't load on the JVM, so
// there is no encryption here; only the passphrase helper the app calls is kept, and it encodes the
// characters as UTF-8 as the real one does.
package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

public class SQLiteDatabase {

    private SQLiteDatabase() {
    }

    /** The chars as UTF-8 bytes; null for null or empty input, as in SQLCipher. */
    public static byte[] getBytes(char[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        byte[] result = new byte[encoded.remaining()];
        encoded.get(result);
        return result;
    }
}
