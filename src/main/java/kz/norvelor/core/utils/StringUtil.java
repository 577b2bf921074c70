/*
 * Static helpers for strings: blank checks, array membership, GZIP packing of text, repetition and
 * regex position lookup. compress and decompress are a pair, since both convert with the platform
 * default charset.
 */
package kz.norvelor.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtil {

    /**
     * True for null, for an empty string, or for one made only of characters that trim() strips,
     * which are code points up to the space character.
     */
    public static boolean isNullOrWhiteSpace(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Membership uses equals(), so a null value matches a null element; the array itself must be
     * non-null.
     */
    public static boolean checkCol(String[] arr, String value) {
        return Arrays.asList(arr).contains(value);
    }

    public static byte[] compress(String str) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            OutputStream outputStream = new GZIPOutputStream(byteStream);
            outputStream.write(str.getBytes());
            // Closing before toByteArray() is required, because it writes the remaining deflated
            // data and the GZIP trailer.
            outputStream.close();
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
        return byteStream.toByteArray();
    }

    public static String decompress(byte[] content) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(content);
        try {
            InputStream inputStream = new GZIPInputStream(byteInputStream);
            byte[] buf = new byte[256];
            int n;
            // read returns -1 at the end of the stream. Input that is not GZIP data fails with an
            // IOException, which is rethrown unchecked.
            while ((n = inputStream.read(buf)) >= 0) {
                outputStream.write(buf, 0, n);
            }
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
        return new String(outputStream.toByteArray());
    }

    public static String repeat(String input, int count) {
        // The capacity is exact: repeat("ab", 3) reserves 6 chars and returns "ababab". A negative
        // count gives a negative capacity, which StringBuilder rejects.
        StringBuilder stringBuilder = new StringBuilder(input.length() * count);
        while (count-- > 0) {
            stringBuilder.append(input);
        }
        return stringBuilder.toString();
    }

    public static int[] regExIndexArray(String pattern, String str, Integer index) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        // With a non-null index the search starts there, and find(int) throws if index is outside
        // 0..length; if index is null or that search fails, a plain find() is tried. Pattern
        // "\\d+" on "ab12c" with a null index gives {2, 4}.
        if (index != null && m.find(index) || m.find()) {
            return new int[]{m.start(), m.end()};
        }
        return new int[]{-1, -1};
    }

    public static int regExIndex(String pattern, String str, Integer index) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        // Same search rule as regExIndexArray, but only the match start is returned.
        if (index != null && m.find(index) || m.find())
            return m.start();
        return -1;
    }

    public static boolean isThereChar(char ch1, char[] compare) {
        for (int ch2 = 0; ch2 < compare.length; ch2++) {
            char ch3 = compare[ch2];
            if (ch1 == ch3)
                return true;
        }
        return false;
    }
}
