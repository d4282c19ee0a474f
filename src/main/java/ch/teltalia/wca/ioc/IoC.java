/*
 * Keeps one process-wide Guice injector in a static field; setInjector must run before either
 * resolve call, which otherwise throws a NullPointerException.
 */
package ch.teltalia.wca.ioc;

import com.google.inject.Injector;
import com.google.inject.Key;

/**
 * Inversion of Control
 *
 */
public class IoC {

    private static Injector injector;

    public static void setInjector(Injector injector) {
        IoC.injector = injector;
    }

    public static <T> T resolve(Class<T> type) {
        return injector.getInstance(type);
    }

    public static <T> T resolve(Key<T> key) {
        return injector.getInstance(key);
    }

}
