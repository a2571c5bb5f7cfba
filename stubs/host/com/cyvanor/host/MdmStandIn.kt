// Host stand-in for the MDM launcher (a server that commands devices, so not rebuilt): an
// IAppConfig binder that serves the config JSON it is given for each package, registered for
// com.cyvanor.fms/.services.appconfig.AppConfigDispatcherService through Robolectric's
// bindService shadow (Device.boot). Used by the start command and the tests; never packaged as app code.
package com.cyvanor.host

import android.content.ComponentName
import com.cyvanor.fms.IAppConfig

class MdmStandIn(
    /** Config JSON per package name (read at each call); a package missing here gets null. */
    private val configs: Map<String, String>,
    /** What the older, package-less call answers. */
    var deviceConfig: String? = null,
) : IAppConfig.Stub() {

    override fun getConfigForPackage(packageName: String?): String? = configs[packageName]

    override fun getConfig(): String? = deviceConfig

    companion object {
        val COMPONENT = ComponentName("com.cyvanor.fms", "com.cyvanor.fms.services.appconfig.AppConfigDispatcherService")

    }
}
