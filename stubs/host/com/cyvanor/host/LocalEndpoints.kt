// Host part: local endpoints for sessions, all on 127.0.0.1 (no address from the code is ever
// called): HTTP and HTTPS servers (GET/POST on "/" answer 200, any other path 404), an HTTPS server
// that demands the device's client certificate, a TLS server, a TCP server, NTP responders (mode 4,
// and a wrong mode 3) and two UDP ports, one silent and one closed. Used by the start command and
// the tests; never packaged as app code.
package com.cyvanor.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

class LocalEndpoints : AutoCloseable {
    private val loopback = InetAddress.getByName("127.0.0.1")
    private val closers = mutableListOf<() -> Unit>()

    val http: Int = httpServer(HttpServer.create(InetSocketAddress(loopback, 0), 0))
    val https: Int = httpServer(HttpsServer.create(InetSocketAddress(loopback, 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(Tls.serverContext())
    })
    val mtls: Int = httpServer(HttpsServer.create(InetSocketAddress(loopback, 0), 0).apply {
        httpsConfigurator = object : HttpsConfigurator(Tls.serverContext(clients = true)) {
            override fun configure(params: HttpsParameters) {
                params.setSSLParameters(sslContext.defaultSSLParameters.apply { needClientAuth = true })
            }
        }
    })
    val tls: Int = acceptLoop(Tls.serverContext().serverSocketFactory.createServerSocket(0, 50, loopback)) {
        (it as SSLSocket).startHandshake()
    }
    val tcp: Int = acceptLoop(ServerSocket(0, 50, loopback)) {}
    val ntp: Int = ntpResponder(mode = 4)
    val ntpWrongMode: Int = ntpResponder(mode = 3)
    val udpSilent: Int = DatagramSocket(0, loopback).also { socket -> closers += { socket.close() } }.localPort
    val udpClosed: Int = DatagramSocket(0, loopback).use { it.localPort }

    /** The MDM config JSON listing [endpoints] with short timings, so a session ends in seconds. */
    fun configJson(vararg endpoints: String): String =
        """{"timeoutMs":1500,"retries":2,"retryDelayMs":100,"intervalMs":3600000,"endpoints":[${endpoints.joinToString(",")}]}"""

    /** One endpoint of the config JSON. */
    fun endpoint(id: String, protocol: String, port: Int, host: String = "127.0.0.1", requestType: String = "GET",
                 path: String = "/", expectedStatusCode: Int? = null): String =
        """{"id":"$id","host":"$host","protocol":"$protocol","requestType":"$requestType","port":$port,"path":"$path"""" +
            (expectedStatusCode?.let { ""","expectedStatusCode":$it""" } ?: "") + "}"

    /** One endpoint of every protocol, a mix that passes and fails. */
    fun allProtocolsConfig(): String = configJson(
        endpoint("web", "HTTP", http, expectedStatusCode = 200),
        endpoint("web-post", "HTTP", http, requestType = "POST", expectedStatusCode = 200),
        endpoint("web-missing", "HTTP", http, path = "/missing", expectedStatusCode = 200),
        endpoint("secure-web", "HTTPS", https, host = "localhost", expectedStatusCode = 200),
        endpoint("mtls", "HTTPS_MTLS", mtls, host = "localhost", expectedStatusCode = 200),
        endpoint("time", "NTP", ntp),
        endpoint("time-wrong-mode", "NTP", ntpWrongMode),
        endpoint("udp", "UDP", udpSilent),
        endpoint("udp-closed", "UDP", udpClosed),
        endpoint("tcp", "TCP", tcp),
        endpoint("tls", "TCP_TLS", tls),
        endpoint("unknown-host", "TCP", tcp, host = "no-such-host.invalid"),
    )

    private fun httpServer(server: HttpServer): Int {
        server.createContext("/") { exchange: HttpExchange ->
            exchange.requestBody.readAllBytes()
            val found = exchange.requestURI.path == "/"
            val body = (if (found) "ok" else "not found").toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        closers += { server.stop(0) }
        return server.address.port
    }

    private fun acceptLoop(server: ServerSocket, handle: (java.net.Socket) -> Unit): Int {
        closers += { server.close() }
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use { runCatching { handle(it) } } }
            }
        }
        return server.localPort
    }

    /** Answers each request with a 48-byte header whose low three bits give [mode]. */
    private fun ntpResponder(mode: Int): Int {
        val socket = DatagramSocket(0, loopback)
        closers += { socket.close() }
        thread(isDaemon = true) {
            val buffer = ByteArray(48)
            while (!socket.isClosed) {
                val request = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(request) }.getOrNull() ?: break
                val reply = ByteArray(48).apply { this[0] = (0x20 or mode).toByte() }
                runCatching { socket.send(DatagramPacket(reply, reply.size, request.socketAddress)) }
            }
        }
        return socket.localPort
    }

    override fun close() = closers.forEach { it() }
}
