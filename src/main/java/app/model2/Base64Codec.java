package app.model2;

import android.util.Base64;

/**
 * Converts between text and Base64 using the platform default charset in both directions.
 */
public class Base64Codec {

    public String decode(String en) {
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] decoded = Base64.decode(en, android.util.Base64.DEFAULT);
        return new String(decoded);
    }

    public String encode(String de) {
        byte[] data = de.getBytes();
        // DEFAULT flags wrap long output with line breaks, and the result ends with a newline.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;
    }

    // The login and item screens call the same two conversions by these names.
    public String encrypt(String de) { return encode(de); }
    public String decrypt(String en) { return decode(en); }
}
