/*
 * Defines every selectable theme as an enum constant holding a display string key, light and dark
 * seed colors as Long values, a materialkolor PaletteStyle, a monochrome flag and an optional
 * ColorPair. The solid accents pass their two seeds directly. Every constant from Pride onward
 * goes through the secondary constructor, which uses one ColorPair's primaryColor as both seeds
 * and keeps the pair as fallbackScheme. Callers turn a stored name into a constant with resolve,
 * which tries an exact entry name, then an alias, then an optional non-reserved fallback name, and
 * drops Custom unless a custom color is supplied. pick then chooses the seed for the current light
 * or dark appearance.
 */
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
        lightValue = primaryBlueValue,
        darkValue = secondaryBlueValue,
        paletteStyle = PaletteStyle.TonalSpot
    ),
    /**
     * Platform is the companion's DEFAULT. It shares Icon's two blue seeds but keeps the default
     * Vibrant style instead of Icon's TonalSpot.
     */
    Platform(
        resourceKey = UiString.ACCENT_SYSTEM,
        lightValue = primaryBlueValue,
        darkValue = secondaryBlueValue
    ),

    // Solid colors, plus the user's own Custom color.
    Red(UiString.ACCENT_RED, rgbColorOf(255, 56, 60), rgbColorOf(255, 66, 69)),
    /**
     * Positional arguments fill resourceKey, lightValue and darkValue in that order. Unless given,
     * paletteStyle is Vibrant, isMonochrome is false and fallbackScheme is null.
     */
    Orange(UiString.ACCENT_ORANGE, rgbColorOf(255, 141, 40), rgbColorOf(255, 146, 48)),
    Yellow(UiString.ACCENT_YELLOW, rgbColorOf(255, 204, 0), rgbColorOf(255, 214, 0)),
    Green(UiString.ACCENT_GREEN, rgbColorOf(52, 199, 89), rgbColorOf(48, 209, 88)),
    Mint(UiString.ACCENT_MINT, rgbColorOf(0, 200, 179), rgbColorOf(0, 218, 195)),
    Teal(UiString.ACCENT_TEAL, rgbColorOf(0, 195, 208), rgbColorOf(0, 210, 224)),
    Cyan(UiString.ACCENT_CYAN, rgbColorOf(0, 192, 232), rgbColorOf(60, 211, 254)),
    /**
     * Icon, Platform, Blue and Custom all use primaryBlueValue and secondaryBlueValue, so they
     * differ only in style and in how resolve treats them.
     */
    Blue(UiString.ACCENT_BLUE, primaryBlueValue, secondaryBlueValue),
    Indigo(UiString.ACCENT_INDIGO, rgbColorOf(97, 85, 245), rgbColorOf(109, 124, 255)),
    Purple(UiString.ACCENT_PURPLE, rgbColorOf(203, 48, 224), rgbColorOf(219, 52, 242)),
    Pink(UiString.ACCENT_PINK, rgbColorOf(255, 45, 85), rgbColorOf(255, 55, 95)),
    /**
     * The fourth positional argument here is paletteStyle, so Brown uses TonalSpot rather than the
     * Vibrant default.
     */
    Brown(UiString.ACCENT_BROWN, rgbColorOf(172, 127, 94), rgbColorOf(183, 138, 102), PaletteStyle.TonalSpot),
    /**
     * Graphite is the only entry with isMonochrome set, and it has the same seed in both modes.
     * Its name is in RESERVED_NAMES, so resolve accepts it as a primary name but never reaches it
     * through fallbackName.
     */
    Graphite(UiString.ACCENT_GRAPHITE, rgbColorOf(142, 142, 147), rgbColorOf(142, 142, 147), PaletteStyle.Neutral, isMonochrome = true),
    /**
     * resolve returns Custom only when a non-null customColor accompanies it. Otherwise the result
     * is null, even if a fallback name was supplied.
     */
    Custom(UiString.ACCENT_CUSTOM, primaryBlueValue, secondaryBlueValue),

    // Flag themes.
    Pride(UiString.THEME_PRIDE, PaletteRegistry.pridePalette1),
    /**
     * Like Pride above, this and every later entry passes a single ColorPair. The secondary
     * constructor makes pick(true) and pick(false) return the same primaryColor, keeps Vibrant,
     * and stores the pair as fallbackScheme.
     */
    Trans(UiString.THEME_TRANS, PaletteRegistry.pridePalette2),
    Bisexual(UiString.THEME_BISEXUAL, PaletteRegistry.pridePalette3),
    Lesbian(UiString.THEME_LESBIAN, PaletteRegistry.pridePalette4),
    Nonbinary(UiString.THEME_NONBINARY, PaletteRegistry.pridePalette5),
    Pansexual(UiString.THEME_PANSEXUAL, PaletteRegistry.pridePalette6),
    Asexual(UiString.THEME_ASEXUAL, PaletteRegistry.pridePalette7),
    Intersex(UiString.THEME_INTERSEX, PaletteRegistry.pridePalette8),
    Genderfluid(UiString.THEME_GENDERFLUID, PaletteRegistry.pridePalette9),
    Agender(UiString.THEME_AGENDER, PaletteRegistry.pridePalette10),
    Aromantic(UiString.THEME_AROMANTIC, PaletteRegistry.pridePalette11),
    Demisexual(UiString.THEME_DEMISEXUAL, PaletteRegistry.pridePalette12),

    /**
     * These two entries draw on the valuesPalette group of PaletteRegistry rather than the
     * pridePalette group.
     */
    PanAfrican(UiString.THEME_PAN_AFRICAN, PaletteRegistry.valuesPalette1),
    Climate(UiString.THEME_CLIMATE, PaletteRegistry.valuesPalette2),

    // United States.
    UnitedStates(UiString.THEME_UNITED_STATES, PaletteRegistry.usaPalette),

    // US states (alphabetical).
    Alabama(UiString.THEME_ALABAMA, PaletteRegistry.statePalette1),
    Alaska(UiString.THEME_ALASKA, PaletteRegistry.statePalette2),
    Arizona(UiString.THEME_ARIZONA, PaletteRegistry.statePalette3),
    Arkansas(UiString.THEME_ARKANSAS, PaletteRegistry.statePalette4),
    California(UiString.THEME_CALIFORNIA, PaletteRegistry.statePalette5),
    Colorado(UiString.THEME_COLORADO, PaletteRegistry.statePalette6),
    Connecticut(UiString.THEME_CONNECTICUT, PaletteRegistry.statePalette7),
    Delaware(UiString.THEME_DELAWARE, PaletteRegistry.statePalette8),
    Florida(UiString.THEME_FLORIDA, PaletteRegistry.statePalette9),
    Georgia(UiString.THEME_GEORGIA, PaletteRegistry.statePalette10),
    Hawaii(UiString.THEME_HAWAII, PaletteRegistry.statePalette11),
    Idaho(UiString.THEME_IDAHO, PaletteRegistry.statePalette12),
    Illinois(UiString.THEME_ILLINOIS, PaletteRegistry.statePalette13),
    Indiana(UiString.THEME_INDIANA, PaletteRegistry.statePalette14),
    Iowa(UiString.THEME_IOWA, PaletteRegistry.statePalette15),
    Kansas(UiString.THEME_KANSAS, PaletteRegistry.statePalette16),
    Kentucky(UiString.THEME_KENTUCKY, PaletteRegistry.statePalette17),
    Louisiana(UiString.THEME_LOUISIANA, PaletteRegistry.statePalette18),
    Maine(UiString.THEME_MAINE, PaletteRegistry.statePalette19),
    Maryland(UiString.THEME_MARYLAND, PaletteRegistry.statePalette20),
    Massachusetts(UiString.THEME_MASSACHUSETTS, PaletteRegistry.statePalette21),
    Michigan(UiString.THEME_MICHIGAN, PaletteRegistry.statePalette22),
    Minnesota(UiString.THEME_MINNESOTA, PaletteRegistry.statePalette23),
    Mississippi(UiString.THEME_MISSISSIPPI, PaletteRegistry.statePalette24),
    Missouri(UiString.THEME_MISSOURI, PaletteRegistry.statePalette25),
    Montana(UiString.THEME_MONTANA, PaletteRegistry.statePalette26),
    Nebraska(UiString.THEME_NEBRASKA, PaletteRegistry.statePalette27),
    Nevada(UiString.THEME_NEVADA, PaletteRegistry.statePalette28),
    NewHampshire(UiString.THEME_NEW_HAMPSHIRE, PaletteRegistry.statePalette29),
    NewJersey(UiString.THEME_NEW_JERSEY, PaletteRegistry.statePalette30),
    NewMexico(UiString.THEME_NEW_MEXICO, PaletteRegistry.statePalette31),
    NewYork(UiString.THEME_NEW_YORK, PaletteRegistry.statePalette32),
    NorthCarolina(UiString.THEME_NORTH_CAROLINA, PaletteRegistry.statePalette33),
    NorthDakota(UiString.THEME_NORTH_DAKOTA, PaletteRegistry.statePalette34),
    Ohio(UiString.THEME_OHIO, PaletteRegistry.statePalette35),
    Oklahoma(UiString.THEME_OKLAHOMA, PaletteRegistry.statePalette36),
    Oregon(UiString.THEME_OREGON, PaletteRegistry.statePalette37),
    Pennsylvania(UiString.THEME_PENNSYLVANIA, PaletteRegistry.statePalette38),
    RhodeIsland(UiString.THEME_RHODE_ISLAND, PaletteRegistry.statePalette39),
    SouthCarolina(UiString.THEME_SOUTH_CAROLINA, PaletteRegistry.statePalette40),
    SouthDakota(UiString.THEME_SOUTH_DAKOTA, PaletteRegistry.statePalette41),
    Tennessee(UiString.THEME_TENNESSEE, PaletteRegistry.statePalette42),
    Texas(UiString.THEME_TEXAS, PaletteRegistry.statePalette43),
    Utah(UiString.THEME_UTAH, PaletteRegistry.statePalette44),
    Vermont(UiString.THEME_VERMONT, PaletteRegistry.statePalette45),
    Virginia(UiString.THEME_VIRGINIA, PaletteRegistry.statePalette46),
    Washington(UiString.THEME_WASHINGTON, PaletteRegistry.statePalette47),
    WestVirginia(UiString.THEME_WEST_VIRGINIA, PaletteRegistry.statePalette48),
    Wisconsin(UiString.THEME_WISCONSIN, PaletteRegistry.statePalette49),
    Wyoming(UiString.THEME_WYOMING, PaletteRegistry.statePalette50),
    /**
     * DistrictOfColumbia and PuertoRico come after the alphabetical states and continue the
     * numbering with statePalette51 and statePalette52.
     */
    DistrictOfColumbia(UiString.THEME_DISTRICT_OF_COLUMBIA, PaletteRegistry.statePalette51),
    PuertoRico(UiString.THEME_PUERTO_RICO, PaletteRegistry.statePalette52),

    /**
     * The country themes take countryPalette1 through countryPalette28 in declaration order, not
     * alphabetically.
     */
    Ukraine(UiString.THEME_UKRAINE, PaletteRegistry.countryPalette1),
    Canada(UiString.THEME_CANADA, PaletteRegistry.countryPalette2),
    UnitedKingdom(UiString.THEME_UNITED_KINGDOM, PaletteRegistry.countryPalette3),
    Ireland(UiString.THEME_IRELAND, PaletteRegistry.countryPalette4),
    Germany(UiString.THEME_GERMANY, PaletteRegistry.countryPalette5),
    Austria(UiString.THEME_AUSTRIA, PaletteRegistry.countryPalette6),
    Switzerland(UiString.THEME_SWITZERLAND, PaletteRegistry.countryPalette7),
    France(UiString.THEME_FRANCE, PaletteRegistry.countryPalette8),
    Belgium(UiString.THEME_BELGIUM, PaletteRegistry.countryPalette9),
    Spain(UiString.THEME_SPAIN, PaletteRegistry.countryPalette10),
    Italy(UiString.THEME_ITALY, PaletteRegistry.countryPalette11),
    Netherlands(UiString.THEME_NETHERLANDS, PaletteRegistry.countryPalette12),
    Poland(UiString.THEME_POLAND, PaletteRegistry.countryPalette13),
    Portugal(UiString.THEME_PORTUGAL, PaletteRegistry.countryPalette14),
    Sweden(UiString.THEME_SWEDEN, PaletteRegistry.countryPalette15),
    Denmark(UiString.THEME_DENMARK, PaletteRegistry.countryPalette16),
    Brazil(UiString.THEME_BRAZIL, PaletteRegistry.countryPalette17),
    Argentina(UiString.THEME_ARGENTINA, PaletteRegistry.countryPalette18),
    Colombia(UiString.THEME_COLOMBIA, PaletteRegistry.countryPalette19),
    Mexico(UiString.THEME_MEXICO, PaletteRegistry.countryPalette20),
    Turkiye(UiString.THEME_TURKIYE, PaletteRegistry.countryPalette21),
    Japan(UiString.THEME_JAPAN, PaletteRegistry.countryPalette22),
    SouthKorea(UiString.THEME_SOUTH_KOREA, PaletteRegistry.countryPalette23),
    India(UiString.THEME_INDIA, PaletteRegistry.countryPalette24),
    Australia(UiString.THEME_AUSTRALIA, PaletteRegistry.countryPalette25),
    Egypt(UiString.THEME_EGYPT, PaletteRegistry.countryPalette26),
    Morocco(UiString.THEME_MOROCCO, PaletteRegistry.countryPalette27),
    Uae(UiString.THEME_UAE, PaletteRegistry.countryPalette28),

    // License plate themes.
    PlateCalifornia56(UiString.THEME_PLATE_CALIFORNIA_56, PaletteRegistry.platePalette1),
    /**
     * Each plate theme pairs with the next platePalette number, from platePalette1 for
     * PlateCalifornia56 through platePalette7 for PlateEmpireGold.
     */
    PlateCalifornia63(UiString.THEME_PLATE_CALIFORNIA_63, PaletteRegistry.platePalette2),
    PlateCalifornia69(UiString.THEME_PLATE_CALIFORNIA_69, PaletteRegistry.platePalette3),
    PlateGoldenState82(UiString.THEME_PLATE_GOLDEN_STATE_82, PaletteRegistry.platePalette4),
    PlateNewYork66(UiString.THEME_PLATE_NEW_YORK_66, PaletteRegistry.platePalette5),
    PlateNewYork73(UiString.THEME_PLATE_NEW_YORK_73, PaletteRegistry.platePalette6),
    PlateEmpireGold(UiString.THEME_PLATE_EMPIRE_GOLD, PaletteRegistry.platePalette7),

    // Aesthetic themes.
    Vaporwave(UiString.THEME_VAPORWAVE, PaletteRegistry.aestheticPalette1),
    Y2k(UiString.THEME_Y2K, PaletteRegistry.aestheticPalette2),
    Cottagecore(UiString.THEME_COTTAGECORE, PaletteRegistry.aestheticPalette3),
    DarkAcademia(UiString.THEME_DARK_ACADEMIA, PaletteRegistry.aestheticPalette4),
    Kawaii(UiString.THEME_KAWAII, PaletteRegistry.aestheticPalette5),
    Synthwave(UiString.THEME_SYNTHWAVE, PaletteRegistry.aestheticPalette6),

    Ledger(UiString.THEME_LEDGER, PaletteRegistry.businessPalette1),
    Slate(UiString.THEME_SLATE, PaletteRegistry.businessPalette2),
    Forest(UiString.THEME_FOREST, PaletteRegistry.businessPalette3),
    /**
     * The semicolon ends the constant list; Kotlin requires it before the constructor and members
     * that follow.
     */
    Espresso(UiString.THEME_ESPRESSO, PaletteRegistry.businessPalette4);

    /**
     * Delegates to the primary constructor with named arguments, so paletteStyle and isMonochrome
     * keep their defaults. For Pride, lightValue, darkValue and fallbackScheme.primaryColor are
     * the same value.
     */
    constructor(resourceKey: UiString, scheme: ColorPair) : this(
        resourceKey = resourceKey,
        lightValue = scheme.primaryColor,
        darkValue = scheme.primaryColor,
        fallbackScheme = scheme
    )

    /** The seed color for the requested [dark] appearance. */
    fun pick(dark: Boolean): Long = if (dark) darkValue else lightValue

    /**
     * Holds only lookup data and the name-resolution logic. Entries are reached through the enum's
     * entries list, whose order is the declaration order above.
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
            // The primary name is tried first. The fallback is consulted only when name matches
            // neither an entry nor an alias, including when name is null.
            val resolved = findByName(name) ?: run {
                // The reserved check applies only to fallbackName. For example, resolve("Unknown",
                // "Graphite", null) returns null, while resolve("Unknown", "Red", null) returns
                // Red. "Default" is not an entry name or an alias, so it would already find
                // nothing.
                if (fallbackName != null && fallbackName !in RESERVED_NAMES) {
                    findByName(fallbackName)
                } else {
                    // With no usable fallback, resolved stays null, and the takeIf below passes
                    // that null through unchanged.
                    null
                }
            }
            // A Custom result without a color becomes null here rather than falling back. For
            // example, resolve("Custom", "Red", null) finds Custom first, skips the fallback
            // because that result was non-null, and then returns null. resolve("Custom", null,
            // someColor) returns Custom.
            return resolved.takeIf { it != Custom || customColor != null }
        }

        /**
         * Both resolve branches share this lookup, so the same exact-then-alias matching rules
         * apply to name and to fallbackName.
         */
        private fun findByName(name: String?): ThemePalette? {
            // Matching is exact and case-sensitive on the enum constant name, so "violet" finds
            // nothing while "Violet" reaches Indigo through ALIASES. Entry names are checked
            // before aliases, so an alias key equal to an entry name would never be used. A null
            // name matches no entry and no alias key, giving null.
            return entries.firstOrNull { it.name == name } ?: ALIASES[name]
        }
    }
}
