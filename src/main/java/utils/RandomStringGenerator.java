package utils;

import java.security.SecureRandom;

public class RandomStringGenerator {

    public enum Mode {
        ALPHANUMERIC
    }

    private static final String ALPHANUMERIC_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * A string of the given length drawn at random from the characters of the mode.
     */
    public static String generateRandomString(int length, Mode mode) {
        String characters = ALPHANUMERIC_CHARS;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(characters.charAt(random.nextInt(characters.length())));
        }
        return sb.toString();
    }
}
