package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.json.EngineJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

data class Storyboard(
  val devices: Map<String, StoreDevice>,
  val frames: List<StoreFrame>,
  val locales: List<String>,
  val dark: Boolean = false,
  // Accent colour from the storyboard's "accent" key. Null = no override.
  val accent: String? = null,
  // Look override from the storyboard's "look" key. Null = no override.
  val look: String? = null,
  // The locale whose captured fixtures render a given locale (JSON "fixtureLocales":
  // locale -> locale).
  val fixtureLocales: Map<String, String> = emptyMap(),
  // Omissions scoped by locale (JSON "omitted": locale -> frame ids). A listed phone frame
  // also omits the pad copies made from it. Resolved into [framesFor]; empty = nothing omitted.
  val omitted: Map<String, Set<String>> = emptyMap(),
) {
  /** This render's frame set: [frames] minus the frames omitted for [locale]. */
  fun framesFor(locale: String): List<StoreFrame> {
    // A locale with no "omitted" entry skips nothing and keeps every frame in order.
    val skip = omitted[locale].orEmpty()
    return frames.filter { it.id !in skip }
  }

  /** The locale whose captured state renders [locale]; defaults to [locale] itself. */
  fun resolveFixtureLocale(locale: String): String = fixtureLocales[locale] ?: locale

  /** [source] itself when a session for it was captured (its checkpoint exists at
   *  [dir]/<source>/<session>/session.json); otherwise [resolveFixtureLocale]'s locale. */
  fun resolveSource(source: String, session: String?, dir: java.io.File): String =
    if (session != null && java.io.File(dir, "$source/$session/session.json").isFile) source
    else resolveFixtureLocale(source)

  companion object {
    const val PHONE_DEVICE: String = "iphone69"
    const val TABLET_DEVICE: String = "ipad13"
    const val PLAY_MODE: String = "play"

    // Fails on a missing "devices" or "frames" key, a non-numeric dimension, or a storyboard that
    // names no locales; optional keys fall back to the defaults of the constructor.
    fun load(file: java.io.File): Storyboard {
      val root = EngineJson.json.parseToJsonElement(file.readText()).jsonObject
      val devices =
        root.getValue("devices")
          .jsonObject
          .mapValues { (key, value) ->
            val spec = value.jsonObject
            // Density is read as text and parsed, so it accepts both JSON numbers and quoted
            // numbers such as "3.0".
            StoreDevice(
              id = key,
              widthPx = spec.getInt("w"),
              heightPx = spec.getInt("h"),
              density = spec.getValue("density").jsonPrimitive.content.toFloat(),
              statusBarPx = spec.getInt("statusBarPx"),
              homeIndicatorPx = spec.getInt("homeIndicatorPx"),
            )
          }
      // Phone frames are parsed before the pad copies because each copy looks up its source among
      // them; copies are appended after, so pad frames always follow phone frames in [frames].
      val frames = root.getValue("frames").jsonArray.map { parseFrame(it.jsonObject) }
      // Pad frame id -> the phone frame it copies; carries phone omissions over to pad copies.
      val ipadSources =
        (root["ipadFrames"] as? JsonArray).orEmpty().associate { entry ->
          entry.jsonObject.stringOrNull("id")!! to entry.jsonObject.stringOrNull("source")!!
        }
      // Pad copies: each "ipadFrames" entry re-renders a phone frame's screen spec on the
      // tablet canvas. "source" names the phone frame to copy.
      val ipadCopies =
        (root["ipadFrames"] as? JsonArray).orEmpty().map { entry ->
          val spec = entry.jsonObject
          val source = spec.stringOrNull("source")
          // Throws unless exactly one phone frame carries this id, so a missing or duplicated
          // source fails the whole load rather than yielding an empty copy.
          val phone = frames.single { it.id == source }
          phone.copy(
            id = spec.stringOrNull("id")!!,
            // Entries without a "device" key default to the tablet canvas.
            devices = listOf(spec.stringOrNull("device") ?: TABLET_DEVICE))
        }
      // Locales come from the top-level "captions" map keys — or, without captions, an
      // explicit "locales" list.
      val locales =
        (root["captions"] as? JsonObject)?.keys?.toList()
          ?: (root["locales"] as? JsonArray)?.map { it.jsonPrimitive.content }
          ?: error("storyboard names no locales (captions or locales)")
      // Only the exact string "dark" turns dark mode on; any other "appearance", or none, keeps
      // light.
      return Storyboard(
        devices = devices,
        frames = frames + ipadCopies,
        locales = locales,
        dark = root.stringOrNull("appearance") == "dark",
        accent = root.stringOrNull("accent"),
        look = root.stringOrNull("look"),
        fixtureLocales =
          (root["fixtureLocales"] as? JsonObject).orEmpty().mapValues { (_, value) -> value.jsonPrimitive.content },
        omitted =
          (root["omitted"] as? JsonObject).orEmpty().mapValues { (_, value) ->
            val byId = value.jsonArray.map { it.jsonPrimitive.content }.toSet()
            // A pad copy whose phone source is listed here is omitted too, so omitting phone frame
            // "home" also drops every "ipadFrames" entry with source "home", even though those ids
            // never appear in the locale's list.
            val omittedSources = ipadSources.filterValues { it in byId }.keys
            byId + omittedSources
          })
    }

    // Frames default to the phone canvas and the "session" screen; scalar fields arrive as strings
    // and are parsed, so a malformed number throws here.
    private fun parseFrame(spec: JsonObject): StoreFrame {
      return StoreFrame(
        id =
          spec.stringOrNull("id")!!,
        devices =
          (spec["devices"] as? JsonArray)?.map { it.jsonPrimitive.content }
            ?: listOf(PHONE_DEVICE),
        screen = spec.stringOrNull("screen") ?: "session",
        fixture = spec.stringOrNull("fixture"),
        anchor = spec.stringOrNull("anchor"),
        anchorAt = spec.stringOrNull("anchorAt")?.toFloat(),
        anchorAtOn =
          (spec["anchorAtOn"] as? JsonObject).orEmpty().mapValues { (_, value) -> value.jsonPrimitive.content.toFloat() },
        anchorLast = spec.stringOrNull("anchorLast")?.toBoolean() ?: false,
        run = spec.stringOrNull("run")?.toInt(),
        cards =
          (spec["cards"] as? JsonArray).orEmpty().map { card ->
            val c = card.jsonObject
            // A card without "tag" fails the load; "role" defaults to "hero" and "index" to 0.
            StoreCard(
              tag = c.stringOrNull("tag")!!,
              role = c.stringOrNull("role") ?: "hero",
              index = c.stringOrNull("index")?.toInt() ?: 0,
              radiusDp = c.stringOrNull("radius")?.toFloat(),
              pendingTag = c.stringOrNull("pendingTag"),
              maxLines = c.stringOrNull("maxLines")?.toInt(),
            )
          },
      )
    }

    // Throws when the key is absent or the value is not an integral JSON primitive.
    private fun JsonObject.getInt(key: String): Int {
      val element = getValue(key)
      return element.jsonPrimitive.int
    }

    // Missing keys and JSON nulls both read as null.
    private fun JsonObject.stringOrNull(key: String): String? =
      this[key]?.takeUnless { it is JsonNull }?.jsonPrimitive?.contentOrNull
  }
}
