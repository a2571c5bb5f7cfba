package com.cyvanor.cloudservices.support

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyvanor.host.Device
import com.cyvanor.host.MdmStandIn
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import timber.log.Timber

/** Boots the host around the manifest's Application, and stops Koin after each test. */
class AppRule(private val mdm: MdmStandIn? = null) : ExternalResource() {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() = Device.boot(app, mdm)

    override fun after() {
        stopKoin()
        Timber.uprootAll()
    }
}
