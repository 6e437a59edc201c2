package com.bravitro.engine.client.billing.purchase

/** True when [code] is in this set; a blank [code] matches whenever the set is not empty. */
internal fun Set<String>.matchesOrNotEmpty(code: String): Boolean = if (code.isBlank()) isNotEmpty() else code in this

/** The token before the first ':'. */
internal fun String.beforeColon(): String = substringBefore(':')
