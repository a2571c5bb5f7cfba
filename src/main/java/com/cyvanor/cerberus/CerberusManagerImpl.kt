package com.cyvanor.cerberus

import com.cyvanor.cerberus.api.CerberusManager
import com.cyvanor.cerberus.api.CertificatesManager
import com.cyvanor.cerberus.api.KeyStoreWrapper
import java.net.Socket
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

/**
 * [CerberusManager] whose SSL context presents the key and chain the keystore holds under [alias]
 * and trusts what the platform trusts (then asks [onCheckServerTrusted], when set). A given SSL
 * context or trust manager replaces the built one.
 */
internal class CerberusManagerImpl(
    override val keystore: KeyStoreWrapper,
    override val certificatesManager: CertificatesManager,
    private val alias: String,
    trustManager: X509TrustManager?,
    sslContext: SSLContext?,
    onReadyListener: CerberusManager.OnReadyListener?,
    private val onCheckServerTrusted: CerberusManager.OnCheckServerTrusted?,
) : CerberusManager {

    override val keyManager: KeyManager = object : X509KeyManager {
        override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?): Array<String> =
            if (keystore.containsAlias(alias)) arrayOf(alias) else emptyArray()

        override fun chooseClientAlias(keyType: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?): String? =
            alias.takeIf { keystore.containsAlias(it) }

        override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Array<String> = emptyArray()

        override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): String? = null

        override fun getCertificateChain(alias: String): Array<X509Certificate> =
            keystore.getCertificateChain(alias).filterIsInstance<X509Certificate>().toTypedArray()

        override fun getPrivateKey(alias: String): PrivateKey = keystore.getKey(alias, CharArray(0)) as PrivateKey
    }

    override val cyvanorTrustManager: X509TrustManager = trustManager ?: object : X509TrustManager {
        private val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String?) =
            platform.checkClientTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String?) {
            platform.checkServerTrusted(chain, authType)
            @Suppress("UNCHECKED_CAST")
            onCheckServerTrusted?.isServerTrusted(this@CerberusManagerImpl, chain as Array<X509Certificate>, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
    }

    override val cyvanorSslContext: SSLContext = sslContext
        ?: SSLContext.getInstance("TLS").apply { init(arrayOf(keyManager), arrayOf(cyvanorTrustManager), null) }

    override val isReady: Boolean = true

    init {
        onReadyListener?.onReady(this)
    }

    override fun checkAttestationKey() =
        throw UnsupportedOperationException("No key attestation parser in this project")
}
