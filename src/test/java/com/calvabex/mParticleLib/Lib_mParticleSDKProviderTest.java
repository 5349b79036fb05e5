/*
 * Checks the provider that starts mParticle when the process starts. With both key and secret
 * strings present, it starts the SDK and registers an MParticleCallbackInjector as the shared
 * callback. With either string empty, onCreate returns false and leaves both null. Host.reset runs
 * before each test because the SDK instance and the callback are static and would otherwise carry
 * over between tests.
 */
package com.calvabex.mParticleLib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.calvabex.analytics.LibMParticleCallback;
import com.mparticle.MParticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Lib_mParticleSDKProviderTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startStartsTheSdkAndRegistersTheInjector() {
        LibMParticleCallback callback = Host.start();

        assertNotNull(MParticle.getInstance());
        assertTrue(callback instanceof MParticleCallbackInjector);
    }

    @Test
    public void emptyKeyOrSecretStartsNothing() {
        // Each pass empties only one of the two strings, so a check on just one of them fails the
        // other pass.
        for (int emptied : new int[] {R.string.mParticleKey, R.string.mParticleSecret}) {
            Lib_mParticleSDKProvider provider = new Lib_mParticleSDKProvider();
            // Android's attachInfo stores the context and already runs onCreate once; the explicit
            // call below runs it again to get its result.
            provider.attachInfo(contextWithEmpty(emptied), null);

            assertFalse(provider.onCreate());
            assertNull(MParticle.getInstance());
            // setUp resets only once, so these nulls on the second pass also show that the first
            // pass left nothing behind.
            assertNull(LibMParticleCallback.mParticleCallback);
        }
    }

    private static Context contextWithEmpty(int emptied) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Sharing the application's assets and configuration keeps every other string id resolving
        // as before.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == emptied ? "" : super.getString(id);
            }
        };
        // Wrapping the application keeps all its other context calls; only getResources is
        // replaced.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
