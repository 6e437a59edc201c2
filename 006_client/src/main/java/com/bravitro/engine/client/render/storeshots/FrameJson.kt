package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.geometry.Rect
import com.bravitro.engine.api.json.EngineJson
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Image

/** The accent and colour tokens a frame drew, recorded while it composes. */
internal class PaletteHolder {
    var primary: String? = null
    var tokens: Map<String, String> = emptyMap()
}

/** Focus keys the compositor reads from a raw screen's sidecar, measured on every frame. */
internal fun probeKeys(): List<String> = listOf("SOURCE_CHIP")

/**
 * Writes a frame's sidecar, the raw-screen metadata the compositor reads: the colours at the top
 * and bottom of [shot] (absent for a refused frame, which the compositor then refuses), the
 * accent [primary], the scheme [tokens], the [probes] found as focus rects and the [pictures];
 * besides them the [refusals], the [atomPositions] and the [cards].
 */
internal fun writeFrameJson(
    file: File,
    shot: Image?,
    atomPositions: Map<String, String>,
    refusals: List<String>,
    primary: String? = null,
    cards: List<CapturedCard> = emptyList(),
    tokens: Map<String, String> = emptyMap(),
    probes: Map<String, Rect?> = emptyMap(),
    pictures: List<File> = emptyList(),
) {
    val json = buildJsonObject {
        if (shot != null) {
            val bitmap = Bitmap.makeFromImage(shot)
            put("topColor", hex(bitmap.getColor(shot.width / 2, 0)))
            put("bottomColor", hex(bitmap.getColor(shot.width / 2, shot.height - 1)))
        }
        primary?.let { put("accentColor", it) }
        putJsonObject("scheme") { tokens.forEach { (k, v) -> put(k, v) } }
        putJsonObject("focus") {
            probes.forEach { (key, rect) ->
                if (rect != null) {
                    putJsonArray(key) {
                        add(buildJsonObject {
                            put("x", rect.left.toInt()); put("y", rect.top.toInt())
                            put("w", rect.width.toInt()); put("h", rect.height.toInt())
                        })
                    }
                }
            }
        }
        putJsonArray("pictures") { pictures.forEach { add(JsonPrimitive(it.path)) } }
        putJsonArray("refusals") { refusals.forEach { add(JsonPrimitive(it)) } }
        putJsonObject("atoms") { atomPositions.forEach { (k, v) -> put(k, v) } }
        put("cards", cardsJson(cards))
    }
    file.absoluteFile.parentFile.mkdirs()
    file.writeText(EngineJson.json.encodeToString(JsonObject.serializer(), json))
}

/** Replaces the card list in the sidecar [file] of a frame rendered earlier, keeping the rest. */
internal fun updateCardsManifest(file: File, cards: List<CapturedCard>) {
    val json = EngineJson.json.parseToJsonElement(file.readText()).jsonObject
    file.writeText(EngineJson.json.encodeToString(JsonObject.serializer(), JsonObject(json + ("cards" to cardsJson(cards)))))
}

private fun cardsJson(cards: List<CapturedCard>): JsonArray = buildJsonArray {
    cards.forEach { card ->
        add(buildJsonObject {
            put("file", card.file); put("role", card.role); put("tag", card.tag)
            put("w", card.w); put("h", card.h); put("clipped", card.clipped)
            card.density?.let { put("density", it) }
        })
    }
}

private fun hex(argb: Int): String = "#%06X".format(argb and 0x00FFFFFF)
