/*
 * Converts StoredData to and from UTF-8 JSON for DataStore. Unknown keys in the file are ignored
 * rather than failing decoding. Read and write errors are logged before being rethrown.
 */
package com.cyvanor.cloudservices.data.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.io.InputStream
import java.io.OutputStream

class StoredDataSerializer : Serializer<StoredData> {
    private val json: Json = Json { ignoreUnknownKeys = true }

    /**
     * DataStore falls back to this when the file does not exist, giving a record with no config.
     */
    override val defaultValue: StoredData
        get() = StoredData()

    override suspend fun readFrom(input: InputStream): StoredData =
        try {
            json.decodeFromString(
                StoredData.serializer(), input.readBytes().decodeToString()
            )
        } catch (exception: SerializationException) {
            Timber.w(exception.message.toString())
            // Malformed JSON is wrapped in a CorruptionException. No corruption handler is given
            // to DataStoreFactory.create, so the read still fails.
            throw CorruptionException("Unable to read stream", exception)
        } catch (exception: Exception) {
            Timber.w(exception.message.toString())
            throw exception
        }

    override suspend fun writeTo(
        t: StoredData, output: OutputStream
    ) {
        try {
            output.write(
                json.encodeToString(
                    StoredData.serializer(), t
                ).encodeToByteArray()
            )
        } catch (exception: Exception) {
            // Rethrowing makes updateData fail, so setAppConfig returns a failure.
            Timber.w(exception.message.toString())
            throw exception
        }
    }
}
