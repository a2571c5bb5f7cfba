// Host part: what Android does for the app on a device and Robolectric leaves out. Used by the
// start command and the tests (which run with @LazyApplication, so that this comes first); never
// packaged as app code.
package com.cyvanor.host

import android.app.Application
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation

object Device {
    /**
     * Puts the device keystore and the MDM stand-in in place (none: the MDM is absent, and binding
     * it fails as on Android), then creates the manifest's Application and its content provider
     * (androidx.startup, which initialises WorkManager), as Android does at app start. The MDM is
     * registered before the Application exists, since the Application binds it at once.
     */
    fun boot(mdm: MdmStandIn?): Application {
        DeviceKeyStore.install()
        val instrumentation = Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation())
        fun call(name: String, vararg args: Any?) = ShadowInstrumentation::class.java.declaredMethods
            .first { it.name == name }.apply { isAccessible = true }.invoke(instrumentation, *args)
        call("setComponentNameAndServiceForBindService", MdmStandIn.COMPONENT, mdm)
        if (mdm == null) call("declareComponentUnbindable", MdmStandIn.COMPONENT)
        val app = ApplicationProvider.getApplicationContext<Application>()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        return app
    }
}
