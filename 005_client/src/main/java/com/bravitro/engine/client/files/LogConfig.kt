package com.bravitro.engine.client.files

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

/**
 * Configure the global Kermit log level based on the build type detected by
 * [isDevelopmentBuild]:
 *
 * - **Development build**: the logger configuration is left unchanged.
 * - **Release build**: the minimum severity is raised to [Severity.Assert],
 *   suppressing all lower-severity log calls.
 *
 * Call once at process startup, before the first Logger call.
 */
fun configureLogging() {
    // Checked on every call; in release, raising the minimum to Assert drops all lower-severity
    // output from that point on.
    if (isDevelopmentBuild()) {
        // Development: keep the default logger configuration.
        doNothing()
    } else {
        // Release: silence everything below Assert.
        Logger.setMinSeverity(Severity.Assert)
    }
}
