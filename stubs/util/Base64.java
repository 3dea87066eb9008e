package util;

/**
 * Stand-in for the outside codec util.Base64 that ApiHeader falls back on: only the member called,
 * handed on to the same codec as served, com.migcomponents.migbase64.Base64.
 */
public class Base64 {
    public static byte[] encodeToByte(byte[] bytes, boolean lineSeparator) {
        return com.migcomponents.migbase64.Base64.encodeToByte(bytes, lineSeparator);
    }
}
