package ch.teltalia.wca.audioSource;

import java.io.Closeable;

/**
 * Supplies sample blocks: start opens the input and fillBuffer fills one block.
 */
public interface AudioSource extends Closeable {

	void start();

	int fillBuffer(double[] buffer, int length, int offset);
}
