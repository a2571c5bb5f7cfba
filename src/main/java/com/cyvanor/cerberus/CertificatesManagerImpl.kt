package com.cyvanor.cerberus

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.cyvanor.cerberus.api.CerberusManager
import com.cyvanor.cerberus.api.CertificatesManager
import com.cyvanor.cerberus.api.KeyStoreWrapper
import com.cyvanor.cerberus.api.exceptions.CannotClearCertificateException
import com.cyvanor.cerberus.api.exceptions.CannotSaveCertificateException
import com.cyvanor.cerberus.api.exceptions.CertificateExpiredException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

/**
 * [CertificatesManager] over a [KeyStoreWrapper]. The maker's root certificates, the key
 * attestation extension and a PKCS#10 encoder are not part of this project: the members that need
 * them throw [UnsupportedOperationException].
 */
internal class CertificatesManagerImpl(private val keyStore: KeyStoreWrapper) : CertificatesManager {

    override val certificationChain: Array<Certificate>
        get() = keyStore.getCertificateChain(CerberusManager.Builder.DEFAULT_CERBERUS_ATTESTATION_KEY)

    override val isCyvanorRootCertificate: Boolean get() = noRoots()
    override val isCyvanorProductionRootCertificate: Boolean get() = noRoots()
    override val isCyvanorTeeRootCertificate: Boolean get() = noRoots()
    override val isCyvanorProductionTeeRootCertificate: Boolean get() = noRoots()

    private fun noRoots(): Nothing =
        throw UnsupportedOperationException("The maker's root certificates are not part of this project")

    override fun checkCertificate(certificate: X509Certificate, expectedPackageName: String?, expectedSignature: ByteArray?) {
        try {
            certificate.checkValidity()
        } catch (e: java.security.cert.CertificateExpiredException) {
            throw CertificateExpiredException(e.message ?: "Certificate expired")
        }
        if (expectedPackageName != null || expectedSignature != null) {
            throw UnsupportedOperationException("No key attestation parser in this project")
        }
    }

    /** Compares hex fingerprints, ignoring case and ':' separators. */
    override fun areSameCertificateFingerprints(leftFingerprint: String, rightFingerprint: String): Boolean =
        leftFingerprint.replace(":", "").equals(rightFingerprint.replace(":", ""), ignoreCase = true)

    override suspend fun clearCertificate(alias: String) {
        try {
            keyStore.deleteEntry(alias)
        } catch (e: Exception) {
            throw CannotClearCertificateException(e)
        }
    }

    override suspend fun tryGenerateKeyPair(alias: String): KeyPair =
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KeyStoreWrapperImpl.ANDROID_KEY_STORE).run {
            initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build()
            )
            generateKeyPair()
        }

    /** Each string is a base64 DER or PEM certificate, the leaf first; null entries are skipped. */
    override suspend fun saveCertificate(alias: String, keyPair: KeyPair, certificatesList: List<String?>) {
        try {
            val factory = CertificateFactory.getInstance("X.509")
            val chain = certificatesList.filterNotNull().map { text ->
                val base64 = text.replace(Regex("-----[A-Z ]+-----|\\s"), "")
                factory.generateCertificate(Base64.getDecoder().decode(base64).inputStream())
            }
            keyStore.setKeyEntry(alias, keyPair.private, CharArray(0), chain.toTypedArray())
        } catch (e: Exception) {
            throw CannotSaveCertificateException(e)
        }
    }

    override suspend fun generateCsr(keyAlias: String, commonName: String): Pair<KeyPair, String> =
        throw UnsupportedOperationException("No PKCS#10 encoder in this project")

    /** Generates the key pair only when the alias holds none; true when it did. */
    override suspend fun genAttestationKeyIfRequired(attestationKeyName: String): Boolean {
        if (keyStore.containsAlias(attestationKeyName)) return false
        tryGenerateKeyPair(attestationKeyName)
        return true
    }
}
