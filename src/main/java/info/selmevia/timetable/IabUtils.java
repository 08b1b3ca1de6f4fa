package info.selmevia.timetable;

import android.util.Base64;

/**
 * Base64 decoding of the store's public key and purchase signatures for
 * TimetableUtils.verifySignature.
 */
public class IabUtils {

    public static class Base64DecodingException extends Exception {
        Base64DecodingException(Throwable cause) {
            super(cause);
        }
    }

    public static class Base64Decoder {
        public static byte[] decode(String data) throws Base64DecodingException {
            try {
                return Base64.decode(data, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new Base64DecodingException(e);
            }
        }
    }
}
