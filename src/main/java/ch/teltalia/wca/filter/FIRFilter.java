package ch.teltalia.wca.filter;

import com.google.common.base.Preconditions;

/**
 * FIR-Filter<br>
 * Der FIR-Filter nutzt zwei Arrays. Den Puffer in welchem die
 * letzten Eingangssamples gespeichert werden (sampleBuffer) und die Koeffizienten
 * (coefficients) des Filters, welche z.B. in der FIRFilterCoefficients Klasse
 * berechnet werden.
 * 
 */
public class FIRFilter implements AudioFilter {

	public double[] sampleBuffer;
	public double[] coefficients;
	public int position;

	protected boolean init_done = false;
	public int decimate = 1;
	public int decimateCount = 0;

	@Override
	public void initFilter(final double[] coefficients) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		Preconditions.checkArgument(coefficients.length >= 2,
				"Weniger als 2 Koeffizienten (%d)", coefficients.length);
		this.coefficients = coefficients;
		// The history starts as zeros, so the first coefficients.length - 1 outputs include zero
		// samples.
		sampleBuffer = new double[coefficients.length];
		position = 0;
		init_done = true;
	}

	@Override
	public void initFilter(final double[] coefficients, final int decimate) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		// decimate 0 passes this check, but decimateCount then never equals it and filter writes
		// no output.
		Preconditions.checkArgument(decimate >= 0,
				"Decimate darf nicht negativ sein (%d)", decimate);
		this.decimate = decimate;
		initFilter(coefficients);
	}

	@Override
	public void filter(final double[] data, final int size) {
		Preconditions.checkState(init_done, "Filter nicht initalisiert");
		// Output goes to data[j] with j never above i, so inputs are read before being
		// overwritten.
		for (int i = 0, j = 0; i < size; i++) {
			// decimateCount carries across calls; with decimate 32 and 16000 samples per call this
			// gives 500 outputs each time.
			if (++decimateCount == decimate) {
				data[j++] = next(data[i]);
				decimateCount = 0;
			} else {
				insert(data[i]);
			}
		}
	}

	@Override
	public void filter(final double[] data) {
		filter(data, data.length);
	}

	/**
	 * Implementierung des FIR-Filters.
	 */
	private double next(final double sample) {
		// position läuft im Bereich 0 ... coefficients.length - 1
		sampleBuffer[position] = sample;

		double value = 0;

		int array_idx = position;

		// coefficients[i] pairs with the sample i steps before the newest.
		for (int i = 0; i < coefficients.length; i++) {
			value = value + coefficients[i] * sampleBuffer[array_idx];
			array_idx--;
			array_idx = array_idx < 0 ? coefficients.length - 1 : array_idx;
		}

		position++;
		if (position >= sampleBuffer.length) {
			position = 0;
		}

		return value;
	}

	/**
	 * Skipped samples still enter the history so later outputs see every input.
	 */
	protected void insert(final double sample) {
		sampleBuffer[position] = sample;
		if (++position >= sampleBuffer.length) {
			position = 0;
		}
	}
}
