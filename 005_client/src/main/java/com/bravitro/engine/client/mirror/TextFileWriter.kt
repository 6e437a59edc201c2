/*
 * Encodes text as UTF-8, writes it through the client, and returns the path.
 */
@file:JvmName("TextFileWriter")

package com.bravitro.engine.client.mirror

suspend fun writeText(client: MirrorClient2, path: String, text: String): String {
    client.writeBytes(path, text.encodeToByteArray())
    return path
}
