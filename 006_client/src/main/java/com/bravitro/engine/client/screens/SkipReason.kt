package com.bravitro.engine.client.screens

/** Why an entry is degraded rather than attached. */
internal enum class SkipReason { UNREADABLE, DEPTH_LIMIT, PACKAGE, TOO_LARGE, UNSUPPORTED, OVER_BUDGET }
