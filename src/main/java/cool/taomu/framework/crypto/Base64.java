/*
 * Wraps a byte array and returns its standard Base64 encoding or decoding through
 * java.util.Base64; decode throws IllegalArgumentException on malformed input.
 */
package cool.taomu.framework.crypto;

/**
 * Base64 编解码，由 java.util.Base64 完成。
 */
public class Base64 {
    private final byte[] bytes;

    public Base64(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] encode() {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public byte[] decode() {
        return java.util.Base64.getDecoder().decode(bytes);
    }
}
