package com.bravitro.engine.client.theme

import com.sun.jna.Function
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Reads the user's macOS system accent color (System Settings → Appearance → Accent color),
 * the `AppleAccentColor` preference from `NSUserDefaults.standardUserDefaults`.
 *
 * `AppleAccentColor` is an integer variant code, NOT a color:
 * graphite −1, red 0, orange 1, yellow 2, green 3, blue 4, purple 5, pink 6.
 *
 * [readAccentColor] returns the matching [ThemePalette], or null when the preference is
 * absent or holds an unknown code.
 */
internal object PlatformAccent {
    /**
     * Both lazy: the objc library loads on the first readAccentColor call, not when the object
     * initialises.
     */
    private val objcLibrary: NativeLibrary by lazy { NativeLibrary.getInstance("objc") }
    private val msgSend: Function by lazy { objcLibrary.getFunction("objc_msgSend") }

    /**
     * Every call performs fresh native lookups and reads the current preference, so the result
     * follows live changes to System Settings.
     */
    fun readAccentColor(): ThemePalette? {
        // [NSUserDefaults standardUserDefaults]
        val defaults = msgSend.invokePointer(
            arrayOf(
                lookupClass("NSUserDefaults"),
                registerSelector("standardUserDefaults")
            )
        )

        // [defaults objectForKey:@"AppleAccentColor"], null when unset
        val key = msgSend.invokePointer(
            arrayOf(
                lookupClass("NSString"),
                registerSelector("stringWithUTF8String:"),
                "AppleAccentColor"
            )
        )
        // A null pointer from objectForKey: means the key is unset; it returns null without a
        // warning, unlike an unknown code.
        val number = msgSend.invokePointer(arrayOf(defaults, registerSelector("objectForKey:"), key))
            ?: return null // absent: no accent preference set

        // [number integerValue]
        val code = msgSend.invokeLong(arrayOf(number, registerSelector("integerValue")))
        // Map the variant code onto the engine's named accent set; an unmapped code
        // yields null with a warning.
        return accentByCode[code].also { mapped ->
            if (mapped == null) {
                // The warning names system blue as the outcome, yet the function returns null;
                // what the caller does with null decides the actual color.
                System.err.println(
                    "[PlatformAccent] unknown AppleAccentColor $code; system blue"
                )
            }
        }
    }

    /** The macOS user accent variant code → engine accent. */
    private val accentByCode: Map<Long, ThemePalette> = mapOf(
        -1L to ThemePalette.Graphite,
        0L to ThemePalette.Red,
        1L to ThemePalette.Orange,
        2L to ThemePalette.Yellow,
        3L to ThemePalette.Green,
        4L to ThemePalette.Blue,
        5L to ThemePalette.Purple,
        6L to ThemePalette.Pink
    )

    /**
     * The class is resolved on every call; a null pointer (class not loaded) throws
     * IllegalStateException instead of sending a message to nil.
     */
    private fun lookupClass(name: String): Pointer = objcLibrary.getFunction("objc_getClass")
        .invokePointer(arrayOf(name))
        ?: error("Required value was null.")

    /**
     * No null check here, unlike lookupClass; a null selector goes on to objc_msgSend unchecked.
     */
    private fun registerSelector(name: String): Pointer = objcLibrary.getFunction("sel_registerName")
        .invokePointer(arrayOf(name))
}
