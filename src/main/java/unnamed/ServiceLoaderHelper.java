/*
 * Builds one-element iterators of Android coroutine providers: an exception pre-handler and a
 * main-dispatcher factory, each newly constructed per call.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies fixed provider lists in place of a ServiceLoader lookup.
 */
public final class ServiceLoaderHelper {


    /**
     * Any construction failure is rethrown as ServiceConfigurationError, the error type
     * ServiceLoader raises for a broken provider.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList((new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()})).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }


    /**
     * Yields only AndroidDispatcherFactory, so a main-dispatcher lookup sees exactly one
     * candidate.
     */
    public static Iterator loadMainDispatcherFactories() {
        try {
            return Arrays.asList((new MainDispatcherFactory[]{new AndroidDispatcherFactory()})).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
