/*
 * Probes network endpoints and stores the outcome of each probe. resolveIpAddresses turns an
 * EndPoint into one ResolvedEndPoint per address, and checkConnectivity takes one of those and
 * dispatches on its protocol to a blocking check. Each check times the attempt from just before it
 * starts and returns an AttemptResult or a failure. Each check catches Exception and reports it as
 * a Result failure. The only state kept across calls is the two lazily built OkHttp clients, which
 * the HTTP check copies and adjusts per request. Results are written to and read from
 * EndPointSessionResultDao.
 */
package com.cyvanor.cloudservices.data.repositories

import com.cyvanor.cerberus.api.CerberusManager
import com.cyvanor.cerberus.api.CertificatesManager
import com.cyvanor.cerberus.api.KeyStoreWrapper
import com.cyvanor.cloudservices.data.database.dao.EndPointSessionResultDao
import com.cyvanor.cloudservices.data.database.entities.toDomain
import com.cyvanor.cloudservices.data.database.entities.toEntity
import com.cyvanor.cloudservices.domain.models.AttemptResult
import com.cyvanor.cloudservices.domain.models.EndPoint
import com.cyvanor.cloudservices.domain.models.EndPointSessionResult
import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.domain.models.RequestType
import com.cyvanor.cloudservices.domain.models.ResolvedEndPoint
import com.cyvanor.cloudservices.domain.repositories.IEndPointSessionRepository
import com.cyvanor.cloudservices.utils.ConnectivityFailure
import com.cyvanor.cloudservices.utils.DatabaseFailure
import com.cyvanor.cloudservices.utils.DnsResolutionFailure
import com.cyvanor.cloudservices.utils.PortUnreachableFailure
import com.cyvanor.cloudservices.utils.UnexpectedNtpModeFailure
import com.cyvanor.cloudservices.utils.UnexpectedStatusCodeFailure
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.PortUnreachableException
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber


/**
 * Request and reply length for checkNtp. The request has only its first byte set, and at most this
 * many reply bytes are read.
 */
private const val NTP_PACKET_SIZE = 48
/**
 * Keeps the low three bits of the reply's first byte, which checkNtp treats as the mode. For
 * example, a first byte of 0x1C masks to 4.
 */
private const val NTP_MODE_MASK = 0x07
/**
 * The only masked value checkNtp accepts. Any other value fails with UnexpectedNtpModeFailure
 * carrying that value.
 */
private const val NTP_SERVER_RESPONSE_MODE = 4
private const val NTP_CLIENT_REQUEST_HEADER: Byte = 0x1B
/**
 * Receive buffer for checkUdp. A reply's content is never inspected; only whether one arrives, or
 * the port is reported unreachable, matters.
 */
private const val UDP_RESPONSE_BUFFER_SIZE = 512

/**
 * Concrete implementation of [IEndPointSessionRepository].
 *
 * - [resolveIpAddresses]: resolves the endpoint host to its IP addresses.
 * - [checkConnectivity]: protocol-specific probe (HTTP/HTTPS/mTLS/NTP/UDP/TCP/TLS) against the
 *   resolved IP. Each function builds and closes its own socket or OkHttp client per call.
 *   Returns an [AttemptResult] carrying the measured latency and (for HTTP(S)/mTLS) the HTTP
 *   status code. Per-protocol checks have their own failure types ([UnexpectedStatusCodeFailure],
 *   [UnexpectedNtpModeFailure], [PortUnreachableFailure]) for precise pass/fail determination,
 *   with [ConnectivityFailure] as the generic IO fallback.
 * - [save] / [getBySessionUuid] / [observeBySessionUuid]: delegate to [EndPointSessionResultDao].
 *
 * mTLS configuration is delegated to [KeyStoreWrapper] / [CerberusManager].
 */
class EndPointSessionRepository(
    private val endPointSessionResultDao: EndPointSessionResultDao,
) : IEndPointSessionRepository {

    /** Plain HTTP/HTTPS client — used for non-mTLS endpoints. */
    private val plainHttpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * mTLS HTTP client — builds a fresh [KeyStoreWrapper] and a [CerberusManager] that supply
     * the SSL socket factory and trust manager.
     */
    private val cerberusHttpClient: OkHttpClient by lazy {
        // Runs on the first mTLS check and is reused afterwards. If building throws, Kotlin's lazy
        // caches nothing, so the next mTLS check tries again. Meanwhile the exception is caught in
        // checkHttp and reported as ConnectivityFailure.
        val keyStoreWrapper = KeyStoreWrapper.Builder().build()
        val manager = CerberusManager.Builder().build(
            keyStoreWrapper,
            CertificatesManager.Builder().build(keyStoreWrapper),
        )
        OkHttpClient.Builder()
            .sslSocketFactory(manager.cyvanorSslContext.socketFactory, manager.cyvanorTrustManager)
            .build()
    }

    // ── DNS ───────────────────────────────────────────────────────────────────

    override suspend fun resolveIpAddresses(endPoint: EndPoint): Result<List<ResolvedEndPoint>> {
        Timber.d("resolveIpAddresses host=${endPoint.host}")
        return try {
            // getAllByName returns every address of the host, IPv4 and IPv6 alike. Each one
            // becomes its own ResolvedEndPoint so it can be probed separately. An unknown host
            // throws, which ends as DnsResolutionFailure.
            val resolved = InetAddress.getAllByName(endPoint.host)
                .mapNotNull { it.hostAddress?.let { ip -> ResolvedEndPoint(endPoint, ip) } }
            Timber.d("resolveIpAddresses host=${endPoint.host} -> ${resolved.map { it.ip }}")
            Result.success(resolved)
        } catch (e: Exception) {
            Timber.w("resolveIpAddresses host=${endPoint.host} failed: ${e::class.simpleName} ${e.message}")
            Result.failure(DnsResolutionFailure(e.message))
        }
    }

    // ── Connectivity checks ───────────────────────────────────────────────────

    override suspend fun checkConnectivity(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        Timber.d("checkConnectivity ${endPoint.id} ip=${resolvedEndPoint.ip} protocol=${endPoint.protocol}")
        // The when is exhaustive over Protocol, so a new protocol value won't compile until it
        // gets a branch here. Every branch blocks the calling thread until its probe ends.
        return when (endPoint.protocol) {
            Protocol.HTTP, Protocol.HTTPS, Protocol.HTTPS_MTLS -> checkHttp(resolvedEndPoint, timeout)
            Protocol.NTP -> checkNtp(resolvedEndPoint, timeout)
            Protocol.UDP -> checkUdp(resolvedEndPoint, timeout)
            Protocol.TCP -> checkTcp(resolvedEndPoint, timeout)
            Protocol.TCP_TLS -> checkTls(resolvedEndPoint, timeout)
        }
    }

    private fun checkHttp(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        return try {
            val startTime = System.currentTimeMillis()
            // The same value bounds connect, read and the whole call. With a 5 s timeout each
            // limit is 5000 ms, so one attempt can't run much past it.
            val timeoutMs = timeout.inWholeMilliseconds
            // The path is appended directly after the port, so it must be empty or begin with a
            // slash.
            val url = "${endPoint.protocol.scheme}://${endPoint.host}:${endPoint.port}${endPoint.path}"

            // Pin the pre-resolved IP to skip DNS lookups when connecting to the already-chosen IP.
            val isMtls = endPoint.protocol == Protocol.HTTPS_MTLS
            // HTTPS_MTLS uses the client with the CerberusManager socket factory; every other HTTP
            // protocol uses the plain one. newBuilder leaves the shared base client untouched. The
            // URL keeps the host name while the dns lambda answers with the fixed IP, so the Host
            // header, SNI and certificate hostname check still use the name.
            val builder = (if (isMtls) cerberusHttpClient else plainHttpClient)
                .newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .dns { InetAddress.getAllByName(resolvedEndPoint.ip).toList() }
            val client = builder.build()
            val request = when (endPoint.requestType) {
                RequestType.GET -> Request.Builder().url(url).get().build()
                // OkHttp's post needs a body, so a zero-length one is sent.
                RequestType.POST -> Request.Builder().url(url).post(ByteArray(0).toRequestBody()).build()
            }
            // execute does not throw on 4xx or 5xx responses. Only transport, TLS and timeout
            // errors reach the catch.
            val response = client.newCall(request).execute()
            // Only the status code is used, so the body is closed unread to free the connection.
            response.body?.close()
            // startTime is taken before the client is built, so latency covers building,
            // connecting, TLS and waiting for the response headers.
            val latencyMs = System.currentTimeMillis() - startTime
            Timber.d("checkHttp ${endPoint.id} ip=${resolvedEndPoint.ip} url=$url -> ${response.code} in ${latencyMs}ms")
            val statusCode = response.code
            val expected = endPoint.expectedStatusCode
            // With no expected code, any status passes, 500 included. With one set, for example
            // 200 expected and 204 received, the attempt fails with
            // UnexpectedStatusCodeFailure(200, 204).
            if (expected != null && statusCode != expected) {
                Result.failure(UnexpectedStatusCodeFailure(expected, statusCode))
            } else {
                Result.success(
                    AttemptResult(
                        responseTime = latencyMs.toDuration(DurationUnit.MILLISECONDS),
                        httpStatusCode = statusCode,
                        timestamp = startTime,
                    )
                )
            }
        } catch (e: Exception) {
            Timber.w("checkHttp ${endPoint.id} ip=${resolvedEndPoint.ip} failed: ${e::class.simpleName} ${e.message}")
            // Timeouts, refused connections, TLS errors and a failed mTLS client build all end
            // here. Only the message is kept.
            Result.failure(ConnectivityFailure(e.message))
        }
    }

    /**
     * SNTP client request (mode 3) sent directly to the resolved IP.
     * Success = a mode-4 (server) NTP/SNTP packet is received.
     */
    private fun checkNtp(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        return try {
            val startTime = System.currentTimeMillis()
            // getByName on a literal IP address parses it without a DNS query.
            val address = InetAddress.getByName(resolvedEndPoint.ip)
            // soTimeout limits only the receive wait. If no datagram arrives in time,
            // SocketTimeoutException is thrown and reported as ConnectivityFailure.
            return DatagramSocket().use { socket ->
                socket.soTimeout = timeout.inWholeMilliseconds.toInt()

                // All bytes after the first stay zero.
                val packet = ByteArray(NTP_PACKET_SIZE).apply { this[0] = NTP_CLIENT_REQUEST_HEADER }
                socket.send(DatagramPacket(packet, packet.size, address, endPoint.port))

                val reply = ByteArray(NTP_PACKET_SIZE)
                // The buffer holds NTP_PACKET_SIZE bytes, so any extra bytes of a longer datagram
                // are dropped.
                socket.receive(DatagramPacket(reply, reply.size))

                // For example, a first byte of 0x24 gives 0x24 and 0x07 = 4, which passes, while
                // 0x23 gives 3 and fails.
                val mode = reply[0].toInt() and NTP_MODE_MASK
                Timber.d("checkNtp ${endPoint.id} ip=${resolvedEndPoint.ip} -> mode=$mode")
                if (mode != NTP_SERVER_RESPONSE_MODE) {
                    Result.failure(UnexpectedNtpModeFailure(mode))
                } else {
                    // Latency is measured after the mode check, so it covers the full send and
                    // receive round trip.
                    Result.success(
                        AttemptResult(
                            responseTime = (System.currentTimeMillis() - startTime).toDuration(DurationUnit.MILLISECONDS),
                            httpStatusCode = null,
                            timestamp = startTime,
                            )
                    )
                }
            }
        } catch (e: Exception) {
            Timber.w("checkNtp ${endPoint.id} ip=${resolvedEndPoint.ip} failed: ${e::class.simpleName} ${e.message}")
            return Result.failure(ConnectivityFailure(e.message))
        }
    }

    private fun checkUdp(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        return try {
            val startTime = System.currentTimeMillis()
            val address = InetAddress.getByName(resolvedEndPoint.ip)
            return DatagramSocket().use { socket ->
                socket.soTimeout = timeout.inWholeMilliseconds.toInt()
                // Connecting the datagram socket lets an ICMP port-unreachable reply surface as
                // PortUnreachableException on send or receive. An unconnected socket would only
                // wait out the timeout.
                socket.connect(address, endPoint.port)
                // The probe payload is a single zero byte.
                socket.send(DatagramPacket(ByteArray(1), 1, address, endPoint.port))
                try {
                    val buffer = ByteArray(UDP_RESPONSE_BUFFER_SIZE)
                    // Any reply counts as success, whatever it contains.
                    socket.receive(DatagramPacket(buffer, buffer.size))
                } catch (_: SocketTimeoutException) {
                    // Intentional: no response is valid for UDP.
                    // A PortUnreachableException below signals the port is closed (= Fail).
                    Timber.d("checkUdp ${endPoint.id}: no reply within timeout, treated as pass")
                }
                // A pass means either a reply or silence until soTimeout. With a 3 s timeout and a
                // silent service, the reported response time is about 3000 ms.
                Result.success(
                    AttemptResult(
                        responseTime = (System.currentTimeMillis() - startTime).toDuration(DurationUnit.MILLISECONDS),
                        httpStatusCode = null,
                        timestamp = startTime,
                    )
                )
            }
        } catch (e: PortUnreachableException) {
            // This catch must stay before the generic one. PortUnreachableException is a
            // SocketException and would otherwise be reported as ConnectivityFailure.
            Timber.w("checkUdp ${endPoint.id} ip=${resolvedEndPoint.ip} port unreachable: ${e.message}")
            Result.failure(PortUnreachableFailure(e.message))
        } catch (e: Exception) {
            Timber.w("checkUdp ${endPoint.id} ip=${resolvedEndPoint.ip} failed: ${e::class.simpleName} ${e.message}")
            Result.failure(ConnectivityFailure(e.message))
        }
    }

    private fun checkTcp(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        return try {
            val startTime = System.currentTimeMillis()
            val address = InetAddress.getByName(resolvedEndPoint.ip)
            // Success means the TCP connect finished within the timeout. Nothing is sent, and the
            // socket closes as soon as the block ends. A refused or timed-out connect throws into
            // the catch below.
            Socket().use { socket ->
                socket.connect(
                    InetSocketAddress(address, endPoint.port),
                    timeout.inWholeMilliseconds.toInt(),
                )
                Timber.d("checkTcp ${endPoint.id} ip=${resolvedEndPoint.ip} port=${endPoint.port} -> SYN-ACK OK")
            }
            // Taken after the socket has closed, so the close is part of the latency.
            val latencyMs = System.currentTimeMillis() - startTime
            Result.success(
                AttemptResult(
                    responseTime = latencyMs.toDuration(DurationUnit.MILLISECONDS),
                    httpStatusCode = null,
                    timestamp = startTime,
                )
            )
        } catch (e: Exception) {
            Timber.w("checkTcp ${endPoint.id} ip=${resolvedEndPoint.ip} port=${endPoint.port} failed: ${e::class.simpleName} ${e.message}")
            Result.failure(ConnectivityFailure(e.message))
        }
    }

    private fun checkTls(
        resolvedEndPoint: ResolvedEndPoint,
        timeout: Duration,
    ): Result<AttemptResult> {
        val endPoint = resolvedEndPoint.endPoint
        return try {
            val startTime = System.currentTimeMillis()
            val address = InetAddress.getByName(resolvedEndPoint.ip)

            // Trust-all trust manager for connectivity check: we want to verify TLS reachability,
            // not validate the server's chain.
            val trustAllManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
                override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val sslContext = SSLContext.getInstance("TLS").apply {
                // Null key managers means no client certificate is offered during the handshake. A
                // new context is built on every call.
                init(null, arrayOf(trustAllManager), SecureRandom())
            }

            // The socket is created unconnected and without a hostname, so no SNI is sent.
            (sslContext.socketFactory.createSocket() as SSLSocket).use { socket ->
                socket.connect(InetSocketAddress(address, endPoint.port), timeout.inWholeMilliseconds.toInt())
                // The connect call's timeout covers only the TCP connect. soTimeout is set
                // afterwards so the handshake reads are bounded by the same value.
                socket.soTimeout = timeout.inWholeMilliseconds.toInt()
                // Success means the handshake finished, and no application data is exchanged.
                // Since every chain is accepted, only transport or protocol errors fail it.
                socket.startHandshake()
                Timber.d("checkTls ${endPoint.id} ip=${resolvedEndPoint.ip} port=${endPoint.port} -> TLS handshake OK")
            }

            val latencyMs = System.currentTimeMillis() - startTime

            Result.success(
                AttemptResult(
                    responseTime = latencyMs.toDuration(DurationUnit.MILLISECONDS),
                    httpStatusCode = null,
                    timestamp = startTime,
                )
            )
        } catch (e: Exception) {
            Timber.w("checkTls ${endPoint.id} ip=${resolvedEndPoint.ip} port=${endPoint.port} failed: ${e::class.simpleName} ${e.message}")
            Result.failure(ConnectivityFailure(e.message))
        }
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    override suspend fun save(result: EndPointSessionResult): Result<Unit> {
        Timber.d("save sessionUuid=${result.sessionUuid}")
        return try {
            // Any DAO exception becomes DatabaseFailure. The insert's return value is discarded.
            endPointSessionResultDao.insert(result.toEntity()).let { Result.success(Unit) }
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    override suspend fun getBySessionUuid(sessionUuid: String): Result<List<EndPointSessionResult>> {
        Timber.d("getBySessionUuid sessionUuid=$sessionUuid")
        return try {
            // Each row is mapped to the domain model in the order the DAO returns it.
            Result.success(endPointSessionResultDao.getBySessionUuid(sessionUuid).map { it.toDomain() })
        } catch (e: Exception) {
            Result.failure(DatabaseFailure(e.message))
        }
    }

    /**
     * Every DAO emission is remapped in full. Exceptions from the DAO flow reach the collector
     * unwrapped.
     */
    override fun observeBySessionUuid(sessionUuid: String): Flow<List<EndPointSessionResult>> =
        endPointSessionResultDao.observeBySessionUuid(sessionUuid).map { list -> list.map { it.toDomain() } }
}
