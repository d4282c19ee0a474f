/*
 * Recursive filter: each output is the input times coefficients[0] plus the previous output times
 * each further coefficient, with that output carried in last across calls. When decimating, filter
 * reads every decimate-th input and packs the outputs at the front of the array. It produces size
 * / decimate outputs and ignores any trailing remainder.
 */
package ch.teltalia.wca.filter;

import com.google.common.base.Preconditions;

/**
 * IIR-Filter<br>
 * Es wird lediglich der letzte Ausgangswert gespeichert und zurückgeführt.
 * 
 */
public class IIRFilter implements AudioFilter {
	private double[] coefficients;
	private double last = 0;
	private boolean init_done = false;
	private int decimate = 1;

	@Override
	public void initFilter(final double[] coefficients, final int decimate) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		Preconditions.checkArgument(decimate >= 0,
				"Decimate darf nicht negativ sein (%d)", decimate);
		this.decimate = decimate;
		// decimate is stored before the shared initialization, which checks the state again and
		// keeps the coefficients.
		initFilter(coefficients);
	}

	@Override
	public void initFilter(final double[] coefficients) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		Preconditions.checkArgument(coefficients.length >= 2,
				"Weniger als 2 Koeffizienten (%d)", coefficients.length);
		this.coefficients = coefficients;
		init_done = true;
	}

	@Override
	public void filter(final double[] data, final int size) {
		Preconditions.checkState(init_done, "Filter nicht initalisiert");
		// Since i · decimate ≥ i, each read comes from a slot not yet overwritten. For example,
		// with size 10 and decimate 3, inputs 0, 3 and 6 fill data[0..2].
		for (int i = 0; i < size / decimate; i++) {
			data[i] = next(data[i * decimate]);
		}
	}

	/**
	 * Implementierung des IIR-Filters.
	 */
	private double next(final double sample) {
		double value = sample * coefficients[0];
		// Adds last once per extra coefficient, which multiplies it by their sum. For example,
		// with {0.1, 0.9} and constant input 1, the outputs are 0.1, 0.19 and 0.271.
		for (int i = 1; i < coefficients.length; i++) {
			value = value + last * coefficients[i];
		}
		last = value;
		return last;
	}

	@Override
	public void filter(final double[] data) {
		filter(data, data.length);
	}

}
