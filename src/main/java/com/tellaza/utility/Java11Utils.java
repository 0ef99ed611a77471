/*
 * Static helpers that test whether a string holds only whitespace and read a whole file into a
 * string, decoding as UTF-8 unless a charset is given.
 */
package com.tellaza.utility;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class Java11Utils {

    public static boolean String_isBlank(String string) {
        // An empty string yields true, because allMatch on an empty stream is true; a null
        // argument throws.
        return string.codePoints().allMatch(Character::isWhitespace);
    }

    public static String Files_readString(Path path) throws IOException, OutOfMemoryError, SecurityException {
        return Java11Utils.Files_readString(path, StandardCharsets.UTF_8);
    }

    public static String Files_readString(Path path, Charset cs) throws IOException, OutOfMemoryError, SecurityException {
        Objects.requireNonNull(path);
        Objects.requireNonNull(cs);

        byte[] bytes = Files.readAllBytes(path);
        // Malformed bytes become replacement characters rather than raising an error.
        return new String(bytes, cs);
    }


}
