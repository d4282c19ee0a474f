/*
 * Maps characters to and from their 1/0 Varicode strings through one immutable bidirectional map
 * built once at class load. encode looks a character up directly; decode strips leading and
 * trailing '0' symbols and looks the rest up in the inverse map. Unknown input does not throw in
 * either direction, only a null code does: encode yields an empty string and decode yields char 0.
 */
package ch.teltalia.wca.varicode;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * Varicode
 */
public class Varicode
{

    /**
     * A BiMap keeps both directions consistent, each character having one code and each code one
     * character, so decode needs no second table.
     */
    private static final BiMap<Character, String> codes = createCodes();
    /**
     * Matches only the '0' symbol; decode uses it to trim the zeros around a code.
     */
    private static final CharMatcher zeroMatcher = CharMatcher.is('0');

    /**
     * Varicode Codierung
     *
     * @param c ASCII-Zeichen
     * @return String mit 1/0 Sequenz.
     */
    public static String encode(final char c) {
        final String code = codes.get(c);
        // Characters without an entry yield an empty string rather than null.
        return (code != null) ? code : "";
    }

    /**
     * Varicode Decodierung
     *
     * @param code String mit 1/0 Sequenz die ein ASCII-Zeichen darstellt.
     * @return ASCII-Zeichen
     */
    public static char decode(final String code)
    {
        // A null code throws NullPointerException here rather than inside the lookup.
        Preconditions.checkNotNull(code);
        // Removes zeros at both ends only: "0011100" becomes "111", which the table maps to 'o',
        // while inner zeros such as those in "1011" stay.
        final String s = zeroMatcher.trimFrom(code);
        // inverse() reads the same bimap from code to character.
        final Character c = codes.inverse().get(s);

        // An unknown code yields char 0, which is also what the NUL entry decodes to, so the two
        // cannot be told apart; VaricodeDecoder drops such characters from its text.
        return (c != null) ? c : 0;
    }

    /**
     * Collects entries in a TreeMap, so they are ordered by character value, then freezes them
     * into an immutable bimap.
     */
    private static BiMap<Character, String> createCodes()
    {
        final Map<Character, String> codes = new TreeMap<>();
        // Each control character below space gets its own code; tab, newline and carriage return
        // are written as escapes further down.
        codes.put((char)0x00, "1010101011");
        codes.put((char)0x01, "1011011011");
        codes.put((char)0x02, "1011101101");
        codes.put((char)0x03, "1101110111");
        codes.put((char)0x04, "1011101011");
        codes.put((char)0x05, "1101011111");
        codes.put((char)0x06, "1011101111");
        codes.put((char)0x07, "1011111101");
        codes.put((char)0x08, "1011111111");
        codes.put('\t', "11101111");
        codes.put('\n', "11101");
        codes.put((char)0x0B, "1101101111");
        codes.put((char)0x0C, "1011011101");
        codes.put('\r', "11111");
        codes.put((char)0x0E, "1101110101");
        codes.put((char)0x0F, "1110101011");
        codes.put((char)0x10, "1011110111");
        codes.put((char)0x11, "1011110101");
        codes.put((char)0x12, "1110101101");
        codes.put((char)0x13, "1110101111");
        codes.put((char)0x14, "1101011011");
        codes.put((char)0x15, "1101101011");
        codes.put((char)0x16, "1101101101");
        codes.put((char)0x17, "1101010111");
        codes.put((char)0x18, "1101111011");
        codes.put((char)0x19, "1101111101");
        codes.put((char)0x1A, "1110110111");
        codes.put((char)0x1B, "1101010101");
        codes.put((char)0x1C, "1101011101");
        codes.put((char)0x1D, "1110111011");
        codes.put((char)0x1E, "1011111011");
        codes.put((char)0x1F, "1101111111");
        // DEL is the only entry above the printable range that ends with '~'.
        codes.put((char)0x7F, "1110110101");
        // Space has the shortest code in the table.
        codes.put(' ', "1");
        codes.put('!', "111111111");
        codes.put('"', "101011111");
        codes.put('#', "111110101");
        codes.put('$', "111011011");
        codes.put('%', "1011010101");
        codes.put('&', "1010111011");
        codes.put('\'', "101111111");
        codes.put('(', "11111011");
        codes.put(')', "11110111");
        codes.put('*', "101101111");
        codes.put('+', "111011111");
        codes.put(',', "1110101");
        codes.put('-', "110101");
        codes.put('.', "1010111");
        codes.put('/', "110101111");
        codes.put('0', "10110111");
        codes.put('1', "10111101");
        codes.put('2', "11101101");
        codes.put('3', "11111111");
        codes.put('4', "101110111");
        codes.put('5', "101011011");
        codes.put('6', "101101011");
        codes.put('7', "110101101");
        codes.put('8', "110101011");
        codes.put('9', "110110111");
        codes.put(':', "11110101");
        codes.put(';', "110111101");
        codes.put('<', "111101101");
        codes.put('=', "1010101");
        codes.put('>', "111010111");
        codes.put('?', "1010101111");
        codes.put('@', "1010111101");
        codes.put('A', "1111101");
        codes.put('B', "11101011");
        codes.put('C', "10101101");
        codes.put('D', "10110101");
        codes.put('E', "1110111");
        codes.put('F', "11011011");
        codes.put('G', "11111101");
        codes.put('H', "101010101");
        codes.put('I', "1111111");
        codes.put('J', "111111101");
        codes.put('K', "101111101");
        codes.put('L', "11010111");
        codes.put('M', "10111011");
        codes.put('N', "11011101");
        codes.put('O', "10101011");
        codes.put('P', "11010101");
        codes.put('Q', "111011101");
        codes.put('R', "10101111");
        codes.put('S', "1101111");
        codes.put('T', "1101101");
        codes.put('U', "101010111");
        codes.put('V', "110110101");
        codes.put('W', "101011101");
        codes.put('X', "101110101");
        codes.put('Y', "101111011");
        codes.put('Z', "1010101101");
        codes.put('[', "111110111");
        codes.put('\\', "111101111");
        codes.put(']', "111111011");
        codes.put('^', "1010111111");
        codes.put('_', "101101101");
        codes.put('`', "1011011111");
        codes.put('a', "1011");
        codes.put('b', "1011111");
        codes.put('c', "101111");
        codes.put('d', "101101");
        codes.put('e', "11");
        codes.put('f', "111101");
        codes.put('g', "1011011");
        codes.put('h', "101011");
        codes.put('i', "1101");
        codes.put('j', "111101011");
        codes.put('k', "10111111");
        codes.put('l', "11011");
        codes.put('m', "111011");
        codes.put('n', "1111");
        codes.put('o', "111");
        codes.put('p', "111111");
        codes.put('q', "110111111");
        codes.put('r', "10101");
        codes.put('s', "10111");
        codes.put('t', "101");
        codes.put('u', "110111");
        codes.put('v', "1111011");
        codes.put('w', "1101011");
        codes.put('x', "11011111");
        codes.put('y', "1011101");
        codes.put('z', "111010101");
        codes.put('{', "1010110111");
        codes.put('|', "110111011");
        codes.put('}', "1010110101");
        codes.put('~', "1011010111");


        // ImmutableBiMap.copyOf rejects two characters sharing one code with
        // IllegalArgumentException, which would fail class initialization, so every code added
        // here must be unique.
        return ImmutableBiMap.copyOf(codes);
    }
}
