/*
 * Builds a CerberusManager over the installed device keystore. It checks that the trust manager
 * accepts a server certificate and hands it to the app's callback, while it refuses the device
 * certificate.
 */
package com.cyvanor.cerberus

import com.cyvanor.cerberus.api.CerberusManager
import com.cyvanor.host.DeviceKeyStore
import com.cyvanor.host.Tls
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

/** What the mTLS check rests on: the platform's trust applies, then the app's callback. */
class CerberusTest {
    private val alias = CerberusManager.Builder.DEFAULT_CERBERUS_ATTESTATION_KEY

    @Test
    fun trustsWhatThePlatformTrusts() {
        DeviceKeyStore.install()
        var ready: CerberusManager? = null
        var checked: Array<X509Certificate>? = null
        val manager = CerberusManager.Builder()
            .setOnReadyListener { ready = it }
            .setOnCheckServerTrusted { _, chain, _ -> checked = chain }
            .build(alias)
        // The ready listener has already fired, with the same instance, by the time build returns.
        assertSame(manager, ready)

        val server = Tls.keyStore("server.p12").getCertificate("server") as X509Certificate
        // "RSA" is the authType argument of X509TrustManager.checkServerTrusted.
        manager.cyvanorTrustManager.checkServerTrusted(arrayOf(server), "RSA")
        assertEquals(server, checked!!.single())
        val device = Tls.keyStore("device.p12").getCertificate("device") as X509Certificate
        checked = null
        assertThrows(CertificateException::class.java) { manager.cyvanorTrustManager.checkServerTrusted(arrayOf(device), "RSA") }
        // The certificate is rejected before the callback runs, so checked stays null.
        assertNull(checked)
    }
}
