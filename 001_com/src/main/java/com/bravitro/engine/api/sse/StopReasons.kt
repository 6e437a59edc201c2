package com.bravitro.engine.api.sse

/**
 * Reason vocabulary for a stopped run. These exact strings are sent on the wire.
 */
object StopReasons {
    /**
     * Sent on the wire as-is; readers compare the exact string.
     */
    const val USER_STOP = "user_stop"
    const val TIME_CUT = "time_cut"

    /**
     * Reason for a run that ended with its goal still open.
     */
    const val GOAL_OPEN = "goal_open"
}
