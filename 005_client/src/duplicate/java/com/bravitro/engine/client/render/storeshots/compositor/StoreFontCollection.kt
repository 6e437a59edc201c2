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
 * The store composite's shared font collection. A [TypefaceFontProvider] registers every
 * role×family combination up front (Nunito at each role's Nunito `wght`, every other face at the
 * role's Noto `wght`), each under its [fontKey]. The host `FontMgr.default` sits behind the
 * provider for everything the registered faces don't cover.
 */
internal class StoreFontCollection(val fontCollection: FontCollection) {
    /**
     * Family fallback list for a [textRole] in [language]: the faces without a language first,
     * then the language faces, the ones held by the language ahead of the rest.
     */
    fun fontNamesFor(textRole: TextRole, language: String): Array<String> {
        // The whole tag counts when a face serves it, else the primary subtag, so "zh-Hant" matches
        // as itself and "zh-Hans" as "zh".
        val subtag = if (FontFile.entries.any { it.cjkLanguage == language }) language else language.substringBefore('-')
        val languageFaces = FontFile.entries.filter { it.cjkLanguage != null }
            .sortedWith(LanguageFirstComparator(subtag))
        // Faces without a language lead so their glyphs win wherever they cover the text; the CJK
        // faces only fill in what those lack.
        return (FontFile.entries.filter { it.cjkLanguage == null } + languageFaces)
            .map { fontKey(textRole, it) }.toTypedArray()
    }

    /**
     * Faces held by the language sort first; for `zh` the [FontFile.NotoSc] face counts as held
     * too.
     */
    private class LanguageFirstComparator(private val subtag: String) : Comparator<FontFile> {
        override fun compare(a: FontFile, b: FontFile): Int {
            // Under "zh" the NotoSc face sorts with the held faces even when its cjkLanguage
            // differs from the subtag.
            fun heldByZh(face: FontFile) = subtag == "zh" && face == FontFile.NotoSc
            val aHeld = a.cjkLanguage == subtag || heldByZh(a)
            val bHeld = b.cjkLanguage == subtag || heldByZh(b)
            // false sorts before true, so held faces (not-held = false) come first; sortedWith is
            // stable, so ties keep FontFile.entries order.
            return compareValues(!aHeld, !bHeld)
        }
    }

    companion object {
        /**
         * Keys must match those registered in [of], since paragraph styles look families up by
         * this exact string.
         */
        fun fontKey(textRole: TextRole, fontFile: FontFile): String = "store-${textRole.name}-${fontFile.name}"

        /**
         * Assembles the collection, fetching any catalogued face missing from [dir] first and
         * keeping it there. A failed fetch or an unreadable font file is fatal.
         */
        fun of(dir: File): StoreFontCollection {
            dir.mkdirs()
            val provider = TypefaceFontProvider()
            for (face in FontFile.entries) {
                val file = File(dir, face.fileName)
                // A file already in dir is reused as is; only missing ones hit the network, so
                // later runs work offline.
                if (!file.isFile) downloadFont(face, file)
                // Index 0 takes the first face in the file; a null typeface stops the build rather
                // than rendering with fallback glyphs.
                val typeface = requireNotNull(FontMgr.default.makeFromFile(file.path, 0)) {
                    "unreadable font ${file.path}"
                }
                for (role in TextRole.entries) {
                    // Each role gets its own clone pinned to one `wght`; a file with no `wght`
                    // axis keeps its default weight.
                    val weight = if (face == FontFile.Nunito) role.nunitoWeight else role.notoWeight
                    provider.registerTypeface(
                        typeface.makeClone(FontVariation("wght", weight)),
                        fontKey(role, face),
                    )
                }
            }
            val collection = FontCollection()
                .setAssetFontManager(provider)
                .setDefaultFontManager(FontMgr.default)
            return StoreFontCollection(collection)
        }

        private fun downloadFont(face: FontFile, file: File) {
            System.err.println("[composeStoreShots] fetching ${face.fileName} (OFL) from ${face.url}")
            // Redirects are followed on every hop, including across hosts.
            val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
            val response = client.send(
                HttpRequest.newBuilder(URI(face.url)).build(),
                HttpResponse.BodyHandlers.ofByteArray(),
            )
            val bytes = response.body()
            // A 200 carrying under 10,000 bytes is treated as a failed fetch, so nothing that
            // small is ever written.
            check(response.statusCode() == 200 && bytes.size > 10_000) {
                "font fetch failed for ${face.fileName}: HTTP ${response.statusCode()}"
            }
            // The file is written only after the check passes, so a failed fetch leaves nothing
            // cached.
            file.writeBytes(bytes)
        }
    }
}
