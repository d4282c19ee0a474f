/*
 * Declares the Guice bindings: each interface maps to one implementation class, and the two
 * AudioConfiguration constants are bound under the names Input and Output, so a constructor
 * parameter marked @Named picks one, as PSK31Encoder does with Output.
 */
package ch.teltalia.wca.ioc;

import ch.teltalia.wca.audioSink.AndroidAudioSink;
import ch.teltalia.wca.audioSink.AudioSink;
import ch.teltalia.wca.audioSource.AndroidAudioSource;
import ch.teltalia.wca.audioSource.AudioSource;
import ch.teltalia.wca.config.AudioConfiguration;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.DBHandlerImpl;
import ch.teltalia.wca.demodulator.NCO;
import ch.teltalia.wca.demodulator.NCOImpl;

import com.google.inject.name.Names;

import roboguice.config.AbstractAndroidModule;

public class WcaModule extends AbstractAndroidModule{

    @Override
    protected void configure() {
        bind(DBHandler.class).to(DBHandlerImpl.class);

        // toInstance gives every injection point the same constant object, so all users of one
        // name share it.
        bind(AudioConfiguration.class)
                .annotatedWith(Names.named("Input"))
                .toInstance(AudioConfiguration.INPUT);
        bind(AudioConfiguration.class)
                .annotatedWith(Names.named("Output"))
                .toInstance(AudioConfiguration.OUTPUT);

        bind(AudioSink.class).to(AndroidAudioSink.class);
        bind(AudioSource.class).to(AndroidAudioSource.class);

        bind(NCO.class).to(NCOImpl.class);
    }

}
