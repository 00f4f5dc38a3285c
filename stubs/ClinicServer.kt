// Stand-in for the clinic's server and its news feed, which can't be had here: a small HTTPS server on
// 127.0.0.1:443 (stubs/hosts points the app's host names at it). It checks logins against
// stubs/users.csv and issues random tokens, keeps what the sync endpoints receive, and serves
// stubs/feed.xml. Its key is the one the test JVM trusts (javax.net.ssl.trustStore, made by
// build/android.sh).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ClinicServer {
    // The endpoints that the app's send… functions post to.
    private val syncPaths = listOf(
        "/ws/p_tensi", "/ws/p_jantung", "/ws/p_bb", "/ws/p_lemak",
        "/ws-app/p_bmr", "/ws-app/p_oksigen", "/ws-app/p_langkah", "/ws-app/p_jarak"
    )
    private val userFields = listOf("username", "password", "nama", "telp", "email", "alamat", "id_px")

    /** username to the token last issued to it */
    private val tokens = ConcurrentHashMap<String, String>()

    /** endpoint path to the form fields of each post it accepted, oldest first */
    val received = ConcurrentHashMap<String, MutableList<Map<String, String>>>()

    private var server: HttpsServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/ws/token", ::login)
            syncPaths.forEach { createContext(it, ::sync) }
            createContext("/rss") { reply(it, 200, File("stubs/feed.xml").readText(), "application/rss+xml") }
            executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            start()
        }
    }

    /** Stops serving, as a server that is down; start() serves again. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets issued tokens and received posts. */
    fun reset() {
        tokens.clear()
        received.clear()
    }

    private fun login(exchange: HttpExchange) {
        val form = readForm(exchange)
        val user = File("stubs/users.csv").readLines().drop(1)
            .map { userFields.zip(it.split(",")).toMap() }
            .firstOrNull { it["username"] == form["x-username"] && it["password"] == form["x-password"] }
        if (user == null) {
            reply(exchange, 200, json(mapOf("message" to "Username atau Password Salah"), 201))
            return
        }
        val token = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[user.getValue("username")] = token
        reply(exchange, 200, json(user - "password" + ("token" to token), 200))
    }

    private fun sync(exchange: HttpExchange) {
        val username = exchange.requestHeaders.getFirst("x-username")
        val token = exchange.requestHeaders.getFirst("x-token")
        if (exchange.requestMethod != "POST" || token.isNullOrEmpty() || tokens[username] != token) {
            reply(exchange, 401, json(mapOf("message" to "Token tidak valid"), 401))
            return
        }
        received.computeIfAbsent(exchange.requestURI.path) { CopyOnWriteArrayList() }.add(readForm(exchange))
        reply(exchange, 200, json(mapOf("message" to "Data tersimpan"), 200))
    }

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.bufferedReader().readText().split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    // Compact JSON, as the app's parser expects ("code":200 with no space).
    private fun json(fields: Map<String, String>, code: Int): String =
        (listOf("\"code\":$code") + fields.map { (k, v) ->
            "\"$k\":\"${v.replace("\\", "\\\\").replace("\"", "\\\"")}\""
        }).joinToString(",", "{", "}")

    private fun reply(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "$type; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
