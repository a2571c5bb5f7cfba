// Host stand-in for the OTLP collector: a small local HTTPS server on 127.0.0.1:4318 that accepts
// POST /v1/logs and /v1/metrics and records what it got. The app's url https://otlp.example:4318
// stays; the JVM's hosts file (jdk.net.hosts.file) maps otlp.example to 127.0.0.1 and its trust
// store trusts this server. Used by the start command and the tests; never packaged as app code.
package com.cyvanor.host

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class OtlpCollector : AutoCloseable {
    data class Received(val path: String, val body: String)

    val received: MutableList<Received> = CopyOnWriteArrayList()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0).apply {
        httpsConfigurator = HttpsConfigurator(Tls.serverContext())
        for (path in listOf("/v1/logs", "/v1/metrics")) {
            createContext(path) { exchange ->
                val accepted = exchange.requestMethod == "POST"
                if (accepted) received += Received(path, exchange.requestBody.readAllBytes().decodeToString())
                val body = "{}".toByteArray()
                exchange.sendResponseHeaders(if (accepted) 200 else 405, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        start()
    }

    val logs: List<String> get() = received.filter { it.path == "/v1/logs" }.map { it.body }

    override fun close() = server.stop(0)

    companion object {
        const val PORT = 4318
    }
}
