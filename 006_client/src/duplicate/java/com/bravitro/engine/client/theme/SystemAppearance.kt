/*
 * Finds out whether the host OS asks for reduced transparency or increased contrast, using JNA to
 * detect the platform. The result is returned as an AccessibilitySettings.
 */
package com.bravitro.engine.client.theme

import com.sun.jna.Platform
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import java.awt.Toolkit

/**
 * Reads the host OS's reduce-transparency and increase-contrast preferences.
 */
private object SystemAppearance {
    /**
     * Settings are read again on every call. On every platform, a software renderer always
     * counts as reduce-transparency.
     */
    fun getAppearance(): AccessibilitySettings =
        when {
            // On macOS, both flags come from AccessibilityFlags; a software renderer also counts.
            Platform.isMac() -> AccessibilitySettings(
                usesSoftwareRenderer() || AccessibilityFlags.reduceTransparency(),
                AccessibilityFlags.increaseContrast(),
            )
            // High contrast is true only when the desktop property equals Boolean true. A null or
            // absent property gives false.
            Platform.isWindows() -> AccessibilitySettings(
                usesSoftwareRenderer() || !isTransparencyEnabled(),
                Toolkit.getDefaultToolkit()
                    .getDesktopProperty("win.highContrast.on") == true,
            )
            // Other platforms: software renderer only.
            else -> AccessibilitySettings(usesSoftwareRenderer(), false)
        }

    /**
     * `true` when the `skiko.renderApi` system property starts with
     * `SOFTWARE`.
     */
    private fun usesSoftwareRenderer(): Boolean =
        (System.getProperty("skiko.renderApi") ?: "").startsWith("SOFTWARE")

    /**
     * `true` unless the Windows Personalize `EnableTransparency` value exists
     * and is `0`; also `true` when the registry read fails.
     */
    private fun isTransparencyEnabled(): Boolean =
        try {
            // The existence check runs first, so a missing value short-circuits to true before the
            // integer read is tried.
            !Advapi32Util.registryValueExists(
                WinReg.HKEY_CURRENT_USER,
                "Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize",
                "EnableTransparency",
            ) || Advapi32Util.registryGetIntValue(
                WinReg.HKEY_CURRENT_USER,
                "Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize",
                "EnableTransparency",
            ) != 0
        } catch (_: Throwable) {
            // Any Throwable, errors included, counts as transparency enabled. Reduce-transparency
            // then depends only on the renderer.
            true
        }
}
