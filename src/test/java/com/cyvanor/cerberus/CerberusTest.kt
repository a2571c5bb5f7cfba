package com.cyvanor.cerberus

import com.cyvanor.cerberus.api.CerberusManager
import com.cyvanor.host.DeviceKeyStore
import com.cyvanor.host.Tls
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509KeyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

/** What the mTLS check rests on: the keystore's key is presented, the platform's trust applies. */
class CerberusTest {
    private val alias = CerberusManager.Builder.DEFAULT_CERBERUS_ATTESTATION_KEY

    @Test
    fun presentsTheKeystoreKeyAndTrustsWhatThePlatformTrusts() {
        DeviceKeyStore.install()
        var ready: CerberusManager? = null
        var checked: Array<X509Certificate>? = null
        val manager = CerberusManager.Builder()
            .setOnReadyListener { ready = it }
            .setOnCheckServerTrusted { _, chain, _ -> checked = chain }
            .build(alias)
        assertSame(manager, ready)

        val keys = manager.keyManager as X509KeyManager
        assertEquals(alias, keys.chooseClientAlias(arrayOf("RSA"), null, null))
        assertEquals("CN=device", keys.getCertificateChain(alias).single().subjectX500Principal.name)

        val server = Tls.keyStore("server.p12").getCertificate("server") as X509Certificate
        manager.cyvanorTrustManager.checkServerTrusted(arrayOf(server), "RSA")
        assertEquals(server, checked!!.single())
        val device = keys.getCertificateChain(alias).single()
        checked = null
        assertThrows(CertificateException::class.java) { manager.cyvanorTrustManager.checkServerTrusted(arrayOf(device), "RSA") }
        assertNull(checked)

        DeviceKeyStore.clear()
        assertNull(keys.chooseClientAlias(arrayOf("RSA"), null, null))
    }
}
