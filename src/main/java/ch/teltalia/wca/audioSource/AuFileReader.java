package ch.teltalia.wca.audioSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a mono AU file and checks its header against the expected format.
 */
public class AuFileReader {

	private DataInputStream dis;

	/**
	 * An IllegalArgumentException from a header mismatch propagates after the file is closed; a
	 * file that cannot be read fails here, not at a later read.
	 */
	public AuFileReader(File file, int sampleRate, int bitDepth) {
		try {
			dis = new DataInputStream(new FileInputStream(file));
			readHeader(sampleRate, bitDepth);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			close();
			throw e;
		}
	}

	/**
	 * Returns -1 at end of file; a read error is thrown.
	 */
	public int read(byte[] buffer, int length, int offset) {
		int read = 0;
		try {
			read = dis.read(buffer, offset, length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return read;
	}

	public void close() {
		try {
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields are read in file order, so these checks cannot be reordered.
	 */
	private void readHeader(int sampleRate, int bitDepth) throws IOException {
		if (readUInt32(dis) != 779316836) { // Magic Number
			throw new IllegalArgumentException("Kein AU File");
		}
		long dataOffset = readUInt32(dis);
		if (dataOffset < 24) {
			throw new IllegalArgumentException("Header zu klein");
		}
		// The data size field is read and ignored.
		readUInt32(dis);
		long encoding = readUInt32(dis);
		if (getBitDepth(encoding) != bitDepth) {
			throw new IllegalArgumentException("Falsche Auflösung");
		}
		if (readUInt32(dis) != sampleRate) {
			throw new IllegalArgumentException("Falsche Samplingrate");
		}
		if (readUInt32(dis) != 1) {
			throw new IllegalArgumentException("Nur Mono unterstützt");
		}
		// An annotation after the 24 header bytes is skipped, so reading starts at the data.
		dis.skipBytes((int) (dataOffset - 24));
	}

	private int getBitDepth(long encoding) {
		if (encoding == 2) {
			return 8;
		}
		if (encoding == 3) {
			return 16;
		}
		if (encoding == 4) {
			return 24;
		}
		if (encoding == 5) {
			return 32;
		}
		throw new IllegalArgumentException("Nicht unterstützte Auflösung");
	}

	/**
	 * readInt is signed, so this value is an int widened to long.
	 */
	private long readUInt32(DataInputStream stream) throws IOException {
		return stream.readInt();
	}
}
