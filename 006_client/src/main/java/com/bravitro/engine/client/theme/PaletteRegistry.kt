/*
 * Defines a fixed catalogue of 112 colour presets, plus several public lists of lowercase keyword
 * strings. Every preset goes through createPalette, which turns five or six hex strings into a
 * ColorPair. The four role colours and any dark surface triple become a string map through
 * buildPaletteMap, and the space-separated strip is parsed into Compose Color values by
 * parseColor. The presets are object properties, so they are built in declaration order when
 * PaletteRegistry is first initialised. One unparseable strip token in any preset therefore stops
 * the whole object from loading.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.api.client.PaletteKeys

/**
 * Built-in palette presets.
 *
 * Each preset is a [ColorPair] carrying its [ThemeGroup], an overlay map built by
 * [buildPaletteMap] and a roler strip of colors parsed from a space-separated hex list.
 */
object PaletteRegistry {
    /**
     * Lowercase phrases held as plain strings, with no capitals or apostrophes, as in "dont
     * tread". Several entries are multi-word phrases or fragments rather than single whole words.
     * Whatever compares text against this list will get different results depending on whether it
     * lowercases its input and whether it checks equality, whole words or substrings.
     */
    val watchedSymbols = listOf(
        "confedera", "dixie", "stars and bars", "rebel flag", "southern cross",
        "bonnie blue",
        "gadsden", "dont tread", "tread on me",
        "thin blue line", "thin red line", "thin green line", "thin gold line",
        "blue lives", "back the blue",
        "three percent", "iii percent", "proud boys", "oath keepers",
        "kekistan", "appeal to heaven", "pine tree flag", "maga",
        "patriot front", "vinland", "sunwheel", "wolfsangel",
        "reichskriegsflagge", "swastika", "nazi",
        "russia", "russian federation", "ussr", "soviet", "novorossiya")

    /**
     * Three lowercase entries stored as given. "palestin" is a truncated stem, so only a prefix or
     * substring comparison, not an equality check, would match longer words built on it.
     */
    val disputedTerritories = listOf("taiwan", "palestin", "israel")

    /**
     * Each entry is three lowercase colour words separated by single spaces. This mirrors the
     * shape of the strip strings below but uses names instead of hex codes, and none of these
     * entries is passed through parseColor in this object.
     */
    val stripeLabels = listOf("white blue red", "black blue black", "black red black", "black green black")

    @JvmField
    var paletteCount: Int = 0

    // ============================================================
    // PRIDE (12)
    // ============================================================

    val pridePalette1 = createPalette(ThemeGroup.PRIDE, "#732982", "#FF8C00", "#008026", "#732982", "#E40303 #FF8C00 #FFED00 #008026 #004DFF #732982")

    /**
     * Arguments after the group run secondary, primary, tertiary, neutral, then the strip, so here
     * #1B7FA6 is the secondary and #F5A9B8 the primary. Tertiary and neutral may repeat the same
     * hex, as #5BCEFA does. The strip may contain a colour more than once: parsing keeps every
     * token in order, giving five Colors.
     */
    val pridePalette2 = createPalette(ThemeGroup.PRIDE, "#1B7FA6", "#F5A9B8", "#5BCEFA", "#5BCEFA", "#5BCEFA #F5A9B8 #FFFFFF #F5A9B8 #5BCEFA")

    val pridePalette3 = createPalette(ThemeGroup.PRIDE, "#9B4F96", "#D60270", "#0038A8", "#9B4F96", "#D60270 #9B4F96 #0038A8")

    val pridePalette4 = createPalette(ThemeGroup.PRIDE, "#A30262", "#FF9A56", "#D52D00", "#A30262", "#D52D00 #FF9A56 #FFFFFF #D362A4 #A30262")

    val pridePalette5 = createPalette(ThemeGroup.PRIDE, "#6A2C9E", "#FCF434", "#9C59D1", "#9C59D1", "#FCF434 #FFFFFF #9C59D1 #2C2C2C")

    val pridePalette6 = createPalette(ThemeGroup.PRIDE, "#C2006A", "#FFD800", "#21B1FF", "#FF218C", "#FF218C #FFD800 #21B1FF")

    val pridePalette7 = createPalette(ThemeGroup.PRIDE, "#800080", "#C77DFF", "#A3A3A3", "#800080", "#000000 #A3A3A3 #FFFFFF #800080")

    val pridePalette8 = createPalette(ThemeGroup.PRIDE, "#7902AA", "#FFD800", "#7902AA", "#7902AA", "#FFD800 #7902AA")

    val pridePalette9 = createPalette(ThemeGroup.PRIDE, "#BE18D6", "#FF75A2", "#333EBD", "#BE18D6", "#FF75A2 #FFFFFF #BE18D6 #000000 #333EBD")

    /**
     * A strip can be longer than the set of role colours. This seven-token string becomes seven
     * Colors, with #000000, #BCC4C7 and #FFFFFF each appearing twice in mirrored order.
     */
    val pridePalette10 = createPalette(ThemeGroup.PRIDE, "#3E7D1E", "#B7F684", "#BCC4C7", "#5E6B60", "#000000 #BCC4C7 #FFFFFF #B7F684 #FFFFFF #BCC4C7 #000000")

    val pridePalette11 = createPalette(ThemeGroup.PRIDE, "#2E7D32", "#A7D379", "#3DA542", "#3DA542", "#3DA542 #A7D379 #FFFFFF #A9A9A9 #000000")

    val pridePalette12 = createPalette(ThemeGroup.PRIDE, "#6E0070", "#D9A0DB", "#6E0070", "#6E0070", "#FFFFFF #6E0070 #D2D2D2 #000000")

    // ============================================================
    // VALUES (2)
    // ============================================================

    val valuesPalette1 = createPalette(ThemeGroup.VALUES, "#B3121F", "#3FCF7E", "#00853F", "#3A3A3A", "#E31B23 #000000 #00853F")

    /**
     * Strip length does not depend on the role colours. Six tokens here yield six Colors, while
     * the role hexes (#08306B secondary, #FF7A6B primary) go into the overlay map as unparsed
     * strings.
     */
    val valuesPalette2 = createPalette(ThemeGroup.VALUES, "#08306B", "#FF7A6B", "#EF3B2C", "#2171B5", "#08306B #2171B5 #6BAED6 #FCBBA1 #EF3B2C #67000D")

    // ============================================================
    // USA (1)
    // ============================================================

    val usaPalette = createPalette(ThemeGroup.USA, "#002147", "#E0284F", "#BB133E", "#002147", "#BB133E #FFFFFF #002147")

    // ============================================================
    // STATE (52)
    // ============================================================

    val statePalette1 = createPalette(ThemeGroup.STATE, "#9E1B32", "#FF5A6E", "#9E1B32", "#9E1B32", "#FFFFFF #9E1B32 #FFFFFF")

    /**
     * The shortest strips in this object hold two tokens. No minimum length is enforced, so a
     * one-token string would still produce a one-element list.
     */
    val statePalette2 = createPalette(ThemeGroup.STATE, "#0F204B", "#FFB612", "#FFB612", "#0F204B", "#0F204B #FFB612")

    val statePalette3 = createPalette(ThemeGroup.STATE, "#002868", "#CFB53B", "#CE5C17", "#002868", "#BF0A30 #FEDF00 #CE5C17 #002868")

    val statePalette4 = createPalette(ThemeGroup.STATE, "#002868", "#FF5A6E", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #002868")

    val statePalette5 = createPalette(ThemeGroup.STATE, "#0F4D92", "#FDB515", "#0F4D92", "#0F4D92", "#0F4D92 #FDB515")

    val statePalette6 = createPalette(ThemeGroup.STATE, "#002868", "#FFD700", "#BF0A30", "#002868", "#002868 #FFFFFF #BF0A30 #FFD700")

    val statePalette7 = createPalette(ThemeGroup.STATE, "#1C3F94", "#8FB4FF", "#D6B44C", "#1C3F94", "#1C3F94 #FFFFFF #D6B44C")

    val statePalette8 = createPalette(ThemeGroup.STATE, "#2E5C8A", "#E6C88F", "#2E5C8A", "#2E5C8A", "#2E5C8A #E6C88F")

    val statePalette9 = createPalette(ThemeGroup.STATE, "#B0101F", "#FF6B6B", "#CF142B", "#CF142B", "#FFFFFF #CF142B #FFFFFF")

    val statePalette10 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #BF0A30 #002868")

    val statePalette11 = createPalette(ThemeGroup.STATE, "#012169", "#FF6B6B", "#C8102E", "#012169", "#FFFFFF #C8102E #012169")

    val statePalette12 = createPalette(ThemeGroup.STATE, "#1B3A6B", "#F2C14E", "#A6192E", "#1B3A6B", "#1B3A6B #F2C14E")

    val statePalette13 = createPalette(ThemeGroup.STATE, "#13294B", "#7FB2E5", "#B5121B", "#13294B", "#FFFFFF #13294B")

    val statePalette14 = createPalette(ThemeGroup.STATE, "#003366", "#FFC72C", "#003366", "#003366", "#003366 #FFC72C")

    val statePalette15 = createPalette(ThemeGroup.STATE, "#00205B", "#FF6B6B", "#C8102E", "#00205B", "#00205B #FFFFFF #C8102E")

    val statePalette16 = createPalette(ThemeGroup.STATE, "#1D428A", "#FFC72C", "#1D428A", "#1D428A", "#1D428A #FFC72C")

    val statePalette17 = createPalette(ThemeGroup.STATE, "#0B2A5B", "#E9C46A", "#0B2A5B", "#0B2A5B", "#0B2A5B #E9C46A")

    val statePalette18 = createPalette(ThemeGroup.STATE, "#002A86", "#FDB813", "#002A86", "#002A86", "#002A86 #FFFFFF #FDB813")

    val statePalette19 = createPalette(ThemeGroup.STATE, "#003F87", "#F2C94C", "#2E7D32", "#003F87", "#003F87 #F2C94C")

    val statePalette20 = createPalette(ThemeGroup.STATE, "#B3121F", "#FFD200", "#000000", "#3D3D3D", "#000000 #FFD200 #E03C31 #FFFFFF")

    val statePalette21 = createPalette(ThemeGroup.STATE, "#14558F", "#E0405C", "#388557", "#14558F", "#14558F #388557 #9E1B32")

    val statePalette22 = createPalette(ThemeGroup.STATE, "#002D72", "#FFCB05", "#002D72", "#002D72", "#002D72 #FFCB05")

    val statePalette23 = createPalette(ThemeGroup.STATE, "#002D5D", "#5ECCF3", "#5ECCF3", "#002D5D", "#002D5D #5ECCF3")

    val statePalette24 = createPalette(ThemeGroup.STATE, "#002868", "#FFD100", "#BF0A30", "#002868", "#BF0A30 #FFD100 #002868 #FFD100 #BF0A30")

    val statePalette25 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #002868")

    val statePalette26 = createPalette(ThemeGroup.STATE, "#002868", "#FFD700", "#002868", "#002868", "#002868 #FFD700")

    val statePalette27 = createPalette(ThemeGroup.STATE, "#00205B", "#E8B923", "#00205B", "#00205B", "#00205B #E8B923")

    val statePalette28 = createPalette(ThemeGroup.STATE, "#003366", "#C0C0C0", "#003366", "#003366", "#003366 #C0C0C0")

    val statePalette29 = createPalette(ThemeGroup.STATE, "#002B5C", "#FFC72C", "#002B5C", "#002B5C", "#002B5C #FFC72C")

    val statePalette30 = createPalette(ThemeGroup.STATE, "#1B4F9C", "#F0DC82", "#1B4F9C", "#1B4F9C", "#F0DC82 #1B4F9C")

    val statePalette31 = createPalette(ThemeGroup.STATE, "#A6192E", "#FFD700", "#BF0A30", "#A6192E", "#FFD700 #BF0A30 #FFD700")

    val statePalette32 = createPalette(ThemeGroup.STATE, "#002D72", "#F6BE00", "#002D72", "#002D72", "#002D72 #F6BE00")

    val statePalette33 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#002868 #BF0A30 #FFFFFF")

    val statePalette34 = createPalette(ThemeGroup.STATE, "#002D72", "#F2C14E", "#BF0A30", "#002D72", "#002D72 #F2C14E")

    val statePalette35 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #002868 #FFFFFF #BF0A30")

    val statePalette36 = createPalette(ThemeGroup.STATE, "#005B94", "#69B3E7", "#2E7D32", "#005B94", "#69B3E7 #FFFFFF #69B3E7")

    val statePalette37 = createPalette(ThemeGroup.STATE, "#1F2A44", "#FFC72C", "#C69214", "#1F2A44", "#1F2A44 #FFC72C")

    val statePalette38 = createPalette(ThemeGroup.STATE, "#002855", "#E2B33D", "#002855", "#002855", "#002855 #E2B33D")

    val statePalette39 = createPalette(ThemeGroup.STATE, "#1F3A93", "#FFC72C", "#1F3A93", "#1F3A93", "#FFFFFF #FFC72C #1F3A93")

    val statePalette40 = createPalette(ThemeGroup.STATE, "#26215E", "#9AA9FF", "#5B6FB5", "#26215E", "#26215E #FFFFFF")

    val statePalette41 = createPalette(ThemeGroup.STATE, "#0F4C81", "#FFC72C", "#6CACE4", "#0F4C81", "#6CACE4 #FFC72C")

    val statePalette42 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #002868")

    val statePalette43 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#002868 #FFFFFF #BF0A30")

    val statePalette44 = createPalette(ThemeGroup.STATE, "#0B3D91", "#FF6B6B", "#C8102E", "#0B3D91", "#0B3D91 #FFFFFF #C8102E")

    val statePalette45 = createPalette(ThemeGroup.STATE, "#003F87", "#8CC63F", "#2E7D32", "#003F87", "#003F87 #2E7D32 #F2C14E")

    val statePalette46 = createPalette(ThemeGroup.STATE, "#002D72", "#8FB4FF", "#A6192E", "#002D72", "#002D72 #FFFFFF")

    val statePalette47 = createPalette(ThemeGroup.STATE, "#00653A", "#7FD4A0", "#FFC72C", "#00653A", "#00653A #FFC72C")

    val statePalette48 = createPalette(ThemeGroup.STATE, "#002855", "#EAAA00", "#002855", "#002855", "#FFFFFF #002855 #EAAA00")

    val statePalette49 = createPalette(ThemeGroup.STATE, "#002C77", "#F2C14E", "#002C77", "#002C77", "#002C77 #F2C14E")

    val statePalette50 = createPalette(ThemeGroup.STATE, "#002868", "#FF6B6B", "#BF0A30", "#002868", "#BF0A30 #FFFFFF #002868")

    val statePalette51 = createPalette(ThemeGroup.STATE, "#B3121F", "#FF6B6B", "#E91436", "#B3121F", "#FFFFFF #E91436 #FFFFFF")

    val statePalette52 = createPalette(ThemeGroup.STATE, "#0040C0", "#FF6B6B", "#ED0000", "#0040C0", "#ED0000 #FFFFFF #0050F0")

    // ============================================================
    // COUNTRY (28)
    // ============================================================

    val countryPalette1 = createPalette(ThemeGroup.COUNTRY, "#0057B7", "#FFD700", "#0057B7", "#0057B7", "#0057B7 #FFD700")

    val countryPalette2 = createPalette(ThemeGroup.COUNTRY, "#D52B1E", "#FF6B5E", "#D52B1E", "#D52B1E", "#D52B1E #FFFFFF #D52B1E")

    val countryPalette3 = createPalette(ThemeGroup.COUNTRY, "#012169", "#E4405A", "#C8102E", "#012169", "#012169 #FFFFFF #C8102E")

    val countryPalette4 = createPalette(ThemeGroup.COUNTRY, "#127A4C", "#FF883E", "#FF883E", "#169B62", "#169B62 #FFFFFF #FF883E")

    val countryPalette5 = createPalette(ThemeGroup.COUNTRY, "#DD0000", "#FFCC00", "#DD0000", "#333333", "#000000 #DD0000 #FFCC00")

    val countryPalette6 = createPalette(ThemeGroup.COUNTRY, "#C8102E", "#FF6B6B", "#C8102E", "#C8102E", "#C8102E #FFFFFF #C8102E")

    /**
     * This call passes exactly the same arguments as countryPalette2. Each call still runs
     * createPalette on its own and builds a separate ColorPair, so the two properties are
     * independent objects.
     */
    val countryPalette7 = createPalette(ThemeGroup.COUNTRY, "#D52B1E", "#FF6B5E", "#D52B1E", "#D52B1E", "#D52B1E #FFFFFF #D52B1E")

    val countryPalette8 = createPalette(ThemeGroup.COUNTRY, "#002654", "#FF6B6B", "#ED2939", "#002654", "#002654 #FFFFFF #ED2939")

    val countryPalette9 = createPalette(ThemeGroup.COUNTRY, "#B3121F", "#FDDA24", "#EF3340", "#333333", "#000000 #FDDA24 #EF3340")

    val countryPalette10 = createPalette(ThemeGroup.COUNTRY, "#AA151B", "#F1BF00", "#AA151B", "#AA151B", "#AA151B #F1BF00 #AA151B")

    val countryPalette11 = createPalette(ThemeGroup.COUNTRY, "#00703C", "#5BD38A", "#CD212A", "#008C45", "#008C45 #F4F5F0 #CD212A")

    val countryPalette12 = createPalette(ThemeGroup.COUNTRY, "#21468B", "#FF7F3F", "#AE1C28", "#21468B", "#AE1C28 #FFFFFF #21468B")

    val countryPalette13 = createPalette(ThemeGroup.COUNTRY, "#C8102E", "#FF6B81", "#DC143C", "#DC143C", "#FFFFFF #DC143C")

    val countryPalette14 = createPalette(ThemeGroup.COUNTRY, "#006600", "#FF5A5A", "#FF0000", "#006600", "#006600 #FF0000")

    val countryPalette15 = createPalette(ThemeGroup.COUNTRY, "#006AA7", "#FECC02", "#006AA7", "#006AA7", "#006AA7 #FECC02")

    val countryPalette16 = createPalette(ThemeGroup.COUNTRY, "#C8102E", "#FF6B6B", "#C8102E", "#C8102E", "#C8102E #FFFFFF")

    val countryPalette17 = createPalette(ThemeGroup.COUNTRY, "#009C3B", "#FFDF00", "#002776", "#009C3B", "#009C3B #FFDF00 #002776")

    val countryPalette18 = createPalette(ThemeGroup.COUNTRY, "#2A6EBB", "#74ACDF", "#F6B40E", "#2A6EBB", "#74ACDF #FFFFFF #74ACDF")

    val countryPalette19 = createPalette(ThemeGroup.COUNTRY, "#003893", "#FCD116", "#CE1126", "#003893", "#FCD116 #003893 #CE1126")

    val countryPalette20 = createPalette(ThemeGroup.COUNTRY, "#006847", "#3FCF8E", "#CE1126", "#006847", "#006847 #FFFFFF #CE1126")

    val countryPalette21 = createPalette(ThemeGroup.COUNTRY, "#E30A17", "#FF6B73", "#E30A17", "#E30A17", "#E30A17 #FFFFFF")

    val countryPalette22 = createPalette(ThemeGroup.COUNTRY, "#BC002D", "#FF5C7A", "#BC002D", "#BC002D", "#FFFFFF #BC002D #FFFFFF")

    val countryPalette23 = createPalette(ThemeGroup.COUNTRY, "#003478", "#FF6B81", "#C60C30", "#003478", "#FFFFFF #C60C30 #003478")

    /**
     * The strip need not reuse the role colours: #138808 appears only in the strip, and the
     * neutral #06038D appears only in the overlay map.
     */
    val countryPalette24 = createPalette(ThemeGroup.COUNTRY, "#046A38", "#FF9933", "#06038D", "#06038D", "#FF9933 #FFFFFF #138808")

    val countryPalette25 = createPalette(ThemeGroup.COUNTRY, "#012169", "#FF6B6B", "#E4002B", "#012169", "#012169 #FFFFFF #E4002B")

    val countryPalette26 = createPalette(ThemeGroup.COUNTRY, "#B3121F", "#F2C14E", "#CE1126", "#4A4A4A", "#CE1126 #FFFFFF #000000")

    val countryPalette27 = createPalette(ThemeGroup.COUNTRY, "#C1272D", "#FF6B6B", "#006233", "#C1272D", "#C1272D #006233 #C1272D")

    val countryPalette28 = createPalette(ThemeGroup.COUNTRY, "#00732F", "#5BD38A", "#FF0000", "#00732F", "#FF0000 #00732F #FFFFFF #000000")

    // ============================================================
    // PLATE (7)
    // ============================================================

    val platePalette1 = createPalette(ThemeGroup.PLATE, "#1A1A1A", "#F2C200", "#F2C200", "#5A4A1A", "#F2C200 #1A1A1A #F2C200")

    /**
     * This is the first preset with the optional sixth argument. createPalette splits it into the
     * Triple (#050505, #0B0B0B, #161616), and buildPaletteMap stores that triple as the three
     * palette.dark.* entries. Only this preset, aestheticPalette1 and aestheticPalette6 pass a
     * dark surface triple.
     */
    val platePalette2 = createPalette(ThemeGroup.PLATE, "#1A1A1A", "#D4A017", "#D4A017", "#2A2A2A", "#1A1A1A #D4A017 #1A1A1A", "#050505 #0B0B0B #161616")

    val platePalette3 = createPalette(ThemeGroup.PLATE, "#12307A", "#E3B505", "#E3B505", "#12307A", "#12307A #E3B505 #12307A")

    val platePalette4 = createPalette(ThemeGroup.PLATE, "#1D3F8F", "#8FB4FF", "#C8102E", "#1D3F8F", "#FFFFFF #C8102E #1D3F8F")

    val platePalette5 = createPalette(ThemeGroup.PLATE, "#1B2A6B", "#F28C28", "#F28C28", "#1B2A6B", "#1B2A6B #F28C28 #1B2A6B")

    /**
     * Here the neutral (#C2611B) is not in the strip at all. A neutral hex reaches only the
     * overlay map, as both palette.neutral and palette.neutralVariant, and never the parsed strip.
     */
    val platePalette6 = createPalette(ThemeGroup.PLATE, "#1B2A6B", "#F28C28", "#1B2A6B", "#C2611B", "#F28C28 #1B2A6B #F28C28")

    val platePalette7 = createPalette(ThemeGroup.PLATE, "#1B2A6B", "#F2C230", "#F28C28", "#1B2A6B", "#1B2A6B #F2C230 #1B2A6B")

    // ============================================================
    // AESTHETIC (6)
    // ============================================================

    val aestheticPalette1 = createPalette(ThemeGroup.AESTHETIC, "#7B2FF7", "#FF71CE", "#01CDFE", "#7B2FF7", "#FF71CE #B967FF #01CDFE #05FFA1", "#0B0119 #120327 #1C0840")

    val aestheticPalette2 = createPalette(ThemeGroup.AESTHETIC, "#2A5BD7", "#C0C0FF", "#FF4FD8", "#2A5BD7", "#C0C0FF #2A5BD7 #FF4FD8")

    val aestheticPalette3 = createPalette(ThemeGroup.AESTHETIC, "#5E7A3A", "#E8C07D", "#C77D6B", "#8A7A5A", "#5E7A3A #E8C07D #C77D6B")

    val aestheticPalette4 = createPalette(ThemeGroup.AESTHETIC, "#5B3A29", "#C9A66B", "#2F4F3A", "#5B3A29", "#5B3A29 #C9A66B #2F4F3A")

    val aestheticPalette5 = createPalette(ThemeGroup.AESTHETIC, "#C2185B", "#FFB3D1", "#8FD3FF", "#C2185B", "#FFB3D1 #FFFFFF #8FD3FF")

    val aestheticPalette6 = createPalette(ThemeGroup.AESTHETIC, "#B0006D", "#FF9F1C", "#2EC4B6", "#3A0CA3", "#FF9F1C #B0006D #3A0CA3 #2EC4B6", "#0D0517 #1A0B2E #26113F")

    // ============================================================
    // BUSINESS (4)
    // ============================================================

    val businessPalette1 = createPalette(ThemeGroup.BUSINESS, "#1F3A5F", "#D4AF37", "#2F6F73", "#1F3A5F", "#1F3A5F #D4AF37")

    /**
     * Every business preset passes a two-token strip and no dark surface triple.
     */
    val businessPalette2 = createPalette(ThemeGroup.BUSINESS, "#37474F", "#90CAF9", "#607D8B", "#37474F", "#37474F #90CAF9")

    val businessPalette3 = createPalette(ThemeGroup.BUSINESS, "#2E5E4E", "#8FD1B3", "#B08D57", "#2E5E4E", "#2E5E4E #B08D57")

    val businessPalette4 = createPalette(ThemeGroup.BUSINESS, "#4E342E", "#D7A86E", "#8D6E63", "#4E342E", "#4E342E #D7A86E")

    private fun createPalette(
        group: ThemeGroup,
        secondary: String,
        primary: String,
        tertiary: String,
        neutral: String,
        roler: String,
        darkSurfaces: String? = null,
    ): ColorPair {
        // Optional "lowest surface container" hex triple for the dark scheme.
        val surfaces = darkSurfaces?.split(" ")?.let { Triple(it[0], it[1], it[2]) }
        // The dark surface string needs at least three tokens separated by single spaces. Fewer
        // tokens throw IndexOutOfBoundsException during object initialisation, and tokens past the
        // third are dropped. Role hexes are passed on unchanged as strings, and unlike the strip
        // they are not parsed here, so a malformed role hex is not caught when the object loads.
        val overlay = buildPaletteMap(secondary, primary, tertiary, neutral, surfaces)
        // split(" ") breaks only on single spaces, so the strip must use exactly one space between
        // tokens. map keeps token order. The first token that parseColor rejects throws
        // IllegalStateException, which makes the whole object's initialisation fail.
        return ColorPair(group, overlay, roler.split(" ").map { parseColor(it) })
    }

    /**
     * Builds the overlay map for one preset. Color keys are fixed strings, and opacity entries are
     * keyed through PaletteKeys.chromaKey on the matching color key. buildMap keeps insertion
     * order.
     */
    fun buildPaletteMap(
        secondary: String,
        primary: String,
        tertiary: String,
        neutral: String,
        darkSurfaces: Triple<String, String, String>? = null,
    ): Map<String, String> = buildMap {
        // Keys are inserted primary first even though the parameter list starts with secondary.
        // Lookups go by key, so this order matters only to code that iterates over the entries.
        put("palette.primary", primary)
        put("palette.secondary", secondary)
        // Chroma values are decimal strings, not numbers, and each is inserted right after the
        // colour key it is derived from. Primary and tertiary get no chroma entry.
        put(PaletteKeys.chromaKey("palette.secondary"), "40")
        put("palette.tertiary", tertiary)
        put("palette.neutral", neutral)
        put(PaletteKeys.chromaKey("palette.neutral"), "14")
        // neutralVariant reuses the neutral hex but has its own chroma value, 18 against 14 for
        // neutral, so the two entries differ only through their chroma keys.
        put("palette.neutralVariant", neutral)
        put(PaletteKeys.chromaKey("palette.neutralVariant"), "18")
        // Surface entries are added only when a triple is supplied. Otherwise the map carries no
        // palette.dark.* keys, and any fallback for them is up to whatever reads the map.
        if (darkSurfaces != null) {
            // Destructuring follows Triple order. For aestheticPalette1 this gives lowest #0B0119,
            // surface #120327 and container #1C0840.
            val (lowest, surface, container) = darkSurfaces
            put("palette.dark.surfaceLowest", lowest)
            put("palette.dark.surface", surface)
            put("palette.dark.surfaceContainer", container)
        }
    }

    /**
     * Public, so callers can parse other hex strings by the same rule. parseHexColor signals an
     * unparseable string by returning null, which is turned into an IllegalStateException naming
     * the offending text, so this function never returns null.
     */
    fun parseColor(hex: String): Color =
        parseHexColor(hex) ?: error("not a colour: $hex")
}
