/*
 * Runs when the process starts and hands the application context to the preferences stores and the
 * resource lookup before anything reads them.
 */
package app

import android.app.Application
import app.location.PreferencesStore
import app.resources.ResourceLookup

/**
 * The app's start: hands the application context to the stores and the resource lookup.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PreferencesStore.init(applicationContext)
        ResourceLookup.init(applicationContext)
    }
}
