package ch.teltalia.wca.filter;

import ch.teltalia.wca.math.Complex;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * FIR-Filter für komplexe Samples. Real- und Imaginärteil werden mit
 * denselben reellen Koeffizienten gefiltert.
 * 
 */
public class ComplexFIRFilter {

	public Complex[] sampleBuffer;
	public double[] coefficients;
	public int position;

	protected boolean init_done = false;
	public int decimate = 1;
	public int decimateCount = 0;

	public void initFilter(final double[] coefficients) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		Preconditions.checkArgument(coefficients.length >= 2,
				"Weniger als 2 Koeffizienten (%d)", coefficients.length);
		this.coefficients = coefficients;
		// The history starts as zeros, as in FIRFilter, so the first outputs read no empty slot.
		sampleBuffer = new Complex[coefficients.length];
		Arrays.fill(sampleBuffer, Complex.ZERO);
		position = 0;
		init_done = true;
	}

	public void initFilter(final double[] coefficients, final int decimate) {
		Preconditions.checkState(!init_done, "Filter bereits initalisiert");
		// decimate 0 passes this check, but decimateCount then never equals it and filter writes
		// no output.
		Preconditions.checkArgument(decimate >= 0,
				"Decimate darf nicht negativ sein (%d)", decimate);
		this.decimate = decimate;
		initFilter(coefficients);
	}

	public void filter(Complex[] data, final int size) {
		Preconditions.checkState(init_done, "Filter nicht initalisiert");
		// Results go to data[j] with j never above i, so each input is read before it is
		// overwritten; decimateCount carries across calls.
		for (int i = 0, j = 0; i < size; i++) {
			if (++decimateCount == decimate) {
				data[j++] = next(data[i]);
				decimateCount = 0;
			} else {
				insert(data[i]);
			}
		}
	}

	/**
	 * Multipliziert Real- und Imaginärteil der gepufferten Samples mit den
	 * Koeffizienten.
	 */
	private Complex next(final Complex sample) {
		// The new sample replaces the oldest; coefficients[i] pairs with the sample i steps
		// before it.
		sampleBuffer[position] = sample;
		double iValue = 0;
		double qValue = 0;
		int j = position;

		for (int i = 0; i < coefficients.length; i++) {
			iValue += sampleBuffer[j].getReal() * coefficients[i];
			qValue += sampleBuffer[j].getImaginary() * coefficients[i];
			if (--j < 0) {
				j = coefficients.length - 1;
			}
		}

		if (++position >= sampleBuffer.length) {
			position = 0;
		}
		return Complex.valueOf(iValue, qValue);
	}

	/**
	 * Skipped samples still enter the history so later outputs see every input.
	 */
	protected void insert(final Complex sample) {
		sampleBuffer[position] = sample;
		if (++position >= sampleBuffer.length) {
			position = 0;
		}
	}
}
