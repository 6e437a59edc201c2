package com.bravitro.engine.api.workflow

/** How much live status a run shows while it works. */
enum class ProgressDetail { QUIET, SHORT, DETAILED }
