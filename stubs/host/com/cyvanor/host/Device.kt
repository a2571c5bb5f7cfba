// Host part: what Android does for the app on a device and Robolectric leaves out. Used by the
// start command and the tests; never packaged as app code.
package com.cyvanor.host

import android.app.Application
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric

object Device {
    /**
     * Puts the MDM stand-in in place (none: the MDM is absent) and creates the manifest's content
     * provider (androidx.startup, which initialises WorkManager), as Android does at app start.
     * Call it before the main looper first runs, so it precedes the app's MDM callbacks.
     */
    fun boot(app: Application, mdm: MdmStandIn?) {
        if (mdm == null) MdmStandIn.absent(app) else mdm.install(app)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }
}
