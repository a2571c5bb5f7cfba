// Host stand-in for the device keystore: Robolectric has no AndroidKeyStore provider, so this JCA
// provider of that name keeps its entries in an in-memory PKCS12 store, seeded with the device's
// client key and certificate under the alias cerberus uses. Used by the start command and the
// tests; never packaged as app code.
package com.cyvanor.host

import com.cyvanor.cerberus.api.CerberusManager
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Date
import java.util.Enumeration

object DeviceKeyStore {
    const val CERBERUS_ALIAS = CerberusManager.Builder.DEFAULT_CERBERUS_ATTESTATION_KEY
    private val store: KeyStore = KeyStore.getInstance("PKCS12").apply { load(null, null) }
    private val storePassword = Tls.PASSWORD.toCharArray()

    /** Registers the provider once and puts the client key back under [CERBERUS_ALIAS]. */
    fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        clear()
        val device = Tls.keyStore("device.p12")
        store.setKeyEntry(CERBERUS_ALIAS, device.getKey("device", storePassword), storePassword, device.getCertificateChain("device"))
    }

    /** Leaves the keystore empty, as on a device that was never provisioned. */
    fun clear() = store.aliases().toList().forEach { store.deleteEntry(it) }

    private class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "host stand-in for the device keystore") {
        init {
            put("KeyStore.AndroidKeyStore", Spi::class.java.name)
        }
    }

    /** Keys need no password here, as in AndroidKeyStore. */
    class Spi : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = store.getKey(alias, storePassword)
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = store.getCertificateChain(alias)
        override fun engineGetCertificate(alias: String): Certificate? = store.getCertificate(alias)
        override fun engineGetCreationDate(alias: String): Date? = store.getCreationDate(alias)
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            store.setKeyEntry(alias, key as PrivateKey, storePassword, chain)
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = store.setCertificateEntry(alias, cert)
        override fun engineDeleteEntry(alias: String) = store.deleteEntry(alias)
        override fun engineAliases(): Enumeration<String> = store.aliases()
        override fun engineContainsAlias(alias: String): Boolean = store.containsAlias(alias)
        override fun engineSize(): Int = store.size()
        override fun engineIsKeyEntry(alias: String): Boolean = store.isKeyEntry(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = store.isCertificateEntry(alias)
        override fun engineGetCertificateAlias(cert: Certificate): String? = store.getCertificateAlias(cert)
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
