/*
 * Runs the app's audio paths on Robolectric: a shadow AudioTrack captures what the transmit side
 * writes, and ShadowAudioRecord is fed prepared samples for the receive side. The tests then check
 * the decoded chat text, the waterfall spectrum and tuning, the phases of the transmitted bits,
 * and a round trip through AU files. The captured samples sit in one static list that every test
 * shares. So the after-test hook clears it along with the record source, and signal() clears it
 * after copying, so each capture holds only what the code under test writes.
 */
package ch.teltalia.wca;

import static ch.teltalia.wca.ScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import ch.teltalia.wca.audioSink.AuFileSink;
import ch.teltalia.wca.audioSink.AudioSink;
import ch.teltalia.wca.audioSource.AuFileSource;
import ch.teltalia.wca.audioSource.AudioSource;
import ch.teltalia.wca.config.AudioConfiguration;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.demodulator.PSK31Decoder;
import ch.teltalia.wca.ioc.IoC;
import ch.teltalia.wca.ioc.WcaModule;
import ch.teltalia.wca.modulator.PSK31Encoder;
import ch.teltalia.wca.varicode.VaricodeEncoder;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.google.common.primitives.Shorts;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;

import roboguice.application.RoboApplication;

/**
 * The radio on Robolectric's audio shadows: receive, waterfall, transmit and AU files.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RadioTest.CapturingAudioTrack.class)
public class RadioTest {

    private static final String TEXT = "cq cq de hb9abc";
    private static final Logger LOGGER = Logger.getLogger("RadioTest");

    /** The speaker: Robolectric's AudioTrack shadow, keeping the 16-bit samples written to it. */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        /**
         * Static, so the shadows created for each AudioTrack and the test code read one list.
         * Synchronized, because the tests poll it with sleeps while the samples are written.
         */
        static final List<Short> samples = Collections.synchronizedList(new ArrayList<Short>());

        @Implementation
        protected int native_write_short(short[] audioData, int offset, int size, int format,
                boolean isBlocking) {
            // Only the requested slice is kept: offset 2 and size 3 keep audioData[2], [3] and
            // [4]. Returning size reports the whole chunk as written.
            samples.addAll(Shorts.asList(audioData).subList(offset, offset + size));
            return size;
        }

        static short[] written() {
            // Copies into a new array, so later writes do not change a result already taken.
            return Shorts.toArray(samples);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<?> controller;

    @After
    public void pause() {
        // Null when a test has already paused and dropped its activity, or never opened one, as
        // the AU file test does.
        if (controller != null) {
            controller.pause();
        }
        // Both the capture and the record source are static, so leaving them would feed one test's
        // samples into the next.
        CapturingAudioTrack.samples.clear();
        ShadowAudioRecord.clearSource();
    }

    /** The bits TxActivity sends for a text: idle, Varicode, idle. */
    private static String bits(String text) {
        // Frames the text with 26 idle zeros before and 13 after. For "a", whose code is 1011 plus
        // the 00 gap, that gives 26 + 6 + 13 = 45 bits.
        return Strings.repeat("0", 26) + VaricodeEncoder.encodeText(text) + Strings.repeat("0", 13);
    }

    /** The app's own transmit path at the receiver's 16000 Hz, as it reaches the speaker. */
    private static short[] signal(String text) {
        ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector();
        // Once the line above has handed the app's injector to IoC, the encoder plays these bits
        // at the receiver's rate and the AudioTrack shadow captures them.
        new PSK31Encoder(1000, AudioConfiguration.INPUT, LOGGER).encode(bits(text));
        short[] signal = CapturingAudioTrack.written();
        // Cleared so that the capture later holds only what the activity under test writes, not
        // this prepared signal.
        CapturingAudioTrack.samples.clear();
        return signal;
    }

    private static void waitFor(TextView view, String text) throws InterruptedException {
        // Polls for up to 600 × 50 ms = 30 s. Each round idles the main looper so that text posted
        // from the decoding side reaches the view.
        for (int i = 0; i < 600 && !view.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view's actual text is the failure message.
        assertTrue(view.getText().toString(), view.getText().toString().contains(text));
    }

    @Test
    public void receiveDecodesTheMicrophoneIntoTheChat() throws Exception {
        // Built before any source is installed, because signal() itself uses the shared capture.
        final short[] signal = signal(TEXT);
        // Counts every sample handed to the recorder across all reads, so the test can tell
        // whether reading still goes on.
        final AtomicInteger position = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        // Every read is filled in full, with zeros once the signal is used up, so
                        // the recorder gets silence after the text instead of a short read.
                        for (int i = 0; i < size; i++) {
                            int n = position.getAndIncrement();
                            data[offset + i] = n < signal.length ? signal[n] : 0;
                        }
                        return size;
                    }
                };
            }
        });

        controller = Robolectric.buildActivity(WCAguiActivity.class).setup();
        waitFor((TextView) controller.get().findViewById(R.id.textfieldchat), TEXT);

        // Pausing must stop the reading. The first 300 ms lets a read already in progress finish,
        // and the position must then stay put over the next 300 ms.
        controller.pause();
        // Dropped so the after-test hook does not pause the same activity a second time.
        controller = null;
        Thread.sleep(300);
        int stopped = position.get();
        Thread.sleep(300);
        assertEquals(stopped, position.get());
    }

    @Test
    public void waterfallShowsTheSpectrumAndTunesOnTouch() throws Exception {
        // 2048 samples at 16000 Hz hold exactly 2048 × 1000 / 16000 = 128 cycles, so repeating the
        // table with i % tone.length joins with no phase jump.
        final short[] tone = new short[2048];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = tone[i % tone.length];
                }
                return size;
            }
        });
        controller = Robolectric.buildActivity(WCAguiActivity.class).setup();
        WCAguiActivity activity = (WCAguiActivity) controller.get();
        Waterfall waterfall = (Waterfall) activity.findViewById(R.id.waterfallSurface);
        ShadowSurfaceView surface = shadowOf(waterfall);
        // The waterfall must have registered itself as a callback of its surface holder.
        assertTrue(surface.getFakeSurfaceHolder().getCallbacks().contains(waterfall));

        // 1000 Hz in a 2048-point FFT at 16000 Hz is bin 128.
        Field dataField = Waterfall.class.getDeclaredField("data");
        // The private spectrum rows are read by reflection; row 0 is the one checked, and the loop
        // waits up to 10 s for bin 128 to fill.
        dataField.setAccessible(true);
        double[] row = ((double[][]) dataField.get(waterfall))[0];
        for (int i = 0; i < 200 && row[128] == 0; i++) {
            Thread.sleep(50);
        }
        int peak = 0;
        // Finds the index of the largest value; on a tie the lower bin stays.
        for (int bin = 0; bin < row.length; bin++) {
            peak = row[bin] > row[peak] ? bin : peak;
        }
        assertEquals(128, peak);
        // A frame drawn while there is no surface draws nothing, and strong bins stay in range.
        waterfall.run();
        // calcColor is private and static, so it is called reflectively with a null receiver, and
        // its boxed int is compared with Color.rgb.
        Method color = Waterfall.class.getDeclaredMethod("calcColor", double.class);
        color.setAccessible(true);
        assertEquals(Color.rgb(104, 26, 255), color.invoke(null, 13.0));

        // A touch at x = 100, y = 10 must retune to 344 Hz. Config keeps the value as an int, and
        // the label shows it with one decimal.
        waterfall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));

        assertEquals(344, IoC.resolve(Config.class).getFrequency());
        assertEquals("344.0", text(activity, R.id.textviewCurrentFrequencyValue));
    }

    @Test
    public void sendPlaysTheBpskSignalAndEchoesTheText() throws Exception {
        controller = Robolectric.buildActivity(TxActivity.class).setup();
        TxActivity activity = (TxActivity) controller.get();
        ((TextView) activity.findViewById(R.id.textfieldtxfield)).setText(TEXT);

        activity.findViewById(R.id.buttonSendText).performClick();

        // The sent text is echoed into the chat between CRLF pairs, and the input field is
        // emptied.
        assertEquals("\r\n" + TEXT + "\r\n", text(activity, R.id.textfieldchat));
        assertEquals("", text(activity, R.id.textfieldtxfield));
        String bits = bits(TEXT);
        short[] samples = CapturingAudioTrack.written();
        // The samples arrive after the click returns, so the test waits up to 10 s for 256 samples
        // per bit; 45 bits, for example, need 11520 samples.
        for (int i = 0; i < 200 && samples.length < 256 * bits.length(); i++) {
            Thread.sleep(50);
            samples = CapturingAudioTrack.written();
        }
        // An exact count also proves that nothing is played beyond the framed bits.
        assertEquals(256 * bits.length(), samples.length);

        // Each bit's phase is read at the end of its symbol against the 1000 Hz carrier at
        // 8000 Hz; a 0 turns it, a 1 keeps it.
        StringBuilder received = new StringBuilder();
        // The reference sign before the first bit is taken as positive; the 26 leading zeros make
        // any mistake there show up at once.
        boolean lastPositive = true;
        for (int bit = 0; bit < bits.length(); bit++) {
            double sum = 0;
            // Only samples 192 to 255 of each 256-sample symbol are correlated with the carrier,
            // where the symbol's phase has settled.
            for (int n = 256 * bit + 192; n < 256 * (bit + 1); n++) {
                sum += samples[n] * Math.sin(2 * Math.PI * 1000 * n / 8000.0);
            }
            // Same sign as the previous symbol means the phase was kept, a 1; a flipped sign means
            // a 0.
            received.append(sum > 0 == lastPositive ? '1' : '0');
            lastPositive = sum > 0;
        }
        assertEquals(bits, received.toString());
    }

    @Test
    public void auFilesCarryTheSignalFromSinkToDecoder() throws Exception {
        final File file = folder.newFile("signal.au");
        // Overrides only the sink and source bindings of WcaModule with AU file versions that
        // share one file; every other binding stays as the module defines it.
        Injector files = Guice.createInjector(Modules.override(new WcaModule()).with(new AbstractModule() {
            protected void configure() {
                bind(AudioSink.class).toInstance(new AuFileSink(file, AudioConfiguration.INPUT, LOGGER));
                bind(AudioSource.class).toInstance(new AuFileSource(file, AudioConfiguration.INPUT, LOGGER));
            }
        }));
        // IoC must serve this injector, so that the encoder's samples go into the file.
        IoC.setInjector(files);

        new PSK31Encoder(1000, AudioConfiguration.INPUT, LOGGER).encode(bits(TEXT));
        // Closed before the file is read back, since the length check below counts every bit's
        // samples.
        files.getInstance(AudioSink.class).close();

        byte[] au = Files.toByteArray(file);
        assertArrayEquals(new byte[] {0x2e, 0x73, 0x6e, 0x64, 0, 0, 0, 24, -1, -1, -1, -1, 0, 0, 0, 2,
                0, 0, 0x3e, (byte) 0x80, 0, 0, 0, 1}, Arrays.copyOf(au, 24));
        // The file length is the 24 header bytes plus 512 bytes for each bit.
        assertEquals(24 + 512 * bits(TEXT).length(), au.length);

        // Taken from the same injector, so the decoder reads the file through the AuFileSource
        // bound above.
        PSK31Decoder decoder = files.getInstance(PSK31Decoder.class);
        final StringBuffer text = new StringBuffer();
        // A StringBuffer, because the observer runs on the decoder's thread while the test reads
        // the text.
        decoder.addObserver(new Observer() {
            public void update(Observable observable, Object data) {
                text.append(data);
            }
        });
        Thread thread = new Thread(decoder);
        thread.start();
        for (int i = 0; i < 200 && !text.toString().contains(TEXT); i++) {
            Thread.sleep(50);
        }
        // The decoder is still running when the text appears, so requestStop ends it, and join
        // waits at most 5 s.
        assertTrue(thread.isAlive());
        decoder.requestStop();
        thread.join(5000);
        assertTrue(text.toString(), text.toString().contains(TEXT));

        // A file written with the OUTPUT configuration must be refused by a source expecting
        // INPUT, with the German message below.
        File wrongRate = folder.newFile("8000.au");
        AuFileSink sink = new AuFileSink(wrongRate, AudioConfiguration.OUTPUT, LOGGER);
        sink.start();
        sink.close();
        try {
            new AuFileSource(wrongRate, AudioConfiguration.INPUT, LOGGER).start();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Falsche Samplingrate", e.getMessage());
        }

        File pcm16 = folder.newFile("16.au");
        // Each sample is stored as 16 bits, big-endian, after the 24-byte header. The bytes match
        // the sample times 32767 with the fraction dropped: 0.5 gives 16383 (0x3FFF) and -1 gives
        // -32767 (0x8001).
        sink = new AuFileSink(pcm16, new AudioConfiguration(8000, 16), LOGGER);
        sink.start();
        sink.play(new double[] {0.5, -1}, 0, 2);
        sink.close();
        assertArrayEquals(new byte[] {0x3f, (byte) 0xff, (byte) 0x80, 1},
                Arrays.copyOfRange(Files.toByteArray(pcm16), 24, 28));

        // The parent directory does not exist, so opening fails on start. Both the sink and the
        // source wrap the FileNotFoundException in a RuntimeException.
        File missing = new File(folder.getRoot(), "missing/signal.au");
        try {
            new AuFileSink(missing, AudioConfiguration.INPUT, LOGGER).start();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
        try {
            new AuFileSource(missing, AudioConfiguration.INPUT, LOGGER).start();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }
}
