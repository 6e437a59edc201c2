package com.bravitro.engine.client.screens.settings

/**
 * The key id as the key card shows it: all but its last 8 characters hidden behind eight bullets;
 * an id of 8 characters or fewer is shown whole (the rule of the other folder's key screen).
 */
internal fun formatKey(kid: String): String =
    if (kid.length <= 8) kid else "\u2022".repeat(8) + kid.takeLast(8)
