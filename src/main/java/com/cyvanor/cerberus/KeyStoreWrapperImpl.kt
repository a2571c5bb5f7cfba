package com.cyvanor.cerberus

import com.cyvanor.cerberus.api.KeyStoreWrapper
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.Certificate

/**
 * [KeyStoreWrapper] over the device keystore (AndroidKeyStore).
 */
internal class KeyStoreWrapperImpl : KeyStoreWrapper {
    private val keyStore: KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    override fun containsAlias(alias: String): Boolean = keyStore.containsAlias(alias)

    override fun deleteEntry(alias: String) = keyStore.deleteEntry(alias)

    /** An alias without a chain gives an empty array. */
    override fun getCertificateChain(alias: String): Array<Certificate> =
        keyStore.getCertificateChain(alias) ?: emptyArray()

    override fun getEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry =
        keyStore.getEntry(alias, protParam) ?: throw KeyStoreException("No entry for $alias")

    override fun getKey(alias: String, password: CharArray): Key =
        keyStore.getKey(alias, password) ?: throw KeyStoreException("No key for $alias")

    override fun setKeyEntry(alias: String, key: Key, password: CharArray, chain: Array<Certificate>) =
        keyStore.setKeyEntry(alias, key, password, chain)

    companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
