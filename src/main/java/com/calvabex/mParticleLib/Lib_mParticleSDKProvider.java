/*
 * Starts the mParticle SDK when Android creates this content provider, which happens at
 * application startup before the Application's own onCreate, and then installs
 * MParticleCallbackInjector as the shared analytics callback. The key and secret come from string
 * resources, and if either is empty onCreate returns false without starting anything. The provider
 * serves no data: each query and change method is a no-op.
 */
package com.calvabex.mParticleLib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.IdentityApiRequest;

public class Lib_mParticleSDKProvider extends ContentProvider {

    /**
     * onCreate() Application entry point
     * */
    @Override
    public boolean onCreate() {
        Context context = getContext();

        // Without a context the resources cannot be read, so the provider reports failure.
        if (context != null) {
            // Fetch mParticle Credentials from string.xml
            String m_particle_key = context.getString(R.string.mParticleKey);
            if (TextUtils.isEmpty(m_particle_key)){
                new Exception("mParticle Key not set").printStackTrace();
                return false;
            }
            String m_particle_secret = context.getString(R.string.mParticleSecret);
            if (TextUtils.isEmpty(m_particle_secret)){
                new Exception("mParticle Secret not set").printStackTrace();
                return false;
            }

            // Options turn off the Android ID, identify with an empty user, fix the production
            // environment, auto-detect the install type and log verbosely.
            try {
                // Initialize the mParticle SDK
                MParticleOptions mParticleOptions = MParticleOptions.builder(context)
                        .credentials(m_particle_key, m_particle_secret).androidIdEnabled(false).identify(IdentityApiRequest.withEmptyUser().build())
                        .environment(MParticle.Environment.Production)
                        .installType(MParticle.InstallType.AutoDetect)
                        .logLevel(MParticle.LogLevel.VERBOSE)
                        .build();

                // The callback is installed only after start returns; if building the options or
                // starting throws, the exception is printed, no callback is installed, and
                // onCreate still returns true.
                MParticle.start(mParticleOptions);
                Log.e("MFDEBUG", "Lib_mParticleSDKProvider.onCreate()... Environment detected => " + mParticleOptions.getEnvironment());
                Log.e("MFDEBUG", "Lib_mParticleSDKProvider.onCreate()=>mParticle SDK initialized successfully...");

                // Initialize the MParticle Callback Injector
                MParticleCallbackInjector.initialize();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * This and the following data methods return 0 or null, so the provider only serves as a
     * startup hook.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
