// Host part: loads the TLS material make_tls.sh wrote (the build puts its folder in host.tls).
package com.cyvanor.host

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object Tls {
    const val PASSWORD = "changeit"
    private val dir = File(System.getProperty("host.tls") ?: "target/host-tls")

    fun keyStore(name: String): KeyStore =
        KeyStore.getInstance("PKCS12").apply { File(dir, name).inputStream().use { load(it, PASSWORD.toCharArray()) } }

    /** The local servers' context; with [clients], it trusts the device's client certificate. */
    fun serverContext(clients: Boolean = false): SSLContext = SSLContext.getInstance("TLS").apply {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore("server.p12"), PASSWORD.toCharArray()) }
        val trust = if (clients) TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore("clients.p12")) }.trustManagers else null
        init(keys.keyManagers, trust, null)
    }
}
