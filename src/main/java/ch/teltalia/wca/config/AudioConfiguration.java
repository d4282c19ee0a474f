package ch.teltalia.wca.config;

import com.google.inject.Inject;

/**
 * Konfigurationsklasse für Audio-Sampling-Einstellungen.
 */
public class AudioConfiguration {

    /**
     * Standard Konfiguration für Eingangssignal.
     */
    public static final AudioConfiguration INPUT = new AudioConfiguration(Config.getInputSampleRate(), Config.getBitDepth());

    /**
     * Standard Konfiguration für Ausgangssignal.
     */
    public static final AudioConfiguration OUTPUT = new AudioConfiguration(Config.getOutputSampleRate(), Config.getBitDepth());

    /**
     * BPSK31 symbol rate in symbols per second.
     */
    private final double BPSK31_FREQ = 31.25;

    /**
     * Abtastrate.
     */
    public final int sampleRate;

    /**
     * Bit-Tiefe.
     */
    public final int bitDepth;


    /**
     * Konstruktor mit IoC.
     */
    @Inject
    public AudioConfiguration() {
        // This always throws, so the injector cannot create an instance with unset fields. Use
        // INPUT, OUTPUT or the two-argument constructor.
        throw new IllegalStateException("Dieser Konstruktur ist nur für IoC bestimmt");
    }

    /**
     * @param sampleRate Abtastrate.
     * @param bitDepth   Bit-Tiefe.
     */
    public AudioConfiguration(int sampleRate, int bitDepth) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
    }

    /**
     * Anzahl der Samples pro Symbol.
     */
    public int samplesPerSymbol() {
        // Rounded up so a symbol never spans fewer samples than its period: 16000 Hz gives 512,
        // 8000 Hz gives 256.
        return (int) Math.ceil(sampleRate / BPSK31_FREQ);
    }

    /**
     * Anzahl der Sekunden pro Sample.
     */
    public double secondsPerSample() {
        return 1 / (double) sampleRate;
    }
}
