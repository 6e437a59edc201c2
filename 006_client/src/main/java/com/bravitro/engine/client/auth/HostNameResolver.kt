/*
 * Picks a host name by trying the macOS computer name, then the JVM's local host name, then a
 * fixed default, so callers always get a non-null string.
 */
package com.bravitro.engine.client.auth

import java.net.InetAddress

/** Reads the host name: the macOS computer name via `scutil`, else the JVM-resolved host name, else `Desktop`. */
internal fun resolveHostName(): String {
    var hostName = readMacComputerName()
    if (hostName == null) {
        val jvmHost = runCatching { InetAddress.getLocalHost().hostName }.getOrNull()
        // A blank JVM name counts as missing, as does any lookup exception.
        hostName = jvmHost?.takeIf { it.isNotBlank() }
        if (hostName == null) hostName = "Desktop"
    }
    return hostName
}

private fun readMacComputerName(): String? {
    val osName = System.getProperty("os.name").orEmpty()
    if (!osName.startsWith("Mac")) return null
    return runCatching {
        val process = ProcessBuilder("scutil", "--get", "ComputerName")
            .redirectErrorStream(true)
            .start()
        val output = process.inputStream.bufferedReader().readText().trim()
        // Any exception, non-zero exit or empty output yields null, which sends the caller to its
        // fallbacks.
        if (process.waitFor() == 0 && output.isNotEmpty()) output else null
    }.getOrNull()
}

/** The runtime identifier for the desktop shell. */
internal fun runtime(): String = "jvm"
