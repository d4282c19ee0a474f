/*
 * Contract for a sampled periodic signal with settable amplitude, phase offset and frequency, read
 * as doubles, bytes or filled byte buffers.
 */
package ch.teltalia.wca.signalSource;

public interface SignalSource {

    void setAmplitude(final double amplitude);
    double getAmplitude();

    void setOffset(double offset);
    double getOffset();

    void setFrequency(final double frequency);
    double getFrequency();

    double nextDouble();
    byte nextByte();
    void resetTime();

    void fillBuffer(byte[] buffer, int length, int offset);

}
