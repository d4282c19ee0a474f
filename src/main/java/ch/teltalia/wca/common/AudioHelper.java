/*
 * Converts audio samples between doubles in the range -1..1 and signed 8-bit or 16-bit integers,
 * scaling by 127 or 32767. The array methods loop over the single-sample conversions, with the
 * offset applied to the source when going to integers and to the destination when going back.
 */
package ch.teltalia.wca.common;

public class AudioHelper {

    public static final double TWOPI = 2 * Math.PI;

    // einzelne Samples

    public static byte doubleToByte(double value) {
        // The cast truncates toward zero, so 0.5 gives 63.5 and then 63. Inputs outside -1..1 are
        // not clamped: 1.5 gives 190 as an int, which wraps to -66 as a byte.
        return ((byte) (127 * value));
    }

    public static short doubleToShort(double value) {
        return ((short) (32767 * value));
    }

    /**
     * -128 maps to about -1.008, just below -1.
     */
    public static double byteToDouble(byte value) {
        return (value / 127.0);
    }

    public static double shortToDouble(short value) {
        return (value / 32767.0);
    }

    // Arrays
    public static void doublesToBytes(byte[] dest, double[] source, int offset, int length) {
        // The destination is written from index 0, so it needs only length slots, while the source
        // needs offset + length.
        for (int i = 0; i < length; i++) {
            dest[i] = doubleToByte(source[i + offset]);
        }
    }

    public static void doublesToShorts(short[] dest, double[] source, int offset, int length) {
        for (int i = 0; i < length; i++) {
            dest[i] = doubleToShort(source[i + offset]);
        }
    }

    public static void bytesToDoubles(double[] dest, byte[] source, int offset, int length) {
        // Source is read from index 0 and dest is filled from offset, as the audio sources need.
        for (int i = 0; i < length; i++) {
            dest[i + offset] = byteToDouble(source[i]);
        }
    }

    public static void shortsToDoubles(double[] dest, short[] source, int offset, int length) {
        for (int i = 0; i < length; i++) {
            dest[i + offset] = shortToDouble(source[i]);
        }
    }
}
