package ch.teltalia.wca.audioSink;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a mono AU file: a 24-byte big-endian header, then raw sample bytes.
 */
public class AuFileWriter {

	private DataOutputStream dos;

	public AuFileWriter(File file, int bitDepth, int sampleRate) {
		// A file that cannot be opened or written fails here, not at a later write.
		try {
			dos = new DataOutputStream(new FileOutputStream(file, false));
			writeHeader(bitDepth, sampleRate);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void write(byte[] buffer, int length, int offset) {
		try {
			dos.write(buffer, offset, length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		try {
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeHeader(int bitDepth, int sampleRate) throws IOException {
		writeUInt32(779316836, dos); // Magic Number
		writeUInt32(24, dos); // Header größe
		writeUInt32(0xFFFFFFFFL, dos); // Data Size unbekannt -> 0xFFFFFFFF
		long encoding;
		// AU encoding codes for 8, 16 and 32 bit linear PCM. Any other depth throws after the file
		// was already opened.
		switch (bitDepth) {
		case 8:
			encoding = 2;
			break;
		case 16:
			encoding = 3;
			break;
		case 32:
			encoding = 5;
			break;
		default:
			throw new IllegalArgumentException("Unbekanntes Encoding Format");
		}
		writeUInt32(encoding, dos);
		writeUInt32(sampleRate, dos);
		writeUInt32(1, dos); // Anzahl Kanäle
	}

	/**
	 * The cast keeps the low 32 bits, so 0xFFFFFFFFL is written as the int -1 with the same bits.
	 */
	private void writeUInt32(long value, DataOutputStream stream)
			throws IOException {
		stream.writeInt((int) value);
	}
}
