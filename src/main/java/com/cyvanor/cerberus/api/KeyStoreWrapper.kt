/*
 * Abstracts a key store behind alias-based lookup, deletion and storage of keys and certificate
 * chains. Builder.build returns a new KeyStoreWrapperImpl on each call.
 */
package com.cyvanor.cerberus.api

import com.cyvanor.cerberus.KeyStoreWrapperImpl
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.Certificate

interface KeyStoreWrapper {
    @Throws(KeyStoreException::class)
    fun containsAlias(alias: String): Boolean

    @Throws(KeyStoreException::class)
    fun deleteEntry(alias: String)

    fun getCertificateChain(alias: String): Array<Certificate>

    fun getEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry

    fun getKey(alias: String, password: CharArray): Key

    @Throws(KeyStoreException::class)
    fun setKeyEntry(alias: String, key: Key, password: CharArray, chain: Array<Certificate>)

    /**
     * Builder for [KeyStoreWrapper] instances.
     */
    class Builder {
        fun build(): KeyStoreWrapper = KeyStoreWrapperImpl()
    }
}
