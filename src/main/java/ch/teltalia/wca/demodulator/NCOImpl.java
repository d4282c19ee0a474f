/*
 * Produces a complex oscillator signal from a sine source and a cosine source that share one base
 * frequency and one phase offset. Phase corrections from addError shift both sources alike. Each
 * next() result is kept so that phase() can report its argument. config must run first: addError,
 * setFrequency and next check this, but phase does not.
 */
package ch.teltalia.wca.demodulator;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.math.Complex;
import ch.teltalia.wca.signalSource.CosineSignalSource;
import ch.teltalia.wca.signalSource.SignalSource;
import ch.teltalia.wca.signalSource.SineSignalSource;

import com.google.common.base.Preconditions;

public class NCOImpl implements NCO {

	private SignalSource cosineSource;
	private SignalSource sineSource;
	private double offset;
	private Complex state = Complex.ZERO;
	private boolean init_done = false;

	@Override
	public void config(final double baseFreq, final double sampleRate) {
		sineSource = new SineSignalSource(baseFreq, sampleRate);
		cosineSource = new CosineSignalSource(baseFreq, sampleRate);
		init_done = true;
	}

	@Override
	public void addError(final double error) {

		Preconditions.checkState(init_done, "Nicht initalisiert");
		// Corrections accumulate, and a single wrap by TWOPI brings the sum back into range only
		// when each error is smaller than TWOPI.
		final double offset = error + this.offset;

		// Offset im Bereich 0 - 2PI halten
		this.offset = offset > AudioHelper.TWOPI ? offset - AudioHelper.TWOPI
				: offset < 0 ? offset + AudioHelper.TWOPI : offset;
		// Both sources get the same offset, so their relative phase never drifts.
		sineSource.setOffset(this.offset);
		cosineSource.setOffset(this.offset);
	}

	@Override
	public void setFrequency(final double freq) {
		Preconditions.checkState(init_done, "Nicht initalisiert");
		sineSource.setFrequency(freq);
		cosineSource.setFrequency(freq);
	}

	@Override
	public Complex next() {
		Preconditions.checkState(init_done, "Nicht initalisiert");
		// The real part is the negated sine and the imaginary part is the cosine. The value is
		// stored so phase() refers to the newest sample.
		state = Complex.valueOf(-1d * sineSource.nextDouble(),
				cosineSource.nextDouble());
		return state;
	}

	@Override
	public double phase() {
		return state.getArgument();
	}

}
