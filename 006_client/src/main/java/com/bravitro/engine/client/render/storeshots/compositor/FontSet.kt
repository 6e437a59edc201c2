package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontVariation
import org.jetbrains.skia.paragraph.FontCollection
import org.jetbrains.skia.paragraph.TypefaceFontProvider

/**
 * The loaded variable-font families as a shared [FontCollection], plus the
 * deterministic family-name scheme the paragraph styles compose against.
 *
 * @property collection Every family at every [TextRole] weight, registered in a
 * [TypefaceFontProvider] so Skia resolves the fallback chain per script.
 */
internal class FontSet(val collection: FontCollection) {

    companion object {
        /**
         * The provider family name under which a family is registered at a role's weight.
         */
        fun familyName(
            role: TextRole,
            family: FontFamily2,
        ): String = "store-${role.name}-${family.name}"

        /**
         * Builds the font set for the font cache directory, fetching any missing
         * variable file from google/fonts first.
         *
         * @param fontCacheDirectory The directory holding the variable fonts.
         * @return The loaded family set.
         * @throws IllegalArgumentException when a font file is unreadable.
         */
        fun loadFonts(fontCacheDirectory: File): FontSet {
            // Creates the cache directory so a fetched font can be written; an existing directory
            // is left as is.
            fontCacheDirectory.mkdirs()
            val provider = TypefaceFontProvider()
            FontFamily2.entries.forEach { family ->
                val file = File(fontCacheDirectory, family.fileName)
                // Only a missing file is fetched; a file already in the cache is used as is and
                // never re-fetched.
                if (!file.isFile) fetchFont(family, file)
                val baseTypeface =
                    FontMgr.Companion.default.makeFromFile(file.path)
                        ?: throw IllegalArgumentException("unreadable font ${file.path}")
                // Each family is registered once per role at a fixed wght, so 10 families × 4
                // roles = 40 typefaces.
                TextRole.entries.forEach { role ->
                    val weight = if (family == FontFamily2.Nunito) role.nunitoWeight else role.notoWeight
                    // This name must match what fontFamiliesFor lists, or paragraph styles resolve
                    // to no typeface.
                    provider.registerTypeface(
                        baseTypeface.makeClone(FontVariation("wght", weight)),
                        familyName(role, family),
                    )
                }
            }
            // Registered families come from the asset provider; the default manager backs
            // characters none of them cover.
            val collection =
                FontCollection()
                    .setAssetFontManager(provider)
                    .setDefaultFontManager(FontMgr.Companion.default)
            return FontSet(collection)
        }

        private fun fetchFont(
            family: FontFamily2,
            target: File,
        ) {
            System.err.println("[composeStoreShots] fetching ${family.fileName} (OFL) from ${family.downloadUrl()}")
            // Redirects are followed so the raw URL reaches the file body.
            val response =
                HttpClient
                    .newBuilder()
                    .followRedirects(HttpClient.Redirect.ALWAYS)
                    .build()
                    .send(
                        HttpRequest.newBuilder(URI(family.downloadUrl())).build(),
                        HttpResponse.BodyHandlers.ofByteArray(),
                    )
            // A 200 response of 10,000 bytes or less is rejected as too small to be a font.
            // Nothing is written on failure, so the next run retries.
            if (response.statusCode() != 200 || response.body().size <= 10_000) {
                error("font fetch failed for ${family.fileName}: HTTP ${response.statusCode()}")
            }
            target.writeBytes(response.body())
        }
    }

    /**
     * The provider family names to list as a paragraph style's `fontFamilies`:
     * the universal families first, then the CJK families with the one serving
     * the language put first.
     *
     * @param role The text role the style renders.
     * @param language The language whose tag, or else root, picks the leading CJK family.
     */
    fun fontFamiliesFor(
        role: TextRole,
        language: String,
    ): Array<String> {
        // A tagged language ranks by its whole tag when a family serves that tag, else by its root,
        // so "zh-CN" ranks as "zh".
        val languageRoot = language.substringBefore('-')
        val rankLanguage =
            if (FontFamily2.entries.any { candidate -> candidate.cjkLanguage == language }) language else languageRoot
        val cjk =
            FontFamily2.entries
                .filter { candidate -> candidate.cjkLanguage != null }
                .sortedWith(FallbackComparator(rankLanguage))
        // sortedWith is stable, so non-leading CJK families keep declaration order: "ko" gives KR,
        // JP, SC, TC; "en" gives JP, KR, SC, TC.
        return (FontFamily2.entries.filter { candidate -> candidate.cjkLanguage == null } + cjk)
            .map { candidate -> familyName(role, candidate) }
            .toTypedArray()
    }

    /**
     * Orders CJK families so the one serving [language] comes first; `zh`
     * prefers the Simplified Chinese family.
     */
    private class FallbackComparator(
        private val language: String,
    ) : Comparator<FontFamily2> {
        override fun compare(
            a: FontFamily2,
            b: FontFamily2,
        ): Int = rank(a).compareTo(rank(b))

        /**
         * Rank 0 leads and every other family ties at 1.
         */
        private fun rank(family: FontFamily2): Int =
            if (family.cjkLanguage == language || (language == "zh" && family == FontFamily2.NotoSc)) 0 else 1
    }
}
