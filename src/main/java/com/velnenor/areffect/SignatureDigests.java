/*
 * Holds two fixed 32-byte SHA-256 digests that ArEffectClientImpl compares against hashed signing
 * certificates, handing them out through static getters.
 */
package com.velnenor.areffect;

final class SignatureDigests {

    // SHA-256 digests of the accepted signing certificates
    private static final byte[] digestA = new byte[] {
            21, 99, 82, 1, -102, 76, -69, 117, 110, 82, -13, -6, -45, 46, 116, 65, -63, 67, -17, 125,
            101, -16, 53, -104, -68, -64, -31, -124, 109, 46, 44, -5
    };

    /**
     * A core matching digest B is accepted only when this app's own certificate also hashes to it.
     */
    private static final byte[] digestB = new byte[] {
            -46, -92, 90, 109, -69, -64, -123, 72, -106, 54, 4, -80, 20, -79, 22, 14, 2, -82, -102,
            -53, 78, 83, 36, -14, 70, -30, -107, 105, -18, -4, 12, 49
    };

    /**
     * Returns the array itself, not a copy; callers only read it through Arrays.equals.
     */
    public static byte[] getDigestA() {
        return digestA;
    }

    public static byte[] getDigestB() {
        return digestB;
    }
}
