package com.bravitro.engine.client.theme

import com.sun.jna.Function
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Reads the macOS system accent colour from `NSUserDefaults`
 * through the Objective-C runtime via JNA.
 */
internal object MacAccentColor {
    /**
     * Resolved on first use, not when the object is initialised.
     */
    private val objcLibrary: NativeLibrary by lazy { NativeLibrary.getInstance("objc") }
    private val msgSendFunction: Function by lazy { objcLibrary.getFunction("objc_msgSend") }

    private fun selector(name: String): Pointer =
        objcLibrary.getFunction("sel_registerName").invokePointer(arrayOf(name))

    /**
     * Throws IllegalStateException when the runtime knows no class by this name.
     */
    private fun classPointer(name: String): Pointer =
        checkNotNull(objcLibrary.getFunction("objc_getClass").invokePointer(arrayOf(name)))

    /**
     * Returns the user's macOS accent colour, or null when the
     * `AppleAccentColor` preference is absent or holds an unknown code.
     *
     * `-1` = Graphite ·
     *  `0..6` = Red, Orange, Yellow, Green, Blue, Purple, Pink.
     */
    fun systemAccent(): ThemePalette? {
        val defaults = msgSendFunction.invokePointer(
            arrayOf(classPointer("NSUserDefaults"), selector("standardUserDefaults")),
        )
        val key = msgSendFunction.invokePointer(
            arrayOf(
                classPointer("NSString"),
                selector("stringWithUTF8String:"),
                "AppleAccentColor",
            ),
        )
        // objectForKey: yields nil when the preference was never set, so the result is null.
        val stored = msgSendFunction.invokePointer(
            arrayOf(defaults, selector("objectForKey:"), key),
        ) ?: return null
        // NSInteger is 64 bits in a 64-bit process, so the result is read as a long.
        val code = msgSendFunction.invokeLong(
            arrayOf(stored, selector("integerValue")),
        )
        // Map AppleAccentColor codes to our ThemePalette seeds.
        return when (code) {
            -1L -> ThemePalette.Graphite
            0L -> ThemePalette.Red
            1L -> ThemePalette.Orange
            2L -> ThemePalette.Yellow
            3L -> ThemePalette.Green
            4L -> ThemePalette.Blue
            5L -> ThemePalette.Purple
            6L -> ThemePalette.Pink
            else -> {
                // Unknown codes give null, so the caller falls back to its default seed.
                System.err.println("[PlatformAccent] unknown AppleAccentColor $code; system blue")
                null
            }
        }
    }
}
