/*
 * Decodes a PSK31 audio stream into text. run reads blocks of 16000 samples from the injected
 * source and can pass an FFT of the first 2048 to a listener. It then low-pass filters and
 * decimates the block by 32, mixes it with the NCO and tracks the phase. Phase changes become bits
 * for the Varicode decoder. Decoded text returns through update and is forwarded to this object's
 * observers. requestStop ends the loop, after which the source is closed.
 */
package ch.teltalia.wca.demodulator;

import ch.teltalia.wca.audioSource.AudioSource;
import ch.teltalia.wca.config.AudioConfiguration;
import ch.teltalia.wca.filter.AudioFilter;
import ch.teltalia.wca.filter.FIRFilter;
import ch.teltalia.wca.filter.FIRFilterCoefficients;
import ch.teltalia.wca.math.Complex;
import ch.teltalia.wca.varicode.VaricodeDecoder;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

/**
 * Diese Klasse ist Ausgangspunkt für die Implementation eines PSK31 Decoders.
 * Das Grundgerüst ist implementiert und funktionsfähig.
 * 
 */
public class PSK31Decoder extends Observable implements Runnable, Observer {

	private Logger logger;
	@Inject
	private AudioSource source;
	private NCO nco;
	private AudioFilter filter;

	/**
	 * Counts decimated samples since the last bit and normally reaches 16 per bit.
	 */
	private int bitClock;
	private int decimation;
	private double lastValue;

	private FFTListener fftListener;
	private Complex previousSymbol = Complex.ZERO;
	private DoubleFFT_1D fft = new DoubleFFT_1D(2048);
	private VaricodeDecoder decoder = new VaricodeDecoder();

	private double[] buffer;
	private double[] fftArray;
	/**
	 * Ring of the last six phase-error magnitudes, used to wait for a settled phase before taking
	 * a bit.
	 */
	private double[] valueBuffer = new double[6];
	private int valueBufferPos;
	private AGC agc = new AGC(16);
	// Set from another thread by requestStop, so the loop must always see its latest value.
	private volatile boolean doRun = true;

	@Inject
	public PSK31Decoder(final NCO nco,
			final @Named("Input") AudioConfiguration config,
			final Logger logger) {
		this.logger = logger;
		this.nco = nco;
		filter = new FIRFilter();
		decimation = 32;
		filter.initFilter(FIRFilterCoefficients.designLowPass(
				(config.sampleRate) / 2, 64, config.sampleRate), decimation);
		// The NCO runs at the decimated rate; for example, 8000 Hz input gives 250 Hz.
		nco.config(1000, config.sampleRate / decimation);
	}

	public void setFrequency(final double frequency) {
		nco.setFrequency(frequency);
	}

	public void requestStop() {
		doRun = false;
	}

	public void setFFTListener(final FFTListener listener) {
		fftListener = listener;
	}

	@Override
	public void run() {

		decoder.addObserver(this);
		source.start();
		buffer = new double[16000];
		fftArray = new double[2048];
		int samplesToRead;
		while (doRun) {
			samplesToRead = buffer.length;
			// fillBuffer returns how many samples it wrote, starting at the filled-so-far offset,
			// so the loop repeats until the block is full.
			while (samplesToRead > 0) { // Anzahl benötigte Samples
				samplesToRead -= source.fillBuffer(buffer, samplesToRead,
						buffer.length - samplesToRead);
			}

			if (fftListener != null) {
				// Only the first 2048 samples are copied. realForward transforms them in place.
				copyArray(fftArray, buffer);
				fft.realForward(fftArray);
				fftListener.putData(fftArray);
			}
			filter.filter(buffer, buffer.length);

			// The decimating filter wrote 16000 / 32 = 500 outputs to the front of the buffer, so
			// only those are read.
			for (int i = 0; i < buffer.length / decimation; i++) {
				final Complex ncoValues = nco.next();
				Complex z = ncoValues.multiply(buffer[i]);

				// Mixes 80 % of the new product with 20 % of the previous unsmoothed product.
				final Complex filteredSymbol = z.multiply(1d - 0.2).add(
						previousSymbol.multiply(0.2));
				final double phaseDelta = filteredSymbol.getArgument()
						- nco.phase();
				// Feeds 2 % of the phase error back into the NCO, pulling it towards the signal.
				nco.addError(0.02 * phaseDelta);

				double value = Math.abs(phaseDelta);

				if (++bitClock >= 16) { // Down samplen um den Faktor 16 ...
					double bufferDiff = 0;
					for (int j = 0; j < valueBuffer.length; j++) {
						bufferDiff += Math.abs(value - valueBuffer[j]);
					}

					// If the last six values differ by more than 0.3 in total, bitClock steps back
					// one, so the check repeats on the next sample.
					if (Math.abs(bufferDiff) > 0.3d) {
						bitClock--;
					} else {
						// The bit is 1 when the value moved less than 0.5 since the last sampled
						// bit.
						processBit(Math.abs(value - lastValue) < 0.5d);
						lastValue = value;
						bitClock = 0;
					}
				}

				valueBuffer[valueBufferPos++] = value;
				if (valueBufferPos >= valueBuffer.length) {
					valueBufferPos = 0;
				}
				previousSymbol = z;
			}
		}
		logger.info("Beende Decoder");
		try {
			source.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	private void processBit(final boolean bit) {
		decoder.putSymbol(bit ? '1' : '0');
	}

	@Override
	public void update(final Observable observable, final Object text) {
		setChanged();
		notifyObservers(text);
	}

	private void copyArray(final double[] dest, final double[] source) {
		for (int i = 0; i < dest.length; i++) {
			dest[i] = source[i];
		}
	}
}
