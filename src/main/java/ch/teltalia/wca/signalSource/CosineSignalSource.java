/*
 * Cosine generator: each nextDouble returns amplitude * cos(2π * f * t + offset) for the current
 * time, then advances time by one sample period.
 */
package ch.teltalia.wca.signalSource;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.ioc.IoC;

import java.util.logging.Logger;

public class CosineSignalSource extends AbstractSignalSource{

    /**
     * Resolved when the class loads, so the IoC injector must be set before first use.
     */
    private static final Logger logger = IoC.resolve(Logger.class);

    public CosineSignalSource(double frequency, double sampleRate) {
        super(frequency, sampleRate);
        logger.info(String.format("Erzeuge Cosinus Signalquelle mit der Frequenz %f Hz", frequency));
    }

    @Override
    public double nextDouble() {
        double value = _amplitude * Math.cos(AudioHelper.TWOPI * _frequency * _time + _offset);
        timeStep();
        return value;
    }

    @Override
    protected void timeStep() {
        super.timeStep();
    }
}
