/*
 * Decodes the result of one JSON-RPC response into an ArtifactFileReadResponse with the Json
 * instance from JsonCodec.json(), when invoked as a suspend block.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.session.ArtifactFileReadResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * The class implements a suspend extension type on CoroutineScope, so it can be passed wherever a
 * suspend CoroutineScope.() -> ArtifactFileReadResponse block is expected.
 */
class ArtifactFileReadDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend CoroutineScope.() -> ArtifactFileReadResponse {
    override suspend operator fun invoke(scope: CoroutineScope): ArtifactFileReadResponse =
        JsonCodec.json().decodeFromJsonElement(
            ArtifactFileReadResponse.serializer(),
            response.result ?: JsonNull,
        )
}
