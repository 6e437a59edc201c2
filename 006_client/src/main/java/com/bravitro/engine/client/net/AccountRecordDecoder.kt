package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.AccountRecordDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The scope is unused; a missing result reaches the decoder as JsonNull, which does not decode
 * into this record and throws.
 */
private class AccountRecordDecoder(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AccountRecordDto {
    override suspend fun invoke(scope: CoroutineScope): AccountRecordDto {
        // A missing result decodes as JSON null.
        return EngineJson.json.decodeFromJsonElement<AccountRecordDto>(response.result ?: JsonNull)
    }
}
