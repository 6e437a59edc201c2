/*
 * Supplies diagnostics flag maps: a shared base that turns every capture feature off except crash
 * reports, extended for trigger or report use.
 */
package com.bravitro.engine.api.client

object DiagnosticsDefaults {
    /**
     * Builds a new map on each call.
     */
    private fun defaultFlags(): Map<String, Any> = mapOf(
        "VideoEnabled" to false,
        "ScreenshotEnabled" to false,
        "ViewHierarchyEnabled" to false,
        "MonitorNetwork" to false,
        "bodySizeLimit" to 0,
        "CaptureLogs" to false,
        "CrashReport" to true,
    )

    fun triggerFlags(): Map<String, Any> = defaultFlags() + mapOf(
        "ScreenshotToTrigger" to false,
        "ShakeToTrigger" to false,
    )

    /**
     * Map addition keeps the base keys, and "monitorNetwork" differs in case from
     * "MonitorNetwork", so both entries remain.
     */
    fun reportFlags(): Map<String, Any> = defaultFlags() + mapOf(
        "monitorNetwork" to false,
        "MonitorWebSocket" to false,
        "CaptureOSLogs" to false,
        "ScreenshotToReport" to false,
        "ShakeToReport" to false,
    )
}
