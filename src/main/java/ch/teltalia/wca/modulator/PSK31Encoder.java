/*
 * Turns a string of bit characters into a phase-keyed sine carrier and plays it. encode asks a
 * fresh BPSKStateMachine for each symbol's phase and fills one sample block per symbol with the
 * carrier times a factor that stays at 1 or -1, or ramps through zero when the phase flips. It
 * then starts the AudioSink, feeds it in chunks through play and stops it. The sine source is
 * never reset, so the carrier runs on across symbols and across encode calls.
 */
package ch.teltalia.wca.modulator;

import ch.teltalia.wca.audioSink.AudioSink;
import ch.teltalia.wca.config.AudioConfiguration;
import ch.teltalia.wca.ioc.IoC;
import ch.teltalia.wca.signalSource.SignalSource;
import ch.teltalia.wca.signalSource.SineSignalSource;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.logging.Logger;

@Singleton
public class PSK31Encoder{

    private Logger logger;
    private AudioConfiguration configuration;

    private double   _carrierFrequency;
    private double   _amplitude = 1;
    private double[] _buffer;
    private SignalSource _sinusSignal;

    @Inject
    private AudioSink _audioSink;
    
    public PSK31Encoder(
            double carrierFrequency,
            @Named("Output") AudioConfiguration configuration,
            Logger logger){

        this.logger = logger;
        this.configuration = configuration;

        _carrierFrequency = carrierFrequency;
        _sinusSignal = new SineSignalSource(_carrierFrequency, configuration.sampleRate);
        _sinusSignal.setAmplitude(_amplitude);
        // Resolved through the static IoC, so IoC.setInjector must have run before construction.
        _audioSink = IoC.resolve(AudioSink.class);
    }

    @Inject
    public PSK31Encoder(@Named("Output") AudioConfiguration configuration, Logger logger){
        // Guice calls this constructor; the carrier defaults to 1000 Hz.
        this(1000, configuration, logger);
    }

    public void setCarrierFrequency(double frequency) {
        _carrierFrequency = frequency;
        _sinusSignal.setFrequency(_carrierFrequency);
    }

    public void encode(String data) {
        _buffer = new double[configuration.samplesPerSymbol() * data.length()];

        BPSKStateMachine stateMachine = new BPSKStateMachine();
        // Starts at Phase0, like the state machine, so a leading symbol other than '0' gives a
        // steady factor of 1.
        Phase lastPhase = Phase.Phase0;

        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            Phase currentPhase = stateMachine.next(c);

            for (int j=0; j < configuration.samplesPerSymbol(); j++){
                double wave = _sinusSignal.nextDouble();
                double factor = 0;
                if (lastPhase==Phase.Phase0 && currentPhase==Phase.Phase0){
                    factor = 1;
                }
                else if (lastPhase==Phase.Phase0 && currentPhase==Phase.Phase180){
                    // Ramps from 1 toward -1 across the symbol; with 4 samples per symbol the
                    // factors are 1, 0.71, 0, -0.71.
                    factor = Math.cos(Math.PI*j/configuration.samplesPerSymbol());
                }
                else if (lastPhase==Phase.Phase180 && currentPhase==Phase.Phase180){
                    factor = -1;
                }
                else if (lastPhase==Phase.Phase180 && currentPhase==Phase.Phase0){
                    // Ramps from -1 toward 1: sin(1.5π) = -1 at j = 0, and it crosses zero at
                    // mid-symbol.
                    factor = Math.sin(Math.PI*(1.5+(double)j/configuration.samplesPerSymbol()));
                }
                _buffer[configuration.samplesPerSymbol() * i + j] = wave * factor;
            }

            lastPhase = currentPhase;
        }

        _audioSink.start();
        play();
        _audioSink.stop();
    }

    private void play() {
        int offset = 0;

        while (offset < _buffer.length){
            int available = _audioSink.available();
            // Writes only as much as the sink reports free, then polls again until every sample is
            // written.
            int length = Math.min(available, _buffer.length - offset);
            _audioSink.play(_buffer, offset, length);
            offset+=length;
        }
    }

}
