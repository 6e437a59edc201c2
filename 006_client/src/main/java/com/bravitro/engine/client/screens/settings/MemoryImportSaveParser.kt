/*
 * Turns a JSON-RPC response into a MemoryImportSaveResponse using the shared engine JSON
 * configuration.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes the response result into a [MemoryImportSaveResponse]. */
internal class MemoryImportSaveParser(private val response: ClientJsonRpcResponse) {
    /**
     * An absent result is decoded as JsonNull, which leaves it to the serializer whether that
     * yields a value or throws.
     */
    suspend fun parseAsync(scope: CoroutineScope): MemoryImportSaveResponse =
        EngineJson.instance().decodeFromJsonElement(
            MemoryImportSaveResponse.serializer(),
            response.result ?: JsonNull,
        )
}
