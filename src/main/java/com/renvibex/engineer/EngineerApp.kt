package com.renvibex.engineer

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp

/**
 * Starts what the libraries' own manifests would start (they are not merged in this build):
 * Firebase's default app, and WorkManager on demand through [Configuration.Provider].
 */
class EngineerApp : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
