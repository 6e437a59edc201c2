package com.bravitro.engine.client.theme

/**
 * Process-wide reduced-motion flag, readable outside of Compose.
 */
object ReducedMotionFlag {
    /** True when reduced motion is in effect. */
    var enabled: Boolean = false
        /**
         * Only code inside this object can change the value; everything else reads it.
         */
        private set
}
