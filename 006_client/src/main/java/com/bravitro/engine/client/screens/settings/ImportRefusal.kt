package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.client.net.ApiException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject

/** The profile fields a refusal names in its data (`{"fields": [...]}`); none when it names none. */
internal val ApiException.details: List<ImportField>
    get() = (data as? JsonObject)?.get("fields")?.let {
        runCatching { EngineJson.json.decodeFromJsonElement(ListSerializer(ImportField.serializer()), it) }.getOrNull()
    }.orEmpty()
