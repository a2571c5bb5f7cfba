// Host stand-in for the MDM launcher (a server that commands devices, so not rebuilt): an
// IAppConfig binder that serves the config JSON it is given for each package, registered for
// com.cyvanor.fms/.services.appconfig.AppConfigDispatcherService through Robolectric's
// bindService shadow. Used by the start command and the tests; never packaged as app code.
package com.cyvanor.host

import android.app.Application
import android.content.ComponentName
import com.cyvanor.fms.IAppConfig
import org.robolectric.Shadows.shadowOf

class MdmStandIn(
    /** Config JSON per package name; a package missing here gets null. */
    private val configs: Map<String, String>,
    /** What the older, package-less call answers. */
    private val deviceConfig: String? = null,
) : IAppConfig.Stub() {

    override fun getConfigForPackage(packageName: String?): String? = configs[packageName]

    override fun getConfig(): String? = deviceConfig

    /** Makes bindService on the MDM's component connect to this binder. */
    fun install(app: Application) {
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, this)
    }

    companion object {
        val COMPONENT = ComponentName("com.cyvanor.fms", "com.cyvanor.fms.services.appconfig.AppConfigDispatcherService")

        /** No MDM on the device: bindService answers false, as Android does for a missing service. */
        fun absent(app: Application) {
            shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, null)
            shadowOf(app).declareComponentUnbindable(COMPONENT)
        }
    }
}
