package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.skia.Image

/**
 * One store flavor: the name, icon, colour tokens and listing text directory
 * that identify the app on its store page.
 *
 * Everything is data read from the flavor payload, the icon file and the
 * listing text files; nothing is hardcoded into the compositor.
 *
 * @property name The flavor's `app.name` from the payload's `copy_bundle`.
 * @property icon The flavor's icon image.
 * @property ground The `palette.primary` colour token.
 * @property ink The `palette.dark.surfaceLowest` colour token.
 * @property listing The listing-text directory, `<long>/<lang>.txt`.
 */
internal class StoreFlavor(
    val name: String,
    val icon: Image,
    val ground: Int,
    val ink: Int,
    private val listing: File,
) {
    /**
     * The trimmed text of `<long>/<lang>.txt` under the listing directory, or
     * `null` when the file is missing or blank.
     */
    fun readFlavorText(
        long: String,
        lang: String,
    ): String? =
        File(listing, "$long/$lang.txt")
            .takeIf(File::isFile)
            ?.readText()
            ?.trim()
            ?.takeIf { text -> text.isNotEmpty() }

    /**
     * Lookups below fail with IllegalArgumentException rather than default, so a flavor missing
     * any identity field stops the build.
     */
    companion object {
        /**
         * Builds a flavor from the flavor payload and its icon file, failing
         * loudly, never with defaults, on a payload that does not carry its identity.
         *
         * @param payload The flavor payload.
         * @param icon The icon image file.
         * @param listing The listing-text directory.
         * @return The resolved flavor identity.
         * @throws IllegalArgumentException when the payload lacks the app name or a colour token.
         */
        fun fromPayload(
            payload: JsonObject,
            icon: File,
            listing: File,
        ): StoreFlavor {
            // "app.name" is one flat key inside copy_bundle, not a nested app object; a
            // copy_bundle that is not a JSON object also throws.
            val name =
                payload["copy_bundle"]?.jsonObject?.get("app.name")?.jsonPrimitive?.content
                    ?: throw IllegalArgumentException("the flavor payload names no app.name in its copy_bundle")
            // Token keys are whole dotted paths such as "palette.primary", looked up directly
            // rather than walked level by level.
            val tokens =
                payload["theme_tokens"]?.jsonObject
                    ?: throw IllegalArgumentException("the flavor payload has no theme_tokens")
            // The icon file is read and decoded eagerly here, so every flavor holds its decoded
            // image.
            return StoreFlavor(
                name = name,
                icon = Image.makeFromEncoded(icon.readBytes()),
                ground = readColourToken(tokens, "palette.primary"),
                ink = readColourToken(tokens, "palette.dark.surfaceLowest"),
                listing = listing,
            )
        }

        private fun readColourToken(
            tokens: JsonObject,
            path: String,
        ): Int {
            // The full path string is the key; a token present but not a primitive throws from
            // jsonPrimitive.
            val hex =
                tokens[path]
                    ?.jsonPrimitive
                    ?.content
                    ?: throw IllegalArgumentException("the flavor payload names no $path")
            return parseHexColor(hex)
        }
    }
}
