package ch.teltalia.wca.demodulator;

/**
 * FFT-Listener<br>
 * Dieses Interface wird verwendet, um Daten an die FFT-Scope
 * Anwendungen zu übertragen.
 *
 */
public interface FFTListener {

	/**
	 * Übergibt die Daten für die FFT-Scope Darstellung.
	 * 
	 * @param data
	 */
	void putData(double[] data);

}
