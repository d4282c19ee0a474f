package ch.teltalia.wca.varicode;

/**
 * Varicode-Codierer für ganze Texte.
 */
public class VaricodeEncoder {

    /**
     * @param text ASCII-Text
     * @return String mit 1/0 Sequenz, jedes Zeichen gefolgt von der Lücke "00".
     */
    public static String encodeText(final String text) {
        final StringBuilder sb = new StringBuilder();
        for (final char c : text.toCharArray()) {
            sb.append(Varicode.encode(c)).append("00");
        }
        return sb.toString();
    }
}
