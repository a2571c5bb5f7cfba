package com.cyvanor.cloudservices.support

import android.app.Application
import com.cyvanor.host.Device
import com.cyvanor.host.MdmStandIn
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import timber.log.Timber

/**
 * Boots the host around the manifest's Application (tests using it run with @LazyApplication), and
 * stops Koin after each test.
 */
class AppRule(private val mdm: MdmStandIn? = null) : ExternalResource() {
    lateinit var app: Application

    override fun before() {
        app = Device.boot(mdm)
    }

    override fun after() {
        stopKoin()
        Timber.uprootAll()
    }
}
