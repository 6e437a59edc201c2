package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.client.strings.UiString
import com.materialkolor.PaletteStyle

/**
 * Every accent / visual theme the app can switch between. Each has a light- and a dark-mode seed
 * color.
 */
enum class ThemePalette(
    val resourceKey: UiString,
    val lightValue: Long,
    val darkValue: Long,
    val paletteStyle: PaletteStyle = PaletteStyle.Vibrant,
    val isMonochrome: Boolean = false,
    val fallbackScheme: ColorPair? = null
) {
    // Context themes.
    Icon(
        resourceKey = UiString.ACCENT_ICON,
        lightValue = ColorParser.defaultLight(),
        darkValue = ColorParser.defaultDark(),
        paletteStyle = PaletteStyle.TonalSpot
    ),
    /**
     * Platform has the same default seeds as Icon, Blue and Custom. Platform, Blue and Custom all
     * use Vibrant style, and Icon differs only by using TonalSpot.
     */
    Platform(
        resourceKey = UiString.ACCENT_SYSTEM,
        lightValue = ColorParser.defaultLight(),
        darkValue = ColorParser.defaultDark()
    ),

    // Solid colors, plus the user's own Custom color.
    Red(UiString.ACCENT_RED, ColorParser.rgb(255, 56, 60), ColorParser.rgb(255, 66, 69)),
    /**
     * Each solid color has a dark seed that is equal or brighter per channel than its light seed.
     * For example, Orange goes from (255, 141, 40) in light mode to (255, 146, 48) in dark mode.
     */
    Orange(UiString.ACCENT_ORANGE, ColorParser.rgb(255, 141, 40), ColorParser.rgb(255, 146, 48)),
    Yellow(UiString.ACCENT_YELLOW, ColorParser.rgb(255, 204, 0), ColorParser.rgb(255, 214, 0)),
    Green(UiString.ACCENT_GREEN, ColorParser.rgb(52, 199, 89), ColorParser.rgb(48, 209, 88)),
    Mint(UiString.ACCENT_MINT, ColorParser.rgb(0, 200, 179), ColorParser.rgb(0, 218, 195)),
    Teal(UiString.ACCENT_TEAL, ColorParser.rgb(0, 195, 208), ColorParser.rgb(0, 210, 224)),
    /**
     * Cyan shifts more than its neighbors between modes, moving red from 0 to 60 and blue from 232
     * to 254.
     */
    Cyan(UiString.ACCENT_CYAN, ColorParser.rgb(0, 192, 232), ColorParser.rgb(60, 211, 254)),
    /**
     * Blue takes the default seeds instead of an rgb triple. The aliases "IconGround", "IconDeep"
     * and "Sky" all land here.
     */
    Blue(UiString.ACCENT_BLUE, ColorParser.defaultLight(), ColorParser.defaultDark()),
    /**
     * Indigo's dark seed raises green from 85 to 124, so the two modes differ noticeably in hue.
     * The alias "Violet" resolves here.
     */
    Indigo(UiString.ACCENT_INDIGO, ColorParser.rgb(97, 85, 245), ColorParser.rgb(109, 124, 255)),
    Purple(UiString.ACCENT_PURPLE, ColorParser.rgb(203, 48, 224), ColorParser.rgb(219, 52, 242)),
    Pink(UiString.ACCENT_PINK, ColorParser.rgb(255, 45, 85), ColorParser.rgb(255, 55, 95)),
    /**
     * Brown passes TonalSpot positionally as the fourth argument. The other solid colors keep the
     * Vibrant default.
     */
    Brown(UiString.ACCENT_BROWN, ColorParser.rgb(172, 127, 94), ColorParser.rgb(183, 138, 102), PaletteStyle.TonalSpot),
    /**
     * Graphite uses one gray for both modes, the Neutral style and the monochrome flag. It is the
     * only entry with isMonochrome set. Its name is also reserved, so it never resolves as a
     * fallback.
     */
    Graphite(UiString.ACCENT_GRAPHITE, ColorParser.rgb(142, 142, 147), ColorParser.rgb(142, 142, 147), PaletteStyle.Neutral, isMonochrome = true),
    /**
     * Custom carries the default seeds in both modes. resolve returns it only when a customColor
     * is supplied.
     */
    Custom(UiString.ACCENT_CUSTOM, ColorParser.defaultLight(), ColorParser.defaultDark()),

    // Flag themes.
    Pride(UiString.THEME_PRIDE, PaletteRegistry.getPridePalette1()),
    Trans(UiString.THEME_TRANS, PaletteRegistry.getPridePalette2()),
    Bisexual(UiString.THEME_BISEXUAL, PaletteRegistry.getPridePalette3()),
    Lesbian(UiString.THEME_LESBIAN, PaletteRegistry.getPridePalette4()),
    Nonbinary(UiString.THEME_NONBINARY, PaletteRegistry.getPridePalette5()),
    Pansexual(UiString.THEME_PANSEXUAL, PaletteRegistry.getPridePalette6()),
    Asexual(UiString.THEME_ASEXUAL, PaletteRegistry.getPridePalette7()),
    Intersex(UiString.THEME_INTERSEX, PaletteRegistry.getPridePalette8()),
    Genderfluid(UiString.THEME_GENDERFLUID, PaletteRegistry.getPridePalette9()),
    Agender(UiString.THEME_AGENDER, PaletteRegistry.getPridePalette10()),
    Aromantic(UiString.THEME_AROMANTIC, PaletteRegistry.getPridePalette11()),
    Demisexual(UiString.THEME_DEMISEXUAL, PaletteRegistry.getPridePalette12()),

    /**
     * The entries from here on each take a single ColorPair, so they go through the secondary
     * constructor.
     */
    PanAfrican(UiString.THEME_PAN_AFRICAN, PaletteRegistry.getValuesPalette1()),
    Climate(UiString.THEME_CLIMATE, PaletteRegistry.getValuesPalette2()),

    // United States.
    UnitedStates(UiString.THEME_UNITED_STATES, PaletteRegistry.getUsaPalette()),

    // US states (alphabetical).
    Alabama(UiString.THEME_ALABAMA, PaletteRegistry.getStatePalette1()),
    Alaska(UiString.THEME_ALASKA, PaletteRegistry.getStatePalette2()),
    Arizona(UiString.THEME_ARIZONA, PaletteRegistry.getStatePalette3()),
    Arkansas(UiString.THEME_ARKANSAS, PaletteRegistry.getStatePalette4()),
    California(UiString.THEME_CALIFORNIA, PaletteRegistry.getStatePalette5()),
    Colorado(UiString.THEME_COLORADO, PaletteRegistry.getStatePalette6()),
    Connecticut(UiString.THEME_CONNECTICUT, PaletteRegistry.getStatePalette7()),
    Delaware(UiString.THEME_DELAWARE, PaletteRegistry.getStatePalette8()),
    Florida(UiString.THEME_FLORIDA, PaletteRegistry.getStatePalette9()),
    Georgia(UiString.THEME_GEORGIA, PaletteRegistry.getStatePalette10()),
    Hawaii(UiString.THEME_HAWAII, PaletteRegistry.getStatePalette11()),
    Idaho(UiString.THEME_IDAHO, PaletteRegistry.getStatePalette12()),
    Illinois(UiString.THEME_ILLINOIS, PaletteRegistry.getStatePalette13()),
    Indiana(UiString.THEME_INDIANA, PaletteRegistry.getStatePalette14()),
    Iowa(UiString.THEME_IOWA, PaletteRegistry.getStatePalette15()),
    Kansas(UiString.THEME_KANSAS, PaletteRegistry.getStatePalette16()),
    Kentucky(UiString.THEME_KENTUCKY, PaletteRegistry.getStatePalette17()),
    Louisiana(UiString.THEME_LOUISIANA, PaletteRegistry.getStatePalette18()),
    Maine(UiString.THEME_MAINE, PaletteRegistry.getStatePalette19()),
    Maryland(UiString.THEME_MARYLAND, PaletteRegistry.getStatePalette20()),
    Massachusetts(UiString.THEME_MASSACHUSETTS, PaletteRegistry.getStatePalette21()),
    Michigan(UiString.THEME_MICHIGAN, PaletteRegistry.getStatePalette22()),
    Minnesota(UiString.THEME_MINNESOTA, PaletteRegistry.getStatePalette23()),
    Mississippi(UiString.THEME_MISSISSIPPI, PaletteRegistry.getStatePalette24()),
    Missouri(UiString.THEME_MISSOURI, PaletteRegistry.getStatePalette25()),
    Montana(UiString.THEME_MONTANA, PaletteRegistry.getStatePalette26()),
    Nebraska(UiString.THEME_NEBRASKA, PaletteRegistry.getStatePalette27()),
    Nevada(UiString.THEME_NEVADA, PaletteRegistry.getStatePalette28()),
    NewHampshire(UiString.THEME_NEW_HAMPSHIRE, PaletteRegistry.getStatePalette29()),
    NewJersey(UiString.THEME_NEW_JERSEY, PaletteRegistry.getStatePalette30()),
    NewMexico(UiString.THEME_NEW_MEXICO, PaletteRegistry.getStatePalette31()),
    NewYork(UiString.THEME_NEW_YORK, PaletteRegistry.getStatePalette32()),
    NorthCarolina(UiString.THEME_NORTH_CAROLINA, PaletteRegistry.getStatePalette33()),
    NorthDakota(UiString.THEME_NORTH_DAKOTA, PaletteRegistry.getStatePalette34()),
    Ohio(UiString.THEME_OHIO, PaletteRegistry.getStatePalette35()),
    Oklahoma(UiString.THEME_OKLAHOMA, PaletteRegistry.getStatePalette36()),
    Oregon(UiString.THEME_OREGON, PaletteRegistry.getStatePalette37()),
    Pennsylvania(UiString.THEME_PENNSYLVANIA, PaletteRegistry.getStatePalette38()),
    RhodeIsland(UiString.THEME_RHODE_ISLAND, PaletteRegistry.getStatePalette39()),
    SouthCarolina(UiString.THEME_SOUTH_CAROLINA, PaletteRegistry.getStatePalette40()),
    SouthDakota(UiString.THEME_SOUTH_DAKOTA, PaletteRegistry.getStatePalette41()),
    Tennessee(UiString.THEME_TENNESSEE, PaletteRegistry.getStatePalette42()),
    Texas(UiString.THEME_TEXAS, PaletteRegistry.getStatePalette43()),
    Utah(UiString.THEME_UTAH, PaletteRegistry.getStatePalette44()),
    Vermont(UiString.THEME_VERMONT, PaletteRegistry.getStatePalette45()),
    Virginia(UiString.THEME_VIRGINIA, PaletteRegistry.getStatePalette46()),
    Washington(UiString.THEME_WASHINGTON, PaletteRegistry.getStatePalette47()),
    WestVirginia(UiString.THEME_WEST_VIRGINIA, PaletteRegistry.getStatePalette48()),
    Wisconsin(UiString.THEME_WISCONSIN, PaletteRegistry.getStatePalette49()),
    Wyoming(UiString.THEME_WYOMING, PaletteRegistry.getStatePalette50()),
    DistrictOfColumbia(UiString.THEME_DISTRICT_OF_COLUMBIA, PaletteRegistry.getStatePalette51()),
    PuertoRico(UiString.THEME_PUERTO_RICO, PaletteRegistry.getStatePalette52()),

    Ukraine(UiString.THEME_UKRAINE, PaletteRegistry.getCountryPalette1()),
    Canada(UiString.THEME_CANADA, PaletteRegistry.getCountryPalette2()),
    UnitedKingdom(UiString.THEME_UNITED_KINGDOM, PaletteRegistry.getCountryPalette3()),
    Ireland(UiString.THEME_IRELAND, PaletteRegistry.getCountryPalette4()),
    Germany(UiString.THEME_GERMANY, PaletteRegistry.getCountryPalette5()),
    Austria(UiString.THEME_AUSTRIA, PaletteRegistry.getCountryPalette6()),
    Switzerland(UiString.THEME_SWITZERLAND, PaletteRegistry.getCountryPalette7()),
    France(UiString.THEME_FRANCE, PaletteRegistry.getCountryPalette8()),
    Belgium(UiString.THEME_BELGIUM, PaletteRegistry.getCountryPalette9()),
    Spain(UiString.THEME_SPAIN, PaletteRegistry.getCountryPalette10()),
    Italy(UiString.THEME_ITALY, PaletteRegistry.getCountryPalette11()),
    Netherlands(UiString.THEME_NETHERLANDS, PaletteRegistry.getCountryPalette12()),
    Poland(UiString.THEME_POLAND, PaletteRegistry.getCountryPalette13()),
    Portugal(UiString.THEME_PORTUGAL, PaletteRegistry.getCountryPalette14()),
    Sweden(UiString.THEME_SWEDEN, PaletteRegistry.getCountryPalette15()),
    Denmark(UiString.THEME_DENMARK, PaletteRegistry.getCountryPalette16()),
    Brazil(UiString.THEME_BRAZIL, PaletteRegistry.getCountryPalette17()),
    Argentina(UiString.THEME_ARGENTINA, PaletteRegistry.getCountryPalette18()),
    Colombia(UiString.THEME_COLOMBIA, PaletteRegistry.getCountryPalette19()),
    Mexico(UiString.THEME_MEXICO, PaletteRegistry.getCountryPalette20()),
    Turkiye(UiString.THEME_TURKIYE, PaletteRegistry.getCountryPalette21()),
    Japan(UiString.THEME_JAPAN, PaletteRegistry.getCountryPalette22()),
    SouthKorea(UiString.THEME_SOUTH_KOREA, PaletteRegistry.getCountryPalette23()),
    India(UiString.THEME_INDIA, PaletteRegistry.getCountryPalette24()),
    Australia(UiString.THEME_AUSTRALIA, PaletteRegistry.getCountryPalette25()),
    Egypt(UiString.THEME_EGYPT, PaletteRegistry.getCountryPalette26()),
    Morocco(UiString.THEME_MOROCCO, PaletteRegistry.getCountryPalette27()),
    Uae(UiString.THEME_UAE, PaletteRegistry.getCountryPalette28()),

    // License plate themes.
    PlateCalifornia56(UiString.THEME_PLATE_CALIFORNIA_56, PaletteRegistry.getPlatePalette1()),
    PlateCalifornia63(UiString.THEME_PLATE_CALIFORNIA_63, PaletteRegistry.getPlatePalette2()),
    PlateCalifornia69(UiString.THEME_PLATE_CALIFORNIA_69, PaletteRegistry.getPlatePalette3()),
    PlateGoldenState82(UiString.THEME_PLATE_GOLDEN_STATE_82, PaletteRegistry.getPlatePalette4()),
    PlateNewYork66(UiString.THEME_PLATE_NEW_YORK_66, PaletteRegistry.getPlatePalette5()),
    PlateNewYork73(UiString.THEME_PLATE_NEW_YORK_73, PaletteRegistry.getPlatePalette6()),
    PlateEmpireGold(UiString.THEME_PLATE_EMPIRE_GOLD, PaletteRegistry.getPlatePalette7()),

    // Aesthetic themes.
    Vaporwave(UiString.THEME_VAPORWAVE, PaletteRegistry.getAestheticPalette1()),
    Y2k(UiString.THEME_Y2K, PaletteRegistry.getAestheticPalette2()),
    Cottagecore(UiString.THEME_COTTAGECORE, PaletteRegistry.getAestheticPalette3()),
    DarkAcademia(UiString.THEME_DARK_ACADEMIA, PaletteRegistry.getAestheticPalette4()),
    Kawaii(UiString.THEME_KAWAII, PaletteRegistry.getAestheticPalette5()),
    Synthwave(UiString.THEME_SYNTHWAVE, PaletteRegistry.getAestheticPalette6()),

    Ledger(UiString.THEME_LEDGER, PaletteRegistry.getBusinessPalette1()),
    Slate(UiString.THEME_SLATE, PaletteRegistry.getBusinessPalette2()),
    Forest(UiString.THEME_FOREST, PaletteRegistry.getBusinessPalette3()),
    Espresso(UiString.THEME_ESPRESSO, PaletteRegistry.getBusinessPalette4());

    /**
     * Themes built from a ColorPair always get Vibrant style, are never monochrome, and keep the
     * pair as fallbackScheme. These are the only entries with a non-null fallbackScheme.
     */
    constructor(resourceKey: UiString, scheme: ColorPair) : this(
        resourceKey = resourceKey,
        lightValue = scheme.lightValue,
        darkValue = scheme.darkValue,
        fallbackScheme = scheme
    )

    /** The seed color for the requested [dark] appearance. */
    fun pick(dark: Boolean): Long = if (dark) darkValue else lightValue

    /**
     * DEFAULT is Platform rather than the first entry, Icon. Reordering entries does not change
     * the default.
     */
    companion object {
        /** The default theme. */
        val DEFAULT: ThemePalette = Platform

        /** Names that are never accepted as fallback names. */
        private val RESERVED_NAMES: Set<String> = setOf("Graphite", "Default")

        /** Alternative names that resolve to a theme. */
        val ALIASES: Map<String, ThemePalette> = mapOf(
            "Brand" to Icon,
            "IconPrimary" to Orange,
            "IconGround" to Blue,
            "IconDeep" to Blue,
            "Violet" to Indigo,
            "Rose" to Pink,
            "Amber" to Orange,
            "Gold" to Yellow,
            "Lime" to Yellow,
            "Sky" to Blue
        )

        /**
         * Resolves a theme name safely. Explicit fallback names are supported, but reserved
         * names are never allowed as fallbacks. [Custom] only resolves when a [customColor] is given.
         */
        fun resolve(
            name: String?,
            fallbackName: String?,
            customColor: Color?
        ): ThemePalette? {
            // The fallbackName is consulted only when name matches neither an entry nor an alias.
            // A null name never matches, so it goes straight to the fallback.
            val resolved = findByName(name) ?: run {
                // The reserved check compares exact strings against the fallback only. "Graphite"
                // still resolves when passed as the primary name. A fallback such as "Brand" is
                // not reserved and resolves through its alias to Icon.
                if (fallbackName != null && fallbackName !in RESERVED_NAMES) {
                    // When the fallback matches nothing, the whole result is null. The caller
                    // decides what to do then, for example using DEFAULT.
                    findByName(fallbackName)
                } else {
                    null
                }
            }
            // The Custom check runs after the fallback step, so a Custom result without a
            // customColor yields null. The fallbackName is not tried in its place, even when it
            // would match a usable theme.
            return resolved.takeIf { it != Custom || customColor != null }
        }

        private fun findByName(name: String?): ThemePalette? {
            // Matching is case-sensitive and uses the enum constant name, so renaming an entry
            // stops stored names from resolving unless an alias is added. Entry names win over
            // aliases, and no alias key shares a name with an entry. A null name finds no entry
            // and no alias key.
            return entries.firstOrNull { it.name == name } ?: ALIASES[name]
        }
    }
}
