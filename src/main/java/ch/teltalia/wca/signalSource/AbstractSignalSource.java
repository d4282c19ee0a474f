/*
 * Shared state for time-driven signal generators: a subclass computes each sample from amplitude,
 * frequency, offset and elapsed time, then calls timeStep to advance time by one sample period.
 */
package ch.teltalia.wca.signalSource;

import ch.teltalia.wca.common.AudioHelper;

public abstract class AbstractSignalSource implements SignalSource{

    protected double _time = 0;
    protected double _frequency;
    protected double _offset;
    protected double _amplitude = 1;
    private double   _time_step = 0;

    public AbstractSignalSource(double frequency, double sampleRate){
        _frequency = frequency;
        // One sample period in seconds; at 8000 Hz it is 0.000125.
        _time_step = 1 / sampleRate;
        _offset = 0;
    }

    @Override
    public void setAmplitude(final double amplitude) {
        _amplitude = amplitude;
    }

    @Override
    public double getAmplitude() {
        return _amplitude;
    }

    @Override
    public void setOffset(double offset) {
        _offset = offset;
    }

    @Override
    public double getOffset() {
        return _offset;
    }

    @Override
    public void setFrequency(final double frequency) {
        // Only the frequency changes; _time keeps running, so the angle of the next sample jumps.
        this._frequency = frequency;
    }

    @Override
    public double getFrequency() {
        return _frequency;
    }

    public void resetTime(){
        _time = 0;
    }

    @Override
    public byte nextByte() {
        return AudioHelper.doubleToByte(nextDouble());
    }

    @Override
    public void fillBuffer(byte[] buffer, int length, int offset){
        // Fills indices offset to offset + length - 1; note that length comes before offset in the
        // parameters.
        for (int i = offset; i < offset + length; i++) {
            buffer[i] = nextByte();
        }
    }

    protected void timeStep() {
        _time += _time_step;
    }

    public abstract double nextDouble();

}
