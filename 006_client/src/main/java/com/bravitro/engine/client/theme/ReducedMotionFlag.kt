package com.bravitro.engine.client.theme

/**
 * Process-wide reduced-motion flag, readable outside of Compose.
 */
object ReducedMotionFlag {
    /** True when reduced motion is in effect. */
    var enabled: Boolean = false
        /**
         * Only the theme (SharpshooterTheme) in this module sets the value; everything else reads it.
         */
        internal set
}
