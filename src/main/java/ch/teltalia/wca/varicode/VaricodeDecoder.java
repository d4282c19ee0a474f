package ch.teltalia.wca.varicode;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import java.util.Observable;

/**
 * Varicode-Decodier, der inkrementall in 1/0 Blöcken codierten Text decodiert.
 *
 *
 * <pre><code>
 *
 * {@code
 *
 * VaricodeDecoder dec = new VaricodeDecoder();
 * String samples_01;
 *
 * for (final char c : samples_01.toCharArray()) {
 *   dec.putSymbol(c);
 *   String text = dec.getText();
 *   ...
 * }
 *
 * }
 * </code></pre>
 */
public class VaricodeDecoder
    extends Observable
{

    /**
     * Varicode.decode yields '\0' for unrecognised codes, including runs of idle zeros; getText
     * hides them, but observers still receive them.
     */
    private static CharMatcher nullMatcher = CharMatcher.is('\0');
    private StringBuilder sb;
    private VaricodeDetector detector;

    public VaricodeDecoder(){
        reset();
    }

    public void reset() {
        sb = new StringBuilder();
        detector = new VaricodeDetector();
        clearChanged();
    }

    /**
     * Nimmt ein 0/1 Symbol entgegen und prüft, ob ein Varicode-Buchstabe
     * vollständig dekodiert werden kann.
     *
     * @param symbol Zeichen mit Wert '0' oder '1'
     */
    public void putSymbol(final char symbol) {

        // Any other character throws IllegalArgumentException.
        Preconditions.checkArgument(symbol == '0' || symbol == '1');

        detector.putChar(symbol);
        if (detector.canDecode()) {
            final char c = detector.decode();
            sb.append(c);
            detector.reset();
            
            // Without setChanged, Observable's notifyObservers sends nothing.
            setChanged();
            notifyObservers(String.valueOf(c));
        }

    }

    /**
     * @return Dekodierten Text.
     */
    public String getText() {
        return nullMatcher.removeFrom(sb.toString());
    }

}
