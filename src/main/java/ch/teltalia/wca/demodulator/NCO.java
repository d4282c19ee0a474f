package ch.teltalia.wca.demodulator;

import ch.teltalia.wca.math.Complex;

/**
 * Numerically Controlled Oscillator PSK31<br>
 * Dieses Interface beschreibt einen Digitalen Oszillator.
 *
 */
public interface NCO {
	/**
	 * Konfiguration des NCO
	 * 
	 * @param baseFreq
	 * @param sampleRate
	 */
	void config(double baseFreq, double sampleRate);

	/**
	 * Frequenzänderung
	 * 
	 * @param freq
	 */
	void setFrequency(double freq);

	/**
	 * Korrigiert die Phase
	 * 
	 * @param error
	 */
	void addError(double error);

	/**
	 * @return den nächsten waveform Wert
	 */
	Complex next();

	/**
	 * @return Phase des zuletzt erzeugten Werts
	 */
	double phase();
}
