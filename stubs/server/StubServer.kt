// Stand-in for the identity server and the PUK recovery server (a sign-in service and a back
// office that can't be had here): one small HTTPS server on this machine. The app keeps its own
// host names; stubs/hosts points them at 127.0.0.1 (-Djdk.net.hosts.file) and stubs/truststore.p12
// makes the app trust this server's certificate (stubs/server.p12). Each service registers its
// paths through [route]; the handlers answer from what they receive and from their own state.
package server

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class Request(val method: String, val path: String, val host: String, val headers: Map<String, String>, val body: String)

class Response(val code: Int, val body: String, val contentType: String = "application/json")

object StubServer {
    // Kept in the system properties, which all of the JVM's class loaders share: a test framework
    // that loads these classes again (Robolectric's sandboxes) still finds the one running server.
    @Suppress("UNCHECKED_CAST")
    private val routes = System.getProperties().computeIfAbsent("stub.server.routes") {
        java.util.Collections.synchronizedMap(LinkedHashMap<String, (Request) -> Response>())
    } as MutableMap<String, (Request) -> Response>

    /** What the server "sent" outside HTTP (one-time codes by SMS or e-mail), newest last. */
    val outbox = mutableListOf<String>()

    /** Registers [handler] for requests whose path starts with [pathPrefix] (method "*" for any). */
    fun route(method: String, pathPrefix: String, handler: (Request) -> Response) {
        routes["$method $pathPrefix"] = handler
    }

    /** Starts the server on 127.0.0.1:[port] once; later calls do nothing. */
    @Synchronized
    fun start(port: Int = 443, keyStore: File = File("stubs/server.p12")) {
        if (System.getProperties().containsKey("stub.server")) return
        val store = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASSWORD) }
        val context = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        System.getProperties()["stub.server"] = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
            createContext("/") { exchange ->
                @Suppress("UNCHECKED_CAST")
                val handle = System.getProperties()["stub.server.handle"] as (Request) -> Response
                val request = Request(
                    exchange.requestMethod,
                    exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""),
                    exchange.requestHeaders.getFirst("Host") ?: "",
                    exchange.requestHeaders.mapValues { it.value.joinToString(",") },
                    exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                )
                val response = handle(request)
                val bytes = response.body.toByteArray()
                exchange.responseHeaders.add("Content-Type", response.contentType)
                exchange.sendResponseHeaders(response.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    init {
        System.getProperties()["stub.server.handle"] = { request: Request -> handle(request) }
    }

    private fun handle(request: Request): Response {
        val handler = synchronized(routes) {
            routes.entries.firstOrNull { (key, _) ->
                val (method, prefix) = key.split(" ", limit = 2)
                (method == "*" || method == request.method) && request.path.startsWith(prefix)
            }?.value
        }
        return try {
            handler?.invoke(request) ?: Response(404, "")
        } catch (e: Exception) {
            Response(500, e.toString(), "text/plain")
        }
    }

    private val PASSWORD = "changeit".toCharArray()
}
