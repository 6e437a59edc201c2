package com.bravitro.engine.client.theme

import com.sun.jna.Platform
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import java.awt.Toolkit

/**
 * Detection of the system accessibility appearance and Skiko's active renderer, folded
 * into a single [SystemGlassPolicy].
 */
internal object AppearanceDetector {
    /** Detects platform appearance and folds the Skiko renderer in. */
    fun detectAppearance(): SystemGlassPolicy =
        if (Platform.isMac()) {
            SystemGlassPolicy(
                transparencyReduced = isSoftwareRenderer() || MacAccessibility.isReduceTransparency(),
                contrastIncreased = MacAccessibility.isIncreaseContrast(),
            )
        } else if (Platform.isWindows()) {
            // On Windows a software renderer also counts as reduced transparency, as does turning
            // off transparency effects.
            SystemGlassPolicy(
                transparencyReduced = isSoftwareRenderer() || !isTransparencyEnabled(),
                contrastIncreased =
                    Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on") == true,
            )
        } else {
            // Other platforms report no high contrast and fall back to the renderer check only.
            SystemGlassPolicy(transparencyReduced = isSoftwareRenderer(), contrastIncreased = false)
        }

    /** True when Skiko's render API is a software one. */
    private fun isSoftwareRenderer(): Boolean = System.getProperty("skiko.renderApi").orEmpty().startsWith("SOFTWARE")

    /** Whether Windows "Transparency effects" is enabled. Missing key/read failure ⇒ true (assume OK). */
    private fun isTransparencyEnabled(): Boolean =
        runCatching {
            // Read per user from HKEY_CURRENT_USER, not machine-wide.
            val hkey = WinReg.HKEY_CURRENT_USER
            val key = "Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize"
            // A missing value counts as enabled, so glass stays on by default.
            if (!Advapi32Util.registryValueExists(hkey, key, "EnableTransparency")) {
                true
            } else {
                // Any nonzero value means enabled; registry read errors fall through to
                // getOrDefault(true).
                Advapi32Util.registryGetIntValue(hkey, key, "EnableTransparency") != 0
            }
        }.getOrDefault(true)
}
