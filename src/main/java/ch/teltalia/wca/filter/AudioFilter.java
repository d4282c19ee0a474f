package ch.teltalia.wca.filter;

/**
 * Interface für ein Filter.<br>
 * Das Interface wird für Audiofilter-Implementationen verwendet.
 * Es eignet sich für FIR und IIR-Filter und erlaubt Decimation, sofern nur
 * jedes N-te Sample des Eingangs in das Ausgangssample überführt wird.
 *
 */
public interface AudioFilter {
	/**
	 * Filtermethode<br>
	 * Filtert das Array mit Hilfe der im FIRFilterCoefficients vordefinierten
	 * Koeffizienten-Arrays.<br>
	 * 
	 * @param data
	 *            wird gefiltert.
	 */
	void filter(double[] data);

	/**
	 * Filtermethode<br>
	 * Filtert das übergebene Array mit Hilfe der im FIRFilterCoefficients
	 * vordefinierten Koeffizienten-Arrays.<br>
	 * 
	 * @param data
	 * @param size
	 */
	void filter(double[] data, int size);

	/**
	 * Init-Methode
	 * 
	 * @param coefficients
	 */
	void initFilter(double[] coefficients);

	/**
	 * Init-Methode mit Decimationsfaktor
	 * 
	 * @param coefficients
	 * @param decimate
	 */
	void initFilter(double[] coefficients, final int decimate);

}
