package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Ambient holder for an explicitly provided image exporter. Call sites should
 * consume via [rememberImageExport] rather than reading the local directly —
 * the helper falls back to the platform exporter when nothing is provided.
 *
 * The default `LocalImageExport` value is `null`, signalling
 * "use the platform default."
 */
val LocalImageExport: ProvidableCompositionLocal<FileExporter?> =
    staticCompositionLocalOf { defaultImageExport() }

/** Default value of [LocalImageExport]: no exporter provided. */
private fun defaultImageExport(): FileExporter? = null

/**
 * Returns the [FileExporter] call sites should hand bytes
 * to. Resolves platform fallback when [LocalImageExport] is
 * not provided.
 */
@Composable
fun rememberImageExport(): FileExporter =
    LocalImageExport.current
        ?: rememberPlatformImageExport()
