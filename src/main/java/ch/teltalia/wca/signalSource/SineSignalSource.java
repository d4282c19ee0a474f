/*
 * Sine generator: nextDouble returns amplitude * sin(2π * f * t + offset), then steps time; at
 * 1000 Hz and 8000 Hz sampling, sample n has angle πn/4.
 */
package ch.teltalia.wca.signalSource;

import ch.teltalia.wca.common.AudioHelper;
import ch.teltalia.wca.ioc.IoC;

import java.util.logging.Logger;

public class SineSignalSource extends AbstractSignalSource{

    /**
     * Resolved at class load; IoC.setInjector must run first.
     */
    private static final Logger logger = IoC.resolve(Logger.class);

    public SineSignalSource(double frequency, double sampleRate) {
        super(frequency, sampleRate);
        logger.info(String.format("Erzeuge Sinus Signalquelle mit der Frequenz %f Hz", frequency));
    }

    @Override
    public double nextDouble() {
        double value = _amplitude * Math.sin(AudioHelper.TWOPI * _frequency * _time + _offset);
        timeStep();
        return value;
    }

    @Override
    protected void timeStep() {
        super.timeStep();
    }
}
