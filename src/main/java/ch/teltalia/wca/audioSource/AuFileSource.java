package ch.teltalia.wca.audioSource;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.config.AudioConfiguration;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class AuFileSource implements AudioSource {

	private File file;
	private AudioConfiguration configuration;
	private Logger logger;
	private AuFileReader reader;

	@Inject
	public AuFileSource(@Named("Input") AudioConfiguration configuration,
			Logger logger) {
		// Relative file name, resolved against the working directory.
		this(new File("input.au"), configuration, logger);
	}

	public AuFileSource(File file,
			@Named("Input") AudioConfiguration configuration, Logger logger) {
		this.logger = logger;
		this.configuration = configuration;
		this.file = file;
		logger.info("[Ausgabe] .au");
		logger.info("Schreibe in " + file.getName());
	}

	/**
	 * Opens the file and checks its header, so fillBuffer needs start first.
	 */
	public void start() {
		reader = new AuFileReader(file, configuration.sampleRate, configuration.bitDepth);
	}

	/**
	 * One byte per sample. Bytes are read at index 0 and converted into buffer at offset. The
	 * return is the reader's count; past the end of the file it is silence, the full length.
	 */
	public int fillBuffer(double[] buffer, int length, int offset) {
		byte[] b = new byte[length];
		int r = reader.read(b, length, 0);
		AudioHelper.bytesToDoubles(buffer, b, offset, length);
		return r < 0 ? length : r;
	}

	public void close() throws IOException {
		reader.close();
	}

}
