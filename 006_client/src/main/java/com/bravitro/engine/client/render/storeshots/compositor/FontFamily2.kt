package com.bravitro.engine.client.render.storeshots.compositor

/**
 * The open-license variable font families composed shots use, one per script:
 * the variable `wght` axis picks the role weight, and each file is fetched on
 * demand from google/fonts.
 *
 * @property fileName The variable-font file name in the font cache.
 * @property repoPath The google/fonts repository directory holding the file.
 * @property cjkLanguage The language the family serves first in the fallback
 * chain, `null` for the universal families.
 */
internal enum class FontFamily2(
    val fileName: String,
    val repoPath: String,
    val cjkLanguage: String? = null,
) {
    /**
     * Entry order is the fallback order for the universal families: Nunito first, then NotoSans
     * and the script families. Only the wght axis is set; wdth keeps its default.
     */
    Nunito("Nunito[wght].ttf", "nunito"),
    NotoSans("NotoSans[wdth,wght].ttf", "notosans"),
    NotoArabic("NotoSansArabic[wdth,wght].ttf", "notosansarabic"),
    NotoHebrew("NotoSansHebrew[wdth,wght].ttf", "notosanshebrew"),
    NotoThai("NotoSansThai[wdth,wght].ttf", "notosansthai"),
    NotoDevanagari("NotoSansDevanagari[wdth,wght].ttf", "notosansdevanagari"),
    /**
     * CJK entries are appended after the universal families and reordered per language by the font
     * set. The download URL percent-encodes the brackets in these file names, since a URI path may
     * not hold them raw.
     */
    NotoJp("NotoSansJP[wght].ttf", "notosansjp", cjkLanguage = "ja"),
    NotoKr("NotoSansKR[wght].ttf", "notosanskr", cjkLanguage = "ko"),
    NotoSc("NotoSansSC[wght].ttf", "notosanssc", cjkLanguage = "zh"),
    NotoTc("NotoSansTC[wght].ttf", "notosanstc", cjkLanguage = "zh-Hant"),
    ;

    /** The raw google/fonts download URL of the variable file. */
    fun downloadUrl(): String =
        "https://github.com/google/fonts/raw/main/ofl/$repoPath/" +
            fileName.replace("[", "%5B").replace("]", "%5D")
}
