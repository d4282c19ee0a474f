/*
 * Plays mono 16-bit samples through an Android audio stream. The constructor sizes the track,
 * creates it and sets it to full volume. start begins playback, play converts doubles to shorts
 * and writes them, stop halts the track and close releases it. As a singleton, it shares one track
 * among everything the injector hands it to.
 */
package ch.teltalia.wca.audioSink;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.config.AudioConfiguration;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.logging.Logger;

@Singleton
public class AndroidAudioSink implements AudioSink {

	private Logger logger;
	private AudioConfiguration configuration;
	private AudioTrack audio;
	private int bufferSize;

	@Inject
	public AndroidAudioSink(@Named("Output") AudioConfiguration configuration,
			Logger logger) {
		this.configuration = configuration;
		this.logger = logger;
		// The minimum buffer in bytes times 100, which gives the stream a large buffer.
		bufferSize = AudioTrack.getMinBufferSize(configuration.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT) * 100;
		audio = new AudioTrack(AudioManager.STREAM_MUSIC,
				configuration.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		audio.setStereoVolume(AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume());
		logger.info("[Ausgabe] Android Sound");
		logger.info("Android Sound Audio Ausgabe offen");
		logger.info("Sample Rate: " + configuration.sampleRate);
	}

	public void start() {
		audio.play();
		logger.info("Android Sound Audio Ausgabe start");
	}

	public void play(double[] buffer, int offset, int length) {
		short[] dest = new short[length];
		AudioHelper.doublesToShorts(dest, buffer, offset, length);
		// Writes every converted sample from index 0; offset applies only to the source array.
		audio.write(dest, 0, dest.length);
	}

	public int available() {
		// bufferSize is in bytes and each 16-bit sample takes two, so this is a sample count.
		return bufferSize / 2;
	}

	public void stop() {
		audio.stop();
		logger.info("Android Sound Audio Ausgabe stop");
	}

	public void close() throws IOException {
		audio.release();
		logger.info("Android Sound Audio Ausgabe geschlossen");
	}

}
