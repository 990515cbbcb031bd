package com.belrorix.run;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but org.apache.http comes whole from httpclient 4.5.14, as on the JVM's
 * class path, and not partly from android-all's older copies (which break HTTPS requests).
 */
public class SongbirdRunner extends RobolectricTestRunner {

    public SongbirdRunner(Class<?> pTestClass) throws InitializationError {
        super(pTestClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
        // doNotAcquirePackage leaves these classes to the loader that loaded the tests, so the
        // sandbox never mixes them with android-all's; the prefix takes in subpackages such as
        // org.apache.http.conn.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
            .doNotAcquirePackage("org.apache.http.").build();
    }
}
