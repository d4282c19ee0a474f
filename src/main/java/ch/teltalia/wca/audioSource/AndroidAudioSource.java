/*
 * Records mono 16-bit microphone audio. start begins recording, fillBuffer reads a block of shorts
 * and converts it to doubles in the caller's array, and close stops and releases the recorder.
 */
package ch.teltalia.wca.audioSource;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.config.AudioConfiguration;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.logging.Logger;

public class AndroidAudioSource implements AudioSource {

	private AudioConfiguration configuration;
	private AudioRecord record;
	private int bufferSize;

	@Inject
	public AndroidAudioSource(
			@Named("Input") AudioConfiguration configuration, Logger logger) {
		this.configuration = configuration;
		// The minimum buffer in bytes times 64, which holds audio between reads.
		bufferSize = AudioRecord.getMinBufferSize(configuration.sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 64;
		record = new AudioRecord(MediaRecorder.AudioSource.MIC,
				configuration.sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	public void start() {
		record.startRecording();
	}

	public int fillBuffer(double[] dest, int length, int offset) {
		short[] buffer = new short[length];
		int read = record.read(buffer, 0, length);
		// All length values are converted even when read returned fewer or a negative code; only
		// the returned count shows how many are real.
		AudioHelper.shortsToDoubles(dest, buffer, offset, length);
		return read;
	}

	public void close() throws IOException {
		record.stop();
		record.release();
	}

}
