package dordabex.bhavin.demo.dordabex.Utils;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the decoder of the app's hidden strings. These sources decode none of them, so
 * decrypt always throws, and FirstActivity.getOriginalURL yields null.
 */
public class AESHelper {

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        throw new GeneralSecurityException("hidden strings are not decoded here");
    }
}
