/*
 * Scales a signal towards a steady level: nextFactor returns the reciprocal of the moving average
 * of the absolute input over the last size samples.
 */
package ch.teltalia.wca.demodulator;

/**
 * Automatic Gain Control<br>
 * Nutzen Sie diese Klasse um eine automatische Dynamikkompression
 * aufzubauen.
 *
 */
public class AGC {

	private int size;
	private Sum sum;

	public AGC(final int size) {
		this.size = size;
		this.sum = new Sum(size);
	}

	public double nextFactor(final double in) {
		return 1d / sum.next(Math.abs(in));
	}

	public static class Sum {

		private double sum;
		private int pos;
		private double[] values;

		public Sum(final int size) {
			values = new double[size];
		}

		public double next(final double in) {
			// The total is updated in place: the value leaving the window is subtracted as the new
			// one enters. Until the window fills, the zeros still in it pull the average down. For
			// example, with size 2 and inputs 1, 3, 5, the averages are 0.5, 2 and 4.
			sum = sum + in - getOldestValue();
			setNewestValue(in);

			return sum / values.length;
		}

		private double getOldestValue() {
			return values[pos];
		}

		private void setNewestValue(final double in) {
			values[pos] = in;
			pos++;
			if (pos >= values.length) {
				pos = 0;
			}
		}
	}

}
