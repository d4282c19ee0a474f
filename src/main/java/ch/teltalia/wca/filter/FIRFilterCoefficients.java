/*
 * Builds windowed-sinc FIR kernels. calcKernel samples a sinc at the frequency given as a fraction
 * of the sample rate and multiplies it by a window. The low-pass normalizes the kernel to unit
 * sum. The high-pass negates that kernel and adds one at the centre, and the band-pass combines a
 * low-pass and a high-pass the same way. Window functions are shared static instances that are
 * called with a sample index and the tap count.
 */
package ch.teltalia.wca.filter;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Filter-Koeffizienten<br>
 * Diese Klasse berechnet Koeffizienten mit verschiedenen
 * Fensterfunktionen für Low-, High- und Bandpass.
 * 
 */
public class FIRFilterCoefficients {

	/**
	 * Rechteck-Fenster
	 */
	public static WindowFunction rectangle = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 1;
		}
	};

	/**
	 * Hamming-Fenster
	 */
	public static WindowFunction hamming = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 0.54 - 0.46 * cos(2 * PI * current / total);
		}
	};

	/**
	 * Blackman-Fenster<br>
	 * Wird für den Tiefpass verwendet.
	 */
	public static WindowFunction blackman = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 0.42 - 0.5 * cos(2 * PI * current / total) + 0.08
					* cos(4 * PI * current / total);
		}
	};

	/**
	 * Blackman-Harris-Fenster
	 */
	public static WindowFunction blackmanHarris = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 0.35875 - 0.48829 * cos(2 * PI * current / total) + 0.14128
					* cos(4 * PI * current / total) - 0.01168
					* cos(6 * PI * current / total);
		}
	};

	/**
	 * Hann-Fenster<br>
	 * Wird für den Hochpass verwendet.
	 */
	public static WindowFunction hanning = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 0.5 - cos(2 * PI * current / total) * 0.5;
		}
	};

	public static WindowFunction bartlettHann = new WindowFunction() {
		@Override
		public double calc(final int current, final int total) {
			return 0.62 - 0.48 * abs(((double) current / total) - 0.5)
					- 0.38 * cos(2 * PI * current / total);
		}
	};

	/**
	 * Each entry i is calc(i, size), so the window spans the indices 0 to size − 1.
	 */
	public static double[] createWindow(final int size,
			final WindowFunction windowFunction) {
		final double[] result = new double[size];
		for (int i = 0; i < result.length; i++) {
			result[i] = windowFunction.calc(i, size);
		}
		return result;
	}

	public static void normalize(final double[] array) {
		// Scales so the coefficients sum to 1, which gives the low-pass a gain of 1 at zero
		// frequency.
		final double n = 1 / sum(array);
		for (int i = 0; i < array.length; i++) {
			array[i] *= n;
		}
	}

	public static double sum(final double[] array) {
		double result = 0;
		for (int i = 0; i < array.length; i++) {
			result += array[i];
		}
		return result;
	}

	public static double[] designLowPass(final double freq, final int taps,
			final double samplerate) {
		// The cutoff as a fraction of the sample rate; for example, 500 Hz at 8000 Hz gives
		// 0.0625.
		double w = freq / samplerate;
		double[] result = calcKernel(w, taps, blackman);
		normalize(result);
		return result;
	}

	public static double[] designHighPass(final double freq, final int taps,
			final double samplerate) {
		double w = freq / samplerate;
		double[] result = calcKernel(w, taps, hanning);
		normalize(result);
		for (int i = 0; i < result.length; i++) {
			result[i] *= -1;
		}
		// The kernel centre is (length - 1) / 2, since calcKernel's last slot stays 0.
		result[(result.length - 1) / 2] += 1d;
		return result;
	}

	public static double[] designBandPass(final double lowerFreq,
			final double upperFreq, final int taps, final double samplerate) {
		double[] LP = designLowPass(upperFreq, taps, samplerate);
		double[] HP = designHighPass(lowerFreq, taps, samplerate);
		double[] result = new double[LP.length];

		for (int i = 0; i < LP.length; i++) {
			// The sum is negated, and one is added at the centre below, as in designHighPass.
			result[i] = -1d * (LP[i] + HP[i]);
		}
		result[(result.length - 1) / 2] += 1d;
		return result;
	}

	private static double[] calcKernel(final double freq, int taps,
			final WindowFunction windowFunction) {
		// Even tap counts are raised to odd so the sinc has an integer centre. For example, 64
		// becomes 65, the array length is 66, index runs from −32 to 32, and the last slot stays
		// 0.
		if (taps % 2 == 0) {
			taps++;
		}
		double[] result = new double[taps + 1];
		int index;

		for (int i = 0; i < taps; i++) {
			index = i - (taps / 2);
			if (index == 0) {
				// At the centre, sin(2π·freq·index)/index tends to 2π·freq, which avoids a
				// division by zero.
				result[i] = 2 * PI * freq;
			} else {
				result[i] = sin(2 * PI * freq * index) / index;
			}
			// The window is evaluated with the odd tap count as its total.
			result[i] *= windowFunction.calc(i, taps);
		}
		return result;
	}
}
