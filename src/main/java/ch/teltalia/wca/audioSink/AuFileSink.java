/*
 * Writes output samples into an AU file. start creates the writer, which opens the file and writes
 * the header, so start must run before play and close. play encodes each block at the configured
 * bit depth and appends it, and close closes the file.
 */
package ch.teltalia.wca.audioSink;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.config.AudioConfiguration;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class AuFileSink implements AudioSink {

	private File file;
	private AudioConfiguration configuration;
	private Logger logger;
	private AuFileWriter writer;

	@Inject
	public AuFileSink(@Named("Output") AudioConfiguration configuration,
			Logger logger) {
		// A relative path, resolved against the process working directory.
		this(new File("output.au"), configuration, logger);
	}

	public AuFileSink(File file,
			@Named("Output") AudioConfiguration configuration, Logger logger) {
		this.logger = logger;
		this.file = file;
		this.configuration = configuration;
		logger.info("[Ausgabe] .au");
		logger.info("Schreibe in " + file.getName());
	}

	public void start() {
		// The writer's header rejects any bit depth other than 8, 16 or 32.
		writer = new AuFileWriter(file, configuration.bitDepth,
				configuration.sampleRate);
	}

	/**
	 * One byte per sample, or two big-endian bytes at 16 bit; writer takes length before offset.
	 */
	public void play(double[] buffer, int offset, int length) {
		if (configuration.bitDepth == 16) {
			short[] samples = new short[length];
			AudioHelper.doublesToShorts(samples, buffer, offset, length);
			ByteBuffer bytes = ByteBuffer.allocate(2 * length);
			// asShortBuffer is a view over the same array, so putting the shorts fills
			// bytes.array().
			bytes.asShortBuffer().put(samples);
			writer.write(bytes.array(), 2 * length, 0);
			return;
		}
		byte[] bb = new byte[length];
		AudioHelper.doublesToBytes(bb, buffer, offset, length);
		writer.write(bb, length, 0);
	}

	public int available() {
		// A file never fills up, so callers may always write.
		return Integer.MAX_VALUE;
	}

	/**
	 * There is nothing to pause, and the data already written stays until close.
	 */
	public void stop() {
	}

	public void close() throws IOException {
		logger.info("Schliesse file");
		writer.close();
	}

}
