/*
 * Holds the app settings and audio constants. Squelch, frequency and screen lock are stored in the
 * injected SharedPreferences. Each setter writes through the single editor made in the constructor
 * and commits at once, so the matching getter sees the new value right away. Callsigns live only
 * in fields of this instance and are never persisted. The static methods give the fixed sample
 * rates, the bit depth and the reciprocals of the rates.
 */
package ch.teltalia.wca.config;

import android.content.SharedPreferences;

import com.google.inject.Inject;

/**
 * Konfigurationsklasse die die Wellenparameter der Ausgegebenen Schwingung sowie wichtige
 * Konstanten zur Messung bereit stellt.
 */
public class Config {

    private static final String SQUELCH = "squelch";
    private static final int DEFAULT_SQUELCH = 25;
    private static final String FREQUENCY = "frequency";
    /**
     * This is a unit string, which getFrequencyFactor returns as is, and not a numeric factor.
     */
    private static final String FREQUENCY_FACTOR = "Hz";
    private static final int DEFAULT_FREQUENCY = 1000;
    private static final String SCREEN_LOCK = "Screen Lock";
    private static final boolean DEFAULT_SCREEN_LOCK = false;

    // Audio-Konfiguration
    private static final int OUTPUT_SAMPLE_RATE = 8000;
    /**
     * The input rate is twice the output rate.
     */
    private static final int INPUT_SAMPLE_RATE = 16000;
    private static final int BIT_DEPTH = 8;

    /**
     * These are not written to settings, so they are lost when the instance goes away.
     */
    private String myCallsign;
    private String hisCallsign;
    private SharedPreferences settings;

    private SharedPreferences.Editor editor;

    @Inject
    public Config(SharedPreferences settings) {

        this.settings = settings;
        // All setters share this one editor.
        editor = this.settings.edit();
    }

    public void setSquelch(int newSquelch) {
        // Only the upper bound is enforced: 150 is stored as 100, and values at or below 100 are
        // stored unchanged.
        if (newSquelch <= 100) {
            editor.putInt(SQUELCH, newSquelch);
        } else {
            editor.putInt(SQUELCH, 100);
        }
        editor.commit();
    }

    /**
     * This returns 25 until setSquelch has committed a value.
     */
    public int getSquelch() {
        return settings.getInt(SQUELCH, DEFAULT_SQUELCH);
    }


    public void setFrequency(int newFrequency) {
        editor.putInt(FREQUENCY, newFrequency);
        editor.commit();
    }

    public int getFrequency() {
        return settings.getInt(FREQUENCY, DEFAULT_FREQUENCY);
    }

    public String getFrequencyFactor() {
        return FREQUENCY_FACTOR;
    }


    public String getMyCallsign() {
        return myCallsign;
    }

    public void setMyCallsign(String myCallsign) {
        this.myCallsign = myCallsign;
    }

    public String getHisCallsign() {
        return hisCallsign;
    }

    public void setHisCallsign(String hisCallsign) {
        this.hisCallsign = hisCallsign;
    }

    public static int getOutputSampleRate() {
        return OUTPUT_SAMPLE_RATE;
    }

    public static int getInputSampleRate() {
        return INPUT_SAMPLE_RATE;
    }

    public static int getBitDepth() {
        return BIT_DEPTH;
    }

    /**
     * With 8000 Hz this gives 0.000125 seconds.
     */
    public static double outputSecondsPerSample() {
        return 1 / (double) getOutputSampleRate();
    }

    public static double inputSecondsPerSample() {
        return 1 / (double) getInputSampleRate();
    }

    public boolean getScreenLock() {
        return settings.getBoolean(SCREEN_LOCK, DEFAULT_SCREEN_LOCK);
    }

    public void setScreenLock(boolean screenLock) {
        editor.putBoolean(SCREEN_LOCK, screenLock);
        editor.commit();
    }
}
