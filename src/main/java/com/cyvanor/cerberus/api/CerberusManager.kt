/*
 * Declares the public contract for a component that exposes an SSL context, a key manager and an
 * X509 trust manager, backed by a keystore wrapper and a certificates manager. Its nested Builder
 * collects optional collaborators through chained setters. build(alias) fills in a default
 * keystore and certificates manager when none were set, then hands everything to
 * CerberusManagerImpl. Setters only take effect if called before build, because build reads the
 * fields at that moment. Both callback interfaces are passed to the implementation as given, or as
 * null when unset.
 */
package com.cyvanor.cerberus.api

import com.cyvanor.cerberus.CerberusManagerImpl
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

interface CerberusManager {
    val certificatesManager: CertificatesManager
    val keystore: KeyStoreWrapper
    val isReady: Boolean
    val cyvanorSslContext: SSLContext
    val keyManager: KeyManager
    val cyvanorTrustManager: X509TrustManager

    /**
     * As a fun interface it can be supplied as a Kotlin lambda; it receives the manager, the
     * server chain and an authType that may be null.
     */
    fun interface OnCheckServerTrusted {
        fun isServerTrusted(instance: CerberusManager, chain: Array<X509Certificate>, authType: String?)
    }

    fun interface OnReadyListener {
        fun onReady(cerberusManager: CerberusManager)
    }

    fun checkAttestationKey()

    /**
     * Builder for [CerberusManager] instances.
     */
    class Builder {
        // Changed only by build(alias), so the deprecated two-argument build uses the default
        // until that happens.
        private var alias = DEFAULT_CERBERUS_ATTESTATION_KEY
        // Null here means "not supplied"; in that case null is passed straight to
        // CerberusManagerImpl.
        private var sslContext: SSLContext? = null
        private var trustManager: X509TrustManager? = null
        // When null, build(alias) creates a fresh default on each call.
        private var keyStore: KeyStoreWrapper? = null
        private var certificatesManager: CertificatesManager? = null
        private var onReadyListener: OnReadyListener? = null
        private var onCheckServerTrusted: OnCheckServerTrusted? = null

        /**
         * Set attestation key alias name, [DEFAULT_CERBERUS_ATTESTATION_KEY] by default
         */
        fun build(alias: String): CerberusManager {
            // The default certificates manager is built over this same keystore, so both share one
            // store; a manager set through setCertificatesManager keeps whatever store it was
            // built with.
            val keyStore = keyStore ?: KeyStoreWrapper.Builder().build()
            val certificatesManager = certificatesManager ?: CertificatesManager.Builder().build(keyStore)

            // Must be stored before delegating, since the two-argument build reads the alias from
            // this field; the alias also stays set for later builds on this builder.
            this.alias = alias
            return build(keyStore, certificatesManager)
        }

        /**
         * Will disappear in next version in favor of build() and setX() in Builder
         */
        @Deprecated("Will disappear in next version in favor of build() and setX() in Builder")
        fun build(keyStore: KeyStoreWrapper, certificatesManager: CertificatesManager): CerberusManager =
            CerberusManagerImpl(keyStore, certificatesManager, alias, trustManager, sslContext, onReadyListener, onCheckServerTrusted)

        /**
         * Set certificate manager instance
         */
        fun setCertificatesManager(certificatesManager: CertificatesManager): Builder = apply {
            // apply returns the builder itself, so setters can be chained before build.
            this.certificatesManager = certificatesManager
        }

        /**
         * Set keystore wrapper instance
         */
        fun setKeystore(keyStore: KeyStoreWrapper): Builder = apply {
            this.keyStore = keyStore
        }

        /**
         * Set callback used in [X509TrustManager.checkServerTrusted]
         * @see [X509TrustManager.checkServerTrusted]
         */
        fun setOnCheckServerTrusted(callback: OnCheckServerTrusted): Builder = apply {
            this.onCheckServerTrusted = callback
        }

        /**
         * Set callback called when an instance is created and ready to be used
         */
        fun setOnReadyListener(onReadyListener: OnReadyListener): Builder = apply {
            this.onReadyListener = onReadyListener
        }

        /**
         * Set SSL context instance
         */
        fun setSslContext(sslContext: SSLContext): Builder = apply {
            this.sslContext = sslContext
        }

        /**
         * Set trust manager instance
         */
        fun setTrustManager(trustManager: X509TrustManager): Builder = apply {
            this.trustManager = trustManager
        }

        companion object {
            /**
             * Default attestation key alias name
             */
            const val DEFAULT_CERBERUS_ATTESTATION_KEY = "CYVANOR_CERBERUS_ATTESTATION_KEY"
        }
    }
}
