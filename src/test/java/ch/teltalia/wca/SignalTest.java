/*
 * Exercises the signal-processing classes directly, without Robolectric. It covers Varicode
 * encoding and decoding, FIR low-, high- and band-pass design, decimation in the FIR, IIR and
 * complex FIR filters, the AGC factor, NCO phase wrapping, and the sine and cosine sources. One
 * plain Guice injector is set for the whole class before any test.
 */
package ch.teltalia.wca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.teltalia.wca.demodulator.AGC;
import ch.teltalia.wca.demodulator.NCO;
import ch.teltalia.wca.demodulator.NCOImpl;
import ch.teltalia.wca.filter.AudioFilter;
import ch.teltalia.wca.filter.ComplexFIRFilter;
import ch.teltalia.wca.filter.FIRFilter;
import ch.teltalia.wca.filter.FIRFilterCoefficients;
import ch.teltalia.wca.filter.IIRFilter;
import ch.teltalia.wca.ioc.IoC;
import ch.teltalia.wca.math.Complex;
import ch.teltalia.wca.signalSource.CosineSignalSource;
import ch.teltalia.wca.signalSource.SineSignalSource;
import ch.teltalia.wca.varicode.Varicode;
import ch.teltalia.wca.varicode.VaricodeDecoder;
import ch.teltalia.wca.varicode.VaricodeEncoder;

import com.google.common.base.Strings;
import com.google.inject.Guice;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The signal-processing calls and the rules that receive and transmit rest on.
 */
public class SignalTest {

    @BeforeClass
    public static void injector() {
        // The signal sources resolve their logger through IoC.
        IoC.setInjector(Guice.createInjector());
    }

    @Test
    public void varicodeEncodesAndDecodesEveryPrintableCharacter() {
        // Every printable ASCII character, from space to tilde, gets a code of at most 10 bits
        // that contains no "00", so a "00" can only mean the end of a character.
        for (char c = ' '; c <= '~'; c++) {
            String code = Varicode.encode(c);
            assertTrue(code, code.length() <= 10 && !code.contains("00"));
            assertEquals(c, Varicode.decode(code + "00"));
        }
        assertEquals("1011" + "00" + "101111" + "00", VaricodeEncoder.encodeText("ac"));
        // Ten ones in a row are not a code and decode to 0.
        assertEquals(0, Varicode.decode("1111111111"));
    }

    @Test
    public void decoderFindsCharactersAcrossIdleRunsOfAnyLength() {
        // "Z" and "?" have 10-bit codes, "9" one of 9 bits.
        String text = "Z? 9e";
        StringBuilder expected = new StringBuilder();
        VaricodeDecoder decoder = new VaricodeDecoder();
        // One decoder is fed nine copies, each after an idle run of 0 to 8 zeros, and its state
        // carries across them; the text must come out nine times.
        for (int idle = 0; idle <= 8; idle++) {
            for (char symbol : (Strings.repeat("0", idle) + VaricodeEncoder.encodeText(text)).toCharArray()) {
                decoder.putSymbol(symbol);
            }
            expected.append(text);
        }
        assertEquals(expected.toString(), decoder.getText());
    }

    /** The amplitude of the last quarter of a filtered sine. */
    private static double response(AudioFilter filter, double frequency, double sampleRate) {
        // 800 samples at the given rate. Only the last 200, from 600 on, are measured, after the
        // filter has filled.
        double[] data = new double[800];
        for (int i = 0; i < data.length; i++) {
            data[i] = Math.cos(2 * Math.PI * frequency * i / sampleRate);
        }
        filter.filter(data);
        double max = 0;
        for (int i = 600; i < data.length; i++) {
            max = Math.max(max, Math.abs(data[i]));
        }
        return max;
    }

    private static AudioFilter fir(double[] coefficients) {
        FIRFilter filter = new FIRFilter();
        filter.initFilter(coefficients);
        return filter;
    }

    @Test
    public void firFiltersPassAndBlockTheirBands() {
        double[] lowPass = FIRFilterCoefficients.designLowPass(500, 64, 8000);
        // The low-pass has unit gain at DC, and at 3900 Hz, just under 4000 Hz Nyquist, it passes
        // under 1 %.
        assertEquals(1, response(fir(lowPass), 0, 8000), 1e-9);
        assertTrue(response(fir(lowPass), 3900, 8000) < 0.01);

        double[] highPass = FIRFilterCoefficients.designHighPass(1000, 64, 8000);
        // The high-pass blocks DC, passes 3000 Hz at unit gain, and lets under 1 % of 300 Hz
        // through.
        assertEquals(0, response(fir(highPass), 0, 8000), 1e-9);
        assertEquals(1, response(fir(highPass), 3000, 8000), 0.01);
        assertTrue(response(fir(highPass), 300, 8000) < 0.01);

        double[] bandPass = FIRFilterCoefficients.designBandPass(800, 1200, 64, 8000);
        assertEquals(1, response(fir(bandPass), 1000, 8000), 0.05);
        assertEquals(0, response(fir(bandPass), 0, 8000), 1e-9);
        assertTrue(response(fir(bandPass), 3000, 8000) < 0.01);

        // The values match 0.54 − 0.46·cos(2πn/4) for n = 0 to 3: 0.08, 0.54, 1, 0.54.
        assertArrayEquals(new double[] {0.08, 0.54, 1, 0.54},
                FIRFilterCoefficients.createWindow(4, FIRFilterCoefficients.hamming), 1e-9);
    }

    @Test
    public void firDecimationTurns16000SamplesInto500() {
        FIRFilter filter = new FIRFilter();
        // Decimation by 32 turns 16000 inputs into 16000 / 32 = 500 outputs, written to the start
        // of the same array.
        filter.initFilter(FIRFilterCoefficients.designLowPass(8000, 64, 16000), 32);
        double[] ramp = new double[16000];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = i;
        }
        filter.filter(ramp, ramp.length);

        // A ramp through a filter of unit gain is a delayed ramp: outputs 32 input samples apart.
        for (int j = 3; j < 500; j++) {
            // From output 3 on, each output is 32 larger than the previous one; the earlier
            // outputs are skipped while the filter fills.
            assertEquals(32, ramp[j] - ramp[j - 1], 1e-6);
        }
        // Entry 500 still holds its input value, so only the first 500 entries are overwritten.
        assertEquals(500, ramp[500], 0);
        try {
            // Filtering before initFilter throws IllegalStateException.
            new FIRFilter().filter(ramp);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void iirFilterFeedsBackItsLastOutputAndDecimates() {
        IIRFilter filter = new IIRFilter();
        filter.initFilter(new double[] {0.5, 0.5}, 2);
        double[] data = {2, 0, 2, 0, 2, 0};
        filter.filter(data);
        // Only every second input is used, and each output is half of that input plus half of the
        // last output: 0.5·2 + 0.5·0 = 1, then 0.5·2 + 0.5·1 = 1.5, then 0.5·2 + 0.5·1.5 = 1.75.
        assertArrayEquals(new double[] {1, 1.5, 1.75}, java.util.Arrays.copyOf(data, 3), 1e-12);
    }

    @Test
    public void complexFirFiltersBothPartsAndDecimates() {
        ComplexFIRFilter filter = new ComplexFIRFilter();
        filter.initFilter(FIRFilterCoefficients.designLowPass(500, 16, 8000), 2);
        Complex[] data = new Complex[200];
        for (int i = 0; i < data.length; i++) {
            // A step at input 100 from 0 to 1 − 2i, which tests the real and imaginary parts
            // separately.
            data[i] = Complex.valueOf(i < 100 ? 0 : 1, i < 100 ? 0 : -2);
        }
        filter.filter(data, data.length);
        // 200 samples in, 100 out: the step arrives at output 50 and has settled by 99.
        assertEquals(0, data[49].getReal(), 0);
        assertEquals(1, data[99].getReal(), 1e-9);
        assertEquals(-2, data[99].getImaginary(), 1e-9);
        // Entry 100 is past the 100 outputs and still holds its input.
        assertEquals(1, data[100].getReal(), 0);
    }

    @Test
    public void agcFactorIsTheReciprocalOfTheMovingMeanMagnitude() {
        // Window 4, starting with zeros. |-0.5| gives a mean of 0.125 and a factor of 8. The next
        // 0.5 gives 0.25 and 4, then 0.375. The fourth value gives 0.5 and 2. The fifth value
        // pushes out the first: (0.5 + 0.5 + 0.5 + 2.5) / 4 = 1.
        AGC agc = new AGC(4);
        assertEquals(8, agc.nextFactor(-0.5), 1e-12);
        assertEquals(4, agc.nextFactor(0.5), 1e-12);
        agc.nextFactor(0.5);
        assertEquals(2, agc.nextFactor(0.5), 1e-12);
        assertEquals(1, agc.nextFactor(2.5), 1e-12);
    }

    @Test
    public void ncoKeepsItsPhaseOffsetWithinTwoPi() {
        NCO nco = new NCOImpl();
        // next() before config throws IllegalStateException.
        try {
            nco.next();
            fail();
        } catch (IllegalStateException expected) {
        }
        nco.config(1000, 500);
        nco.setFrequency(0);
        // The errors add up to 6.5, which wraps to 6.5 − 2π; at frequency 0, next() adds no
        // further phase.
        nco.addError(6.0);
        nco.addError(0.5);
        nco.next();
        // The NCO gives (-sin, cos), a quarter turn ahead of its offset.
        assertEquals(6.5 - 2 * Math.PI + Math.PI / 2, nco.phase(), 1e-9);

        NCO backwards = new NCOImpl();
        backwards.config(1000, 500);
        backwards.setFrequency(0);
        // A negative error wraps upward, to 2π − 0.3. Adding π/2 passes 2π, so the expected phase
        // wraps once more, to π/2 − 0.3.
        backwards.addError(-0.3);
        backwards.next();
        assertEquals(2 * Math.PI - 0.3 + Math.PI / 2 - 2 * Math.PI, backwards.phase(), 1e-9);
    }

    @Test
    public void sineAndCosineSourcesStepThroughTheWave() {
        SineSignalSource sine = new SineSignalSource(1000, 8000);
        CosineSignalSource cosine = new CosineSignalSource(1000, 8000);
        // 1000 Hz at 8000 Hz is 8 samples per cycle, so each step advances by π/4 and both waves
        // start at time 0.
        double[] expectedSine = {0, Math.sqrt(0.5), 1, Math.sqrt(0.5), 0};
        double[] expectedCosine = {1, Math.sqrt(0.5), 0, -Math.sqrt(0.5), -1};
        for (int i = 0; i < 5; i++) {
            assertEquals(expectedSine[i], sine.nextDouble(), 1e-9);
            assertEquals(expectedCosine[i], cosine.nextDouble(), 1e-9);
        }
        // resetTime restarts the wave at time 0 before the buffer is filled at half amplitude.
        sine.resetTime();
        sine.setAmplitude(0.5);
        byte[] bytes = new byte[4];
        sine.fillBuffer(bytes, 3, 1);
        assertArrayEquals(new byte[] {0, 0, 44, 63}, bytes);
    }
}
