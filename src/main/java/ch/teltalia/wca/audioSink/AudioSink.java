package ch.teltalia.wca.audioSink;

import java.io.Closeable;
import java.io.IOException;

/**
 * Output for blocks of double samples: play writes them, available reports room, close releases.
 */
public interface AudioSink extends Closeable {

	void start();

	void play(double[] buffer, int offset, int length);

	int available();

	void stop();

	void close() throws IOException;
}
