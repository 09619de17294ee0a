package app.core;

import java.util.Arrays;

/**
 * Assumes 32-byte r and s, as for a P-256 key. The result is always 64 bytes.
 */
class EcdsaSignatureConverter {
    /**
     * Convert DER signature (SEQUENCE { INTEGER r, INTEGER s }) to raw signature (r||s)
     */
    public static byte[] toRawSignature(byte[] derSignature) {
        byte[] result = new byte[64];

        byte[] r = extractR(derSignature);
        byte[] s = extractS(derSignature);

        System.arraycopy(r, 0, result, 0, 32);
        System.arraycopy(s, 0, result, 32, 32);

        return result;
    }

    private static byte[] extractR(byte[] der) {
        // Skip the SEQUENCE tag and its length
        int offset = (der[1] & 0x80) != 0 ? 3 : 2;
        int rLength = der[offset + 1];

        byte[] r = Arrays.copyOfRange(der, offset + 2, offset + 2 + rLength);

        // Remove leading zero if present
        byte[] result = new byte[32];
        // A 33-byte integer carries a 0x00 sign byte, which is dropped. A shorter one is
        // right-aligned with leading zeros. Any other length leaves the 32 bytes all zero.
        if (r.length == 33) {
            System.arraycopy(r, 1, result, 0, 32);
        } else if (r.length <= 32) {
            System.arraycopy(r, 0, result, 32 - r.length, r.length);
        }

        return result;
    }

    private static byte[] extractS(byte[] der) {
        // Skip the SEQUENCE tag and its length
        int offset = (der[1] & 0x80) != 0 ? 3 : 2;
        // Skips r's tag and length bytes plus its value, landing on the INTEGER tag of s.
        offset += 2 + der[offset + 1]; // Skip R

        int sLength = der[offset + 1];
        byte[] s = Arrays.copyOfRange(der, offset + 2, offset + 2 + sLength);

        // Remove leading zero if present
        byte[] result = new byte[32];
        if (s.length == 33) {
            System.arraycopy(s, 1, result, 0, 32);
        } else if (s.length <= 32) {
            System.arraycopy(s, 0, result, 32 - s.length, s.length);
        }

        return result;
    }
}
