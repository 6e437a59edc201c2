package com.bravitro.engine.api.json

import kotlinx.serialization.json.Json

/*
 * Shared [Json] instances for engine-api DTO serialization.
 */

/** Decode JSON; tolerate fields that are not part of the DTO. */
public val lenientJson: Json = Json { ignoreUnknownKeys = true }

/**
 * Encode a DTO: emit defaulted fields explicitly so the shape is stable regardless of
 * whether a value equals its default.
 */
public val encodingJson: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** The engine's shared JSON codec: lenient decoding, unknown keys ignored. */
public object EngineJson {
    public val json: Json = Json { ignoreUnknownKeys = true; isLenient = true }

    public fun json(): Json = json

    public fun instance(): Json = json
}
