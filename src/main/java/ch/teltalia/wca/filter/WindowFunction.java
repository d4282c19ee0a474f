package ch.teltalia.wca.filter;

/**
 * Window-Function<br>
 * Dieses Interface wird für die Filter genutzt um die Koeffizienten zu
 * berechnen.
 *
 */
public interface WindowFunction {
	/**
	 * current runs from 0 to total - 1; the result is the weight for that tap.
	 */
	double calc(int current, int total);
}
