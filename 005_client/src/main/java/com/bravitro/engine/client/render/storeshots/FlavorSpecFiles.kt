package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.json.EngineJson
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Reads the [FlavorSpecPayload] stored in [file]. A missing, unreadable or malformed file throws.
 */
fun readFlavorSpec(file: File): FlavorSpecPayload =
    EngineJson.json.decodeFromJsonElement(
        FlavorSpecPayload.serializer(),
        EngineJson.json.parseToJsonElement(file.readText()),
    )

/**
 * Downloads the flavor payload at [url] and writes it to [file]; any status other than 200 fails.
 */
fun downloadFlavorSpec(url: String, file: File) {
    val http = HttpClient.newHttpClient()
    val request = HttpRequest.newBuilder()
        .uri(URI(url))
        .timeout(Duration.ofSeconds(30))
        .GET()
        .build()
    // send blocks until the response arrives or the 30-second timeout throws. The whole body is
    // held in memory as a string.
    val response = http.send(request, HttpResponse.BodyHandlers.ofString())
    // Any status other than 200, redirects included, fails here before the file is touched, so an
    // earlier snapshot survives.
    check(response.statusCode() == 200) {
        "flavor payload $url: HTTP ${response.statusCode()}"
    }
    // Missing parent directories are created first. A relative file with no parent is written to
    // the working directory.
    file.parentFile?.mkdirs()
    file.writeText(response.body())
    println("[renderStoreShots] snapshotted the flavor payload from $url")
}
