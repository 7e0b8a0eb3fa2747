// Stand-in for the SDK's backend (not the real ad service): a plain HTTP server on a loopback port that
// answers the SDK's requests from a small JSON configuration file. The file names the app key, the init
// configuration (partners = networks with their adapter classes, toggles, circuit breaker) and each placement's
// waterfall. A purchase is answered with its own amount as the USD amount; events, error reports and ping with
// an empty 200.
package com.drabenex.xmediator.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInBackend(configFile: File) : AutoCloseable {

    /** One request as received, kept so a run can see what the SDK sent. */
    data class Request(val path: String, val headers: Map<String, String>, val body: String)

    private val config: JsonObject = JsonParser.parseString(configFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
            .mapKeys { it.key.lowercase() }
        val path = exchange.requestURI.path.trimStart('/')
        requests += Request(path, headers, body)
        val appKey = headers["x-app-key"] ?: ""
        val (code, response) = when {
            appKey != config["app_key"].asString -> 403 to """{"error":"unknown app key"}"""
            path.endsWith("xmediator/init") -> 200 to initResponse().toString()
            path.endsWith("xmediator/waterfall") -> waterfallResponse(headers["x-placement-id"])
            path.endsWith("xmediator/settings") -> 200 to settingsResponse().toString()
            path.endsWith("debugging-suite/init") -> 200 to (config["debugging_suite"] ?: JsonObject()).toString()
            path.endsWith("xmediator/purchase") -> 200 to purchaseResponse(body).toString()
            // Events, error reports and ping: their callers read only the HTTP code.
            else -> 200 to ""
        }
        val bytes = response.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        // -1: an empty answer has no body.
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The configured init object, with a new session id. */
    private fun initResponse() = config["init"].asJsonObject.deepCopy().apply {
        addProperty("session_id", UUID.randomUUID().toString())
    }

    private fun settingsResponse() = JsonObject().apply {
        add("toggles", config["init"].asJsonObject["toggles"] ?: JsonArray())
    }

    /** The purchase's amount taken as its USD amount: the stand-in converts no currency. */
    private fun purchaseResponse(body: String) = JsonObject().apply {
        add("amount", JsonParser.parseString(body).asJsonObject["purchase"].asJsonObject["amount"])
    }

    /** The placement's configured waterfall (its entries in order), or 404 for a placement the file doesn't name. */
    private fun waterfallResponse(placementId: String?): Pair<Int, String> {
        val placement = config["placements"].asJsonObject[placementId ?: ""]?.asJsonObject
            ?: return 404 to """{"error":"unknown placement"}"""
        return 200 to placement.deepCopy().apply {
            addProperty("waterfall_id", UUID.randomUUID().toString())
        }.toString()
    }

    override fun close() = server.stop(0)
}
