package com.bravitro.engine.client.screens

import kotlinx.serialization.json.JsonObject

/** Tags a send's params with the daemon boot it was judged on. */
internal object IdGenerator {
    /** [payload] with [boot] as its send_boot ([withSendBoot]); unchanged while no boot is known (blank). */
    fun attach(payload: JsonObject, boot: String): JsonObject = withSendBoot(payload, boot.ifBlank { null })
}
