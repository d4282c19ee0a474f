package ch.teltalia.wca.varicode;

public class VaricodeDetector {

    private StringBuilder chars;
    private boolean done;

    public VaricodeDetector() {
        this.reset();
    }

    /**
     * Setzt das zuletzt eingegebene Symbol
     *
     * @param symbol 0 oder 1
     * @return true, falls das Symbol angenommen wurde; false, wenn bereits ein Buchstabe zum Dekodieren bereitsteht
     */
    public boolean putChar(final char symbol) {

        boolean putDone = true;
        // Once a code is complete, further symbols are refused until decode or reset.
        if (this.done) {
            putDone = false;
        }
        else {
            this.chars.append(symbol);
            if (this.checkIfDone()) {
                this.done = true;
            }
        }

        return putDone;
    }

    public boolean canDecode() {
        return this.done;
    }

    /**
     * Dekodiert mit den zuletzt gesetzten Symbolen einen PSK31 Buchstaben
     *
     * @return Dekodiertes Zeichen oder '\0' wenn nicht dekodiert werden konnte
     */
    public char decode() {
        if (!this.done) {
            throw new IllegalStateException("Nicht bereit zum Decodieren");
        }

        final String code = chars.toString();
        // Reset before decoding so the detector takes the next code straight away.
        this.reset();
        return Varicode.decode(code);
    }

    public void reset() {
        this.chars = new StringBuilder();
        this.done = false;
    }

    /**
     * Check if we've either got too many chars.
     * (varicode codes are <= 10 characteres, plus up to two idle zeros before and the "00" gap)
     * or if we find the spacing marker (two or more "0" characters)
     *
     * @return true if a complete code has been received
     */
    private boolean checkIfDone() {
        boolean retVal = false;
        // More than 14 symbols without a "00" discards all collected symbols and starts over.
        if (chars.length() > 14) { // max 2 + 10 + 2 chars per code, else we've got an invalid code
            reset();
        }
        else if (chars.length() >= 3
            && chars.charAt(chars.length()-1) == '0'
            && chars.charAt(chars.length()-2) == '0') {
            retVal = true;
        }
        return retVal;
    }

}
