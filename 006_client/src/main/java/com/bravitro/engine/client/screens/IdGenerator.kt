package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandHelpers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Tags a send's params with the daemon boot it was judged on. */
internal object IdGenerator {
    /** [payload] with [boot] as its send_boot; unchanged while no boot is known (blank). */
    fun attach(payload: JsonObject, boot: String): JsonObject =
        if (boot.isBlank()) payload else JsonObject(payload + (CommandHelpers.SEND_BOOT to JsonPrimitive(boot)))
}
